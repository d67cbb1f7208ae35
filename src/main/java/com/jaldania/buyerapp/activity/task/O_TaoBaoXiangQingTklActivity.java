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
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.BriefTaskInfoParser;
import com.jaldania.buyerapp.parser.OrderDetailParser;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.jaldania.buyerapp.widget.dialogs.dialog.ConfirmDialogBuilder;
import com.jaldania.buyerapp.widget.dialogs.dialog.DialogClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class O_TaoBaoXiangQingTklActivity extends BaseActivity implements View.OnClickListener {
	TextView titleText;

	private TextView tvOrderDetailId, tvOrderDetailShopName,
			tvOrderDetailTransactionPrice, tvOrderDetailProductCounts,
			tvOrderDetailTaskState, tvOrderDetailSellerRequires,
			tvOrderDetailBuyerIdBuyer, tvOrderDetailSellerMoneyBuyer,
			tvOrderDetailOrderIdSeller, tvOrderDetailBuyerIdSeller,
			tvOrderDetailSellerMoneySeller, tvOrderDetailCommission,
			tvOrderDetailPayMoney, tvOrderDetailTaskId,
			tvOrderDetailReputationType, tvShenQingMoney;
	private SwipeRefreshLayout refreshLayout;
	private ImageView goalProductImage, taskImage2_1, taskImage2_2,
			taskImage2_3, taskImage2_4, taskImage3_1, taskImage3_2,
			taskImage3_3, taskImage3_4, taskImage4_1, taskImage4_2;
	private Button handleTaskButton, appealTaskButton, cancelTaskButton,
			makeReputationButton, contactSellerButton;
	private ImageView stepImage2, stepImage3, stepImage4, stepImage5;
	OrderInfoReceiver orderReceiver;
	CancelOrderReceiver cancelReceiver;
	private TaskInfoReceiver taskInfoReceiver;
	private TaskOrderRequests orderController;
	private OrderDetailEntity orderDetail;
	private int orderState;
	ScrollView detailScroll;
	String orderId;
	private String taskType;
	private String taskRemark;
	private String orderTime;
	private boolean cancelled = false;
	private boolean dialogShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_o_taobao_xiangqing_tkl);
		initViews();
		orderController = new TaskOrderRequests();
		orderReceiver = new OrderInfoReceiver();
		AppUtils.registerAppReceiver(this, orderReceiver, new IntentFilter(
				"ACTION_GET_ORDER_INFO"));
		cancelReceiver = new CancelOrderReceiver();
		AppUtils.registerAppReceiver(this, cancelReceiver, new IntentFilter(
				"ACTION_CANCLE_ORDER"));
		bindListeners();
		taskInfoReceiver = new TaskInfoReceiver();
		AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter(
				"ACTION_GET_TASK_INFO"));
	}

	private void initViews() {
		detailScroll = ((ScrollView) findViewById(R.id.scroll_detail));
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderid");
		taskType = intent.getStringExtra("tasktype");

		int fromList = intent.getIntExtra("fromlist", -1);
		if (1 == fromList) {
			orderTime = intent.getStringExtra("ordertime");
		}

		titleText = (TextView) findViewById(R.id.text_top_backbtn);
		titleText.setText(TaskDisplayUtil.getTaskTypeName(taskType));

		tvOrderDetailId = (TextView) findViewById(R.id.tv_order_detail_id);
		tvOrderDetailTaskId = (TextView) findViewById(R.id.tv_order_detail_task_id);
		tvOrderDetailShopName = (TextView) findViewById(R.id.tv_order_detail_shop_name);
		tvOrderDetailTransactionPrice = (TextView) findViewById(R.id.tv_order_detail_transaction_price);
		tvOrderDetailProductCounts = (TextView) findViewById(R.id.tv_order_detail_product_counts);
		tvOrderDetailTaskState = (TextView) findViewById(R.id.tv_order_detail_task_state);
		tvOrderDetailSellerRequires = (TextView) findViewById(R.id.tv_order_detail_seller_requires);
		tvOrderDetailBuyerIdBuyer = (TextView) findViewById(R.id.tv_order_detail_buyer_id_buyer);
		tvOrderDetailSellerMoneyBuyer = (TextView) findViewById(R.id.tv_order_detail_seller_money_buyer);
		tvOrderDetailOrderIdSeller = (TextView) findViewById(R.id.tv_order_detail_order_id_seller);
		tvOrderDetailBuyerIdSeller = (TextView) findViewById(R.id.tv_order_detail_buyer_id_seller);
		tvOrderDetailSellerMoneySeller = (TextView) findViewById(R.id.tv_order_detail_seller_money_seller);
		tvOrderDetailReputationType = (TextView) findViewById(R.id.tv_order_detail_good_reputation_type);
		tvOrderDetailCommission = (TextView) findViewById(R.id.tv_order_detail_commission);
		tvOrderDetailPayMoney = (TextView) findViewById(R.id.tv_order_detail_pay_money);
		tvShenQingMoney = (TextView) findViewById(R.id.tv_order_detail_shenqing_money);

		handleTaskButton = (Button) findViewById(R.id.btn_order_detail_handle_task);
		handleTaskButton.setEnabled(false);
		appealTaskButton = (Button) findViewById(R.id.btn_order_detail_appeal_task);
		appealTaskButton.setEnabled(true);
		cancelTaskButton = (Button) findViewById(R.id.btn_order_detail_cancle_task);
		cancelTaskButton.setEnabled(false);
		makeReputationButton = (Button) findViewById(R.id.btn_order_detail_make_reputation);
		makeReputationButton.setEnabled(false);
		contactSellerButton = (Button) findViewById(R.id.btn_order_detail_contact_seller);

		taskImage2_1 = (ImageView) findViewById(R.id.img_task_2_1);
		taskImage2_2 = (ImageView) findViewById(R.id.img_task_2_2);
		taskImage2_3 = (ImageView) findViewById(R.id.img_task_2_3);
		taskImage2_4 = (ImageView) findViewById(R.id.img_task_2_4);

		taskImage3_1 = (ImageView) findViewById(R.id.img_task_3_1);
		taskImage3_2 = (ImageView) findViewById(R.id.img_task_3_2);
		taskImage4_1 = (ImageView) findViewById(R.id.img_task_4_1);
		taskImage4_2 = (ImageView) findViewById(R.id.img_task_4_2);
		taskImage3_3 = (ImageView) findViewById(R.id.img_task_3_3);
		taskImage3_4 = (ImageView) findViewById(R.id.img_task_3_4);

		taskImage3_3.setOnClickListener(this);
		taskImage3_4.setOnClickListener(this);

		stepImage2 = (ImageView) findViewById(R.id.iv_order_detail_number2);
		stepImage3 = (ImageView) findViewById(R.id.iv_order_detail_number3);
		stepImage4 = (ImageView) findViewById(R.id.iv_order_detail_number4);
		stepImage5 = (ImageView) findViewById(R.id.iv_order_detail_number5);

		goalProductImage = (ImageView) findViewById(R.id.img_goal_product);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_order_detail_buy);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		refreshLayout.setEnabled(false);

		TextView tvChatContact = (TextView) findViewById(R.id.chat_contact_custom_service);
		tvChatContact.setVisibility(View.VISIBLE);
		tvChatContact.setOnClickListener(this);
	}

	private void loadProductImages() {
		int orderState = Integer.parseInt(orderDetail.getOrderState());
		if (orderState > 0 && orderState != 5) {
			ImageLoader.getInstance().loadPlain(
					this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "2", "1"),
					taskImage2_1);
			ImageLoader.getInstance().loadPlain(
					this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "2", "2"),
					taskImage2_2);
			ImageLoader.getInstance().loadPlain(
					this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "2", "3"),
					taskImage2_3);
			ImageLoader.getInstance().loadPlain(
					this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "2", "4"),
					taskImage2_4);

			ImageLoader.getInstance().loadPlain(
					this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "3", "1"),
					taskImage3_1);
			ImageLoader.getInstance().loadPlain(
					this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "3", "2"),
					taskImage3_2);
		}
		if (orderState > 2 && orderState != 5) {
			ImageLoader.getInstance().loadPlain(
					this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "5", "1"),
					taskImage4_1);
			ImageLoader.getInstance().loadPlain(
					this,
					AppUtils.getOrderImageThumbUrl(orderDetail, "5", "2"),
					taskImage4_2);
		}
	}

	private void bindListeners() {
		contactSellerButton.setOnClickListener(this);
		contactSellerButton.setEnabled(false);
		makeReputationButton.setOnClickListener(this);
		handleTaskButton.setOnClickListener(this);
		appealTaskButton.setOnClickListener(this);
		cancelTaskButton.setOnClickListener(this);
		goalProductImage.setOnClickListener(this);
		taskImage2_1.setOnClickListener(this);
		taskImage2_2.setOnClickListener(this);
		taskImage2_3.setOnClickListener(this);
		taskImage2_4.setOnClickListener(this);
		taskImage3_1.setOnClickListener(this);
		taskImage3_2.setOnClickListener(this);
		taskImage4_1.setOnClickListener(this);
		taskImage4_2.setOnClickListener(this);
		tvOrderDetailSellerRequires
				.setOnLongClickListener(new View.OnLongClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public boolean onLongClick(View v) {
						String tag = "require_copy";
						ClipData textCd = ClipData.newPlainText(tag,
								tvOrderDetailSellerRequires.getText()
										.toString());
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setPrimaryClip(textCd);
						AppUtils.showToast(
								O_TaoBaoXiangQingTklActivity.this,
								"已复制商家额外要求");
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
		case R.id.img_goal_product:
			if (orderDetail != null) {
				LogUtil.logInfo("showBigPhotoFromNetWithFilter",
						orderDetail.getProductPicPath());
				AppUtils.showImagePopup(orderDetail.getProductPicPath(), this,
						detailScroll);
			}
			break;
		case R.id.img_task_1_1:
			if (orderState > 0 && orderState < 5) {
				AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(
						orderDetail, "1", "1"), this,
						detailScroll);
			}
			break;
		case R.id.img_task_1_2:
			if (orderState > 0 && orderState < 5) {
				AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(
						orderDetail, "1", "2"), this,
						detailScroll);
			}
			break;
		case R.id.img_task_1_3:
			if (orderState > 0 && orderState < 5) {
				AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(
						orderDetail, "1", "3"), this,
						detailScroll);
			}
			break;

		case R.id.img_task_2_1:
			if (orderState > 0 && orderState < 5) {
				AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(
						orderDetail, "2", "1"), this,
						detailScroll);
			}
			break;
		case R.id.img_task_2_2:
			if (orderState > 0 && orderState < 5) {
				AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(
						orderDetail, "2", "2"), this,
						detailScroll);
			}
			break;
		case R.id.img_task_2_3:
			if (orderState > 0 && orderState < 5) {
				AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(
						orderDetail, "2", "3"), this,
						detailScroll);
			}
			break;
		case R.id.img_task_2_4:
			if (orderState > 0 && orderState < 5) {
				AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(
						orderDetail, "2", "4"), this,
						detailScroll);
			}
			break;
		case R.id.img_task_3_1:
			if (orderState > 0 && orderState < 5) {
				AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(
						orderDetail, "3", "1"), this,
						detailScroll);
			}
			break;
		case R.id.img_task_3_2:
			if (orderState > 0 && orderState < 5) {
				AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(
						orderDetail, "3", "2"), this,
						detailScroll);
			}
			break;
		case R.id.img_task_3_3:
			if (orderState > 0 && orderState < 5) {
				AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(
						orderDetail, "3", "3"), this,
						detailScroll);
			}
			break;
		case R.id.img_task_3_4:
			if (orderState > 0 && orderState < 5) {
				AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(
						orderDetail, "3", "4"), this,
						detailScroll);
			}
			break;
		case R.id.img_task_4_1:
			if (orderState > 2 && orderState < 5) {
				AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(
						orderDetail, "5", "1"), this,
						detailScroll);
			}
			break;
		case R.id.img_task_4_2:
			if (orderState > 2 && orderState < 5) {
				AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(
						orderDetail, "5", "2"), this,
						detailScroll);
			}
			break;
		case R.id.btn_order_detail_contact_seller:
		case R.id.btn_order_detail_appeal_task:
			if (orderDetail != null) {
				AppUtils.openContactSeller(this, orderDetail.getSellerId());
			}
			break;
		case R.id.btn_order_detail_cancle_task:
			cancelTaskButton.setEnabled(false);
			startCancelOrder();
			break;
		case R.id.btn_order_detail_handle_task:
			String level = TApplication.currentUser.getUser_Level();
			if (TextUtils.isEmpty(level) || Integer.parseInt(level) <= 100) {
				handleTaskButton.setEnabled(false);
				new AlertDialog.Builder(this)
						.setMessage("请务必认真浏览，每个商品浏览时间不得低于三分钟，避免产生罚款")
						.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startBuyTask();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								handleTaskButton.setEnabled(true);

							}
						}).create().show();
			} else {
				startBuyTask();
			}
			break;
		case R.id.btn_order_detail_make_reputation:
			if (!AppUtils.isOlderThan3Days(orderTime)) {
				AppUtils.showToast(this, "请在付款三天后评价");
			} else {
				Intent i = new Intent(this, O_TaoBaoMakeReputationActivity.class);
				i.putExtra("orderDetailEntity", orderDetail);
				startActivity(i);
			}
			break;
		default:
			break;
		}
	}

	private void startBuyTask() {
		Intent i = new Intent(this, O_TaoBaoCaoZuoBuyTklActivity.class);
		i.putExtra("orderDetailEntity", orderDetail);
		i.putExtra("tastRemark", taskRemark);
		startActivity(i);
	}

	private void startCancelOrder() {
		Intent i = new Intent(this, CancleOrderActivity.class);
		i.putExtra("start", "tklewm");
		startActivityForResult(i, 100);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100
				&& resultCode == RESULT_OK) {
			int reason = data.getIntExtra("cancle", -1);
			if (reason == 4) {
				cancelled = true;
				cancelTaskButton.setEnabled(true);
			} else if (reason != -1) {
				orderController.cancelOrder(orderId, String.valueOf(reason));
				AppUtils.startRefresh(refreshLayout);
			}
		} else {
			cancelTaskButton.setEnabled(true);
		}
	}

	private void showOrderDetail(OrderDetailEntity detailEntity) {
		String orderStateStr = detailEntity.getOrderState();
		if (TextUtils.isEmpty(orderStateStr)) {
			AppUtils.showToast(this, "订单信息异常，请返回重试或重新登录");
		} else {
			orderState = Integer.parseInt(orderStateStr);
			if (orderState == 0) {
				handleTaskButton.setEnabled(true);
				cancelTaskButton.setEnabled(true);
			} else {
				handleTaskButton.setEnabled(false);
				cancelTaskButton.setEnabled(false);
			}

			// update number images according to task state
			switch (orderState) {
			case 0:
				tvOrderDetailTaskState.setTextColor(Color.BLUE);
				break;
			case 1:
				tvOrderDetailTaskState.setTextColor(Color.RED);
				stepImage2.setImageResource(R.drawable.icon_rwxq_2);
				break;
			case 2:
				makeReputationButton.setEnabled(true);
				tvOrderDetailTaskState.setTextColor(Color.RED);
				stepImage2.setImageResource(R.drawable.icon_rwxq_2);
				stepImage3.setImageResource(R.drawable.icon_rwxq_3);
				break;
			case 3:
				makeReputationButton.setEnabled(false);
				makeReputationButton.setText("已收货");
				tvOrderDetailTaskState.setTextColor(Color.RED);
				stepImage2.setImageResource(R.drawable.icon_rwxq_2);
				stepImage3.setImageResource(R.drawable.icon_rwxq_3);
				stepImage4.setImageResource(R.drawable.icon_rwxq_4);
				break;
			case 4:
				tvOrderDetailTaskState.setTextColor(Color.RED);
				stepImage2.setImageResource(R.drawable.icon_rwxq_2);
				stepImage3.setImageResource(R.drawable.icon_rwxq_3);
				stepImage4.setImageResource(R.drawable.icon_rwxq_4);
				stepImage5.setImageResource(R.drawable.icon_rwxq_5);
				break;
			case 5:
				tvOrderDetailTaskState.setTextColor(Color.GRAY);
				break;
			case 6:
				tvOrderDetailTaskState.setTextColor(Color.GRAY);
				break;
			case 7:
				tvOrderDetailTaskState.setTextColor(Color.MAGENTA);
				break;
			case 8:
				tvOrderDetailTaskState.setTextColor(Color.MAGENTA);
				break;
			case 9:
				tvOrderDetailTaskState.setTextColor(Color.MAGENTA);
				break;
			case 12:
				tvOrderDetailTaskState.setTextColor(Color.RED);
				break;
			default:
				break;
			}

			tvShenQingMoney
					.setText(TextUtils.isEmpty(detailEntity.getBuyerBenjin()) ? ""
							: detailEntity.getBuyerBenjin() + "元");

			String orderId = AppUtils.formatZeroPadded(detailEntity.getOrderId(),
					10);
			tvOrderDetailId.setText(orderId);
			String taskId = AppUtils.formatZeroPadded(detailEntity.getTaskId(),
					10);
			tvOrderDetailTaskId.setText(taskId);
			String shopName = AppUtils.maskEveryOther(detailEntity.getShopName());
			tvOrderDetailShopName.setText(shopName);
			
			String price = detailEntity.getTransactionPrice();
			String productCounts = detailEntity.getProductCountsPerTask();
			String totalPrice = String.valueOf(Float.parseFloat(price)
					* Integer.parseInt(productCounts));
			tvOrderDetailTransactionPrice.setText(AppUtils.formatAmount(
					detailEntity.getOrderState(), price) + "元");
			tvOrderDetailProductCounts.setText("每单拍" + productCounts + "件");
			tvOrderDetailPayMoney.setText(AppUtils.formatAmount(
					detailEntity.getOrderState(), totalPrice)
					+ "元+"
					+ ("0".equals(detailEntity.getIfContainPostage()) ? "实付邮费"
							: "0元邮费"));
			String state = AppUtils.getOrderStatusText(detailEntity
					.getOrderState());
			tvOrderDetailTaskState.setText(state);

			String buyerId = AppUtils.formatZeroPadded(
					detailEntity.getBuyerId(), 6);
			tvOrderDetailBuyerIdBuyer.setText(buyerId);
			tvOrderDetailSellerMoneyBuyer.setText(AppUtils.formatAmount(
					detailEntity.getOrderState(), totalPrice) + "元");

			tvOrderDetailOrderIdSeller.setText(orderId);
			tvOrderDetailBuyerIdSeller.setText(buyerId);
			tvOrderDetailSellerMoneySeller.setText(AppUtils.formatAmount(
					detailEntity.getOrderState(), totalPrice)
					+ "元+"
					+ ("0".equals(detailEntity.getIfContainPostage()) ? "实付邮费"
							: "0元邮费"));
			try {
				ImageLoader.getInstance().loadPlain(this,
						detailEntity.getProductPicPath(), goalProductImage);
			} catch (Exception e) {
				e.printStackTrace();
			}

			tvOrderDetailCommission.setText(AppUtils.formatMoney(detailEntity
					.getBuyerCommission()) + "元");

			try {
				loadProductImages();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class OrderInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent.getIntExtra("data", -1) == 100) {
				AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {

							@Override
							public void run() {
								refreshLayout.setRefreshing(false);
								String value = intent
										.getStringExtra("value");
								try {
									ResponseParser parser = new ResponseParser(
											O_TaoBaoXiangQingTklActivity.this,
											value);
									if (parser.parseSuccess()) {
										JSONObject object = new JSONObject(
												value);
										String data = object
												.getString("data");
										orderDetail = OrderDetailParser
												.parseOrderDetail(data);
										showOrderDetail(orderDetail);
										contactSellerButton.setEnabled(true);
										orderController.getTaskInfo(
												orderDetail.getTaskId(),
												orderDetail.getKeyWordType(),
												taskType);
									}
								} catch (Exception e) {
									e.printStackTrace();
									AppUtils.showToast(
											O_TaoBaoXiangQingTklActivity.this,
											"订单信息异常，请返回重试或重新登录");
								}
							}
						});
			}

		}
	}

	class CancelOrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			cancelTaskButton.setEnabled(true);
			if (100 == intent.getIntExtra("data", -1)) {
				String value = intent.getStringExtra("value");
				ResponseParser parser = new ResponseParser(
						O_TaoBaoXiangQingTklActivity.this, value);
				if (parser.parseSuccess()) {
					Intent i = new Intent(O_TaoBaoXiangQingTklActivity.this,
							My_MainActivity.class);
					i.putExtra("fragid", 101);
					startActivity(i);
					finish();
				}
			}

		}
	}

	class TaskInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (100 == intent.getIntExtra("data", -1)) {
				AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
							@Override
							public void run() {
								refreshLayout.setRefreshing(false);
								String value = intent
										.getStringExtra("value");
								ResponseParser parser = new ResponseParser(
										O_TaoBaoXiangQingTklActivity.this,
										value);
								if (parser.parseSuccess()) {
									String taskInfo = "";
									try {
										taskInfo = new JSONObject(value)
												.getString("data");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									TaskInfoEntity taskInfoEntity = BriefTaskInfoParser
											.parseBriefTaskInfo(taskInfo);
									if (taskInfoEntity != null) {
										tvOrderDetailReputationType
												.setText("此单为"
														+ TaskDisplayUtil
																.getReputationLabel(taskInfoEntity));
										tvOrderDetailSellerRequires
												.setText(TaskDisplayUtil
														.trimOrNone(taskInfoEntity
																.getTask_remark()));
										taskRemark = taskInfoEntity
												.getTask_remark();
										if (!"0".equals(taskInfoEntity
												.getIf_favorite())) {
											taskImage3_3
													.setBackgroundResource(R.drawable.icon_photo_default);
											taskImage3_4
													.setBackgroundResource(R.drawable.icon_photo_default);

											if (orderState > 0
													&& orderState < 5) {
												ImageLoader
														.getInstance()
														.loadPlain(
																O_TaoBaoXiangQingTklActivity.this,
																AppUtils.getOrderImageThumbUrl(
																		orderDetail,
																		"3",
																		"3"),
																taskImage3_3);
												ImageLoader
														.getInstance()
														.loadPlain(
																O_TaoBaoXiangQingTklActivity.this,
																AppUtils.getOrderImageThumbUrl(
																		orderDetail,
																		"3",
																		"4"),
																taskImage3_4);
											}
										}
										boolean showDialog = (orderState == 0
												|| orderState == 2)
												&& !O_TaoBaoXiangQingTklActivity.this
														.isFinishing()
												&& !taskInfoEntity
														.getGood_reputation_type()
														.equals("0")
												&& !dialogShown;
										if (showDialog) {
											final boolean needPersonAlert = orderState == 2;
											String message = needPersonAlert ? "本单为"
													+ TaskDisplayUtil
															.getReputationLabel(taskInfoEntity)
													+ "，确认收货前请先复制评语/保存图片，按指定内容进行评价，请点击去收货查看详细信息"
													: "本单为"
															+ TaskDisplayUtil
																	.getReputationLabel(taskInfoEntity)
															+ "，确认收货前请先复制评语/保存图片，按指定内容进行评价";
											new ConfirmDialogBuilder(
													O_TaoBaoXiangQingTklActivity.this)
													.setMessage(message)
													.setShowNegativeButton(needPersonAlert)
													.setCancelable(false)
													.setPositiveButton(needPersonAlert ? "去收货"
															: "我知道了",
															new DialogClickListener() {

																@Override
																public void onClick(
																		View view) {
																	if (needPersonAlert) {
																		if (!AppUtils
																				.isOlderThan3Days(orderTime)) {
																			AppUtils.showToast(
																					O_TaoBaoXiangQingTklActivity.this,
																					"请在付款三天后评价");
																		} else {
																			Intent i = new Intent(
																					O_TaoBaoXiangQingTklActivity.this,
																					O_TaoBaoMakeReputationActivity.class);
																			i.putExtra(
																					"orderDetailEntity",
																					orderDetail);
																			startActivity(i);
																		}
																	}
																}
															}).create().show();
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
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(orderReceiver);
		unregisterReceiver(cancelReceiver);
		unregisterReceiver(taskInfoReceiver);
		ResponseParser.dismissDialog();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			AppUtils.hideKeyboardOnTouchOutside(v, event, this);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!cancelled) {
			orderController.getOrder(orderId);
			AppUtils.startRefresh(refreshLayout);
		}
		cancelled = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, My_MainActivity.class);
		i.putExtra("fragid", 101);
		startActivity(i);
		finish();
	}
}
