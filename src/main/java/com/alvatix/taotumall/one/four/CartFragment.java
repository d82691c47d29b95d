/*
 * Shows the signed-in user's cart, fetched from the server, with the total item count and a price
 * total, and runs checkout. MyCarts loads the cart into `list`, builds a new OneCartAdapter around
 * it, and passes the adapter `hand` so it can push price updates back. Checkout goes from tv_ok
 * through isTen, then preventAddicted, then SurplusNeed, and ends in JieSuanActivity. EventBus
 * events trigger deletion or a reload. The loading dialog is shared by all requests and
 * reference-counted through totalDialog.
 */
package com.alvatix.taotumall.one.four;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.OneCartAdapter;
import com.alvatix.taotumall.bin.MsgEvent;
import com.alvatix.taotumall.bin.one.JieSuanGoodsBean;
import com.alvatix.taotumall.bin.one.OneCarsBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.one.JieSuanActivity;
import com.alvatix.taotumall.one.OneHomeActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 * 
 */
public class CartFragment extends Fragment implements View.OnClickListener{
	private TextView tv_title,tv_ok,tv_totalNum,tv_totalPrice;
	private ImageView img_right;
	private LinearLayout back;
	private ListView lv;
	private PullToRefreshLayout refreahview;
	OneCartAdapter adapter;
	PopupWindow pw_notic;
	/**
	 * Number of showLoading calls not yet matched by dismissLoading; the dialog closes only when
	 * the last one ends.
	 */
	int totalDialog=0;
	public CircularProgressDialog loadingDialog;
	/**
	 * Checkout items rebuilt from `list` on each tv_ok click, then serialized with Gson for
	 * JieSuanActivity.
	 */
	private List<JieSuanGoodsBean> bean=new ArrayList<JieSuanGoodsBean>();
	private List<OneCarsBean> list=new ArrayList<OneCarsBean>();//查询购物车的实体类
	private String totalNum="";//购物车的总数量
	/**
	 * Sum of getBuyCount over all cart items, shown with the 元 suffix; counts 10 and 3 give 13元.
	 */
	int totaPrice=0;//购物车的总价格
	/**
	 * Comma-terminated cart ids appended during each successful query and sent by DelCarts.
	 */
	private String cartIds="";
	public Handler hand=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://查询
				MyCarts();
				break;
			case 2://删除或者选中
				// msg.obj must print as an integer, because Integer.valueOf throws
				// NumberFormatException otherwise.
				totaPrice=Integer.valueOf(msg.obj.toString());
				tv_totalPrice.setText(totaPrice+"元");
				break;
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_cart, container, false);
		// Paired with the unregister in onDestroyView; onEvent receives MsgEvent posts while
		// registered.
		EventBus.getDefault().register(this);
		// Created before initData, because MyCarts calls showLoading, which uses loadingDialog.
		loadingDialog=new CircularProgressDialog(getActivity());
		findView(v);
		initData();
		return v;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * 加载视图
	 * @param v
	 */
	private void findView(View v) {
		tv_title=(TextView)v.findViewById(R.id.tv_title);
		img_right=(ImageView)v.findViewById(R.id.img_right);
		back=(LinearLayout)v.findViewById(R.id.back);
		refreahview=(PullToRefreshLayout)v.findViewById(R.id.refreahview);
		// The list is the pullable content inside the refresh layout, not a separately looked-up
		// view.
		lv=(ListView)refreahview.getPullableView();
		tv_ok=(TextView)v.findViewById(R.id.tv_ok);
		tv_totalNum=(TextView)v.findViewById(R.id.tv_totalNum);
		tv_totalPrice=(TextView)v.findViewById(R.id.tv_totalPrice);
		tv_ok.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		img_right.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	private void initData() {
		tv_title.setText("购物车");
		// Pull gestures are disabled, so the cart reloads only through img_right, the handler or
		// events.
		refreahview.setPullDownEnable(false);
		refreahview.setPullUpEnable(false);
		MyCarts();
	}
	/**
	 * 刷新动画
	 */
	private void Anim() {
		Animation animation =AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		if (animation != null) {
			img_right.startAnimation(animation);
		}
	}
	@Override
	public void onClick(View v) {
		Intent it=new Intent();
		if (v==img_right) {//刷新按钮
			MyCarts();
		}else if (v==back) {
			// Assumes the host activity is OneHomeActivity, otherwise the cast throws; it sends
			// message 1 to that activity's handler.
			OneHomeActivity activity=(OneHomeActivity)getActivity();
			Message msg=new Message();
			msg.obj=3;
			activity.handler.sendEmptyMessage(1);
		}else if (v==tv_ok) {
			// Builds comma-terminated parallel strings for the stock check; items with event ids 5
			// and 8 and counts 10 and 2 give "5,8," and "10,2,".
			if (isTen()) {
				bean.clear();
				eventIds="";
				buyCounts="";
				for (int i = 0; i < list.size(); i++) {
					eventIds=eventIds+list.get(i).getEventsId()+",";
					buyCounts=buyCounts+list.get(i).getBuyCount()+",";
					JieSuanGoodsBean bin=new JieSuanGoodsBean();
					bin.setEventId(list.get(i).getEventsId());
					bin.setEventType(list.get(i).getEnventType());
					bin.setTitle(list.get(i).getEventsTitle());
					bin.setCounts(list.get(i).getBuyCount()+"");
					bean.add(bin);
				}
				// The stock check and the move to checkout happen only after the anti-addiction
				// request succeeds.
				preventAddicted(v);
			}else {
				Toast.makeText(getActivity(), "十元商品，必须购买十的整数倍", Toast.LENGTH_SHORT).show();
			}
		}else if (v!=tv_title) {
			startActivity(it);
		}
	}
	/**
	 * 判断十元商品的购买数量
	 * @return
	 */
	private boolean isTen() {
		// Returns false at the first item flagged "Y" in either ten-yuan field whose count is not
		// a multiple of 10, so 20 passes and 15 fails. Unflagged items and an empty list give
		// true.
		boolean flag=true;
		for (int i = 0; i < list.size(); i++) {
			if ((list.get(i).getTenYuan()!=null&&list.get(i).getTenYuan().equals("Y"))||(list.get(i).getTenYuanGeneral()!=null&&list.get(i).getTenYuanGeneral().equals("Y"))) {
				if (list.get(i).getBuyCount()%10!=0) {
					flag=false;
					break;
				}
			}
		}
		return flag;
	}
	/**
	 * 查询购物车
	 */
	public void MyCarts(){
		Anim();
		showLoading();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		// Falls back to "-1" when no memberId has been saved.
		params.add("userId", MySharedPreference_2.get("memberId", "-1", getActivity()));
		System.out.println("----------12"+AppConfig.DB_URL+"op_queryMyCarts?"+params);
		client.get(AppConfig.DB_URL+"op_queryMyCarts?", params,new AsyncHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result=new String(arg2);
				try {
					JSONObject json=new JSONObject(result);
					// On a false success flag the list and labels stay as they were, but the
					// refresh state, animation and dialog are still reset.
					if (json.getBoolean("success")) {
						totalNum=json.getString("records");
						tv_totalNum.setText("共"+totalNum+"件商品，总计：");
						list.clear();
						totaPrice=0;
						Gson gson=new Gson();
						Type ttype=new TypeToken<List<OneCarsBean>>(){}.getType();
						// Replaces the list reference; a new adapter is then built on it rather
						// than notifying the old one.
						list=gson.fromJson(json.getString("result"), ttype);
						for (int i = 0; i < list.size(); i++) {
							cartIds=cartIds+list.get(i).getId()+",";
							totaPrice=totaPrice+list.get(i).getBuyCount();
						}
						tv_totalPrice.setText(totaPrice+"元");
						adapter=new OneCartAdapter(getActivity(), list, hand);
						lv.setAdapter(adapter);
						// Posts an empty message; onEvent here ignores it, since only "11" and "1"
						// act.
						EventBus.getDefault().post(new MsgEvent(""));
					}
					refreahview.loadmoreFinish(0);
					refreahview.refreshFinish(0);
					img_right.clearAnimation();
					dismissLoading();
				} catch (Exception e) {
					dismissLoading();
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dismissLoading();
				img_right.clearAnimation();
				Toast.makeText(getActivity(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
		img_right.clearAnimation();
	}
	
	/**
	 * 判断库存
	 */
	String eventIds="";
	String buyCounts="";
	/**
	 * Sends the eventIds and buyCounts built in onClick. On success it opens JieSuanActivity with
	 * the Gson JSON of bean; otherwise it toasts the server's msg.
	 */
	public void SurplusNeed(){
		showLoading();
		AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.add("eventIds", eventIds);
		params.add("buyCounts", buyCounts);
		asyncHttpClient.post(AppConfig.DB_URL+"op_checkSurplusNeed?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result=new String(arg2);
				System.out.println(".........."+result);
				try {
					JSONObject json=new JSONObject(result);
					if (json.getBoolean("success")) {
						Gson gson=new Gson();					
						String datestr=gson.toJson(bean);	
						System.out.println("-----"+datestr);
						Intent it=new Intent(getActivity(), JieSuanActivity.class);
						it.putExtra("bean", datestr);
						it.putExtra("intentType", false);
						startActivity(it);
					}else {
						Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dismissLoading();
				Toast.makeText(getActivity(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 删除购物车
	 */
	public void DelCarts(){
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.add("userId", MySharedPreference_2.get("memberId", "-1", getActivity()));
		params.add("cartIds", cartIds);
		client.get(AppConfig.DB_URL+"op_queryRemoveCarts?", params,new AsyncHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result=new String(arg2);
				try {
					JSONObject json=new JSONObject(result);
					if (json.getBoolean("success")) {
						MySharedPreference_2.save("delCarts", "success", getActivity());
						MyCarts();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(getActivity(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 防沉迷
	 * @param v 
	 */
	public void preventAddicted(final View v){
		showLoading();
		AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.add("userId", MySharedPreference_2.get("memberId", "-1", getActivity()));
		asyncHttpClient.post(AppConfig.DB_URL+"op_preventAddicted?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result=new String(arg2);
				try {
					JSONObject json=new JSONObject(result);
					if (json.getBoolean("success")) {
						SurplusNeed();					
					}else {
						pwNotic(v);
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dismissLoading();
			}
		});
	}
	/**
	 * Builds the full-screen, focusable popup once and caches it in pw_notic; later calls only
	 * show it again, centered over the given view.
	 */
	public void pwNotic(View view){
		if (pw_notic==null) {
			View v=LayoutInflater.from(getActivity()).inflate(R.layout.popw_notice, null);
			pw_notic=new PopupWindow(v, -1, -1, true);
			// PopupWindow needs a background drawable to close on an outside touch or the back key
			// on older platforms.
			pw_notic.setBackgroundDrawable(new BitmapDrawable());
			TextView tv_notice=(TextView)v.findViewById(R.id.tv_notice_content);
			tv_notice.setText("夺宝有惊喜千万别沉迷，你已达到本日夺宝限额1万元，明天再来吧！");
			TextView tvExit=(TextView)v.findViewById(R.id.tv_notice_exit);
			tvExit.setText("返回首页");
			tvExit.setTextColor(this.getResources().getColor(R.color.blue));
			tvExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(getActivity(),OneHomeActivity.class);
					it.putExtra("type", 1);
					startActivity(it);
				}
			});
			TextView tv_ok=(TextView)v.findViewById(R.id.tv_notice_true);
			tv_ok.setTextColor(this.getResources().getColor(R.color.blue));
			tv_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only hides the popup; it stays cached for reuse.
					pw_notic.dismiss();
				}
			});
		}
		pw_notic.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	/**
	 * "11" deletes the cart items then reloads through DelCarts, "1" reloads directly; any other
	 * message does nothing.
	 */
	public void onEvent(MsgEvent msg){
		if (msg.getMsg().equals("11")) {
			DelCarts();
		}
		if (msg.getMsg().equals("1")) {
			 MyCarts();
		}
	}
	/**
	 * 显示
	 */
	public void showLoading() {
		// Each call counts, even when the dialog is already visible, so nested requests keep it
		// open.
		totalDialog++;
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			// The color is applied after show on each first display.
			loadingDialog.setColor("#C30D23");
		}
	}
	
	/**
	 * 消失
	 */
	public void dismissLoading() {
		// Closes the dialog only for the last outstanding request; two overlapping requests need
		// two calls before it disappears.
		if (totalDialog<=1) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		totalDialog--;
	}
}
