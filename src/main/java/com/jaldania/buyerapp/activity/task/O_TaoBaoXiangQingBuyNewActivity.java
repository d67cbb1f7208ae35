/*
 * Shows the buyer's view of one order and runs its actions. Each onResume asks the request object
 * for the order, and the result comes back as an "ACTION_GET_ORDER_INFO" broadcast. The order
 * receiver parses it into orderDetail, fills the views through fillOrderDetail, enables contact
 * and then requests the task info. That reply fills the reputation type and seller requirements
 * and can show a one-time reminder dialog. Cancelling goes through a screen started for result,
 * and a successful cancel broadcast returns to the main screen. The receivers and the click
 * handler share orderDetail, orderState, taskRemark and dialogShown, and the handlers read them
 * once the first order broadcast has filled them.
 */
package com.jaldania.buyerapp.activity.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.activity.main.My_MainActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.OrderDetailParser;
import com.jaldania.buyerapp.parser.TaskInfoParser;
import com.jaldania.buyerapp.widget.dialogs.dialog.ConfirmDialogBuilder;
import com.jaldania.buyerapp.widget.dialogs.dialog.DialogClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves the buttons, the eleven task thumbnails, the product image and the
 * customer-service link, because each of them registers this activity as its listener.
 */
public class O_TaoBaoXiangQingBuyNewActivity extends BaseActivity implements
		OnClickListener {

	TextView titleText;

	private TextView taskIdText, shopNameText, transactionPriceText,
			productCountsText, taskStateText, sellerRequiresText,
			buyerIdBuyerText, sellerMoneyBuyerText, orderIdSellerText,
			buyerIdSellerText, sellerMoneySellerText, commissionText,
			reputationTypeText, applyMoneyText, payMoneyText,orderIdText;
	private ImageView imgTask11, imgTask12, imgTask13, imgTask21, imgTask22,
			imgTask23, imgTask24, imgTask31, imgTask32, imgTask41, imgTask42,
			orderNumberImage2, orderNumberImage3, orderNumberImage4,
			orderNumberImage5, goalProductImage;

	private Button handleTaskButton, appealTaskButton, cancelTaskButton,
			makeReputationButton, contactSellerButton;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Taken from the "orderid" extra and used for both the order-detail request and the cancel
	 * request.
	 */
	String orderId;
	private TaskOrderRequests orderPresenter;
	private OrderDetailEntity orderDetail;
	/**
	 * taskType comes from the extras and sets the title. orderTime is set only when the list extra
	 * is 1, so otherwise it stays null for the three-day check. taskRemark comes from the task
	 * info and is forwarded to the operate screen.
	 */
	private String taskType, orderTime, taskRemark;
	/**
	 * The numeric state parsed from the last order broadcast. It holds the int default 0 until the
	 * first one arrives, and the image-click guards and the reminder dialog read it.
	 */
	private int orderState;
	/**
	 * Keeps the reminder dialog to one showing per activity instance, even though every onResume
	 * fetches the order and then the task info again.
	 */
	private boolean dialogShown;
	/**
	 * Set when the cancel screen returns index 4, so that the following onResume skips one
	 * refetch. onResume clears it again each time.
	 */
	private boolean skipRefresh = false;

	OrderInfoReceiver orderInfoReceiver;
	CancelOrderReceiver cancelOrderReceiver;
	private TaskInfoReceiver taskInfoReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_o_taobao_xiangqing_buy_new);

		// initViews must run first: it reads the intent extras and looks up the views that
		// bindListeners attaches listeners to.
		initViews();
		// 实例化P层UI
		orderPresenter = new TaskOrderRequests();
		// 注册广播接受者
		orderInfoReceiver = new OrderInfoReceiver();
		// The three receivers are registered here and unregistered in onDestroy, so they stay
		// active for the activity's whole life, including while it is paused.
		AppUtils.registerAppReceiver(this, orderInfoReceiver, new IntentFilter(
				"ACTION_GET_ORDER_INFO"));

		cancelOrderReceiver = new CancelOrderReceiver();
		AppUtils.registerAppReceiver(this, cancelOrderReceiver, new IntentFilter(
				"ACTION_CANCLE_ORDER"));
		// 绑定控件监听器
		bindListeners();
		// 初始化接收者
		taskInfoReceiver = new TaskInfoReceiver();
		AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter(
				"ACTION_GET_TASK_INFO"));
	}

	private ScrollView detailScrollView;

	private void initViews() {
		detailScrollView = (ScrollView) findViewById(R.id.scroll_detail);
		// 返回
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderid");
		taskType = intent.getStringExtra("tasktype");
		// orderTime is read only when "fromlist" is 1. For any other value, or a missing extra,
		// the default -1 leaves it null.
		if (1 == intent.getIntExtra("fromlist", -1)) {
			orderTime = intent.getStringExtra("ordertime");
		}
		// 标题
		titleText = (TextView) findViewById(R.id.text_top_backbtn);
		titleText.setText(TaskDisplayUtil.getTaskTypeName(taskType));

		// 订单编号
		orderIdText = (TextView) findViewById(R.id.tv_order_detail_id);
		// 任务编号
		taskIdText = (TextView) findViewById(R.id.tv_order_detail_task_id);
		// 店铺昵称
		shopNameText = (TextView) findViewById(R.id.tv_order_detail_shop_name);
		// 单价
		transactionPriceText = (TextView) findViewById(R.id.tv_order_detail_transaction_price);
		// 拍件数
		productCountsText = (TextView) findViewById(R.id.tv_order_detail_product_counts);
		// 状态
		taskStateText = (TextView) findViewById(R.id.tv_order_detail_task_state);
		// 商家要求
		sellerRequiresText = (TextView) findViewById(R.id.tv_order_detail_seller_requires);
		// 买家买手ID
		buyerIdBuyerText = (TextView) findViewById(R.id.tv_order_detail_buyer_id_buyer);
		// 金额
		sellerMoneyBuyerText = (TextView) findViewById(R.id.tv_order_detail_seller_money_buyer);
		// 订单编号
		orderIdSellerText = (TextView) findViewById(R.id.tv_order_detail_order_id_seller);
		// 买家买手ID
		buyerIdSellerText = (TextView) findViewById(R.id.tv_order_detail_buyer_id_seller);
		// 金额
		sellerMoneySellerText = (TextView) findViewById(R.id.tv_order_detail_seller_money_seller);
		// 你的信誉
		reputationTypeText = (TextView) findViewById(R.id.tv_order_detail_good_reputation_type);
		// 佣金
		commissionText = (TextView) findViewById(R.id.tv_order_detail_commission);
		// 支付金额
		payMoneyText = (TextView) findViewById(R.id.tv_order_detail_pay_money);
		// 申请保证金
		applyMoneyText = (TextView) findViewById(R.id.tv_order_detail_shenqing_money);

		// 操作订单
		handleTaskButton = (Button) findViewById(R.id.btn_order_detail_handle_task);
		// The handle and cancel buttons start disabled, and fillOrderDetail enables them only for
		// state 0. Appeal starts enabled, and its click does nothing while orderDetail is null.
		handleTaskButton.setEnabled(false);
		// 任务申诉
		appealTaskButton = (Button) findViewById(R.id.btn_order_detail_appeal_task);
		appealTaskButton.setEnabled(true);
		// 取消订单
		cancelTaskButton = (Button) findViewById(R.id.btn_order_detail_cancle_task);
		cancelTaskButton.setEnabled(false);
		// 进行评价
		makeReputationButton = (Button) findViewById(R.id.btn_order_detail_make_reputation);
		makeReputationButton.setEnabled(false);
		// 旺旺交流
		contactSellerButton = (Button) findViewById(R.id.btn_order_detail_contact_seller);

		imgTask11 = (ImageView) findViewById(R.id.img_task_1_1);
		imgTask12 = (ImageView) findViewById(R.id.img_task_1_2);
		imgTask13 = (ImageView) findViewById(R.id.img_task_1_3);
		imgTask21 = (ImageView) findViewById(R.id.img_task_2_1);
		imgTask22 = (ImageView) findViewById(R.id.img_task_2_2);
		imgTask23 = (ImageView) findViewById(R.id.img_task_2_3);
		imgTask24 = (ImageView) findViewById(R.id.img_task_2_4);
		imgTask31 = (ImageView) findViewById(R.id.img_task_3_1);
		imgTask32 = (ImageView) findViewById(R.id.img_task_3_2);
		imgTask41 = (ImageView) findViewById(R.id.img_task_4_1);
		imgTask42 = (ImageView) findViewById(R.id.img_task_4_2);
		orderNumberImage2 = (ImageView) findViewById(R.id.iv_order_detail_number2);
		orderNumberImage3 = (ImageView) findViewById(R.id.iv_order_detail_number3);
		orderNumberImage4 = (ImageView) findViewById(R.id.iv_order_detail_number4);
		orderNumberImage5 = (ImageView) findViewById(R.id.iv_order_detail_number5);
		goalProductImage = (ImageView) findViewById(R.id.img_goal_product);

		// 刷新控件
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_order_detail_buy);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// Pull-to-refresh is turned off. The spinner is only started in code through
		// AppUtils.startRefresh and stopped inside the receivers.
		refreshLayout.setEnabled(false);
		
		TextView customService = (TextView) findViewById(R.id.chat_contact_custom_service);
		customService.setVisibility(View.VISIBLE);
		customService.setOnClickListener(this);
	}

	/**
	 * 根据订单状态加载任务图片
	 */
	private void loadTaskImages() {
		// The state is parsed again from orderDetail. A non-numeric value throws here, and
		// fillOrderDetail catches it. Rows one to three load for any state above 0 except 5. For
		// example, state 1 loads nine thumbnails, state 3 or 6 loads all eleven, and state 5 loads
		// none.
		int parseInt = Integer.parseInt(orderDetail.getOrderState());
		if(!(parseInt <= 0) && parseInt!=5){
			ImageLoader.getInstance().loadPlain(this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "1", "1"), imgTask11);// 1
			ImageLoader.getInstance().loadPlain(this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "1", "2"), imgTask12);// 2
			ImageLoader.getInstance().loadPlain(this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "1", "3"), imgTask13);// 3
			ImageLoader.getInstance().loadPlain(this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "2", "1"), imgTask21);// 4
			ImageLoader.getInstance().loadPlain(this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "2", "2"), imgTask22);// 5
			ImageLoader.getInstance().loadPlain(this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "2", "3"), imgTask23);// 6
			ImageLoader.getInstance().loadPlain(this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "2", "4"), imgTask24);// 7
			ImageLoader.getInstance().loadPlain(this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "3", "1"), imgTask31);// 8
			ImageLoader.getInstance().loadPlain(this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "3", "2"), imgTask32);// 9
		}
		// The fourth row loads only for states above 2 other than 5, and it asks for image group
		// "5" rather than "4".
		if(!(parseInt <=2) && parseInt!=5){
			ImageLoader.getInstance().loadPlain(this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "5", "1"), imgTask41);// 10
			ImageLoader.getInstance().loadPlain(this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "5", "2"), imgTask42);// 11
		}
		
	}

	/**
	 * 绑定控件监听器
	 */
	private void bindListeners() {
		contactSellerButton.setOnClickListener(this);
		// Stays disabled until the order receiver has parsed an order and enables it.
		contactSellerButton.setEnabled(false);

		makeReputationButton.setOnClickListener(this);

		handleTaskButton.setOnClickListener(this);
		appealTaskButton.setOnClickListener(this);
		cancelTaskButton.setOnClickListener(this);

		goalProductImage.setOnClickListener(this);

		imgTask11.setOnClickListener(this);
		imgTask12.setOnClickListener(this);
		imgTask13.setOnClickListener(this);
		imgTask21.setOnClickListener(this);
		imgTask22.setOnClickListener(this);
		imgTask23.setOnClickListener(this);
		imgTask24.setOnClickListener(this);
		imgTask31.setOnClickListener(this);
		imgTask32.setOnClickListener(this);
		imgTask41.setOnClickListener(this);
		imgTask42.setOnClickListener(this);
		
		//长按复制额外要求
		sellerRequiresText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ClipData data = ClipData.newPlainText("require_copy", sellerRequiresText.getText().toString());
		        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		        clip.setPrimaryClip(data);
		        AppUtils.showToast(O_TaoBaoXiangQingBuyNewActivity.this, "已复制商家额外要求");
		        return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// isNotPcTask is false only when the intent's task type is exactly "3"; null or any other
		// value makes it true. It is passed on to every full-size image URL lookup below.
		boolean isNotPcTask = false;
		if(!"3".equals(taskType)){
			isNotPcTask = true;
		}
		switch (v.getId()) {
		case R.id.chat_contact_custom_service:
			AppUtils.openCustomerService(this);
			break;

		case R.id.btn_order_detail_handle_task: // 开始操作
			// 等级
			String level = TApplication.currentUser.getUser_Level();
			// 等级高于100的不需要提醒
			if (!TextUtils.isEmpty(level) && Integer.parseInt(level) > 100) {
				openTaskActivity();
			} else {
				// The button is disabled while the dialog is open. Cancelling the dialog
				// re-enables it. Confirming opens the task screen, and the refetch on return
				// enables the button again if the state is still 0.
				handleTaskButton.setEnabled(false);
				new AlertDialog.Builder(this)
						.setMessage(
								"请务必认真浏览，每个商品浏览时间不得低于三分钟，避免产生罚款")
						.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										openTaskActivity();
									}
								})
						.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								handleTaskButton.setEnabled(true);
							}
						}).create().show();
			}
			break;
		case R.id.btn_order_detail_cancle_task:
			// Disabled so a second tap cannot start the cancel screen twice. onActivityResult or
			// the cancel receiver re-enables it.
			cancelTaskButton.setEnabled(false);
			openCancelOrder();
			break;
		// Contact seller and appeal do the same thing: both open the contact screen with the
		// order's seller id once the order has loaded.
		case R.id.btn_order_detail_contact_seller:
		case R.id.btn_order_detail_appeal_task:
			if (orderDetail != null) {
				AppUtils.openContactSeller(O_TaoBaoXiangQingBuyNewActivity.this,
						orderDetail.getSellerId());
			}
			break;
		case R.id.img_task_1_1:
			// Full images open only for states 1 to 4. Thumbnails that loadTaskImages loads for
			// states above 5 are therefore not enlarged on tap.
			if(orderState >0 && orderState<5)
			AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "1", "1",isNotPcTask),
					O_TaoBaoXiangQingBuyNewActivity.this, detailScrollView);
			break;
		case R.id.img_task_1_2:
			if(orderState >0 && orderState<5)
			AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "1", "2",isNotPcTask),
					O_TaoBaoXiangQingBuyNewActivity.this, detailScrollView);
			break;
		case R.id.img_task_1_3:
			if(orderState >0 && orderState<5)
			AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "1", "3",isNotPcTask),
					O_TaoBaoXiangQingBuyNewActivity.this, detailScrollView);
			break;
		case R.id.img_task_2_1:
			if(orderState >0 && orderState<5)
			AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "2", "1",isNotPcTask),
					O_TaoBaoXiangQingBuyNewActivity.this, detailScrollView);
			break;
		case R.id.img_task_2_2:
			if(orderState >0 && orderState<5)
			AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "2", "2",isNotPcTask),
					O_TaoBaoXiangQingBuyNewActivity.this, detailScrollView);
			break;
		case R.id.img_task_2_3:
			if(orderState >0 && orderState<5)
			AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "2", "3",isNotPcTask),
					O_TaoBaoXiangQingBuyNewActivity.this, detailScrollView);
			break;
		case R.id.img_task_2_4:
			if(orderState >0 && orderState<5)
			AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "2", "4",isNotPcTask),
					O_TaoBaoXiangQingBuyNewActivity.this, detailScrollView);
			break;
		case R.id.img_task_3_1:
			if(orderState >0 && orderState<5)
			AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "3", "1",isNotPcTask),
					O_TaoBaoXiangQingBuyNewActivity.this, detailScrollView);
			break;
		case R.id.img_task_3_2:
			if(orderState >0 && orderState<5)
			AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "3", "2",isNotPcTask),
					O_TaoBaoXiangQingBuyNewActivity.this, detailScrollView);
			break;
		case R.id.img_task_4_1:
			// The fourth-row images open only in states 3 and 4, which matches the fourth-row
			// thumbnails being loaded only above state 2.
			if(orderState >2 && orderState<5)
			AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "5", "1",isNotPcTask),
					O_TaoBaoXiangQingBuyNewActivity.this, detailScrollView);
			break;
		case R.id.img_task_4_2:
			if(orderState >2 && orderState<5)
			AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "5", "2",isNotPcTask),
					O_TaoBaoXiangQingBuyNewActivity.this, detailScrollView);
			break;
		case R.id.img_goal_product:
			// 订单详情未加载时不处理
			if (orderDetail != null) {
				AppUtils.showImagePopup(orderDetail.getProductPicPath(),
						O_TaoBaoXiangQingBuyNewActivity.this, detailScrollView);
			}
			
			break;
		case R.id.btn_order_detail_make_reputation: // 进行评价
			// The review may start only once three days have passed since orderTime. Otherwise a
			// toast is shown and the method returns without starting the review screen.
			if (!AppUtils.isOlderThan3Days(orderTime)) {
				AppUtils.showToast(this, "请在付款三天后评价");
				return;
			}

			Intent intent = new Intent(this,
					O_TaoBaoMakeReputationActivity.class);
			intent.putExtra("orderDetailEntity", orderDetail);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void openTaskActivity() {
		Intent intent = null;
		// The choice of operate screen uses the loaded order's own task type rather than the
		// intent extra: type "3" opens the PC screen, and any other value opens the regular one.
		if("3".equals(orderDetail.getTaskType())){
			intent = new Intent(
				this,O_TaoBaoCaoZuoBuyPCActivity.class);
		}else{
			intent = new Intent(
					this,O_TaoBaoCaoZuoBuyActivity.class);
		}
		intent.putExtra("orderDetailEntity", orderDetail);
		intent.putExtra("tastRemark", taskRemark);
		startActivity(intent);

	}

	private void openCancelOrder() {
		Intent intent = new Intent(this,
				CancleOrderActivity.class);
		//start -> buy
		intent.putExtra("start", "buy");
		// Request code 100 is the one onActivityResult checks for before it reads the "cancle"
		// index.
		startActivityForResult(intent, 100);

	}

	/**
	 * 从取消订单界面返回时会执行该方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// onActivityResult runs before the onResume that follows, so skipRefresh set here takes
		// effect in that onResume. Index 4 keeps the current view and re-enables cancel. Any other
		// index is sent to the server as the reason. With RESULT_OK and no index, the button stays
		// disabled until the refetch on resume refills the order.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK){
			int index = intent.getIntExtra("cancle", -1);
			if(index == 4){ //跳过下次刷新，恢复取消按钮
				skipRefresh = true;
				cancelTaskButton.setEnabled(true);
			}else if(index !=-1){ //提交取消原因并刷新
				// The reply arrives at CancelOrderReceiver, which re-enables the cancel button
				// whatever the outcome.
				orderPresenter.cancelOrder(orderId, String.valueOf(index));
				AppUtils.startRefresh(refreshLayout);
			}
		}else{ //未确认取消
			cancelTaskButton.setEnabled(true);
		}
	}

	/**
	 * 将实体信息填充到布局中
	 */
	private void fillOrderDetail(OrderDetailEntity orderDetail) {
		String state = orderDetail.getOrderState();

		// An empty state only shows a toast. The views keep their previous contents and orderState
		// keeps its previous value.
		if (TextUtils.isEmpty(state)) {
			AppUtils.showToast(this, "订单信息异常，请返回重试或重新登录");
			return;
		}
		// A non-numeric state throws NumberFormatException. The order receiver catches it and
		// shows its own error toast.
		orderState = Integer.parseInt(state);
		// 如果订单还未处理，买手可以开始操作和取消
		if (orderState == 0) {
			handleTaskButton.setEnabled(true);
			cancelTaskButton.setEnabled(true);
		} else {
			handleTaskButton.setEnabled(false);
			cancelTaskButton.setEnabled(false);
		}
		// The progress icons switch on cumulatively: state 1 lights step 2, and state 4 lights
		// steps 2 through 5. States 5 to 9 and 12 only change the status colour.
		switch (orderState) {
		case 0:
			taskStateText.setTextColor(Color.BLUE);
			break;
		case 1:
			taskStateText.setTextColor(Color.RED);
			orderNumberImage2
					.setImageResource(R.drawable.icon_rwxq_2);
			break;
		case 2:
			// Only state 2 enables the review button. State 3 disables it and relabels it, and
			// every other state leaves it as it already was, which starts out disabled.
			makeReputationButton.setEnabled(true);
			taskStateText.setTextColor(Color.RED);
			orderNumberImage2
					.setImageResource(R.drawable.icon_rwxq_2);
			orderNumberImage3
					.setImageResource(R.drawable.icon_rwxq_3);
			break;

		case 3:
			makeReputationButton.setEnabled(false);
			makeReputationButton.setText("已收货");

			taskStateText.setTextColor(Color.RED);

			orderNumberImage2
					.setImageResource(R.drawable.icon_rwxq_2);
			orderNumberImage3
					.setImageResource(R.drawable.icon_rwxq_3);
			orderNumberImage4
					.setImageResource(R.drawable.icon_rwxq_4);
			break;
		case 4:
			taskStateText.setTextColor(Color.RED);

			orderNumberImage2
					.setImageResource(R.drawable.icon_rwxq_2);
			orderNumberImage3
					.setImageResource(R.drawable.icon_rwxq_3);
			orderNumberImage4
					.setImageResource(R.drawable.icon_rwxq_4);
			orderNumberImage5
					.setImageResource(R.drawable.icon_rwxq_5);
			break;
		case 5:
			taskStateText.setTextColor(Color.GRAY);
			break;
		case 6:
			taskStateText.setTextColor(Color.GRAY);
			break;
		case 7:
			taskStateText.setTextColor(Color.MAGENTA);
			break;
		case 8:
			taskStateText.setTextColor(Color.MAGENTA);
			break;
		case 9:
			taskStateText.setTextColor(Color.MAGENTA);
			break;
		case 12:
			taskStateText.setTextColor(Color.RED);
			break;
		default:
			break;
		}
		// 申请保证金
		applyMoneyText.setText(TextUtils.isEmpty(orderDetail.getBuyerBenjin()) ? ""
				: orderDetail.getBuyerBenjin() + "元");
		// Order and task ids are zero-padded to 10 digits, and the buyer id further down to 6.
		// Both padded strings are shown in two places each.
		String orderId = AppUtils.formatZeroPadded(
				orderDetail.getOrderId(), 10);
		orderIdText.setText(orderId);
		String taskId = AppUtils.formatZeroPadded(
				orderDetail.getTaskId(), 10);
		taskIdText.setText(taskId);
		// 处理店铺昵称字符串以便显示
		shopNameText
				.setText(AppUtils.maskEveryOther(orderDetail.getShopName()));
		String price = orderDetail.getTransactionPrice();
		String counts = orderDetail.getProductCountsPerTask();
		// The total is unit price times count, computed as a float. For example, price "12.5" and
		// count "2" give "25.0". A non-numeric value throws, and the order receiver catches it.
		String amount = String.valueOf((Float.parseFloat(price) * Integer
				.parseInt(counts)));
		transactionPriceText.setText(AppUtils.formatAmount(orderDetail.getOrderState(), price) + "元");
		productCountsText.setText("每单拍" + counts + "件");

		// An ifContainPostage value of "0" adds the actual-postage wording. Any other value,
		// including null, adds zero postage.
		payMoneyText
				.setText(AppUtils.formatAmount(orderDetail.getOrderState(),amount)
						+ "元+"
						+ (("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费"
								: "0元邮费")));

		String statusText = AppUtils.getOrderStatusText(orderDetail
				.getOrderState());
		taskStateText.setText(statusText);
		String buyerId = AppUtils.formatZeroPadded(orderDetail.getBuyerId(), 6);
		// 买手买手ID
		buyerIdBuyerText.setText(buyerId);
		sellerMoneyBuyerText.setText(AppUtils.formatAmount(orderDetail.getOrderState(),amount) + "元");
		orderIdSellerText.setText(orderId);

		// 买家买手ID
		buyerIdSellerText.setText(buyerId);
		sellerMoneySellerText.setText(AppUtils.formatAmount(orderDetail.getOrderState(),amount)
				+ "元+"
				+ (("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费"
						: "0元邮费")));

		// Image failures are printed and swallowed, so a bad product image neither skips the
		// commission text nor aborts the whole fill.
		try {
		ImageLoader.getInstance().loadPlain(this,orderDetail.getProductPicPath(), goalProductImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		commissionText.setText(AppUtils.formatMoney(orderDetail.getBuyerCommission()) + "元");
		try {
			loadTaskImages();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the three registrations in onCreate, so no receiver is left pointing at a
		// destroyed activity.
		unregisterReceiver(orderInfoReceiver);
		unregisterReceiver(cancelOrderReceiver);
		unregisterReceiver(taskInfoReceiver);

		// 干掉Dialog
		ResponseParser.dismissDialog();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 当有触摸时执行此操作，Current為當前View，event為觸摸对象
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN triggers the keyboard check. Every event still goes to the
			// superclass, so normal touch handling continues.
			AppUtils.hideKeyboardOnTouchOutside(getCurrentFocus(), event, this);
		}
		// 必须要有返回值否则無法response觸摸事件
		return super.dispatchTouchEvent(event);
	}

	/* 广播接受者，接收获取订单详情的广播 */
	class OrderInfoReceiver extends BroadcastReceiver {

		/**
		 * Only a data code of 100 is handled; any other code is ignored and the spinner is left
		 * running. The work runs inside the runnable handed to stopRefreshDelayed. Invalid JSON, a
		 * missing "data" field or a bad state all land in the catch and show the error toast.
		 */
		@Override
		public void onReceive(Context context, final Intent intent) {
			// 返回数据判断
			int data = intent.getIntExtra("data", -1);
			// 请求成功执行操作
			if (100 == data) {
				AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {

					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
						String value = intent.getStringExtra("value");
						try {
							ResponseParser parser = new ResponseParser(
									O_TaoBaoXiangQingBuyNewActivity.this, value);
							if (parser.parseSuccess()) {
								JSONObject object = new JSONObject(value);
								String dataObJson = object.getString("data");
								// 订单信息填充到实体里
								orderDetail = OrderDetailParser
										.parseOrderDetail(dataObJson);
								// The views are filled before task info is requested, so
								// orderState and orderDetail are set by the time TaskInfoReceiver
								// reads them.
								fillOrderDetail(orderDetail);
								// 激活旺旺联系卖家
								contactSellerButton.setEnabled(true);
								// 请求任务信息
								orderPresenter.getTaskInfo(orderDetail.getTaskId(),orderDetail.getKeyWordType(), taskType);
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppUtils.showToast(O_TaoBaoXiangQingBuyNewActivity.this, "订单信息异常，请返回重试或重新登录");
						}
					}
				});
			}
		}
	}

	/**
	 * 取消订单广播
	 *
	 */
	class CancelOrderReceiver extends BroadcastReceiver {

		/**
		 * The cancel button is re-enabled first, on any reply. A parsed success then leaves for
		 * the main screen with fragid 101 and finishes, the same as the back button.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 无论如何都激活该按钮
			cancelTaskButton.setEnabled(true);
			// 返回数据判断
			int data = intent.getIntExtra("data", -1);
			// 请求成功执行操作
			if (100 == data) {
				// 返回的JSON数据字符串
				String value = intent.getStringExtra("value");
				ResponseParser parser = new ResponseParser(
						O_TaoBaoXiangQingBuyNewActivity.this, value);
				if (parser.parseSuccess()) {
					Intent intent1 = new Intent(O_TaoBaoXiangQingBuyNewActivity.this, My_MainActivity.class);
					intent1.putExtra("fragid", 101);
					startActivity(intent1);
					finish();
				}
			}
		}
	}

	/**
	 * 获取任务信息的广播
	 * 
	 */
	class TaskInfoReceiver extends BroadcastReceiver {

		/**
		 * Handles only data code 100. If the JSON cannot be read, dataObJson stays "" and is still
		 * passed to parseTaskInfo, and a null result skips every view update. It reads
		 * orderDetail, which the order receiver sets before requesting this.
		 */
		@Override
		public void onReceive(Context context, final Intent intent) {
			// 返回数据判断
			int data = intent.getIntExtra("data", -1);
			// 请求成功执行操作
			if (100 == data) {
				AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {

					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
						String value = intent.getStringExtra("value");
						ResponseParser parser = new ResponseParser(
								O_TaoBaoXiangQingBuyNewActivity.this, value);
						if (parser.parseSuccess()) {
							String dataObJson = "";
							try {
								JSONObject object = new JSONObject(value);
								// 取出数据部分
								dataObJson = object.getString("data");
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							TaskInfoEntity taskInfo = TaskInfoParser
									.parseTaskInfo(dataObJson, orderDetail.getKeyWordType());
							if (taskInfo != null) {
								// 信誉类型
								reputationTypeText.setText("此单为"
										+ TaskDisplayUtil
										.getReputationLabel(taskInfo));
								// 买手需注意
								sellerRequiresText.setText(TaskDisplayUtil.trimOrNone(taskInfo.getTask_remark()));
								// Stored so openTaskActivity can forward the remark to the operate
								// screen.
								taskRemark = taskInfo.getTask_remark();
								// 未处理或待收货且有评价要求时，只提示一次
								boolean needCopy = (orderState == 0|| orderState == 2)
										&& !isFinishing()
										&& !taskInfo
										.getGood_reputation_type().equals(
												"0") && !dialogShown;
								// The dialog appears only in state 0 or 2, while the activity is
								// not finishing, when the reputation type is not "0", and if it
								// has not appeared before. For example, state 2 with type "1"
								// shows the longer title, a negative button and a "去收货" positive
								// button.
								if (needCopy) {
									final boolean buying = orderState == 2;
									String title = buying ? "本单为"
											+ TaskDisplayUtil
											.getReputationLabel(taskInfo) + "，确认收货前请先复制评语/保存图片，按指定内容进行评价，请点击去收货查看详细信息"
											: "本单为"
											+ TaskDisplayUtil
											.getReputationLabel(taskInfo) + "，确认收货前请先复制评语/保存图片，按指定内容进行评价";
									new ConfirmDialogBuilder(O_TaoBaoXiangQingBuyNewActivity.this)
											.setMessage(title).setShowNegativeButton(buying).setCancelable(false)
											.setPositiveButton(buying ? "去收货" : "我知道了",
													new DialogClickListener() {

														@Override
														public void onClick(View v) {
															// In state 2 the positive button applies the same
															// three-day check as the review button. In state 0
															// it starts nothing.
															if (buying) {
																if (!AppUtils.isOlderThan3Days(orderTime)) {
																	AppUtils.showToast(O_TaoBaoXiangQingBuyNewActivity.this, "请在付款三天后评价");
																} else {
																	Intent intent = new Intent(O_TaoBaoXiangQingBuyNewActivity.this, O_TaoBaoMakeReputationActivity.class);
																	intent.putExtra("orderDetailEntity", orderDetail);
																	startActivity(intent);
																}
															}
														}
													}).create().show();
									// Set right after showing, so later refetches from onResume do
									// not show the dialog again.
									dialogShown = true;
								}
							}
						}
					}
				});
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including the first one after onCreate, requests the order again unless
		// the cancel result asked to skip. Clearing the flag afterwards limits the skip to a
		// single resume.
		if (!skipRefresh) {
			// 获取订单详情
			orderPresenter.getOrder(orderId);
			AppUtils.startRefresh(refreshLayout);
		}
		skipRefresh = false;
	}
	
	@Override
	public void onBackPressed() {
		// Back always opens the main screen on fragid 101 and finishes this activity, rather than
		// returning to whatever screen opened it.
		Intent intent = new Intent(this, My_MainActivity.class);
		intent.putExtra("fragid", 101);
		startActivity(intent);
		finish();
	}
}
