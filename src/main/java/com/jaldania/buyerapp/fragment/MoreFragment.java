/*
 * Shows the "more" tab: a two-row menu whose version row displays TApplication.currentVersion, and
 * a logout button. Only the message-centre row responds to taps, by opening the notice list.
 * Logout asks for confirmation first. It then removes the saved username and password, clears the
 * stored user ids and the in-memory user id, opens the login screen, finishes the host activity
 * and blanks the order cookie.
 */
package com.jaldania.buyerapp.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.My_LoginActivity;
import com.jaldania.buyerapp.activity.main.NoticeListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * The array order sets the list positions: 0 is the message centre, handled in onItemClick,
	 * and 1 is the version row, which has no tap action.
	 */
	private String[] menuTitles = new String[]{"消息中心", "版本信息"};
	View rootView;
	ListView listView;
	Button exitButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_more, container,false);
		initViews();
		initListeners();
		return rootView;
	}
	
	
	private void initViews() {
		exitButton = (Button)rootView.findViewById(R.id.btn_gengduo_exituser);
		List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
		for (String title : menuTitles) {
			Map<String, Object> map = new HashMap<>();
			map.put("title", title);
			// Only the version row gets a value. Other rows get an empty string, so their version
			// text view shows nothing.
			if ("版本信息".equals(title)) {
				map.put("version", TApplication.currentVersion);
			} else {
				map.put("version", "");
			}
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.cell_gengduo, 
				new String[]{"title","version"}, new int[]{R.id.tv_cell_gengduo_title,R.id.tv_cell_gengduo_version});
		this.listView = (ListView)rootView.findViewById(R.id.lv_gengduo);
		listView.setAdapter(adapter);
		((ScrollView)rootView.findViewById(R.id.id_scrollview_gengduo)).smoothScrollTo(0, 0);	
	}


	private void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				Intent intent;
				// Only position 0 has an action. A tap on the version row falls to default.
				switch (arg2) {
					case 0://消息中心
						intent = new Intent(getActivity(),NoticeListActivity.class);
						startActivity(intent);
						break;
					default:
						break;
				}
			}
		});
		
		exitButton.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		// Compares by reference with exitButton, the only view given this listener.
		if (v == exitButton) {
			new AlertDialog.Builder(getActivity()).setTitle("提醒").setMessage("您确定要退出登录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes the saved username and password from the JALDANIA
							// preferences. commit() writes synchronously, before the login screen
							// is opened.
							SharedPreferences spf = getActivity().getSharedPreferences("JALDANIA", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = spf.edit();
							editor.remove("username");
							editor.remove("password");
							editor.commit();
							// Clears the in-memory user id along with the stored app_user_id and
							// yd_user_id, so no saved identity is left for the next launch.
							TApplication.currentUser.setUser_ID("");

							TApplication.instance.getPreferencesUtil().putString("app_user_id", null);
							TApplication.instance.getPreferencesUtil().putString("yd_user_id", null);
							Intent intent = new Intent(getActivity(),My_LoginActivity.class);
							getActivity().startActivity(intent);
							TApplication.logined = false;
							// finish() only schedules the activity's end, so the order-cookie
							// reset written after it still runs.
							getActivity().finish();
							//把订单的cookie置空
							TApplication.instance.getPreferencesUtil().putString("order_cookie", "");
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling only closes the dialog. Credentials and login state stay
							// as they were.
							dialog.dismiss();
						}						
					}).create().show();
		}

	}

}
