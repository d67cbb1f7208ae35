/*
 * Shows the details of one timed task order, fetched by the ID passed in the launching intent, and
 * gates the order's actions on the order's numeric state. Requests go out through
 * TaskOrderRequests, and replies come back as broadcasts to three inner receivers registered in
 * onCreate and unregistered in onDestroy. Each onResume requests the order. The order receiver
 * fills the screen through showOrderDetail and then requests the task info, whose receiver fills
 * the review type and the seller remark and may show a one-time review prompt. Cancelling goes
 * through a separate screen for a result, then a cancel request whose broadcast reply returns to
 * the main screen.
 */
package com.jaldania.buyerapp.activity.task;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.activity.main.My_MainActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.AppUtils;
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
 * Implements View.OnClickListener so that one onClick method handles the back-to-support link, the
 * action buttons and all image views, dispatching by view id.
 */
public class O_TaoBaoXiangQingBuyTimingActivity extends BaseActivity implements
		View.OnClickListener {
	TextView titleText;
	String orderId;
	OrderInfoReceiver orderInfoReceiver;
	ScrollView scrollView;
	CancelOrderReceiver cancelOrderReceiver;
	// 获取订单任务详情
	private TaskOrderRequests orderTaskManager;
	// 控件
	private TextView orderIdView;
	private TextView taskIdView;
	private TextView shopNameView;
	private TextView transactionPriceView;
	private TextView productCountsView;
	private TextView taskStateView;

	private TextView sellerRequiresView;// 卖家附加要求

	private TextView buyerIdBuyerView;
	private TextView sellerMoneyBuyerView;
	private TextView orderIdSellerView;
	private TextView buyerIdSellerView;
	private TextView sellerMoneySellerView;
	private TextView goodReputationTypeView;
	private TextView commissionView;
	private TextView payMoneyView;
	private TextView depositView;
	private Button handleTaskButton;// 操作任务
	private Button appealTaskButton;// 申请申诉
	private Button cancelTaskButton;// 申请退单
	private Button makeReputationButton;// 评价
	private Button contactSellerButton;// 联系卖家
	private ImageView productImage;// 宝贝实景图

	private ImageView taskImage1_1;// 任务凭证图1
	private ImageView taskImage1_2;// 任务凭证图2
	private ImageView taskImage1_3;// 任务凭证图3
	private ImageView taskImage2_1;// 任务凭证图4
	private ImageView taskImage2_2;// 任务凭证图5
	private ImageView taskImage2_3;// 任务凭证图6
	private ImageView taskImage2_4;// 任务凭证图7
	private ImageView taskImage3_1;// 任务凭证图8
	private ImageView taskImage3_2;// 任务凭证图9
	private ImageView taskImage4_1;// 任务凭证图10
	private ImageView taskImage4_2;// 任务凭证图11
	private ImageView numberIcon2;// 数字2
	private ImageView numberIcon3;// 数字3
	private ImageView numberIcon4;// 数字4
	private ImageView numberIcon5;// 数字5

	private SwipeRefreshLayout swipeRefreshLayout;
	private TaskInfoReceiver taskInfoReceiver;
	/**
	 * Parsed from the order state on each order detail load and stays 0 until the first load; the
	 * image click handlers in onClick read it to decide whether a popup may open.
	 */
	private int orderState;// 订单状态
	/**
	 * Null until the first successful order reply, then replaced on every reload; the task info
	 * receiver, the image popups and the screens launched from here all read it.
	 */
	private OrderDetailEntity orderDetailEntity;
	private String taskType;// 任务的分类

	/**
	 * Filled from the task info reply and forwarded unchanged to the task operation screen under
	 * the "tastRemark" extra.
	 */
	private String taskRemark;// 卖家附加要求

	/**
	 * Set only when the cancel screen returns reason 4; onActivityResult runs before onResume, so
	 * this lets the following onResume skip one order reload, after which the flag is cleared.
	 */
	private boolean orderCancelled = false;// 为 true 时 onResume 不重新加载订单

	/**
	 * Keeps the review prompt to one showing per activity instance, even though every onResume
	 * reloads the order and task info and so re-runs the prompt check.
	 */
	private boolean reputationPromptShown;// 已经提示了好评单

	// 订单时间
	private String orderTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_o_taobao_xiangqing_buy);
		// initViews must run before bindListeners because bindListeners uses the view fields that
		// initViews assigns. The receivers are registered here, before any request is sent from
		// onResume.
		initViews();
		orderTaskManager = new TaskOrderRequests();
		orderInfoReceiver = new OrderInfoReceiver();
		AppUtils.registerAppReceiver(this, orderInfoReceiver, new IntentFilter(
				"ACTION_GET_ORDER_INFO"));
		cancelOrderReceiver = new CancelOrderReceiver();
		AppUtils.registerAppReceiver(this, cancelOrderReceiver, new IntentFilter(
				"ACTION_CANCLE_ORDER"));
		bindListeners();
		taskInfoReceiver = new TaskInfoReceiver();
		AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter(
				"ACTION_GET_TASK_INFO"));
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scroll_detail);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderid");
		taskType = intent.getStringExtra("tasktype");
		// 从订单列表进入时带有订单时间
		if (1 == intent.getIntExtra("fromlist", -1)) {
			orderTime = intent.getStringExtra("ordertime");
		}
		titleText = (TextView) findViewById(R.id.text_top_backbtn);
		titleText.setText(TaskDisplayUtil.getTaskTypeName(taskType));
		orderIdView = (TextView) findViewById(R.id.tv_order_detail_id);
		taskIdView = (TextView) findViewById(R.id.tv_order_detail_task_id);
		shopNameView = (TextView) findViewById(R.id.tv_order_detail_shop_name);
		transactionPriceView = (TextView) findViewById(R.id.tv_order_detail_transaction_price);
		productCountsView = (TextView) findViewById(R.id.tv_order_detail_product_counts);
		taskStateView = (TextView) findViewById(R.id.tv_order_detail_task_state);

		sellerRequiresView = (TextView) findViewById(R.id.tv_order_detail_seller_requires);

		buyerIdBuyerView = (TextView) findViewById(R.id.tv_order_detail_buyer_id_buyer);// 买手端
		sellerMoneyBuyerView = (TextView) findViewById(R.id.tv_order_detail_seller_money_buyer);
		orderIdSellerView = (TextView) findViewById(R.id.tv_order_detail_order_id_seller);// 卖家端
		buyerIdSellerView = (TextView) findViewById(R.id.tv_order_detail_buyer_id_seller);
		sellerMoneySellerView = (TextView) findViewById(R.id.tv_order_detail_seller_money_seller);

		goodReputationTypeView = (TextView) findViewById(R.id.tv_order_detail_good_reputation_type);
		commissionView = (TextView) findViewById(R.id.tv_order_detail_commission);
		payMoneyView = (TextView) findViewById(R.id.tv_order_detail_pay_money);
		depositView = (TextView) findViewById(R.id.tv_order_detail_shenqing_money);

		handleTaskButton = (Button) findViewById(R.id.btn_order_detail_handle_task);
		// Starting button states: operate, cancel and review are disabled and appeal is enabled;
		// showOrderDetail then sets operate and cancel according to the loaded state.
		handleTaskButton.setEnabled(false);
		appealTaskButton = (Button) findViewById(R.id.btn_order_detail_appeal_task);
		appealTaskButton.setEnabled(true);
		cancelTaskButton = (Button) findViewById(R.id.btn_order_detail_cancle_task);
		cancelTaskButton.setEnabled(false);
		makeReputationButton = (Button) findViewById(R.id.btn_order_detail_make_reputation);
		makeReputationButton.setEnabled(false);
		contactSellerButton = (Button) findViewById(R.id.btn_order_detail_contact_seller);

		taskImage1_1 = (ImageView) findViewById(R.id.img_task_1_1);
		taskImage1_2 = (ImageView) findViewById(R.id.img_task_1_2);
		taskImage1_3 = (ImageView) findViewById(R.id.img_task_1_3);
		taskImage2_1 = (ImageView) findViewById(R.id.img_task_2_1);
		taskImage2_2 = (ImageView) findViewById(R.id.img_task_2_2);
		taskImage2_3 = (ImageView) findViewById(R.id.img_task_2_3);
		taskImage2_4 = (ImageView) findViewById(R.id.img_task_2_4);
		taskImage3_1 = (ImageView) findViewById(R.id.img_task_3_1);
		taskImage3_2 = (ImageView) findViewById(R.id.img_task_3_2);
		taskImage4_1 = (ImageView) findViewById(R.id.img_task_4_1);
		taskImage4_2 = (ImageView) findViewById(R.id.img_task_4_2);

		numberIcon2 = (ImageView) findViewById(R.id.iv_order_detail_number2);
		numberIcon3 = (ImageView) findViewById(R.id.iv_order_detail_number3);
		numberIcon4 = (ImageView) findViewById(R.id.iv_order_detail_number4);
		numberIcon5 = (ImageView) findViewById(R.id.iv_order_detail_number5);

		productImage = (ImageView) findViewById(R.id.img_goal_product);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_order_detail_buy);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
						android.R.color.holo_red_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_green_light);
		// Swipe gestures are off, so the layout only serves as a loading indicator that this code
		// starts and stops around requests.
		swipeRefreshLayout.setEnabled(false);
		TextView custom = (TextView) findViewById(R.id.chat_contact_custom_service);
		custom.setVisibility(View.VISIBLE);
		custom.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_timing_tixing)).setText("提示:请务必一个小时内完成首次提交");
	}

	// 加载任务图片
	private void loadTaskImages() {
		// Which proof images load depends on the state. At 0 or below, or at 5, none load. At 10
		// groups 1 and 2 load but not group 3. Any other positive state loads groups 1 to 3. For
		// example, state 1 gives groups 1 to 3 but no review images, and state 3 gives all eleven.
		int state = Integer.parseInt(orderDetailEntity.getOrderState());
		if (state <= 0 || state == 5) {
			;
		} else {
			ImageLoader.getInstance().loadPlain(this,AppUtils.getOrderImageThumbUrl(orderDetailEntity, "1", "1"),taskImage1_1);
			ImageLoader.getInstance().loadPlain(this,AppUtils.getOrderImageThumbUrl(orderDetailEntity, "1", "2"),taskImage1_2);
			ImageLoader.getInstance().loadPlain(this,AppUtils.getOrderImageThumbUrl(orderDetailEntity, "1", "3"),taskImage1_3);
			ImageLoader.getInstance().loadPlain(this,AppUtils.getOrderImageThumbUrl(orderDetailEntity, "2", "1"),taskImage2_1);
			ImageLoader.getInstance().loadPlain(this,AppUtils.getOrderImageThumbUrl(orderDetailEntity, "2", "2"),taskImage2_2);
			ImageLoader.getInstance().loadPlain(this,AppUtils.getOrderImageThumbUrl(orderDetailEntity, "2", "3"),taskImage2_3);
			ImageLoader.getInstance().loadPlain(this,AppUtils.getOrderImageThumbUrl(orderDetailEntity, "2", "4"),taskImage2_4);
			if (state != 10) {
				ImageLoader.getInstance().loadPlain(this,AppUtils.getOrderImageThumbUrl(orderDetailEntity, "3", "1"),taskImage3_1);
				ImageLoader.getInstance().loadPlain(this,AppUtils.getOrderImageThumbUrl(orderDetailEntity, "3", "2"),taskImage3_2);
			}
		}
		// 评价截图需要状态>2才查看
		if (state <= 2 || state == 5 || state == 10) {
			;
		} else {
			ImageLoader.getInstance().loadPlain(this,AppUtils.getOrderImageThumbUrl(orderDetailEntity, "5", "1"),taskImage4_1);
			ImageLoader.getInstance().loadPlain(this,AppUtils.getOrderImageThumbUrl(orderDetailEntity, "5", "2"),taskImage4_2);
		}
	}

	private void bindListeners() {
		contactSellerButton.setOnClickListener(this);
		contactSellerButton.setEnabled(false);
		makeReputationButton.setOnClickListener(this);
		handleTaskButton.setOnClickListener(this);
		appealTaskButton.setOnClickListener(this);
		cancelTaskButton.setOnClickListener(this);
		productImage.setOnClickListener(this);
		taskImage1_1.setOnClickListener(this);
		taskImage1_2.setOnClickListener(this);
		taskImage1_3.setOnClickListener(this);
		taskImage2_1.setOnClickListener(this);
		taskImage2_2.setOnClickListener(this);
		taskImage2_3.setOnClickListener(this);
		taskImage2_4.setOnClickListener(this);
		taskImage3_1.setOnClickListener(this);
		taskImage3_2.setOnClickListener(this);
		taskImage4_1.setOnClickListener(this);
		taskImage4_2.setOnClickListener(this);
		// A long press copies the seller remark text to the system clipboard and returns true, so
		// the press is consumed.
		sellerRequiresView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				ClipData myClip = ClipData.newPlainText("require_copy",
						sellerRequiresView.getText().toString());
				((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
						.setPrimaryClip(myClip);
				AppUtils.showToast(O_TaoBaoXiangQingBuyTimingActivity.this, "已复制商家额外要求");
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_contact_custom_service:
			AppUtils.openCustomerService(this);
			break;
		case R.id.btn_order_detail_handle_task:
			// 用户等级不高于100时先弹出提示
			String userLevel = TApplication.currentUser.getUser_Level();
			// An empty level counts the same as a level of 100 or below. A non-numeric level would
			// make parseInt throw a NumberFormatException.
			if (TextUtils.isEmpty(userLevel) || Integer.parseInt(userLevel) <= 100) {
				// 禁用操作按钮，取消提示时恢复
				handleTaskButton.setEnabled(false);
				new AlertDialog.Builder(this)
						.setMessage("请务必认真浏览，每个商品浏览时间不得低于三分钟，避免产生罚款")
						.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										startTaskOperation();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								handleTaskButton.setEnabled(true);
							}
						}).create().show();
			} else {
				startTaskOperation();
			}
			break;
		case R.id.btn_order_detail_cancle_task:
			// Disabled so the cancel flow cannot be started twice; onActivityResult or
			// CancelOrderReceiver enables it again.
			cancelTaskButton.setEnabled(false);
			startCancelOrder();
			break;
		// Contact and appeal fall through to the same action, opening the seller contact for the
		// loaded order's seller ID, and they do nothing before the order has loaded.
		case R.id.btn_order_detail_contact_seller:
		case R.id.btn_order_detail_appeal_task:
			if (orderDetailEntity != null) {
				AppUtils.openContactSeller(this, orderDetailEntity.getSellerId());
			}
			break;
		case R.id.btn_order_detail_make_reputation:
			// The review screen opens only after the three-day check on orderTime passes;
			// otherwise only a toast is shown.
			if (!AppUtils.isOlderThan3Days(orderTime)) {
				AppUtils.showToast(this, "请在付款三天后评价");
			} else {
				Intent intent = new Intent(this,
						O_TaoBaoMakeReputationActivity.class);
				intent.putExtra("orderDetailEntity", orderDetailEntity);
				startActivity(intent);
			}
			break;
		case R.id.img_task_1_1:// 查看图片
			// Groups 1 to 3 open a popup for any positive state other than 5, matching the load
			// rule in loadTaskImages except that state 10 also passes here for group 3.
			if (orderState > 0 && orderState != 5) {
				String url = AppUtils.getOrderImageThumbUrl(orderDetailEntity, "1", "1");
				AppUtils.showImagePopup(url, this, scrollView);
			}
			break;
		case R.id.img_task_1_2:
			if (orderState > 0 && orderState != 5) {
				String url = AppUtils.getOrderImageThumbUrl(orderDetailEntity, "1", "2");
				AppUtils.showImagePopup(url, this, scrollView);
			}
			break;
		case R.id.img_task_1_3:
			if (orderState > 0 && orderState != 5) {
				String url = AppUtils.getOrderImageThumbUrl(orderDetailEntity, "1", "3");
				AppUtils.showImagePopup(url, this, scrollView);
			}
			break;
		case R.id.img_task_2_1:
			if (orderState > 0 && orderState != 5) {
				String url = AppUtils.getOrderImageThumbUrl(orderDetailEntity, "2", "1");
				AppUtils.showImagePopup(url, this, scrollView);
			}
			break;
		case R.id.img_task_2_2:
			if (orderState > 0 && orderState != 5) {
				String url = AppUtils.getOrderImageThumbUrl(orderDetailEntity, "2", "2");
				AppUtils.showImagePopup(url, this, scrollView);
			}
			break;
		case R.id.img_task_2_3:
			if (orderState > 0 && orderState != 5) {
				String url = AppUtils.getOrderImageThumbUrl(orderDetailEntity, "2", "3");
				AppUtils.showImagePopup(url, this, scrollView);
			}
			break;
		case R.id.img_task_2_4:
			if (orderState > 0 && orderState != 5) {
				String url = AppUtils.getOrderImageThumbUrl(orderDetailEntity, "2", "4");
				AppUtils.showImagePopup(url, this, scrollView);
			}
			break;
		case R.id.img_task_3_1:
			if (orderState > 0 && orderState != 5) {
				String url = AppUtils.getOrderImageThumbUrl(orderDetailEntity, "3", "1");
				AppUtils.showImagePopup(url, this, scrollView);
			}
			break;
		case R.id.img_task_3_2:
			if (orderState > 0 && orderState != 5) {
				String url = AppUtils.getOrderImageThumbUrl(orderDetailEntity, "3", "2");
				AppUtils.showImagePopup(url, this, scrollView);
			}
			break;
		case R.id.img_task_4_1:
			// Review screenshots open only above state 2 and not at 5, the same bounds as in
			// loadTaskImages apart from state 10.
			if (orderState > 2 && orderState != 5) {
				String url = AppUtils.getOrderImageThumbUrl(orderDetailEntity, "5", "1");
				AppUtils.showImagePopup(url, this, scrollView);
			}
			break;
		case R.id.img_task_4_2:
			if (orderState > 2 && orderState != 5) {
				String url = AppUtils.getOrderImageThumbUrl(orderDetailEntity, "5", "2");
				AppUtils.showImagePopup(url, this, scrollView);
			}
			break;
		case R.id.img_goal_product:// 宝贝实景图
			if (orderDetailEntity != null) {
				AppUtils.showImagePopup(orderDetailEntity.getProductPicPath(), this, scrollView);
			}
			break;
		default:
			break;
		}
	}

	// 操作任务
	private void startTaskOperation() {
		// Hands the whole order entity and the seller remark to the operation screen and does not
		// finish this one, so returning here triggers a reload in onResume.
		Intent intent = new Intent(this,
				O_TaoBaoCaoZuoBuyTimingActivity.class);
		intent.putExtra("orderDetailEntity", orderDetailEntity);
		intent.putExtra("tastRemark", taskRemark);
		startActivity(intent);
	}

	// 取消订单
	private void startCancelOrder() {
		Intent intent = new Intent(this, CancleOrderActivity.class);
		intent.putExtra("start", "timing");
		// Request code 100 is the one onActivityResult checks for, and the "start" extra tells the
		// cancel screen that it was opened from this timed flow.
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK for code 100, or any other request code, only re-enables
		// the cancel button. An OK result with reason -1 sends nothing and leaves the button
		// disabled until showOrderDetail sets it on the next reload.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// 获取退单原因，直接发起退单
			int cancle = data.getIntExtra("cancle", -1);
			// 退单原因为4时不发起退单，只恢复按钮
			if (cancle == 4) {
				// Reason 4 sends no cancel request; it sets the flag so the following onResume
				// does not reload.
				orderCancelled = true;
				cancelTaskButton.setEnabled(true);
			} else {
				if (cancle != -1) {
					// The button stays disabled until CancelOrderReceiver gets the reply; the
					// refresh indicator shows while the request is pending.
					orderTaskManager.cancelOrder(orderId, String.valueOf(cancle));
					AppUtils.startRefresh(swipeRefreshLayout);
				}
			}
		} else {
			cancelTaskButton.setEnabled(true);
		}
	}

	// 根据订单详细信息，将各个控件显示出来
	private void showOrderDetail(OrderDetailEntity detailEntity) {
		// Fills every view from one order entity. An empty state string shows an error toast and
		// returns before anything else is set. Parse failures in the price or count propagate to
		// the caller's catch, while image loading failures are caught here.
		String stateString = detailEntity.getOrderState();
		if (TextUtils.isEmpty(stateString)) {
			AppUtils.showToast(this, "订单信息异常，请返回重试或重新登录");
			return;
		} else {
			// 显示具体状态
			orderState = Integer.parseInt(stateString);
		}
		// 禁用按钮
		if (orderState == 0) {
			handleTaskButton.setEnabled(true);
			cancelTaskButton.setEnabled(true);
		}else if(orderState == 10){
			handleTaskButton.setEnabled(true);
			cancelTaskButton.setEnabled(false);
		}
		else {
			handleTaskButton.setEnabled(false);
			cancelTaskButton.setEnabled(false);
		}
		// 根据订单状态设置颜色
		switch (orderState) {
		case 0:
			taskStateView.setTextColor(Color.BLUE);
			break;
		case 1:
			taskStateView.setTextColor(Color.RED);
			numberIcon2.setImageResource(R.drawable.icon_rwxq_2);
			break;
		case 2:
			makeReputationButton.setEnabled(true);
			taskStateView.setTextColor(Color.RED);
			numberIcon2.setImageResource(R.drawable.icon_rwxq_2);
			numberIcon3.setImageResource(R.drawable.icon_rwxq_3);
			break;
		case 3:
			makeReputationButton.setEnabled(false);
			makeReputationButton.setText("已收货");
			taskStateView.setTextColor(Color.RED);
			numberIcon2.setImageResource(R.drawable.icon_rwxq_2);
			numberIcon3.setImageResource(R.drawable.icon_rwxq_3);
			numberIcon4.setImageResource(R.drawable.icon_rwxq_4);
			break;
		case 4:
			taskStateView.setTextColor(Color.RED);
			numberIcon2.setImageResource(R.drawable.icon_rwxq_2);
			numberIcon3.setImageResource(R.drawable.icon_rwxq_3);
			numberIcon4.setImageResource(R.drawable.icon_rwxq_4);
			numberIcon5.setImageResource(R.drawable.icon_rwxq_5);
			break;
		case 5:
			taskStateView.setTextColor(Color.GRAY);
			break;
		case 6:
			taskStateView.setTextColor(Color.GRAY);
			break;
		case 7:
			taskStateView.setTextColor(Color.MAGENTA);
			break;
		case 8:
			taskStateView.setTextColor(Color.MAGENTA);
			break;
		case 9:
			taskStateView.setTextColor(Color.MAGENTA);
			break;
		case 10:
			taskStateView.setTextColor(Color.BLUE);
			break;
		case 12:
			taskStateView.setTextColor(Color.RED);
			break;
		}
		// An empty deposit value leaves the view blank instead of showing a bare unit.
		depositView.setText(TextUtils.isEmpty(detailEntity.getBuyerBenjin()) ? "" : detailEntity.getBuyerBenjin() + "元");
		String zeroPadded = AppUtils.formatZeroPadded(detailEntity.getOrderId(), 10);
		orderIdView.setText(zeroPadded);
		zeroPadded = AppUtils.formatZeroPadded(detailEntity.getTaskId(), 10);
		taskIdView.setText(zeroPadded);
		shopNameView.setText(AppUtils.maskEveryOther(detailEntity.getShopName()));
		String transactionPrice = detailEntity.getTransactionPrice();
		// 总价为单价乘以每单商品数
		String productCounts = detailEntity.getProductCountsPerTask();
		// The total is the unit price times the count per order. For example, price "12.5" and
		// count "2" give 12.5f * 2 = 25.0, held as the string "25.0". That string then feeds the
		// pay, buyer and seller amount views.
		String moneyTotal = String.valueOf(Float.parseFloat(transactionPrice) * Integer.parseInt(productCounts));
		transactionPriceView.setText(AppUtils.formatAmount(detailEntity.getOrderState(),transactionPrice) + "元");
		productCountsView.setText("每单拍" + productCounts + "件");
		payMoneyView.setText(AppUtils.formatAmount(detailEntity.getOrderState(),moneyTotal) + "元+"
				+ ("0".equals(detailEntity.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
		String stateStr = AppUtils.getOrderStatusText(detailEntity.getOrderState());
		taskStateView.setText(stateStr);
		zeroPadded = AppUtils.formatZeroPadded(detailEntity.getBuyerId(), 6);
		buyerIdBuyerView.setText(zeroPadded);
		sellerMoneyBuyerView.setText(AppUtils.formatAmount(detailEntity.getOrderState(),moneyTotal) + "元");
		// The seller-side order ID copies whatever the buyer-side view already shows, and the
		// padded buyer ID string is reused for both buyer ID views.
		orderIdSellerView.setText(orderIdView.getText());
		buyerIdSellerView.setText(zeroPadded);

		sellerMoneySellerView.setText(AppUtils.formatAmount(detailEntity.getOrderState(),moneyTotal) + "元+"
				+ ("0".equals(detailEntity.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
		
		String	productPicPath = detailEntity.getProductPicPath();
		
		// A failure loading the product image is only logged, so the rest of the fields are still
		// filled.
		try {
			
			ImageLoader.getInstance().loadPlain(this, productPicPath,
					productImage);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		//佣金
		commissionView.setText(AppUtils.formatMoney(detailEntity.getBuyerCommission()) + "元");
		// 判断图片
		try {
			loadTaskImages();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the three registrations in onCreate, and the shared response dialog is dismissed
		// so it does not outlive this activity.
		unregisterReceiver(orderInfoReceiver);
		unregisterReceiver(cancelOrderReceiver);
		unregisterReceiver(taskInfoReceiver);
		ResponseParser.dismissDialog();
	}

	// 点击空白处隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 点击事件
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获取目前得到焦点的View
			View v = getCurrentFocus();
			AppUtils.hideKeyboardOnTouchOutside(v, ev, this);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The order is reloaded on every resume, including the first, except right after the
		// cancel screen returned reason 4. The flag is cleared afterwards in both cases.
		if (!orderCancelled) {
			orderTaskManager.getOrder(orderId);
			AppUtils.startRefresh(swipeRefreshLayout);
		}
		orderCancelled = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Back does not return to the previous screen; it starts the main activity with fragid 101
		// and finishes this one, which is the same path a successful cancel takes.
		Intent intent = new Intent(this, My_MainActivity.class);
		intent.putExtra("fragid", 101);
		startActivity(intent);
		// 结束Activity&从栈中移除该Activity
		finish();
	}

	/**
	 * Receives the task info requested after each order load, so orderDetailEntity is already set
	 * when this runs. It updates the review type and the remark, and may show the review prompt
	 * once.
	 */
	class TaskInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			int data = intent.getIntExtra("data", -1);
			// Only a "data" extra equal to 100 is handled; any other value, including a missing
			// extra (read as -1), is ignored and the refresh indicator is left running.
			if (100 != data) {
				return;
			}
			AppUtils.stopRefreshDelayed(swipeRefreshLayout, new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
					String result = intent.getStringExtra("value");
					LogUtil.logInfo("result", result);
					ResponseParser parser = new ResponseParser(
							O_TaoBaoXiangQingBuyTimingActivity.this, result);
					boolean success = parser.parseSuccess();
					String dataString = "";
					if (!success) {
						return;
					}
					try {
						JSONObject object = new JSONObject(result);
						// If the reply has no "data" string, the error is logged and the empty
						// default is passed to the parser.
						dataString = object.getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					TaskInfoEntity taskInfoEntity = TaskInfoParser.parseTaskInfo(
							dataString, orderDetailEntity.getKeyWordType());
					LogUtil.logInfo("taskinfoEntity", taskInfoEntity);
					if (taskInfoEntity == null) {
						return;
					}
					goodReputationTypeView.setText("此单为"
							+ TaskDisplayUtil.getReputationLabel(taskInfoEntity));
					sellerRequiresView.setText(TaskDisplayUtil.trimOrNone(taskInfoEntity.getTask_remark()));
					taskRemark = taskInfoEntity.getTask_remark();

					// The prompt needs all of these: state 0 or 2, the activity not finishing, a
					// review type other than "0", and no earlier prompt. Calling equals on the
					// type means a null type would throw inside this runnable.
					boolean promptGoodReputation = (orderState == 0
							|| orderState == 2)
							&& !isFinishing()
							&& !taskInfoEntity.getGood_reputation_type().equals("0")
							&& !reputationPromptShown;
					if (promptGoodReputation) {
						// In state 2 the dialog gets a negative button and a go-to-receipt action
						// that applies the same three-day check as the review button; in state 0
						// it only has an acknowledge button.
						boolean confirmReceivingGoods = orderState == 2;
						String message = confirmReceivingGoods ? "本单为"
								+ TaskDisplayUtil.getReputationLabel(taskInfoEntity)
								+ "，确认收货前请先复制评语/保存图片，按指定内容进行评价，请点击去收货查看详细信息"
								: "本单为"
										+ TaskDisplayUtil.getReputationLabel(taskInfoEntity)
										+ "，确认收货前请先复制评语/保存图片，按指定内容进行评价";
						ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(
								O_TaoBaoXiangQingBuyTimingActivity.this)
								.setMessage(message)
								.setShowNegativeButton(confirmReceivingGoods)
								.setCancelable(false);
						// A final copy is needed because the anonymous listener below reads it.
						final boolean receivingFinal = confirmReceivingGoods;
						dialogBuilder.setPositiveButton(confirmReceivingGoods ? "去收货"
								: "我知道了", new DialogClickListener() {

							@Override
							public void onClick(View vDialogButton) {
								if (receivingFinal) {
									if (!AppUtils.isOlderThan3Days(orderTime)) {
										AppUtils.showToast(
												O_TaoBaoXiangQingBuyTimingActivity.this,
												"请在付款三天后评价");
									} else {
										Intent intent = new Intent(
												O_TaoBaoXiangQingBuyTimingActivity.this,
												O_TaoBaoMakeReputationActivity.class);
										intent.putExtra(
												"orderDetailEntity",
												orderDetailEntity);
										startActivity(intent);
									}
								}
							}
						}).create().show();
						// Set after the dialog is shown so that later reloads skip the prompt.
						reputationPromptShown = true;
					}
				}
			});
		}

	}

	/** 订单信息广播接收器 */
	class OrderInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// Same 100 check as the task receiver. On success the reply's "data" string is parsed
			// into the order entity, the screen is filled, contact is enabled and the task info
			// request is sent, in that order, because the task info reply reads the entity's
			// keyword type.
			int data = intent.getIntExtra("data", -1);
			if (100 != data) {
				return;
			}
			AppUtils.stopRefreshDelayed(swipeRefreshLayout, new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
					String result = intent.getStringExtra("value");
					try {
						ResponseParser parser = new ResponseParser(
								O_TaoBaoXiangQingBuyTimingActivity.this, result);
						boolean success = parser.parseSuccess();
						if (!success) {
							return;
						}
						JSONObject object = new JSONObject(result);

						String dataString = object.getString("data");
						// A parse failure anywhere from here down, including number parsing inside
						// showOrderDetail, skips the steps that follow and ends in the error
						// toast.
						orderDetailEntity = OrderDetailParser
								.parseOrderDetail(dataString);

						showOrderDetail(orderDetailEntity);
						contactSellerButton.setEnabled(true);
						orderTaskManager.getTaskInfo(orderDetailEntity.getTaskId(),orderDetailEntity.getKeyWordType(), taskType);

					} catch (Exception e) {
						e.printStackTrace();
						AppUtils.showToast(O_TaoBaoXiangQingBuyTimingActivity.this, "订单信息异常，请返回重试或重新登录");
					}
				}
			});
		}
	}

	/** 取消订单广播接收器 */
	class CancelOrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 收到取消结果后重新启用退单按钮
			cancelTaskButton.setEnabled(true);
			// Runs for every cancel reply, so the button is enabled again even when the reply is
			// not 100 or reports failure; only a successful reply leaves this screen.
			int data = intent.getIntExtra("data", -1);
			if (100 != data) {
				return;
			}
			String result = intent.getStringExtra("value");
			ResponseParser parser = new ResponseParser(
					O_TaoBaoXiangQingBuyTimingActivity.this, result);
			boolean success = parser.parseSuccess();
			if (!success) {
				return;
			}
			// On success this opens the main activity with fragid 101 and finishes, the same as
			// onBackPressed.
			Intent intentMain = new Intent(O_TaoBaoXiangQingBuyTimingActivity.this,
					My_MainActivity.class);
			intentMain.putExtra("fragid", 101);
			startActivity(intentMain);
			finish();
		}

	}

}
