/*
 * Shows the details of one task and lets the user accept it as an order. onCreate reads the task
 * and its type from the Intent, registers three receivers and sends a detail request.
 * TaskInfoReceiver parses the reply into taskInfo, fills the views through showTaskInfo and
 * enables the submit button; it calls submitOrder straight away when the Intent asked for
 * automatic ordering. submitOrder sends the accept request, and OrderSubmitReceiver handles the
 * reply by storing the time and opening a follow-up screen chosen by task type. HasOrderReceiver
 * re-enables submitting when the server reports a pending order, and onDestroy unregisters all
 * three receivers.
 */
package com.jaldania.buyerapp.activity.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.jaldania.buyerapp.entity.NewTaskEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.BriefTaskInfoParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挑选订单页面，获取对应订单的任务详细信息
 */
public class TakeOrderTklActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used only by submitOrder for the accept request; loadTaskInfo builds its own instance.
	 */
	private TaskOrderRequests requester;
	private TextView taskIdView;
	private TextView priceView;
	private TextView commissionView;
	private TextView taskTypeView;
	private TextView productCountsView;
	private TextView messageView;
	private TextView reputationView;
	private TextView remarkView;
	private Button backButton; // 返回
	private Button submitButton; // 提交
	private TaskInfoReceiver taskInfoReceiver; // 获取任务详细信息
	private OrderSubmitReceiver orderSubmitReceiver; // 提交订单
	/**
	 * Filled from the "tasktype" extra and compared against string codes such as "1", "2", "4",
	 * "5" and "6".
	 */
	private String taskType; // 任务类型
	/**
	 * Comes from the "currentTask" extra. Its id and keyword type go into both requests, so it
	 * must be set in initViews before loadTaskInfo runs.
	 */
	private NewTaskEntity task;
	private HasOrderReceiver hasOrderReceiver;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Defaults to -1 when the extra is absent. A value of 1 makes TaskInfoReceiver call
	 * submitOrder as soon as the details are shown.
	 */
	private int autoPlaceOrder;
	/**
	 * Stays null until TaskInfoReceiver parses a successful reply. The submit button stays
	 * disabled until then, so a click cannot reach submitOrder without it.
	 */
	private TaskInfoEntity taskInfo;
	
	private TextView payTypeView;

	/**
	 * View里的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view id. Back, customer service and submit share this listener.
		switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.chat_contact_custom_service:
				AppUtils.openCustomerService(this);
				break;
			case R.id.btn_take_order_submit_tkl:
				submitOrder();
				break;
		}
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// 根据今日可接单数判断是否能接单
		String doneTaskCounts = taskInfo.getTask_counts_aday();
		// An empty daily count means the shopping rating has not been updated. The screen closes
		// here, so parseInt below never sees an empty string.
		if (TextUtils.isEmpty(doneTaskCounts)) {
			AppUtils.showToast(TakeOrderTklActivity.this, "您还未更新购物评级，不能接单");
			finish();
			return;
		}
		// Any positive remaining count, for example "3", sends the accept request. "0" only shows
		// a toast, and a non-numeric value would throw NumberFormatException.
		int counts = Integer.parseInt(doneTaskCounts);
		if (counts > 0) {
			// The task's keyword type is what goes out as the second acceptOrder argument.
			String wangwang = task.getKey_word_type();
			requester.acceptOrder(task.getTask_id(), wangwang, task.getTask_type());
			// Greys out and disables the button while the request is pending, so a second tap
			// cannot send another accept. OrderSubmitReceiver or HasOrderReceiver turns it back
			// on.
			submitButton.setEnabled(false);
			submitButton.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			AppUtils.startRefresh(swipeRefresh);
		} else {
			AppUtils.showToast(TakeOrderTklActivity.this, "今天的任务已经做完了，明天再来吧");
		}
	}

	/**
	 * 解析返回的任务信息,并显示
	 */
	private void showTaskInfo(TaskInfoEntity taskInfo) {
		// The task id is shown through formatZeroPadded with a width of 10.
		taskIdView.setText("任务ID:" + AppUtils.formatZeroPadded(task.getTask_id(), 10));
		// The transaction price is a unit price. It must be numeric or Float.parseFloat throws.
		float product_price = Float.parseFloat(taskInfo.getTransaction_price());
		int productCount;
		// A missing product count defaults to one item, so the total then equals the unit price.
		if (TextUtils.isEmpty(taskInfo.getProduct_counts())) {
			productCount = 1;
		} else {
			productCount = Integer.parseInt(taskInfo.getProduct_counts());
		}
		// For example, a price of "12.5" and a count of "3" give 37.5, which is then formatted by
		// formatMoney and masked by maskAmount.
		float totalPrice = product_price * productCount;
		// Types "1" and "6" label the amount 价格; every other type, including a null taskType,
		// labels it 垫付.
		String pricePrefix = "1".equals(taskType) || "6".equals(taskType)?"价格:":"垫付:";
		priceView.setText(pricePrefix + AppUtils.maskAmount(AppUtils.formatMoney(String.valueOf(totalPrice))) + "元");
		commissionView.setText(AppUtils.formatMoney(task.getBuyer_commission()));
		remarkView.setText(TaskDisplayUtil.trimOrNone(taskInfo.getTask_remark()));
		String productCounts = "每单拍" + productCount + "件";
		productCountsView.setText(productCounts);
		String message = TextUtils.isEmpty(taskInfo.getOrder_message()) ? "无" : taskInfo.getOrder_message();
		messageView.setText(message);
		String reputation = TaskDisplayUtil.getReputationLabel(taskInfo);
		reputationView.setText(reputation);
		String tasks = taskInfo.getTask_counts_aday();
		// Reads TApplication.currentUser with no null check, so a logged-in user is assumed. The
		// button text also carries the remaining daily count.
		String submitBtnText = TApplication.currentUser.getWangwang_ID() + "(今日可接" + tasks + "单)";
		submitButton.setText(submitBtnText);

		String taskTypeStr;
		// For type "2", the label depends only on whether the tkl field is empty.
		if("2".equals(taskType))
			taskTypeStr = TextUtils.isEmpty(taskInfo.getTkl())?"二维码任务":"淘口令任务";
		else if("5".equals(taskType)){
			// For type "5", hd_task_type is used as an index into this array and must be 0 to 5.
			// For example, "1" shows 聚划算, and any other value throws.
			String[] types = {"淘客秒拍", "聚划算", "淘金币", "天天特价", "淘抢购", "其他渠道"};
			taskTypeStr = types[Integer.parseInt(taskInfo.getHd_task_type())];
		}
		else
			taskTypeStr = TaskDisplayUtil.getTaskTypeName(taskType);

		taskTypeView.setText(taskTypeStr);


		// "1" shows the second label in red. "0" and every other value show the first label.
		switch (taskInfo.getPayType()) {
			case "0":
				payTypeView.setText(AppConfig.payMethodLabelOne);
				break;
			case "1":
				payTypeView.setText(AppConfig.payMethodLabelTwo);
				payTypeView.setTextColor(Color.RED);
				break;
			default:
				payTypeView.setText(AppConfig.payMethodLabelOne);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before initListeners, because the listeners attach to views found
		// there. It also sets task, which loadTaskInfo reads.
		setContentView(R.layout.activity_o_taobao_jiedan_tkl);
		initViews();
		initListeners();

		requester = new TaskOrderRequests();
		taskInfoReceiver = new TaskInfoReceiver(); // 获取任务详细信息的广播

		// All receivers are registered before the detail request goes out, so its reply broadcast
		// has a listener.
		AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter("ACTION_GET_TASK_INFO"));
		orderSubmitReceiver = new OrderSubmitReceiver(); // 提交订单的广播
		AppUtils.registerAppReceiver(this, orderSubmitReceiver, new IntentFilter("ACTION_TAKE_ORDER_SUBMIT"));

		hasOrderReceiver = new HasOrderReceiver();
		AppUtils.registerAppReceiver(this, hasOrderReceiver, new IntentFilter("hasorder"));

		loadTaskInfo();
		// The spinner keeps running until TaskInfoReceiver stops it.
		AppUtils.startRefresh(swipeRefresh); // 开始刷新
	}

	private void loadTaskInfo() {
		TaskOrderRequests requester = new TaskOrderRequests();
		requester.getTaskInfo(task.getTask_id(), task.getKey_word_type(), taskType);
	}

	private void initViews() {
		Intent i = getIntent();

		TextView titleView = (TextView) findViewById(R.id.text_top_backbtn); // 标题	
		task = (NewTaskEntity)i.getSerializableExtra("currentTask"); // 当前点击的订单
		// The task type for this screen comes from this extra, not from the task object.
		taskType = i.getStringExtra("tasktype");
		autoPlaceOrder = i.getIntExtra("autoPlaceOrder", -1);
		LogUtil.logInfo("jiedan", taskType);

		
		// The title uses the task's own type, whereas the price label and type label use the
		// "tasktype" extra.
		titleView.setText(TaskDisplayUtil.getTaskTypeName(task.getTask_type()));
		
		backButton = (Button) findViewById(R.id.btn_back); // 返回
		taskIdView = (TextView) findViewById(R.id.tv_take_order_taskid_tkl); // 任务ID

		taskIdView = (TextView) findViewById(R.id.tv_take_order_taskid_tkl); //任务id
		priceView = (TextView) findViewById(R.id.tv_take_order_price_tkl); // 垫付金额/价格
		// Placeholder text shown until the details arrive.
		priceView.setText("垫付:加载中...");
		commissionView = (TextView) findViewById(R.id.tv_take_order_commission_tkl); // 佣金
		taskTypeView = (TextView) findViewById(R.id.tv_take_order_task_type_tkl); // 任务类型
		productCountsView = (TextView) findViewById(R.id.tv_take_order_product_counts_tkl); // 购买商品个数
		messageView = (TextView) findViewById(R.id.tv_take_order_message_tkl); // 订单留言信息
		reputationView = (TextView) findViewById(R.id.tv_take_order_good_reputation_type_tkl); // 好评类型
		remarkView = (TextView) findViewById(R.id.tv_take_order_task_remark_tkl); // 任务要求
		submitButton = (Button) findViewById(R.id.btn_take_order_submit_tkl); // 提交

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container_take_order_tkl);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		// Turns off the pull gesture, so the indicator is only started and stopped by code.
		swipeRefresh.setEnabled(false);

		payTypeView = (TextView)findViewById(R.id.tv_take_order_pay_type);
	}

	private void initListeners() {
		TextView customServiceBtn = (TextView) findViewById(R.id.chat_contact_custom_service);
		customServiceBtn.setVisibility(View.VISIBLE);
		customServiceBtn.setOnClickListener(this);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// The button stays disabled until taskInfo has been parsed and shown.
		submitButton.setEnabled(false);
	}

	/**
	 * 获取任务详细信息请求返回
	 */
	class TaskInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// The "data" extra carries the request's result code. Only 100 is handled; any other
			// code is ignored.
			int resultCode = intent.getIntExtra("data", -1);
			if (resultCode == 100) {
				// The rest of the handling runs inside the runnable given to stopRefreshDelayed,
				// which also turns the spinner off directly.
				AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {

					@Override
					public void run() {
						swipeRefresh.setRefreshing(false);
						String value = intent.getStringExtra("value");
						ResponseParser responseParser = new ResponseParser(TakeOrderTklActivity.this, value);
						// parseSuccess decides from the raw reply whether the request succeeded.
						boolean result = responseParser.parseSuccess();
						if (result) {
							String data = "";
							try {
								JSONObject jsonObject = new JSONObject(value);
								// The "data" field is read as a string and handed to
								// BriefTaskInfoParser. A missing field shows a failure toast and
								// leaves the button disabled.
								data = jsonObject.getString("data");
							} catch (JSONException e) {
								e.printStackTrace();
								AppUtils.showToast(TakeOrderTklActivity.this, "获取任务信息失败");
								return;
							}
							taskInfo = BriefTaskInfoParser.parseBriefTaskInfo(data);
							// A null parse result leaves the views unfilled and the button
							// disabled.
							if (taskInfo != null) {
								showTaskInfo(taskInfo);
								submitButton.setEnabled(true);
								// With automatic ordering, the accept request goes out
								// immediately, subject to the same daily-count checks.
								if(autoPlaceOrder == 1){
									submitOrder();
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * 提交任务返回
	 */
	class OrderSubmitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int resultCode = intent.getIntExtra("data", -1);

			// Only result code 100 is handled, as in TaskInfoReceiver.
			if (resultCode == 100) {
				final String json = intent.getStringExtra("value");
				AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {

					@Override
					public void run() {
						swipeRefresh.setRefreshing(false);
						try {
							ResponseParser responseParser = new ResponseParser(TakeOrderTklActivity.this, json);
							boolean result = responseParser.parseSuccess();
							if (result) {
								JSONObject obj = new JSONObject(json);
								String orderid = obj.getString("data");
								// Stores the acceptance time in milliseconds under "receiveTime"
								// in the "JALDANIA" preferences. apply writes it asynchronously.
								SharedPreferences preferences = getSharedPreferences("JALDANIA", MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putLong("receiveTime", System.currentTimeMillis());
								editor.apply();
								AppUtils.showToast(TakeOrderTklActivity.this, "下单成功！");
								Class orderTypeClass;
								
								int orderType = -1; // 订单类型 -1:none
													// 0:timing 1:tkl 2:hd
								switch(taskType){
								case "4":
									orderType = 0;
									break;
								case "2":
									orderType = 1;
									break;								
								case "5":
									orderType = 2;
									break;
								}
								switch(orderType){
								case 0:
									orderTypeClass = O_TaoBaoXiangQingBuyTimingActivity.class;
									break;
								case 1:
									orderTypeClass = O_TaoBaoXiangQingTklActivity.class;
									break;
								case 2:
									orderTypeClass = O_TaoBaoXiangQingBuyHDActivity.class;
									break;
								default:
									orderTypeClass = O_TaoBaoXiangQingTklActivity.class;
									break;
								}

								Intent i = new Intent(TakeOrderTklActivity.this, orderTypeClass);
								// The follow-up screen receives the parsed details, the order id
								// from the reply and the task type.
								i.putExtra("taskinfoEntity", taskInfo);
								i.putExtra("orderid", orderid);
								i.putExtra("tasktype", taskType);
								startActivity(i);
								// Finishes this screen so that Back does not return to an already
								// accepted task.
								TakeOrderTklActivity.this.finish();
							} else {
								// A reply that is not a success re-enables the button for another
								// try.
								submitButton.setEnabled(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							submitButton.setEnabled(true);
							AppUtils.showToast(TakeOrderTklActivity.this, "下单失败");
						}
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes each receiver registered in onCreate.
		unregisterReceiver(taskInfoReceiver);
		unregisterReceiver(orderSubmitReceiver);
		unregisterReceiver(hasOrderReceiver);
		ResponseParser.dismissDialog();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a touch-down checks whether the keyboard should be hidden; the event is always
		// passed on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			AppUtils.hideKeyboardOnTouchOutside(v, ev, TakeOrderTklActivity.this);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public class HasOrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops the spinner and re-enables the button disabled by submitOrder, then explains
			// why the order was refused.
			swipeRefresh.setRefreshing(false);
			submitButton.setEnabled(true);
			AppUtils.showToast(context, "您还有待操作的任务，无法进行下单操作");
		}

	}
}
