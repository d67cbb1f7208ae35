/*
 * Shows the signed-in user's account page: a header with user ID, level and name/phone, an avatar,
 * and a five-row list of binding items with status text. The header and list are filled from the
 * global TApplication.currentUser and from AppUtils.getBindStatus(), both when the view is created
 * and again through refreshUserInfo. Tapping a row chooses a binding form, a display screen or a
 * warning toast, based on the user's account state and on whether that row's stored value is
 * empty. The avatar is loaded from and saved to AvatarStore under one fixed key, and
 * handleAvatarResult consumes the gallery result that onClick requests. A swipe-down or un-hiding
 * the fragment calls AppUtils.resetState then startRefresh.
 */
package com.jaldania.buyerapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.userinfo.BindInfoDetailActivity;
import com.jaldania.buyerapp.activity.userinfo.BindInfoShowActivity;
import com.jaldania.buyerapp.activity.userinfo.BindTbActivity;
import com.jaldania.buyerapp.activity.userinfo.ModifyPasswordActivity;
import com.jaldania.buyerapp.activity.userinfo.ModifyPhoneActivity;
import com.jaldania.buyerapp.customview.CircleImageView;
import com.jaldania.buyerapp.util.ImagePicker;
import com.jaldania.buyerapp.util.AvatarStore;
import com.jaldania.buyerapp.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private ListView listView;
	/**
	 * Parallel with titles and statuses: index i of each array describes list row i, and that same
	 * index is the position switched on in the row click handler.
	 */
	private int[] iconResIds = { R.drawable.icon_user_shenfenzheng,
			R.drawable.icon_user_yinhangka, R.drawable.icon_user_zhifubao,
			R.drawable.icon_user_qq, R.drawable.icon_user_taobao };
	private String[] titles = { "绑定身份证", "绑定银行卡", "绑定微信号", "绑定腾讯号",
			"绑定淘宝号" };
	/**
	 * Placeholder statuses until loadUserInfoItems replaces the whole array with
	 * AppUtils.getBindStatus().
	 */
	private String[] statuses = { "未绑定", "未绑定", "未绑定", "未绑定", "未绑定" };
	private UserInfoAdapter adapter;

	private TextView phoneNumberText;

	private TextView userIdText;

	private TextView levelText;

	private TextView modifyPasswordText;

	private CircleImageView avatarImage;

	/**
	 * Started both by the swipe listener and by reloadData.
	 */
	public SwipeRefreshLayout refreshLayout;

	private TextView modifyPhoneText;

	/**
	 * Map keys shared by loadUserInfoItems, which writes each row map, and
	 * UserInfoAdapter.getView, which reads it back.
	 */
	private final String titleKey = "USERINFOTITLE";
	private final String statusKey = "USERINFOSTATUS";
	private final String iconKey = "USERINFOICON";
	/**
	 * One list is reused for every load: loadUserInfoItems clears and refills it in place, so the
	 * adapter, which holds this same instance, sees the new rows even before notifyDataSetChanged
	 * is called.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_userinfo, container,
				false);
		// initViews must run first, because bindListeners attaches to listView and to the text and
		// image views that initViews assigns; reversed, those fields would still be null.
		initViews();
		bindListeners();
		return rootView;
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Read at click time, so a state changed by the binding screens takes effect
				// without rebuilding the list.
				int state = TApplication.currentUser.getAccount_State();

				switch (position) {
				case 0:
					/**
					 * 功能：跳到绑定身份证界面
					 */
					if (state == -1 || state == 2) {
						// Only states -1 and 2 open the form with goal "binding"; every other
						// state opens BindInfoShowActivity instead.
						Intent intent = new Intent(getActivity(),
								BindInfoDetailActivity.class);
						intent.putExtra("goal", "binding");
						// The row position is passed as the binding type to every screen, so
						// reordering the arrays changes what those screens receive.
						intent.putExtra("bangdingleibie",
								position);
						getActivity().startActivity(intent);
					} else {
						/**
						 * 跳到绑定信息显示界面
						 */
						Intent intent = new Intent(getActivity(),
								BindInfoShowActivity.class);
						intent.putExtra("bangdingleibie",
								position);
						getActivity().startActivity(intent);
					}
					break;
				// Rows 1 to 3 share one rule: the account state must be 1, 3, 4 or 5, or a toast
				// asks for the first binding; after that, an empty stored value for the row opens
				// the form and a filled one opens the display screen.
				case 1:
					/**
					 * 需要身份证号信息
					*/
					if (state != 1 && state != 3 && state != 4 && state != 5) {
						AppUtils.showToast(getActivity(), "请先绑定身份证！");
					} else {

						// TextUtils.isEmpty treats null and "" alike, so a user whose field was
						// never set also goes to the form.
						if (TextUtils.isEmpty(TApplication.currentUser
								.getBank_Account_No())) {
							Intent intent = new Intent(getActivity(),
									BindInfoDetailActivity.class);
							intent.putExtra("bangdingleibie",
									position);
							intent.putExtra("goal", "binding");
							getActivity().startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									BindInfoShowActivity.class);
							intent.putExtra("bangdingleibie",
									position);
							getActivity().startActivity(intent);
						}

					}
					break;
				case 2:
					/**
					 * 需要身份证号信息
					 */
					if (state != 1 && state != 3 && state != 4 && state != 5) {
						AppUtils.showToast(getActivity(), "请先绑定身份证！");
					} else {

						if (TextUtils.isEmpty(TApplication.currentUser
								.getAlipay_Account_No())) {
							Intent intent = new Intent(getActivity(),
									BindInfoDetailActivity.class);
							intent.putExtra("bangdingleibie",
									position);
							intent.putExtra("goal", "binding");
							getActivity().startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									BindInfoShowActivity.class);
							intent.putExtra("bangdingleibie",
									position);
							getActivity().startActivity(intent);
						}

					}
					break;
				case 3:
					/**
					 * 需要身份证号信息
					 */
					if (state != 1 && state != 3 && state != 4 && state != 5) {
						AppUtils.showToast(getActivity(), "请先绑定身份证！");
					} else {
						if (TextUtils.isEmpty(TApplication.currentUser
								.getUser_QQ())) {
							Intent intent = new Intent(getActivity(),
									BindInfoDetailActivity.class);
							intent.putExtra("bangdingleibie",
									position);
							intent.putExtra("goal", "binding");
							getActivity().startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									BindInfoShowActivity.class);
							intent.putExtra("bangdingleibie",
									position);
							getActivity().startActivity(intent);
						}
					}
					break;
				// Row 4 differs: states 1 and 5 go to BindTbActivity, states 3 and 4 go to the
				// display screen, and every other state, -1 and 2 included, only gets a toast.
				case 4:
					/**
					 * 需要身份证信息
					 */
					if (state != 1 && state != 5) {
						if (state == 3 || state == 4) {
							Intent intent = new Intent(getActivity(),
									BindInfoShowActivity.class);
							intent.putExtra("bangdingleibie",
									position);
							getActivity().startActivity(intent);
						} else {
							AppUtils.showToast(getActivity(), "请在身份证审核通过后再绑定淘宝！");
						}

					} else {
						Intent intent = new Intent(getActivity(),
								BindTbActivity.class);
						intent.putExtra("bangdingleibie",
								position);
						startActivity(intent);

					}
					break;
				default:
					break;
				}

			}
		});
		// The avatar and both modify links share this fragment's onClick, which dispatches on view
		// id.
		modifyPasswordText.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
		modifyPhoneText.setOnClickListener(this);
	}

	private void initViews() {
		ImageView topBackImage = (ImageView) rootView
				.findViewById(R.id.userinfo_fragment_top_back);
		// dontAnimate makes Glide show the back image without a fade-in.
		Glide.with(this)
				.load(R.drawable.icon_user_back)
				.apply(new RequestOptions().dontAnimate()).into(topBackImage);

		// loadUserInfoItems fills the shared data list before the adapter wraps it.
		adapter = new UserInfoAdapter(
				loadUserInfoItems(), getActivity());
		listView = (ListView) rootView.findViewById(R.id.lv_userinfo);
		listView.setAdapter(adapter);
		AppUtils.setListViewHeight(listView);

		ScrollView scrollView = (ScrollView) rootView
				.findViewById(R.id.id_scrollview_zhanghuxinxi);
		scrollView.smoothScrollTo(0, 0);

		phoneNumberText = (TextView) rootView
				.findViewById(R.id.userinfo_phonenumber);
		userIdText = (TextView) rootView.findViewById(R.id.userinfo_userid);
		levelText = (TextView) rootView.findViewById(R.id.userinfo_userlevel);
		userIdText.setText(TApplication.currentUser.getUser_ID());
		// Example: a level of "7" shows "LV7"; a null or "" level shows "LV0".
		levelText.setText("LV"
				+ (TextUtils.isEmpty(TApplication.currentUser.getUser_Level()) ? "0"
						: TApplication.currentUser.getUser_Level()));
		phoneNumberText.setText(TApplication.currentUser
				.getUser_NameAndPhonenumber());

		modifyPasswordText = (TextView) rootView
				.findViewById(R.id.tv_userinfo_modify_password);

		avatarImage = (CircleImageView) rootView
				.findViewById(R.id.iv_userinfo_fragment_touxiang);
		Bitmap avatarBitmap = null;
		// Any failure while loading is printed and swallowed, and a null bitmap is skipped, so in
		// both cases the layout's own avatar image stays in place.
		try {
			// The "JALDANIA" key must match the one used by saveAvatar in handleAvatarResult.
			avatarBitmap = AvatarStore.loadAvatar(getActivity(), "JALDANIA");
			if (avatarBitmap != null) {
				avatarImage.setImageBitmap(avatarBitmap);
			}
		} catch (Exception e) {

			e.printStackTrace();

		}
		refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container_userinfo);
		// 设置刷新时动画的颜色
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// These are the same two calls as reloadData, so a swipe and re-showing the
				// fragment refresh the same way.
				AppUtils.resetState();
				AppUtils.startRefresh(refreshLayout);
			}
		});
		modifyPhoneText = (TextView) rootView
				.findViewById(R.id.tv_userinfo_modify_phone_number);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击头像从相册选择图片
		case R.id.iv_userinfo_fragment_touxiang:
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Started on the host activity, so request code 80 and the picked image arrive in that
			// activity's onActivityResult, not this fragment's; handleAvatarResult takes such a
			// result intent.
			getActivity().startActivityForResult(intent, 80);
			break;
		case R.id.tv_userinfo_modify_password:
			Intent modifyPasswordIntent = new Intent(getActivity(),
					ModifyPasswordActivity.class);
			getActivity().startActivity(modifyPasswordIntent);
			break;
		case R.id.tv_userinfo_modify_phone_number:
			Intent modifyPhoneIntent = new Intent(getActivity(),
					ModifyPhoneActivity.class);
			getActivity().startActivity(modifyPhoneIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the picked image's file path and an ImagePicker bitmap from the same result, shows the
	 * bitmap, then stores it with that path under the key initViews loads from. result must be
	 * non-null, since getData() is called on it.
	 */
	public void handleAvatarResult(Intent result) {
		String fullPath = AppUtils.getPathFromUri(getActivity(),
				result.getData());
		Bitmap avatarBitmap = ImagePicker.fromIntent(getActivity(), result,
				avatarImage);
		avatarImage.setImageBitmap(avatarBitmap);
		AvatarStore.saveAvatar(avatarBitmap, getActivity(), "JALDANIA",
				fullPath);
	}

	public List<Map<String, Object>> loadUserInfoItems() {
		// Replaces the whole array; it must hold at least titles.length entries or the loop below
		// throws.
		statuses = AppUtils.getBindStatus();
		data.clear();
		// Example: with five titles this builds five maps, and row 2 gets titles[2], statuses[2]
		// and iconResIds[2].
		for (int i = 0; i < titles.length; i++) {

			Map<String, Object> items = new HashMap<String, Object>();
			items.put(titleKey, titles[i]);
			items.put(statusKey, statuses[i]);
			items.put(iconKey, iconResIds[i]);
			data.add(items);
		}
		// Returns the field itself, so callers share the list with the adapter.
		return data;
	}

	class UserInfoAdapter extends BaseAdapter {
		/**
		 * A null list becomes an empty one, so getCount returns 0 instead of throwing.
		 */
		public UserInfoAdapter(List<Map<String, Object>> data, Context context) {
			if (data != null) {
				items = data;
			} else {
				items = new ArrayList<Map<String, Object>>();
			}
			this.context = context;
		}

		/**
		 * Null is ignored: the current items stay and no redraw is requested.
		 */
		public void setData(List<Map<String, Object>> data) {
			if (data != null) {
				items = data;
				this.notifyDataSetChanged();
			}
		}

		List<Map<String, Object>> items;
		Context context;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, matching the position the row click handler switches
			// on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			try {

				// Only a new row inflates and looks up its three child views; a recycled row
				// reuses the holder stored in its tag.
				if (convertView == null) {
					convertView = View.inflate(context,
							R.layout.cell_zhanghuxinxi, null);
					holder = new ViewHolder();

					holder.titleText = (TextView) convertView
							.findViewById(R.id.tv_title_userinfo);
					holder.iconView = (ImageView) convertView
							.findViewById(R.id.iv_icon_userinfo);
					holder.statusText = (TextView) convertView
							.findViewById(R.id.tv_status_userinfo);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				Map<String, Object> item = items.get(position);
				// A row missing a key, or with a non-Integer icon, throws here; the catch prints
				// it and returns the row with only the fields set so far.
				String title = item.get(titleKey).toString();
				holder.titleText.setText(title);

				int iconResId = (Integer) item.get(iconKey);
				holder.iconView.setImageResource(iconResId);

				String status = item.get(statusKey).toString();
				holder.statusText.setText(status);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView titleText;
			TextView statusText;
			ImageView iconView;
		}
	}

	/**
	 * 重新载入用户信息
	 */
	public void refreshUserInfo() {
		// Rebuilds the rows and rewrites the header from current state, with the same level
		// formatting as initViews.
		adapter.setData(loadUserInfoItems());
		userIdText.setText(TApplication.currentUser.getUser_ID());
		levelText.setText("LV"
				+ (TextUtils.isEmpty(TApplication.currentUser.getUser_Level()) ? "0"
						: TApplication.currentUser.getUser_Level()));
		phoneNumberText.setText(TApplication.currentUser
				.getUser_NameAndPhonenumber());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only becoming visible triggers a reload; hiding does nothing extra.
		if (!hidden) {

			reloadData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Also run when the fragment is un-hidden, and it makes the same calls as the swipe listener.
	 */
	public void reloadData() {
		AppUtils.resetState();
		AppUtils.startRefresh(refreshLayout);

	}

}
