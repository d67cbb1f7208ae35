/*
 * Shows a read-only list of the signed-in buyer's bound details for one of five categories:
 * identity card, bank, the WeChat entry, QQ or Taobao. The category arrives as the
 * "bangdingleibie" int extra. showBindingInfo reads fields from TApplication.currentUser into
 * value arrays and pairs them by index with a matching icon array and label array. setInfoData
 * turns each triple into a row map in the shared infoItems list, which InfoAdapter renders. The
 * modify button forwards the same category to BindInfoDetailActivity with goal "modify".
 */
package com.jaldania.buyerapp.activity.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.entity.BuyerEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindInfoShowActivity extends BaseActivity {
	private TextView titleView;
	private List<Map<String, Object>> infoItems = new ArrayList<Map<String, Object>>();
	private ListView listView;
	private Button modifyButton;
	/**
	 * Each icon array is read by the same index as its label array in setInfoData, so it must have
	 * at least as many entries as the labels it is paired with.
	 */
	int[] identityIcons = new int[] { R.drawable.icon_user_shenfenzheng, R.drawable.icon_number };

	int[] bankIcons = new int[] { R.drawable.icon_user_yinhangka, R.drawable.icon_number,
			R.drawable.icon_user_shenfenzheng, R.drawable.icon_user_yinhangka, R.drawable.icon_user_yinhangka };
	int[] alipayIcons = new int[] { R.drawable.icon_user_zhifubao };
	int[] qqIcons = new int[] { R.drawable.icon_user_qq };
	//身份证：姓名  号码
	//银行：银行名称，银行账号，银行户名，所在地，开户行
	//微信：微信账号
	//qq:qq账号
	//淘宝：淘宝账号，收货人姓名，收货人手机号，收货城市，收货地址，您的性别，您的年龄，是否有花呗
	int[] taobaoIcons = new int[] { R.drawable.icon_number, R.drawable.icon_user_shenfenzheng, R.drawable.icon_number,
			R.drawable.icon_user_taobao, R.drawable.icon_user_taobao, R.drawable.icon_user_mima, R.drawable.icon_number,
			R.drawable.icon_user_dengji, R.drawable.icon_user_zhifubao };
	/**
	 * Labels decide the row count: setInfoData loops over these. The nine-entry taobaoIcons array
	 * therefore shows only its first eight icons beside the eight taobaoLabels.
	 */
	String[] bankLabels=new String[]{"银行名称:","银行账号:","银行户名:","所在地:","开户行:"};
	String[] identityLabels=new String[]{"身份证姓名:","身份证号码:"};
	String[] taobaoLabels=new String[]{"淘宝账号:","收货人姓名:","收货人手机号:","收货城市:","收货地址:","您的性别:","您的年龄:","是否有花呗:"};
	String[] wechatLabels=new String[]{"微信账号:"};
	String[] qqLabels=new String[]{"QQ账号:"};
	/**
	 * Defaults to -1 when the extra is absent. That value falls to the default branch, so the list
	 * gets no adapter and only the click listener is attached.
	 */
	private int bindType;//查看绑定信息的一级菜单类型
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_binding_info);
		Intent intent = getIntent();
		bindType = intent.getIntExtra("bangdingleibie", -1);
		initViews();
		showBindingInfo(bindType);
		
	}
	/**
	 * Every branch clears infoItems before filling it, because setInfoData appends. Without the
	 * clear, each onResume call would add a second copy of the rows.
	 */
	private void showBindingInfo(final int type) {
		switch (type) {
		case 0:
			modifyButton.setVisibility(View.GONE);
			// The card number goes through AppUtils.maskMiddle before display; the name is shown
			// as stored.
			String shenfenzheng_number=AppUtils.maskMiddle(TApplication.currentUser.getID_Card_Number());
			String del_Identity[]=new String[]{TApplication.currentUser.getID_Card_Name(),shenfenzheng_number};
			infoItems.clear();
			setInfoData(identityIcons, identityLabels, del_Identity);
			InfoAdapter serviceAdapter = new InfoAdapter(infoItems, BindInfoShowActivity.this);
			listView.setAdapter(serviceAdapter);
			titleView.setText("查看身份证信息");
			break;
		case 1:
			modifyButton.setText("修改银行信息");
			String bankCard_number=AppUtils.maskMiddle(TApplication.currentUser.getBank_Account_No());
			// The bank location is shown as province and city joined by a comma, for example
			// "Hebei,Shijiazhuang".
			String location= TApplication.currentUser.getBank_Province()+","+TApplication.currentUser.getBank_City();
			String del_bank[]=new String[]{TApplication.currentUser.getBank_Name(),bankCard_number,
					              TApplication.currentUser.getBank_User_Name(),location,TApplication.currentUser.getBank_Full_Name()};
			infoItems.clear();
			setInfoData(bankIcons, bankLabels, del_bank);
			InfoAdapter accountAdapter=new InfoAdapter(infoItems,BindInfoShowActivity.this);
			listView.setAdapter(accountAdapter);
			titleView.setText("查看银行信息");
			break;
		case 2:
			modifyButton.setText("修改微信信息");
			// This branch shows the Alipay account value, with the alipay icon and the
			// wechatLabels label.
			String del_zhifubao[] = new String[] { TApplication.currentUser.getAlipay_Account_No()};
			infoItems.clear();
			setInfoData(alipayIcons, wechatLabels, del_zhifubao);
			InfoAdapter wechartAdapter = new InfoAdapter(infoItems, BindInfoShowActivity.this);
			listView.setAdapter(wechartAdapter);
			titleView.setText("查看微信信息");
			break;
		case 3:
			String del_qq[] = new String[] {TApplication.currentUser.getUser_QQ()};
			infoItems.clear();
			setInfoData(qqIcons, qqLabels, del_qq);
			InfoAdapter qqAdapter = new InfoAdapter(infoItems, BindInfoShowActivity.this);
			listView.setAdapter(qqAdapter);
			titleView.setText("查看QQ号");
			modifyButton.setText("修改QQ号");
			break;
		case 4:
			modifyButton.setText("修改淘宝信息");
			BuyerEntity cuser = TApplication.currentUser;
			// The address is province, city and county joined with no separator. A gender of "0"
			// shows 男 and any other value, null included, shows 女. A Huabei value of "0" shows 有
			// and anything else shows 没有.
			String del_taobao[] = new String[] { cuser.getWangwang_ID(), cuser.getReceiver_Name(), cuser.getReceiver_Phonenumber(),
					cuser.getReceiver_Province() + cuser.getReceiver_City() + cuser.getReceiver_Country(),
					cuser.getReceiver_Address(), "0".equals(cuser.getReceiver_Gender()) ? "男" : "女", cuser.getReceiver_Age(),
					"0".equals(cuser.getHuabei_whether()) ? "有" : "没有" };
			infoItems.clear();
			setInfoData(taobaoIcons, taobaoLabels, del_taobao);
			InfoAdapter taobaoAdapter = new InfoAdapter(infoItems, BindInfoShowActivity.this);
			listView.setAdapter(taobaoAdapter);
			titleView.setText("查看淘宝信息");
			break;
		default:
			break;
		}
		// The listener is replaced on every call, so it always carries the type from the latest
		// call. In case 0 the button is GONE, but the listener is still attached.
		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindInfoShowActivity.this, BindInfoDetailActivity.class);
				intent.putExtra("goal", "modify");	
				intent.putExtra("bangdingleibie", type);
				startActivity(intent);
			}
		});
	} 
	/**
	 * The three arrays are matched by index: row i holds imgIds[i], strInfo[i] and contentInfo[i].
	 * A shorter imgIds or contentInfo throws ArrayIndexOutOfBoundsException.
	 */
	public void setInfoData(int[] imgIds, String[] strInfo, String[] contentInfo) {
		Map<String, Object> data;
		for (int i = 0; i < strInfo.length; i++) {
			data = new HashMap<String, Object>(3);
			data.put("imageId", imgIds[i]);
			data.put("info", strInfo[i]);
			data.put("infoContent", contentInfo[i]);
			infoItems.add(data);
		}
	}
	private void initViews() {
		listView=(ListView)findViewById(R.id.lv_show_binding_info);
		modifyButton=(Button)findViewById(R.id.btn_show_binding_info);
		titleView=(TextView)findViewById(R.id.text_top_backbtn);
		Button backBtn=(Button)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The keyboard helper runs only on ACTION_DOWN. The event is then always passed to super,
		// so normal touch handling for the list and buttons continues.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			AppUtils.hideKeyboardOnTouchOutside(getCurrentFocus(), ev, BindInfoShowActivity.this);
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void onResume() {
		super.onResume();
		// This runs after onCreate as well, so the list is built twice on first start. On return
		// from the edit screen it rebuilds the rows from currentUser, which shows any changed
		// values.
		showBindingInfo(bindType);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	class InfoAdapter extends BaseAdapter {
		Context context;
		List<Map<String, Object>> items;

		public InfoAdapter(List<Map<String, Object>> items, Context context) {
			// A non-empty list is kept by reference, so the adapter shares infoItems with the
			// activity. An empty one is swapped for a new, separate empty list.
			if (items.size() > 0) {
				this.items = items;
			} else {
				this.items = new ArrayList<Map<String, Object>>();
			}
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Uses the view-holder pattern. A new row is inflated only when the ListView has no
			// recycled view to offer. Otherwise the holder stored in the view's tag is reused,
			// which avoids repeated findViewById calls.
			ItemHolder itemHolder;
			if (view == null) {
				itemHolder = new ItemHolder();
				view = View.inflate(context, R.layout.item_binding_info_show, null);
				itemHolder.icon = (ImageView) view.findViewById(R.id.iv_show_binding_info);
				itemHolder.titleView = (TextView) view.findViewById(R.id.tv_show_binding_info);
				itemHolder.contentView=(TextView)view.findViewById(R.id.tv_show_binding_info_content);
				view.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) view.getTag();
			}
			// The casts depend on how setInfoData built the map: "imageId" holds an autoboxed
			// Integer resource id, and "info" and "infoContent" hold Strings.
			itemHolder.icon.setImageResource((Integer) items.get(i).get("imageId"));
			itemHolder.titleView.setText((CharSequence) items.get(i).get("info"));
			itemHolder.contentView.setText((CharSequence) items.get(i).get("infoContent"));
			return view;
		}
	}
	/**
	 * Caches the three child views of one inflated row; an instance is attached to each row view
	 * as its tag.
	 */
	class ItemHolder {
		ImageView icon;
		TextView titleView;
		TextView contentView;
	}
}
