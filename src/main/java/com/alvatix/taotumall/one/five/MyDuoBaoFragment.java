/*
 * The "mine" tab. It inflates a menu of seven entries plus a back button and handles all their
 * clicks itself. Back sends message 1 to the host OneHomeActivity's handler to switch to the first
 * tab, so this fragment only works inside that activity. Every other entry opens the login screen
 * when the user is logged out, and its own activity otherwise.
 */
package com.alvatix.taotumall.one.five;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.login.LoginActivity;
import com.alvatix.taotumall.one.OneHomeActivity;
import com.alvatix.taotumall.one.WangQiShaiDanActivity;
import com.alvatix.taotumall.utils.Tools;

/**
 * 我的夺宝
 */
public class MyDuoBaoFragment extends Fragment implements View.OnClickListener {
	private LinearLayout back;
	private TextView tv_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_myduobao, container, false);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		back = (LinearLayout) v.findViewById(R.id.back);
		tv_title.setText("我的");
		back.setOnClickListener(this);
		// Each menu entry shares this fragment's onClick.
		int[] ids = { R.id.tv_jilu, R.id.tv_baoku, R.id.tv_sdjilu, R.id.tv_shaidan, R.id.tv_duobaobi, R.id.tv_hongbao, R.id.tv_msg };
		for (int id : ids)
			v.findViewById(id).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			((OneHomeActivity) getActivity()).handler.sendEmptyMessage(1);
			return;
		}
		Intent it = new Intent();
		if (!Tools.isLogin(getActivity())) {
			it.setClass(getActivity(), LoginActivity.class);
		} else {
			switch (v.getId()) {
			case R.id.tv_jilu:
				it.setClass(getActivity(), DuoBaoJiLuActivity.class);
				break;
			case R.id.tv_baoku:
				it.setClass(getActivity(), MyBaoKuActivity.class);
				break;
			case R.id.tv_sdjilu:
				it.setClass(getActivity(), WangQiShaiDanActivity.class);
				// Type 1 lists the user's own share records; OneGoodsDetailsActivity opens the
				// same page with type 0 for a goods' past posts.
				it.putExtra("type", 1);
				break;
			case R.id.tv_shaidan:
				it.setClass(getActivity(), ShaiDanActivity.class);
				break;
			case R.id.tv_duobaobi:
				it.setClass(getActivity(), DuoBaoBiActivity.class);
				break;
			case R.id.tv_hongbao:
				it.setClass(getActivity(), MyHongbaoActivity.class);
				break;
			case R.id.tv_msg:
				it.setClass(getActivity(), OneMsgActivity.class);
				break;
			}
		}
		// Reached by every non-back click, starting either the login screen or the chosen page.
		startActivity(it);
	}
}
