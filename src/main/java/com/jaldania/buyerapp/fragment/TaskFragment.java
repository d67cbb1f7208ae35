/*
 * Shows the buyer's task orders in a pull-to-refresh list, filtered by four state tabs, and opens
 * a detail screen for a tapped order based on its task type. Tab clicks, refresh, load-more,
 * resume and re-show all reset or advance the shared page counter and call loadOrders with the
 * selected tab's state code. onOrdersLoaded then passes the result to updateOrderList. That method
 * replaces or appends rows in the orders list, which the adapter shares, and uses the page size of
 * 10 to decide whether load-more stays on.
 */
package com.jaldania.buyerapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.task.O_NewDaBiaoDetailActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyHDActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyKeyActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingBuyTimingActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingScanActivity;
import com.jaldania.buyerapp.activity.task.O_TaoBaoXiangQingTklActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.customview.XListView;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.jaldania.buyerapp.entity.ItemOrderEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 任务管理的界面
 */
public class TaskFragment extends Fragment implements View.OnClickListener{
	
	String stateAll="11";// 全部任务状态
	String stateUnhandled="0";//未接单
	String stateWaitingMoney="1";// 等待返款
	String stateTransport="2";// 物流状态
	public  XListView listView;

	/**
	 * Index into both tabButtons and stateCodes; it picks the state code sent with each request.
	 */
	int tabIndex=0;
	OrderAdapter adapter;
	List<ItemOrderEntity> orders=new ArrayList<>();
	/**
	 * Same order as tabButtons: position i here is the state code for tab button i.
	 */
	private String[] stateCodes={stateAll,stateUnhandled,stateWaitingMoney,stateTransport};
	/**
	 * Next page to request; it starts at 1 and updateOrderList advances it only after a full page
	 * of 10 arrives.
	 */
	int page=1;

	private View rootView;
	Button[] tabButtons = new Button[4];

	/** 任务订单的查询 */
	TaskOrderRequests orderRequests = new TaskOrderRequests();

	/** 最后一次点击列表项的时间 */
	private long lastClickTime = 0;

	/**
	 * 任务类型的显示名称
	 */
	private String[] taskTypeNames = new String[] { "手机垫付任务", "手机浏览任务",
			"淘口令、二维码任务", "电脑淘宝任务", "手机定时付款任务", "活动任务", "电脑浏览任务", "手机关键词", "电脑关键词" };

	/**
	 * 获取订单状态对应的背景颜色
	 */
	public int getStateColor(String stateCode) {
		// Codes "12" and "7" map to red, and "10", "2", "1" and "0" map to green; any other code
		// keeps gray.
		int color = R.color.my_gray;
		switch (stateCode) {
		case "12":
		case "7":
			color = R.color.my_red;
			break;
		case "10":
		case "2":
		case "1":
		case "0":
			color = R.color.my_green1;
			break;
		}
		return color;
	}

	/**
	 * 获取当前选中的订单状态的订单code
	 */
	public String getCurrentStateCode(){
		// Returns the code of the first selected tab button, and falls back to the "all" code when
		// none is selected.
		for (int i = 0; i < tabButtons.length; i++) {
			if (tabButtons[i].isSelected()) {
				return stateCodes[i];
			}
		}
		return stateCodes[0];
	}

	/**
	 * 页面的初始化操作
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_task, container,false);
		// Views must exist before initListeners, because the listeners are attached to listView.
		initViews();
		initListeners();
		return rootView;
	}
	/**
	 * 请求订单列表
	 */
	private void loadOrders(){
		// Only sends the request; the list is changed later, once onOrdersLoaded receives the
		// result.
		orderRequests.getOrderList(String.valueOf(page), stateCodes[tabIndex]);
	}

	/**
	 * 初始化ui与变量
	 */
	private ScrollView emptyView;
	private void initViews() {
		Button taskFragmentAll=(Button) rootView.findViewById(R.id.btn_task_state_all);
		Button taskFragmentUnhandle=(Button) rootView.findViewById(R.id.btn_task_state_unhandle);
		Button taskFragmentWaiting=(Button) rootView.findViewById(R.id.btn_task_state_waiting_money);
		Button taskFragmentTransport=(Button) rootView.findViewById(R.id.btn_task_state_transport);

		taskFragmentAll.setOnClickListener(this);
		taskFragmentUnhandle.setOnClickListener(this);
		taskFragmentWaiting.setOnClickListener(this);
		taskFragmentTransport.setOnClickListener(this);

		tabButtons[0]=taskFragmentAll;
		tabButtons[1]=taskFragmentUnhandle;
		tabButtons[2]=taskFragmentWaiting;
		tabButtons[3]=taskFragmentTransport;

		emptyView = (ScrollView)rootView.findViewById(R.id.iv_default_nodata);
		emptyView.setVisibility(View.GONE);
		listView = (XListView)rootView.findViewById(R.id.lv_yijierenwu);
		// The adapter gets the same list instance as the orders field, so clearing or filling
		// orders and then calling notifyDataSetChanged is enough to update the rows.
		adapter=new OrderAdapter(getActivity(),orders);
		listView.setAdapter(adapter);
		taskFragmentAll.setSelected(true);


	}

