/*
 * Shows how the draw result for one event was worked out. HY_init reads raidersNo, status,
 * eventType and totalNum from the intent, builds a footer holding value A, value B, the period and
 * the result, then posts eventId to op_queryLastestEventRecords. The reply's dataObject becomes a
 * OneCalculationBean whose total fills value A. Its type and its one/ten fields choose which
 * formula to show, and its records feed the list. Tapping lay_show flips the int field type and
 * resets the adapter so the records collapse or expand. The other request methods write the
 * revealed number and B value into the same footer views.
 */
package com.alvatix.taotumall.one;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.OneCalculationBean;
import com.alvatix.taotumall.config.AppConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class CalculationActivity extends HY_BaseEasyActivity {


	@ViewInject(R.id.tv_stutas)private TextView tv_stutas;
	@ViewInject(R.id.img_right)private ImageView img_right;
	@ViewInject(R.id.tv_type)private TextView tv_type;
	@ViewInject(R.id.lay_lv) private LinearLayout lay_lv;
	/**
	 * These footer views live in the separately inflated footer v, not the activity layout, so
	 * addFootView looks them up there.
	 */
	private TextView tv_expect;
	private TextView tv_ssc;
	private TextView tv_bcount;
	private TextView tv_result;
	@ViewInject(R.id.tv_title)private TextView tv_title;
	@ViewInject(R.id.tv_acount)private TextView tv_acount;
	@ViewInject(R.id.tv_notic)private TextView tv_notic;
	@ViewInject(R.id.lv)private ListView lv;
	/**
	 * Holds an empty bean until LastestEventRecords replaces it with the parsed reply.
	 */
	private OneCalculationBean date = new OneCalculationBean();
	private List<String> list = new ArrayList<String>();
	/**
	 * Values A and B as shown text; Bnum may instead hold the waiting text, and RaidersNo sends
	 * both exactly as held.
	 */
	private String Anum ="";
	private String Bnum ="";
	private int totalnum = 0;
	private String expect = "";
	private String raidersNo = "";
	/**
	 * HY_init overwrites this from the intent, using 1 when the extra is missing; status 2 keeps B
	 * and the result on their waiting texts.
	 */
	private int status = 2;
	View v;
	private LinearLayout lay_b;
	private ImageView img_b;
	private String eventType;
	/**
	 * 0 means the record list is collapsed and MyAdapter reports no rows, 1 means expanded.
	 */
	int type = 0;
	
	{
		// An instance initializer runs before any constructor body and so before every lifecycle
		// hook, so activity and the layout id are set before the inherited hooks run.
		activity = this;
		HY_R_layout_id = R.layout.activity_calculation;
	}
	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("计算详情");
		img_right.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {
		// raidersNo must be non-null because addFootView calls equals on it, and totalNum must
		// parse as an int or parseInt throws NumberFormatException.
		raidersNo = getIntent().getStringExtra("raidersNo");
		status = getIntent().getIntExtra("status", 1);
		eventType = getIntent().getExtras().getString("eventType");
		totalnum = Integer.parseInt(getIntent().getExtras().getString("totalNum"));
		addFootView();
	}
	
	private void addFootView() {

		// Inflated with a null parent and kept in v so the success callback can later add it as
		// the list footer.
		v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.lay_one_calculationfoot, null);
		tv_expect = (TextView) v.findViewById(R.id.tv_expect);
		tv_ssc = (TextView) v.findViewById(R.id.tv_ssc);
		tv_bcount = (TextView) v.findViewById(R.id.tv_bcount);
		tv_result = (TextView) v.findViewById(R.id.tv_result);
		
		lay_b = (LinearLayout) v.findViewById(R.id.lay_b);
		img_b = (ImageView) v.findViewById(R.id.img_b);
		
		// An empty raidersNo means no number yet, so the result shows the pending text until a
		// reply fills it.
		if(!raidersNo.equals("")){
			tv_result.setText(raidersNo);
		}else{
			tv_result.setText("即将揭晓");
		}
		
		LastestEventRecords();
	}
	
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}



	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	@OnClick( R.id.lay_show)public void onClik(View v){
		switch(v.getId()){
		case R.id.lay_show:
			
			// The toggle reads its own label: 收起 (collapse) is shown while the list is open, so a
			// tap hides it and switches the label and icon to the expand state.
			if(tv_stutas.getText().toString().equals("收起")){
				lay_lv.setVisibility(View.GONE);
				tv_stutas.setText("展开");
				Drawable open= getResources().getDrawable(R.drawable.icon_open_see);
				open.setBounds(0, 0, open.getMinimumWidth(), open.getMinimumHeight()); 
				tv_stutas.setCompoundDrawables(null, null, open, null);
				type = 0;
				// A fresh adapter makes the ListView ask getCount again, which now sees the
				// changed type.
				lv.setAdapter(new MyAdapter());
			}else{
				lay_lv.setVisibility(View.VISIBLE);
				tv_stutas.setText("收起");
				Drawable open= getResources().getDrawable(R.drawable.icon_close_see);
				open.setBounds(0, 0, open.getMinimumWidth(), open.getMinimumHeight()); 
				tv_stutas.setCompoundDrawables(null, null, open, null);
				type = 1;
				lv.setAdapter(new MyAdapter());
			}
			break;
		}
	}
	
	
	public void LastestEventRecords(){
		// Paired with dismissLoading in onFailure and in both exits of onSuccess.
		showLoading();
		 AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 // The server field is eventsId while the intent extra is eventId.
		 params.add("eventsId", getIntent().getExtras().getString("eventId"));
		 client.post(AppConfig.DB_URL+"op_queryLastestEventRecords?", params, new  AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dismissLoading();
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@SuppressWarnings("static-access")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decoded with the platform default charset.
				String re = new String(responseBody);
				System.out.println(".........."+re);
				try {
					JSONObject jo = new JSONObject(re);
					// When success is false nothing on screen changes apart from the loading
					// indicator; a missing key throws JSONException, which is caught below.
					if(jo.getBoolean("success")){
						Gson gs = new Gson();
						// This local Type shadows the int field type, so the collapse state is not
						// touched here.
						Type type = new TypeToken<OneCalculationBean>(){}.getType();
						date = gs.fromJson(jo.getString("dataObject"), type);
						// A null total leaves Anum at whatever it held before.
						if(date.getTotalNum()!=null){
							Anum = date.getTotalNum().toString();
						}
						tv_acount.setText(Anum);
						// Type "1" shows the A-only formula and hides the B row; otherwise both
						// one and ten fields null shows the A-plus-B formula and the B row, and
						// any other case falls back to A-only. getType must not return null here.
						if(date.getType().equals("1")){
							tv_notic.setVisibility(View.VISIBLE);
							tv_type.setText("(数值A÷商品所需人次)取余数+10000001");
							lay_b.setVisibility(View.GONE);
							img_b.setVisibility(View.GONE);
						}else if(date.getOneYuan() == null && date.getTenYuan() == null){
							tv_notic.setVisibility(View.GONE);
							lay_b.setVisibility(View.VISIBLE);
							img_b.setVisibility(View.VISIBLE);
							tv_type.setText("[(数值A+数值B)÷商品所需人次]取余数+10000001");
							// With status 2 value B is not known yet, so B and the result show
							// waiting text and the period line is hidden.
							if(status == 2){
								Bnum ="等待开奖";
								tv_expect.setVisibility(View.GONE);
								tv_result.setText("即将揭晓");
							}else{
								// For any other status B and the period come from the reply when
								// cqsscNo is present.
								if(date.getCqsscNo() != null ){
									Bnum = date.getCqsscNo().toString();
									expect = date.getExpect().toString();
								}else{
									Bnum ="等待开奖";
									tv_expect.setVisibility(View.GONE);
								}
								tv_expect.setVisibility(View.VISIBLE);
							}
							tv_bcount.setText(Bnum);
							tv_expect.setText("(第"+expect+"期)");
							
						}else{
							tv_notic.setVisibility(View.VISIBLE);
							tv_type.setText("(数值A÷商品所需人次)取余数+10000001");
							lay_b.setVisibility(View.GONE);
							img_b.setVisibility(View.GONE);
						}
						//适配
						list = date.getRecords();
						lv.setAdapter(new MyAdapter());
										
						// The footer with A, B and the result is attached here, below the records,
						// once a reply succeeds.
						lv.addFooterView(v);
					}
					dismissLoading();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissLoading();
				}
				
			}
			 
		 });
	}
	
	
	/**
	 * Refreshes the footer from the latest open result. B shows the stored Bnum, the result shows
	 * the pending text or raidersNo according to status, and the period comes from
	 * dataObject.expect. No loading indicator is shown.
	 */
	public void CqsscOpenResult(){
		
		 AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 client.post(AppConfig.DB_URL+"op_queryCqsscOpenResult?", params, new  AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@SuppressWarnings("static-access")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String re = new String(responseBody);
				System.out.println(".........."+re);
				try {
					JSONObject jo = new JSONObject(re);
					if(jo.getBoolean("success")){
						tv_bcount.setText(Bnum+"");
						if(status == 2){
							tv_result.setText("即将揭晓");
						}else{
							tv_result.setText(raidersNo);
						}
						expect = jo.getJSONObject("dataObject").getString("expect");
						tv_expect.setText("(第"+expect+"期)");
					}else{
						showToast(jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			 
		 });
	}
	
	
	/**
	 * Sends the current Anum and Bnum to be turned into the revealed number. On success it shows
	 * the returned raidersNo and chains CqsscNoForEvent with the returned raidersNo and cqsscNo.
	 */
	public void RaidersNo(){
		showLoading();
		 AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 params.add("eventId", getIntent().getExtras().getString("eventId"));
		 params.add("totalCount", Anum+"");
		 params.add("cqsscNo", Bnum+"");
		 params.add("cqsscNo", Bnum+"");
		 client.post(AppConfig.DB_URL+"op_unveiledRaidersNo?", params, new  AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dismissLoading();
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@SuppressWarnings("static-access")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String re = new String(responseBody);
				System.out.println(".........."+re);
				try {
					JSONObject jo = new JSONObject(re);
					if(jo.getBoolean("success")){
						raidersNo = jo.getJSONObject("dataObject").getString("raidersNo");
						tv_result.setText(raidersNo);
						String cqsscNo = jo.getJSONObject("dataObject").getString("cqsscNo");
						// CqsscNoForEvent calls showLoading before this callback reaches
						// dismissLoading below.
						CqsscNoForEvent(raidersNo,cqsscNo);
						
					}else{
						showToast(jo.getString("msg"));
					}
					dismissLoading();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissLoading();
				}
				
			}
			 
		 });
	}
	
	/**
	 * Posts the revealed number and B value for the event; the reply's msg is shown whatever
	 * success says, and a missing msg lands in the catch.
	 */
	public void CqsscNoForEvent(String raidersNo,String cqsscNo){
		showLoading();
		 AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 params.add("eventsId", getIntent().getExtras().getString("eventId"));
		 params.add("raidersNo", raidersNo);
		 params.add("cqsscNo", cqsscNo);
		 client.post(AppConfig.DB_URL+"op_modifyCqsscNoForEvent?", params, new  AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dismissLoading();
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@SuppressWarnings("static-access")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String re = new String(responseBody);
				System.out.println(".........."+re);
				try {
					JSONObject jo = new JSONObject(re);
					showToast(jo.getString("msg"));
					dismissLoading();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissLoading();
				}
				
			}
			 
		 });
	}
	
	
	/**
	 * Reads the outer list and type fields directly, so each new instance reflects their current
	 * values.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if(type == 0){
				return 0;
			}else{
				if(list != null){
					return list.size();
				}
				else{
					return 0;
				}
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the record; getView reads list itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holde holde;
			// Reuses a recycled row when given one, so the row is inflated and findViewById runs
			// only for new rows.
			if(convertView == null){
				holde = new Holde();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_calculation, null);
				holde.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holde.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holde.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				
				convertView.setTag(holde);
			}else{
				holde = (Holde) convertView.getTag();
			}
			//根据后台返回+拼接参数
			holde.tv_time.setText(list.get(position).split("\\|")[0]);
			// A name counts as missing when it is empty or the literal text null or <null>; field
			// 3 is then shown masked.
			if(list.get(position).split("\\|")[2] != null && !list.get(position).split("\\|")[2].equals("<null>") && !list.get(position).split("\\|")[2].equals("") && !list.get(position).split("\\|")[2].equals("null")){
				holde.tv_name.setText(list.get(position).split("\\|")[2]);
			}else{
				String mobile = list.get(position).split("\\|")[3];
				// Masks characters 3 to 7: 12345678901 gives substring 45678 and 123*****901.
				// replace swaps every occurrence of that substring, and text shorter than 8
				// characters throws StringIndexOutOfBoundsException.
				String newstr = mobile.replace(mobile.substring(3, 8), "*****");
				holde.tv_name.setText(newstr);
			}
			holde.tv_num.setText(list.get(position).split("\\|")[1]);
			return convertView;
		}
		/**
		 * Kept as the row's tag so the three TextViews are found once per inflated row.
		 */
		class Holde{
			TextView tv_time;
			TextView tv_name;
			TextView tv_num;
		}
	}
	
	
}
