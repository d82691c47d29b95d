/*
 * Runs a three-level region picker of provinces, cities and counties, each loaded from the server
 * into its own ListView and returned to the caller as a display address plus county id. HY_init
 * requests all three lists at once. After that, a tap on a province reloads cities and counties,
 * and a tap on a city reloads counties. The outer fields Province, City and County hold the names
 * picked so far, and the list adapters write to them from their click listeners. A tap on a county
 * builds the address string, sets it as the activity result and finishes.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.CityBin;
import com.alvatix.taotumall.config.AppConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectAddressActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.lv_province)
	ListView lv_province; // 省级
	@ViewInject(R.id.lv_city)
	ListView lv_city; // 城市
	@ViewInject(R.id.lv_county)
	ListView lv_county; // 区县
	
	/**
	 * Each list holds the latest parsed response for its level, and the matching adapter is built
	 * on that same list object.
	 */
	List<CityBin> province = new ArrayList<CityBin>();
	List<CityBin> city	= new ArrayList<CityBin>();
	List<CityBin> county = new ArrayList<CityBin>();
	
	/**
	 * Current selection names, read only when the address is built. They keep these defaults until
	 * a tap or, for City, a city response overwrites them.
	 */
	String Province = "北京市"; 
	String City		= "市辖区"; 
	String County	= "万州区"; 
	/**
	 * CountyId and address are filled only in the county click handler, just before they are
	 * returned.
	 */
	String CountyId = "";
	String address	= ""; // 返回的地址
	
	{
		activity = this;
		HY_R_layout_id = R.layout.activity_selectaddress;
	}

	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {
		// The three requests run asynchronously and independently, so the lists can fill in any
		// order. "1101" follows the same provinceId + "01" pattern used when a province is tapped.
		Province();
		City("11");
		Country("1101");
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}

	// 省
	public void Province() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Only a body whose code is 200 replaces the list and adapter. Any other code, a parse
		// error or a failed request leaves the list on screen unchanged.
		client.get(AppConfig.URL + "zone/province", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {	
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						Gson gson = new Gson();
						// TypeToken keeps the generic List<CityBin> type so Gson can build a typed
						// list from the "data" array.
						Type type = new TypeToken<List<CityBin>>() {}.getType();
						province = gson.fromJson(json.getString("data"), type);
						
						adapter1 = new OneAdapter(province);
						lv_province.setAdapter(adapter1);
						break;
					default:
						break;
					}				
				}catch (Exception e) {}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	// 市
	public void City(String provinceId) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("provinceId", provinceId);
		// provinceId is sent as a query parameter.
		client.get(AppConfig.URL + "zone/city?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {	
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						Gson gson = new Gson();
						Type type = new TypeToken<List<CityBin>>() {}.getType();
						city = gson.fromJson(json.getString("data"), type);
						// Presetting City to the first city's name keeps the address right when
						// the user taps a county without tapping a city. An empty data array
						// throws here and is caught below, so the city field is replaced but the
						// old adapter stays on screen.
						City = city.get(0).getName();
						adapter2 = new TwoAdapter(city);
						lv_city.setAdapter(adapter2);

						break;
					default:
						break;
					}				
				}catch (Exception e) {}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	// 区县
	public void Country(String cityId) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("cityId", cityId);
		// Same flow as City, keyed by cityId. It does not touch the County name, which is set only
		// on a tap.
		client.get(AppConfig.URL + "zone/county?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {	
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						Gson gson = new Gson();
						Type type = new TypeToken<List<CityBin>>() {}.getType();
						county = gson.fromJson(json.getString("data"), type);
						adapter3 = new ThreeAdapter(county);
						lv_county.setAdapter(adapter3);
						break;
					default:
						break;
					}				
				}catch (Exception e) {}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	OneAdapter      adapter1;
	/**
	 * Shows the province names and starts the city and county reloads on a tap.
	 */
	public class OneAdapter extends BaseAdapter{
		List<CityBin> province = new ArrayList<CityBin>();
		public OneAdapter(List<CityBin> list){
			this.province = list;
		}

		@Override
		public int getCount() {
			// A "data" value that Gson reads as null gives an empty list view instead of a crash.
			return province == null ? 0 : province.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the position, not the CityBin, so the click handlers index the list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row index drawn with the highlight colour. It starts at 0, so the first row is marked
		 * before any tap.
		 */
		int select = 0;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and its listener captures this row's position
			// and TextView.
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_city, null);
			final TextView tv_city = (TextView) view.findViewById(R.id.tv_city);
			tv_city.setText(province.get(position).getName());
			if (select == position) {
				tv_city.setBackgroundResource(R.color.texthint_color);
			}else{
				tv_city.setBackgroundResource(R.color.textgray_color);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					select = position;
					// The background changes at once. notifyDataSetChanged then redraws every row
					// against the new select value, which clears the old highlight.
					tv_city.setBackgroundResource(R.color.texthint_color);
	
					String provinceId = province.get(position).getId();
					City(provinceId);
					// For example, provinceId "11" requests counties for "1101". The county list
					// then follows the first city while the city request is still in flight.
					Country(provinceId+"01");
					Province = province.get(position).getName();
					
					notifyDataSetChanged();
				}
			});
			
			return view;
		}
		
	}
	
	TwoAdapter      adapter2;
	/**
	 * Same pattern as OneAdapter, with white marking the selected city.
	 */
	public class TwoAdapter extends BaseAdapter{
		List<CityBin> city = new ArrayList<CityBin>();
		public TwoAdapter(List<CityBin> list){
			this.city = list;
		}

		@Override
		public int getCount() {
			return city == null ? 0 : city.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		int select = 0;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_city, null);
			final TextView tv_city = (TextView) view.findViewById(R.id.tv_city);
			tv_city.setText(city.get(position).getName());
			if (select == position) {
				tv_city.setBackgroundResource(R.color.white);
			}else{
				tv_city.setBackgroundResource(R.color.texthint_color);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each city response builds a new TwoAdapter, so select returns to 0 and the
					// highlight matches the first-city name set in City.
					select = position;
					tv_city.setBackgroundResource(R.color.white);
					
					String cityId = city.get(position).getId();
					Country(cityId);
					City = city.get(position).getName();
					
					notifyDataSetChanged();
				}
			});
			
			return view;
		}
		
	}
	
	ThreeAdapter      adapter3;
	/**
	 * Has no selection state, because a county tap ends the activity.
	 */
	public class ThreeAdapter extends BaseAdapter{
		List<CityBin> county = new ArrayList<CityBin>();
		public ThreeAdapter(List<CityBin> list){
			this.county = list;
		}

		@Override
		public int getCount() {
			return county == null ? 0 : county.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_city, null);
			final TextView tv_city = (TextView) view.findViewById(R.id.tv_city);
			tv_city.setText(county.get(position).getName());
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This colour shows only briefly, since finish follows in the same handler.
					tv_city.setBackgroundResource(R.color.title_color);
					
					County   = county.get(position).getName();
					CountyId = county.get(position).getId();
					
					// The city part is left out for these two names. With Province "北京市", City
					// "市辖区" and a tapped county X, the address becomes "北京市/X"; any other city
					// gives "Province/City/X".
					if (City.equals("市辖区") || City.equals("县")) {
						address  = Province + "/" + County;
					} else {
						address  = Province + "/" + City + "/" + County; 
					}
					Intent aIntent = new Intent();
					Bundle b = new Bundle();
					b.putString("address", address);
					b.putString("CountyId", CountyId);
					aIntent.putExtras(b);
					// The caller reads the "address" and "CountyId" extras from the RESULT_OK
					// intent.
					setResult(RESULT_OK, aIntent);
					finish();
				}
			});
			return view;
		}
		
	}
}