	private void initListeners(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps less than 1000 ms after the previous one, so a double tap cannot
				// open two detail screens.
				if (System.currentTimeMillis() - lastClickTime < 1000) {
					return;
				}
				lastClickTime = System.currentTimeMillis();
				if (position == 0) {
					return;
				}
				if (position == 0) {
					return;
				}
				// The list counts a leading row before the data, so row positions are shifted by
				// one; for example, position 3 opens orders.get(2).
				ItemOrderEntity selectedOrder = orders.get(position - 1);
				Class cls = null;
				// Types "0", "8" and "3" share one screen, and "1" and "6" share another; any type
				// not listed leaves cls null, so nothing opens.
				switch (selectedOrder.getTaskType()) {
					case "0":
					case "8":
					case "3":
						cls = O_TaoBaoXiangQingBuyActivity.class;
						break;
					case "1":
					case "6":
						cls = O_TaoBaoXiangQingScanActivity.class;
						break;
					case "2":
						cls = O_TaoBaoXiangQingTklActivity.class;
						break;
					case "4":
						cls = O_TaoBaoXiangQingBuyTimingActivity.class;
						break;
					case "5":
						cls = O_TaoBaoXiangQingBuyHDActivity.class;
						break;
					case "7":
						cls = O_TaoBaoXiangQingBuyKeyActivity.class;
						break;
					case "9":
						cls = O_NewDaBiaoDetailActivity.class;
						break;
				}
				if (cls != null) {
					Intent intent = new Intent(getActivity(), cls);
					intent.putExtra("orderid", selectedOrder.getOrderID());
					intent.putExtra("tasktype",selectedOrder.getTaskType());//任务类型
					intent.putExtra("fromlist",1);//来自列表
					intent.putExtra("ordertime",selectedOrder.getOrderTime());//订单时间
					startActivity(intent);
				}
			}
		});
		listView.setPullRefreshEnable(true);
		// Load-more stays off until updateOrderList receives a full page.
		listView.setPullLoadEnable(false);//设置不能加载更多
		listView.setAutoLoadEnable(true);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setXListViewListener(new XListView.RefreshListener() {
			@Override
			public void onRefresh() { // 下拉刷新
				// A pull-down always starts again from the first page, and updateOrderList then
				// replaces the rows instead of appending.
				page = 1;
				loadOrders();
			}

			@Override
			public void onLoadMore() { // 加载更多
				// page was already advanced by the last full page, so this requests the next one;
				// load-more is then turned off until that response turns it back on.
				loadOrders();
				listView.setPullLoadEnable(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// page is reset even when the same tab is tapped again, but that tab is not reloaded
		// because selectTab is skipped.
		page=1;
		switch (v.getId()) {
			case R.id.btn_task_state_all://全部
				if (tabIndex!=0) {
					tabIndex=0;
					selectTab(0);
				}
				break;
			case R.id.btn_task_state_transport://物流
				if (tabIndex!=3) {
					tabIndex=3;
					selectTab(3);
				}
				break;
			case R.id.btn_task_state_unhandle://未接单
				if (tabIndex!=1) {
					tabIndex=1;
					selectTab(1);
				}
				break;
			case R.id.btn_task_state_waiting_money://等待返款
				if (tabIndex!=2) {
					tabIndex=2;
					selectTab(2);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 点击了各个状态的tab
	 */
	private void selectTab(int tabIndex) {
		// The parameter shadows the tabIndex field; only the matching button is marked selected.
		for (int i = 0; i < tabButtons.length; i++) {
			if (tabIndex==i) {
				tabButtons[i].setSelected(true);
			}else {
				tabButtons[i].setSelected(false);
			}
		}
		listView.setPullLoadEnable(false);//不能加载更多
		// The old tab's rows are cleared right away so they are not shown while the new tab loads.
		orders.clear();
		adapter.notifyDataSetChanged();
		// After a 300 ms delay the page is set back to 1 and a list refresh is started.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				page=1;
				listView.autoRefresh();;
			}
		}, 300);
	}

	/**
	 * 当fragment隐藏或者显示的时候回调
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// When the fragment becomes visible again, it goes back to page 1, scrolls to the top
			// and reloads.
			page=1;
			listView.setSelection(0);
			loadOrders();
			listView.setPullLoadEnable(false);
		}
	}

	/**
	 * 页面恢复时，列表不超过一页则自动刷新
	 */
	@Override
	public void onResume() {
		super.onResume();
		// At most 10 rows means at most one page is loaded, so refreshing loses no deeper pages;
		// the null check never fails because the field is initialized.
		if (orders!=null&&orders.size()<=10) {//之前只有一页,正在显示第一页
			listView.autoRefresh();;

			if (orders.size()>0) {
				listView.setSelection(0);
			}
		}
	}

	/**
	 * 得到订单列表之后调用，主要是用来更新界面
	 * @param orders2 查询到的订单
	 */
	public void onOrdersLoaded(List<ItemOrderEntity> orders2) {
		// Distinct state codes make this true only when the selected button is the one at
		// tabIndex; otherwise the list is left unchanged.
		if (getCurrentStateCode().equals(stateCodes[tabIndex])) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setEnabled(true);

			// Shows the refresh time as month-day hour:minute.
			listView.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
			//更新界面
			updateOrderList(orders2);
		}
	}
	public void updateOrderList(List<ItemOrderEntity> olist){
		// On page 1 the rows are replaced; on later pages they are appended.
		if(page==1){
			orders.clear();
			if(olist.size()==0){
				AppUtils.showToast(getActivity(), "暂时没有此状态的任务");
			}else{
				orders.addAll(olist);
			}
		}else{
			if(olist.size()==0){
				// An empty later page steps page back, because the page it asked for does not
				// exist.
				page--;
				AppUtils.showToast(getActivity(), "没有更多此状态的任务了");
			}else{
				orders.addAll(olist);
			}
		}
		// Fewer than 10 results is treated as the last page. For example, page 1 returns 10, so
		// page becomes 2 and load-more is on; page 2 returns 4, those rows are appended, load-more
		// turns off and page stays 2.
		if (olist.size()<10) {
			listView.setPullLoadEnable(false);
		}else {
			listView.setPullLoadEnable(true);
			page++;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 任务列表的适配器
	 */
	class OrderAdapter extends BaseAdapter {

		Context context;
		List<ItemOrderEntity> orders;

		public OrderAdapter(Context context, List<ItemOrderEntity> orders) {
			this.context = context;
			// If null is passed, the orders field stays null.
			if (orders != null) {
				this.orders = orders;
			}
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, because the list can be cleared and refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Each row layout is inflated only once; reused rows get their child views from the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(getActivity(),R.layout.received_order_item, null);
				vh.orderId = (TextView) convertView.findViewById(R.id.tv_tasklist_orderid);
				vh.orderTime = (TextView) convertView.findViewById(R.id.tv_tasklist_ordertime);
				vh.transactionPrice = (TextView) convertView.findViewById(R.id.tv_tasklist_transaction_price);
				vh.commission = (TextView) convertView.findViewById(R.id.tv_tasklist_commission);
				vh.productImage = (ImageView) convertView.findViewById(R.id.iv_tasklist_item_product);
				vh.stateText = (TextView)convertView.findViewById(R.id.tv_tasklist_state);
				vh.taskTypeText = (TextView)convertView.findViewById(R.id.tv_tasklist_task_type);
				vh.stateDescText = (TextView)convertView.findViewById(R.id.tv_task_state_desc);
				vh.backMoneyTypeText = (TextView)convertView.findViewById(R.id.tv_back_money_type);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			ItemOrderEntity order = orders.get(position);
			// Pads the order id to a width of 10.
			vh.orderId.setText(AppUtils.formatZeroPadded(order.getOrderID(), 10));
			vh.orderTime.setText(order.getOrderTime());
			vh.commission.setText(AppUtils.formatMoney(order.getCommission()));

			// 未接单的订单对垫付金额做遮罩处理，否则正常显示
			String transactionPrice = AppUtils.formatMoney(order.getTransaction_price());
			// State "0" (not yet accepted) shows the prepaid amount masked instead of the real
			// figure.
			if("0".equals(order.getOrderState())) {
				transactionPrice = AppUtils.maskAmount(transactionPrice);
			}
			vh.transactionPrice.setText("垫付:" +transactionPrice + "元");
			vh.stateText.setText(AppUtils.getOrderStatusText(order.getOrderState()));
			vh.stateText.setBackgroundResource(getStateColor(order.getOrderState()));// 根据不同的state会有不同的状态颜色
			vh.taskTypeText.setText(TaskDisplayUtil.getTaskTypeName(order.getTaskType()));
			// Loads the product image at a size of 1000x1000 with center crop, and shows the
			// default icon both while loading and on failure.
			Glide.with(TaskFragment.this).load(order.getProduct_imgpath())
					.apply(new RequestOptions().override(1000, 1000).centerCrop()
							.placeholder(R.drawable.icon_photo_default)
							.error(R.drawable.icon_photo_default))
					.into(vh.productImage);
			return convertView;
		}
	}
	/**
	 * Holds a row's child views so getView does not look them up again for each reused row.
	 */
	class ViewHolder {
		TextView orderId;// 订单ID
		TextView orderTime;// 时间
		TextView transactionPrice;// 交易额
		TextView commission;// 佣金
		ImageView productImage;// 产品图片
		TextView stateText, taskTypeText, stateDescText, backMoneyTypeText;
	}

}
