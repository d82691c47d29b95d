/*
 * Lists past share posts, one QueryShareOrderBean per row, with the poster's avatar and name,
 * round number, title, time, description and a nested grid of pictures fed by PicAdapter. The type
 * given to the constructor decides which parts of a row show and is passed on to
 * ShaiDanDetailsActivity when a row is tapped. The go link calls queryLastestEvent, which asks the
 * server for the goods' latest event and opens OneGoodsDetailsActivity for it, or shows a toast
 * when there is none or the request fails.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.myviewlib.gridview.MyGridView;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.one.QueryShareOrderBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.one.OneGoodsDetailsActivity;
import com.alvatix.taotumall.one.ShaiDanDetailsActivity;
import com.alvatix.taotumall.utils.RoundImageView;
import com.alvatix.taotumall.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//往期晒单
public class WangQiSDAdapter extends BaseAdapter {

	private Activity activity;
	private List<QueryShareOrderBean> list=new ArrayList<QueryShareOrderBean>();
	/**
	 * Display mode: 1 hides the go link, 3 hides the goods area, any other value shows the go
	 * link.
	 */
	private int type=0;
	private ArrayList<String> pics=new ArrayList<String>();
	/**
	 * Replaced on every getView call, so it only refers to the grid adapter of the row bound last.
	 */
	PicAdapter adapter;

	public WangQiSDAdapter(Activity activity, List<QueryShareOrderBean> list, int type) {
		this.activity = activity;
		this.list = list;
		this.type=type;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_wangqishaidan, null);
			holder.tv_go = (TextView) convertView.findViewById(R.id.tv_go);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_eventno = (TextView) convertView.findViewById(R.id.tv_eventno);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.lay_goods = (LinearLayout) convertView.findViewById(R.id.lay_goods);
			holder.img_head = (RoundImageView) convertView.findViewById(R.id.img_head);
			holder.gv = (MyGridView) convertView.findViewById(R.id.gv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		Tools.addTextViewDownline(holder.tv_go);
		Tools.ImageLoaderShow(activity, list.get(position).getUserPicture(), holder.img_head);
		if (list.get(position).getNickName() != null && !list.get(position).getNickName().equals("<null>") && !list.get(position).getNickName().equals("")
				&& !list.get(position).getNickName().equals("null")) {
			holder.tv_name.setText(list.get(position).getNickName());
		} else {
			// Unlike the announced-rounds list, this needs at least 11 characters: "12345678901"
			// becomes "123****8901", while a 10-character number clears the name.
			if (list.get(position).getTelephone() != null && !list.get(position).getTelephone().equals("<null>") && !list.get(position).getTelephone().equals("null")
					&& list.get(position).getTelephone().length() >= 11) {
				String telephone = list.get(position).getTelephone();
				String str = telephone.substring(0, 3) + "****" + telephone.substring(7);
				holder.tv_name.setText(str);
			}else {
				holder.tv_name.setText("");
			}
		}

		holder.tv_eventno.setText("["+"第"+list.get(position).getEventNo()+"期] ");
		holder.tv_title.setText(list.get(position).getEventTitle());
		holder.tv_time.setText(list.get(position).getShareTime());
		holder.tv_content.setText(list.get(position).getDescription());
		
		// Type 3 does not touch the go link's visibility. Since type is fixed per adapter,
		// recycled rows always get the same branch.
		if(type==1){
			holder.tv_go.setVisibility(View.GONE);
		}else if(type==3){
			holder.lay_goods.setVisibility(View.GONE);
		}
		else{
			holder.tv_go.setVisibility(View.VISIBLE);
		}
		
		// A new PicAdapter per bind makes a recycled grid show this row's pictures, not those of
		// the row the view held before.
		adapter=new PicAdapter(list.get(position).getPictruesx());
		holder.gv.setAdapter(adapter);
		
		
		holder.tv_go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the goods id and event type of the tapped row.
				queryLastestEvent(list.get(position).getGoodsId(),list.get(position).getEventsType());
			}
		});
		
		// Opens the share detail with this row's id and the adapter's type.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShaiDanDetailsActivity.class);
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("type", type);
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	private class Holder {
		TextView tv_go, tv_name, tv_eventno, tv_title, tv_content, tv_time;
		RoundImageView img_head;
		MyGridView gv;
		LinearLayout  lay_goods;
	}
	
	/**
	 * Feeds one row's picture URLs into its grid; a null list counts as empty.
	 */
	class PicAdapter extends BaseAdapter {
		
		private ArrayList<String> pic=new ArrayList<String>();
		
		public PicAdapter(ArrayList<String> picsx) {
			pic=picsx;
		}
		
		@Override
		public int getCount() {
			
			return pic==null?0:pic.size();
		}

		@Override
		public Object getItem(int position) {
			return pic.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every picture reports item id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh cell on every call and ignores convertView, so no cell is reused.
			View view=LayoutInflater.from(activity).inflate(R.layout.item_smallpic, null);
			final ImageView img_pic=(ImageView) view.findViewById(R.id.img);
			
			Tools.ImageLoaderShow(activity, pic.get(position), img_pic);
			
			return view;
		}
		
	}
	
	
	/**
	 * POSTs the goods id and event type to op_queryLastestEvent on AppConfig.DB_URL.
	 */
	public void queryLastestEvent(String goodsId,String eventType) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("goodsId", goodsId);
		params.add("type", eventType);
		System.out.println("-----LastestEvent-----"+AppConfig.DB_URL + "op_queryLastestEvent?" + params);
		asyncHttpClient.post(AppConfig.DB_URL + "op_queryLastestEvent?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					// When success is true, dataObject.eventId is passed on as the "categoryId"
					// extra with status "1"; when it is false, a toast shows and nothing opens.
					if (json.getBoolean("success")) {
						
						JSONObject jsonobj=json.getJSONObject("dataObject");
						String eventId=jsonobj.getString("eventId").toString();
						
						Intent it = new Intent(activity, OneGoodsDetailsActivity.class);
						it.putExtra("status", "1");
						it.putExtra("categoryId", eventId);
						activity.startActivity(it);
					} else {
						Toast.makeText(activity, "该商品已下架，暂无最新活动！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Network or HTTP failures show a toast.
				Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
