/*
 * Keeps a search history as one comma-joined string under "history" in the "search_history"
 * preferences and lists at most the five newest terms. HY_init loads and displays it, and tapping
 * a row copies that term into the input. The search button rejects empty input, calls save, opens
 * GoodsListActivity with the keyword and closes this screen. clear wipes the preferences and shows
 * the empty-history text again.
 */
package com.alvatix.taotumall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.taotumall.adapter.SearchAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.classify.GoodsListActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class SearchActivity extends HY_BaseEasyActivity{
	
	public SearchActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_search;
	}
	@ViewInject(R.id.search_list) ListView search_list;
	@ViewInject(R.id.auto) AutoCompleteTextView auto;
	@ViewInject(R.id.lay_history)	LinearLayout lay_history;
	@ViewInject(R.id.tv_null)		TextView tv_null;
	SearchAdapter adapter;
	SharedPreferences sp; //SharedPreferences对象 
	String history = "";
	/**
	 * history_arr holds every stored term; arr holds the ones displayed, oldest first.
	 */
	String[] history_arr;
	String[] arr;
	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {
		// Mode 0 is Context.MODE_PRIVATE.
		sp  = getSharedPreferences("search_history", 0);
		history = sp.getString("history", "");
		System.out.println("----history1----"+history);
		// With no history, the tv_null text replaces the list.
		if (history.equals("")){
			lay_history.setVisibility(View.GONE);
			tv_null.setVisibility(View.VISIBLE);
		}else{
			lay_history.setVisibility(View.VISIBLE);
			tv_null.setVisibility(View.GONE);
			// Every term is stored with a trailing comma. For "a,b,c,d,e,f,g," the split drops the
			// final empty string and gives 7 items. The branch below then keeps c, d, e, f and g
			// in that order; with five or fewer terms the whole array is shown.
			history_arr = history.split(",");
			arr = new String[5];
			if (history_arr.length>5) {
				arr[4] = history_arr[history_arr.length-1];
				arr[3] = history_arr[history_arr.length-2];
				arr[2] = history_arr[history_arr.length-3];
				arr[1] = history_arr[history_arr.length-4];
				arr[0] = history_arr[history_arr.length-5];
			}else{
				arr = history_arr;
			}
			
			adapter = new SearchAdapter(SearchActivity.this, arr);
			search_list.setAdapter(adapter);
			search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes arr, the same array the adapter was given.
					auto.setText(arr[position]);
				}
			});
		}
		
		
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	
	public void onResume() {
		super.onResume();
	}
	
	@OnClick(R.id.btn_search)
	public void onClick(View v){
		// Only an exactly empty field is rejected; spaces alone still count as a keyword.
		if (auto.getText().toString().equals("")) {
			showToast("请输入您要查询的商品关键字");
		}else {
			save();
			Intent intent = new Intent(getApplicationContext(),GoodsListActivity.class);
			intent.putExtra("type", "1");
			// The keyword is passed under the "import" extra with "type" set to "1".
			intent.putExtra("import", auto.getText().toString());

			startActivity(intent);
			finish();
		}
	}
	
	
	public void save() {
		lay_history.setVisibility(View.VISIBLE);
		tv_null.setVisibility(View.GONE);
		String text = auto.getText().toString();
		sp = getSharedPreferences("search_history", 0);
		history = sp.getString("history", "");
		System.out.println("----history2----"+history);	
		// The builder always holds the old history plus the new term and a comma, but it is
		// written back only when the check below passes.
		StringBuilder builder = new StringBuilder(history);
		builder.append(text+",");
		
		// The history is committed and the list rebuilt only when "text," is not already in the
		// stored string; otherwise the shown list stays as it was.
		if (!history.contains(text+",")) {
			
			SharedPreferences.Editor myeditor = sp.edit();
			myeditor.putString("history", builder.toString());
	      
			myeditor.commit();
			history = sp.getString("history", "");
			history_arr = history.split(",");
			// Uses the same last-five selection as HY_init.
			arr = new String[5];
			if (history_arr.length>5) {
				arr[4] = history_arr[history_arr.length-1];
				arr[3] = history_arr[history_arr.length-2];
				arr[2] = history_arr[history_arr.length-3];
				arr[1] = history_arr[history_arr.length-4];
				arr[0] = history_arr[history_arr.length-5];
			}else{
				arr = history_arr;
			}
			adapter = new SearchAdapter(SearchActivity.this, arr);
			search_list.setAdapter(adapter);
		}
		System.out.println("----history2----"+history);	
	}
	
	 public void clear(View v){ 
         SharedPreferences sp  = getSharedPreferences("search_history", 0);
         SharedPreferences.Editor myeditor = sp.edit();
         // Clears every key in the "search_history" file, not just "history".
         myeditor.clear(); 
         myeditor.commit();
         Toast.makeText(SearchActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
         lay_history.setVisibility(View.GONE);
 		 tv_null.setVisibility(View.VISIBLE);
         super.onDestroy(); 
 } 
}
