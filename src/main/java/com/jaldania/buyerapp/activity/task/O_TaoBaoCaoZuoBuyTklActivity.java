package com.jaldania.buyerapp.activity.task;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.OrderLoginActivity;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.apppickimagev3.ui.PhotoWallActivity;
import com.jaldania.buyerapp.apppickimagev3.util.ImagePickerHelper;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.BriefTaskInfoParser;
import com.jaldania.buyerapp.parser.GsonUtil;
import com.jaldania.buyerapp.util.ActivityHandler;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.Base64Util;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.ImageUploader;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.TaoKouLingClient;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.jaldania.buyerapp.widget.MtopClient;
import com.jaldania.buyerapp.widget.dialogs.dialog.ConfirmDialogBuilder;
import com.jaldania.buyerapp.widget.dialogs.dialog.DialogClickListener;
import com.jaldania.buyerapp.widget.dialogs.dialog.NegativeClickListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class O_TaoBaoCaoZuoBuyTklActivity extends BaseActivity implements OnClickListener, OnLongClickListener {
	OrderDetailEntity orderDetail;
	private TaskOrderRequests orderApi;

	AlertDialog dialog;
	private TextView titleText;

	EditTextCustom copyLinkInput;// 复制的商品链接
	Button contactSellerButton, submitPic4Button, submitPic2Button, btnSubmitAll;
	EditText payAmountInput;// 输入支多少钱
	TextView checkResultText;// 核对复制链接能否找到商品的结果提示TextView
	TextView checkGoalButton;// 核对复制链接能否找到商品的按钮
	ImageView videoStep1Image, videoStep2Image, videoStep3Image, videoStep4Image, videoStep0Image;

	ImageView goalProductImage;// 目标商品图片
	TextView orderIdText, shopNameTopText, transactionPriceText, productCountsTopText;
	private TextView payMoneyText;
	TextView productCountsText, orderMessageText, shopNameText, // 底部商家名
			reputationTypeText,// 商品特征
			orderNumberText; // 输入的订单号
	ImageView productImage1, productImage2, productImage3, productImage4;// 货比三家图片
	ImageView chatPicImage, payPicImage;// 聊天记录图,垫付截图
	TextView requireText;// 其他要求

	ScrollView scrollView;

	ImageReceiver imageReceiver;
	private TaskInfoReceiver taskInfoReceiver;
	private TextView noticeText;

	private LinearLayout parentLayout;// 可以滚动的父布局
	private SwipeRefreshLayout refreshLayout;
	private String totalPrice;
	private ClipboardManager clipboard;
	private TaskInfoEntity taskInfo;
	private TextView showPriceText;
	OrderSubmitReceiver submitReceiver;// 订单提交结果广播
	private int tklType;
	private String productId;
	private TextView typeText;
	private ImageView ewmImage;
	private TextView tklText;
	private TextView copyOpenTaobaoText;
	TextView uploadResult21Text;
	TextView uploadResult22Text;
	TextView uploadResult23Text;
	TextView uploadResult24Text;
	TextView uploadResult31Text;
	TextView uploadResult32Text;
	boolean goalChecked = false;// 是否核对了目标商品
	ArrayList<String> uploadedSteps = new ArrayList<String>();// 已上传的步骤
	String[] productImagePaths = new String[4];// 货比三家图片的本地路径
	String[] payImagePaths = new String[4];// 聊天记录图,垫付截图的本地路径
	List<ImageView> imageViewList = new ArrayList<ImageView>();
	private TextView step1Text;
	private TextView payTypeText;
	ImageView scImage;
	ImageView jgImage;
	private LinearLayout scJgLayout;
	int pendingUploads = 0;
	final int TKL_TYPE = 15;
	final int EWM_TYPE = 16;

	TextView[] resultTexts = new TextView[4];
	ImageView[] productImageViews = new ImageView[4];
	String[] stepCodes = new String[] { "2-1", "2-2", "2-3", "2-4" };
	private void updateAmountText() {
		payMoneyText.setText(new StringBuilder().append(AppUtils.formatMoney(String.valueOf(totalPrice))).append("元+")
				.append("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费" : "0元邮费").toString());
		noticeText.setText("应垫付金额参考" + AppUtils.formatMoney(totalPrice) + "元(请按照实际垫付金额填写)");
	}
	@SuppressLint("HandlerLeak")
	private ActivityHandler handler = new ActivityHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(O_TaoBaoCaoZuoBuyTklActivity.this, "已保存,请打开手机淘宝", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				LogUtil.logInfo("saveerweima", "faild");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 已经登陆,默认为false
	 */
	private boolean loggedIn;
	private boolean orderChecked;// 订单号是否已核对
	private int orderCheckAttempts = 1;// 未核对订单号时点击提交的次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_o_taobao_caozuo_tkl);
		ImagePickerHelper.init(this);
		bindViews();
		orderApi = new TaskOrderRequests();

		bindListeners();

		this.taskInfoReceiver = new TaskInfoReceiver();
		AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter("ACTION_GET_TASK_INFO"));

		imageReceiver = new ImageReceiver();
		AppUtils.registerAppReceiver(this, imageReceiver, new IntentFilter("ACTION_SUBMIT_IMAGE_ONLY"));

		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		submitReceiver = new OrderSubmitReceiver();
		AppUtils.registerAppReceiver(this, submitReceiver, new IntentFilter("ACTION_SUBMIT_ORDER"));

		restoreState(savedInstanceState);

		// 接收拍照图片并上传
		try {
			handlePhotoResult(getIntent());
		} catch (Exception e) {
			e.printStackTrace();
		}

		bindOrderDetail(orderDetail);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_handle_task_input_tb_order:
			ClipData clipData = clipboard.getPrimaryClip();
			if (clipData != null && clipData.getItemCount() > 0 && !TextUtils.isEmpty(clipData.getItemAt(0).getText())) {
				String orderId = clipData.getItemAt(0).getText().toString();
				orderNumberText.setText(orderId);
				verifyOrderNumber();
			} else {
				AppUtils.showToast(this, "您还没有复制淘宝订单号");
			}
			break;
		case R.id.ibt_handle_task_video_step0_tklewm:
			AppUtils.showVideoDisabled(4);
			break;
		case R.id.ibt_handle_task_video_step1_tklewm:
			AppUtils.showVideoDisabled(0);
			break;
		case R.id.ibt_handle_task_video_step2_tklewm:
			AppUtils.openGuidePage(this);
			break;
		case R.id.ibt_handle_task_video_step3_tklewm:
			AppUtils.showVideoDisabled(2);
			break;
		case R.id.ibt_handle_task_video_step4_tklewm:
			AppUtils.showVideoDisabled(3);
			break;
		case R.id.btn_handle_task_check_goal_tklewm:
			checkGoalProduct();
			break;

		case R.id.tv_copy_open_taobao_tklewm:
			if (tklType == TKL_TYPE) {
				copyTaoKouling();
			} else if (tklType == EWM_TYPE) {
				saveQrCode();
			}
			break;
		case R.id.ibt_handle_task_goal_product_tklewm:
			AppUtils.showImagePopup(orderDetail.getProductPicPath(), this, scrollView);
			break;
		case R.id.ibt_handle_task_product1_of_shop_tklewm:
			choosePhotoForRequest(33);
			break;
		case R.id.ibt_handle_task_product2_of_shop_tklewm:
			choosePhotoForRequest(34);
			break;
		case R.id.ibt_handle_task_product3_of_shop_tklewm:
			choosePhotoForRequest(35);
			break;
		case R.id.ibt_handle_task_product4_of_shop_tklewm:
			choosePhotoForRequest(36);
			break;
		case R.id.ibt_handle_task_chat_pic_tklewm:
			choosePhotoForRequest(37);

			break;
		case R.id.ibt_handle_task_pay_pic_tklewm:
			choosePhotoForRequest(38);
			break;
		case R.id.iv_sc_pic:
			choosePhotoForRequest(66);
			break;
		case R.id.iv_jg_pic:
			choosePhotoForRequest(77);
			break;
		case R.id.btn_handle_task_submit_taskall_tklewm:
			submitTask();
			break;
		case R.id.et_handle_task_copy_link_tklewm:
			copyFromClipboard(clipboard, copyLinkInput);
			break;
		case R.id.chat_contact_custom_service:
			AppUtils.openCustomerService(this);
			break;
		case R.id.btn_handle_task_submit_pic_2_tklewm:
			choosePhotosmultiple(2);
			break;
		case R.id.btn_handle_task_submit_pic_4_tklewm:
			choosePhotosmultiple(4);
			break;

		}
	}
	private void verifyOrderNumber() {
		final String orderId = orderNumberText.getText().toString();
		if (!TextUtils.isEmpty(orderId) && Pattern.matches("^\\d{15,}$", orderId)) {
			String cookie = TApplication.instance.getPreferencesUtil().getString("order_cookie", "");
			if (TextUtils.isEmpty(cookie)) {
				showAuthExpiredDialog();
			} else {
				if (cookie.contains("_m_h5_tk=")) {
					String[] split = cookie.split(";");
					String token = "";
					for (int j = 0; j < split.length; j++) {
						String string = split[j];
						if (string.contains("_m_h5_tk=")) {
							String[] split2 = string.split("=");
							token = split2[1].split("_")[0];
						}
					}
					MtopClient.getInstance().queryOrder(cookie, token, orderId);
					MtopClient.getInstance().setCallback(new MtopClient.MtopCallback() {

						@Override
						public void onResult(final String response) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									int position = 0;
									boolean hasPay = false;
									if (!TextUtils.isEmpty(response)
											&& (response.contains("SUCCESS") || response.contains("调用成功"))) {
										String product_url = taskInfo.getProduct_url();
										productId = AppUtils.extractId(product_url);
										if (response.contains(productId)) {
											try {
												JSONObject jsonObject = new JSONObject(response);
												JSONObject value = jsonObject.getJSONObject("data");
												JSONObject value3 = value.getJSONObject("data");
												JSONArray group = value3.getJSONArray("group");
												if (group.length() != 0) {
													JSONObject value2 = group.getJSONObject(0);
													JSONArray jsonArray = value2.getJSONArray(orderId);
													for (int i = 0; i < jsonArray.length(); i++) {
														JSONObject string = jsonArray.getJSONObject(i);
														String type = string.getString("cellType");
														if (type.equals("pay")) {
															hasPay = true;
															position = i;
															break;
														}
													}
													if (hasPay) {
														JSONObject jsonObject2 = jsonArray.getJSONObject(position);
														JSONArray jsonArray2 = jsonObject2.getJSONArray("cellData");
														JSONObject jsonObject3 = jsonArray2.getJSONObject(0);
														JSONObject jsonObject4 = jsonObject3.getJSONObject("fields");
														JSONObject jsonObject5 = jsonObject4.getJSONObject("actualFee");
														String value4 = jsonObject5.getString("value");
														orderChecked = true;
														orderNumberText.setEnabled(false);
														payAmountInput.setText(value4.replace("￥", "").replace("¥", ""));
													} else {
														enableOrderInput();
													}
												} else {
													Toast.makeText(O_TaoBaoCaoZuoBuyTklActivity.this, R.string.error_order,
															Toast.LENGTH_SHORT).show();
													payAmountInput.setText("");
												}
											} catch (Exception e) {
												enableOrderInput();
											}
										} else {
											enableOrderInput();
											Toast.makeText(O_TaoBaoCaoZuoBuyTklActivity.this, R.string.error_order,
													Toast.LENGTH_SHORT).show();
										}
									} else if (response.contains("Session过期") || response.contains("令牌过期")) {
										showAuthExpiredDialog();
									} else {
										enableOrderInput();
									}
								}
							});
						}

						@Override
						public void onError() {
							enableOrderInput();
						}
					});
				} else {
					showAuthExpiredDialog();
				}

			}
		} else {
			AppUtils.showToast(this, "订单号不合法");
		}
	}

	private void showAuthExpiredDialog() {
		if (loggedIn) {
			enableOrderInput();
		} else {
			new ConfirmDialogBuilder(this)
					.setMessage(
							"授权已到期，请重新登录核对订单！如果选择不核对，请填写正确订单信息(订单号、金额)；若提交错误，平台将作出相应处罚")
					.setPositiveButton("登录", new DialogClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(O_TaoBaoCaoZuoBuyTklActivity.this, OrderLoginActivity.class);
							startActivityForResult(intent, 1555);
						}
					}).setNegativeButton("不核对", new NegativeClickListener() {

						@Override
						public void onClick(View v) {
							enableOrderInput();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									orderChecked = true;
									payAmountInput.setEnabled(true);
								}
							});
						}
					}).create().show();
		}
	}

	private void enableOrderInput() {
		orderChecked = true;
		payAmountInput.setEnabled(true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1555 && resultCode == 1666 && data != null) {
			loggedIn = data.getBooleanExtra("login_success", false);
			if (loggedIn) {
				verifyOrderNumber();
			}
		}
	}

	private void copyFromClipboard(ClipboardManager clipboard, EditTextCustom copyLinkInput) {
		ClipData data = clipboard.getPrimaryClip();
		if (data == null || data.getItemCount() == 0 || data.getItemAt(0).getText() == null) {
			AppUtils.showToast(this, "您还没有复制商品分享链接！");
		} else {
			copyLinkInput.setText(data.getItemAt(0).getText().toString());
			clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
			checkGoalProduct();
		}
	}

	private void saveQrCode() {
		new QrCodeSaveTask().execute(new String[] { taskInfo.getEwmPath(), orderDetail.getOrderId() });
	}
	private void copyTaoKouling() {
		ClipData clip = ClipData.newPlainText("keyword_copy", Base64Util.decode(taskInfo.getTkl()));
		clipboard.setPrimaryClip(clip);
		Toast.makeText(this, R.string.copy_key_open_tb, Toast.LENGTH_SHORT).show();
	}
	/*********************************** 点击提交时，进行各个任务步骤的核对 ************************************* */

	private void submitTask() {
		final String payAmount = payAmountInput.getText().toString();
		String missingStep = equalsAll(uploadedSteps);
		if (!TextUtils.isEmpty(missingStep)) {
			showUploadHint(missingStep);
		} else if (!goalChecked) {
			AppUtils.showToast(this, "请先核对目标商品，核对无误后再提交！");
			AppUtils.showKeyboard(copyLinkInput, this);
		} else if (TextUtils.isEmpty(orderNumberText.getText().toString())) {
			AppUtils.showToast(this, "请输入淘宝订单号");
		} else if (!orderChecked) {
			Toast.makeText(this, "请核对订单号", Toast.LENGTH_SHORT).show();
			// 多次未核对成功后允许手动填写金额
			if (orderCheckAttempts > 3) {
				orderChecked = true;
				payAmountInput.setEnabled(true);
			}
			orderCheckAttempts++;
		} else if (TextUtils.isEmpty(payAmount)) {
			AppUtils.showToast(this, "请输入实际支付金额");
			AppUtils.showKeyboard(payAmountInput, this);
		} else if (AppUtils.isMoneyFormat(payAmount) && !"-".equals(String.valueOf(payAmount.charAt(0)))) {
			if (AppUtils.isOverLimit(payAmount, orderDetail)) {
				AppUtils.showToast(this, "您输入的支付金额和商家设置的商品价格差距过大，不能提交任务，请联系商家或者平台客服！");
			} else if (!AppUtils.formatMoney(totalPrice).equals(AppUtils.formatMoney(payAmount))) {
				new AlertDialog.Builder(this).setMessage("您输入的金额与垫付金额不符，仍要继续提交吗？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.cancel();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								orderApi.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), payAmount,
										orderNumberText.getText().toString());
								AppUtils.startRefresh(refreshLayout);
								btnSubmitAll.setEnabled(false);
							}
						}).create().show();
			} else {
				orderApi.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), payAmount,
						orderNumberText.getText().toString());
				AppUtils.startRefresh(refreshLayout);
				btnSubmitAll.setEnabled(false);
			}
		} else {
			AppUtils.showToast(this, "您输入的金额格式有误，请重新输入");
			AppUtils.showKeyboard(payAmountInput, this);
		}
	}

	private void showUploadHint(String name) {
		AppUtils.showToast(this, "请上传" + name + "图片");
	}

	// 比对目标list与已提交list
	public String equalsAll(List<String> uploadedSteps) {
		if (taskInfo != null && !"0".equals(taskInfo.getIf_favorite())) {
			if (!uploadedSteps.contains("3-3")) {
				return "目标商品收藏";
			}
			if (!uploadedSteps.contains("3-4")) {
				return "目标商加购";
			}
		}

		String message = null;
		String[] steps = { "2-1", "2-2", "2-3", "2-4", "3-1", "3-2" };
		String[] names = { "目标商品头部", "目标商品尾部", "店内商品一", "店内商品二", "聊天", "下单支付" };
		for (int i = 0; i < steps.length; i++) {
			if (!uploadedSteps.contains(steps[i])) {
				message = names[i];
				break;
			}
		}
		return message;
	}

	/************************************************* 逻辑代码，用于核对拍照图 *******************************************/

	private boolean isImageIntervalOk(int i) {
		if (TextUtils.isEmpty(productImagePaths[i - 1]) || TextUtils.isEmpty(productImagePaths[i])) {
			return true;
		} else {
			long beforeTime = AppUtils.getPhotoTime(productImagePaths[i - 1]);
			long afterTime = AppUtils.getPhotoTime(productImagePaths[i]);
			return AppUtils.isOver3Minutes(beforeTime, afterTime);
		}
	}

	public void setBitmapOnViewAndCommit(ImageView imageView, final String firstStepName, final String secondStepName,
			final String productImagePath) {
		if (uploadedSteps.contains(firstStepName + "-" + secondStepName)) {
			uploadedSteps.remove(firstStepName + "-" + secondStepName);
		}
		Glide.with(this).load(Uri.fromFile(new File(productImagePath))).into(imageView);
		imageView.setColorFilter(getResources().getColor(R.color.image_checked_bg));
		commitImage(firstStepName, secondStepName, productImagePath);
		pendingUploads++;
	}

	public void choosePhotosmultiple(int multiple) {// picCounts:"2 4"只可上传2张或者4张图
		Intent intent = new Intent(O_TaoBaoCaoZuoBuyTklActivity.this, PhotoWallActivity.class);
		intent.putExtra("picCounts", multiple);
		intent.putExtra("start", "tklewm");
		intent.putExtra("orderDetailEntity", orderDetail);
		intent.putExtra("tastRemark", getIntent().getStringExtra("tastRemark"));
		startActivity(intent);
	}
	private void choosePhotoForRequest(int requestCode) {
		Intent intent = new Intent(O_TaoBaoCaoZuoBuyTklActivity.this, PhotoWallActivity.class);
		intent.putExtra("orderDetailEntity", orderDetail);
		intent.putExtra("picCounts", 1);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("tastRemark", getIntent().getStringExtra("tastRemark"));
		intent.putExtra("start", "tklewm");
		startActivity(intent);
	}

	private void bindViews() {
		/********************************************* 绑定页面上的View **************************************************/

		// 标题栏
		titleText = (TextView) findViewById(R.id.text_top_backbtn);
		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		/***************************************** 最上面黄色信息 ******************************************/
		orderIdText = (TextView) findViewById(R.id.tv_handle_task_order_id_tklewm);
		shopNameTopText = (TextView) findViewById(R.id.tv_handle_task_shop_name_top_tklewm);
		transactionPriceText = (TextView) findViewById(R.id.tv_handle_task_transaction_price_tklewm);
		payMoneyText = (TextView) findViewById(R.id.tv_handle_task_money_pay_tklewm);
		productCountsTopText = (TextView) findViewById(R.id.tv_handle_task_product_counts_top_tklewm);

		productCountsText = (TextView) findViewById(R.id.tv_handle_task_product_counts_tklewm);
		orderMessageText = (TextView) findViewById(R.id.tv_handle_task_order_message_tklewm);
		reputationTypeText = (TextView) findViewById(R.id.tv_handle_task_good_reputation_type_tklewm);
		requireText = (TextView) findViewById(R.id.tv_handle_task_append_requires_tklewm);
		orderNumberText = (TextView) findViewById(R.id.et_handle_task_input_tb_order);
		shopNameText = (TextView) findViewById(R.id.tv_handle_task_shop_name_tklewm);
		showPriceText = (TextView) findViewById(R.id.tv_handle_task_show_price_tklewm);
		typeText = (TextView) findViewById(R.id.tv_handle_task_type_tklewm);

		uploadResult21Text = (TextView) findViewById(R.id.tv_upload_result_2_1_tklewm);
		uploadResult22Text = (TextView) findViewById(R.id.tv_upload_result_2_2_tklewm);
		uploadResult23Text = (TextView) findViewById(R.id.tv_upload_result_2_3_tklewm);
		uploadResult24Text = (TextView) findViewById(R.id.tv_upload_result_2_4_tklewm);
		uploadResult31Text = (TextView) findViewById(R.id.tv_upload_result_3_1_tklewm);
		uploadResult32Text = (TextView) findViewById(R.id.tv_upload_result_3_2_tklewm);

		checkGoalButton = (TextView) findViewById(R.id.btn_handle_task_check_goal_tklewm);
		checkGoalButton.setEnabled(false);
		checkResultText = (TextView) findViewById(R.id.tv_handle_task_check_result_tklewm);
		contactSellerButton = (Button) findViewById(R.id.btn_handle_task_contact_seller_tklewm);
		submitPic4Button = (Button) findViewById(R.id.btn_handle_task_submit_pic_4_tklewm);
		submitPic2Button = (Button) findViewById(R.id.btn_handle_task_submit_pic_2_tklewm);
		btnSubmitAll = (Button) findViewById(R.id.btn_handle_task_submit_taskall_tklewm);

		goalProductImage = (ImageView) findViewById(R.id.ibt_handle_task_goal_product_tklewm);

		productImage1 = (ImageView) findViewById(R.id.ibt_handle_task_product1_of_shop_tklewm);
		productImage2 = (ImageView) findViewById(R.id.ibt_handle_task_product2_of_shop_tklewm);
		productImage3 = (ImageView) findViewById(R.id.ibt_handle_task_product3_of_shop_tklewm);
		productImage4 = (ImageView) findViewById(R.id.ibt_handle_task_product4_of_shop_tklewm);

		chatPicImage = (ImageView) findViewById(R.id.ibt_handle_task_chat_pic_tklewm);
		payPicImage = (ImageView) findViewById(R.id.ibt_handle_task_pay_pic_tklewm);

		copyLinkInput = (EditTextCustom) findViewById(R.id.et_handle_task_copy_link_tklewm);
		copyLinkInput.setFocusable(false);
		payAmountInput = (EditText) findViewById(R.id.et_handle_task_input_pay_tklewm);

		videoStep1Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step1_tklewm);
		videoStep2Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step2_tklewm);
		videoStep3Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step3_tklewm);
		videoStep4Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step4_tklewm);
		videoStep0Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step0_tklewm);

		scrollView = (ScrollView) findViewById(R.id.scroll_caozuo_buy_tklewm);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_handle_task_buy_tklewm);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		refreshLayout.setEnabled(false);
		parentLayout = (LinearLayout) findViewById(R.id.id_buy_caozuo_parent_tklewm);

		/************************************************* 二维码口令部分 ***************************************************/

		ewmImage = (ImageView) findViewById(R.id.ibt_handle_task_ewm);
		tklText = (TextView) findViewById(R.id.tv_handle_task_tkl);
		copyOpenTaobaoText = (TextView) findViewById(R.id.tv_copy_open_taobao_tklewm);
		copyOpenTaobaoText.setEnabled(false);

		noticeText = (TextView) findViewById(R.id.tv_handle_task_notice);// 需垫付金额提示文字
		step1Text = (TextView) findViewById(R.id.tv_handle_task_title_step1_tklewm);
		payTypeText = (TextView) findViewById(R.id.tv_take_order_pay_type);
		scImage = (ImageView) findViewById(R.id.iv_sc_pic);
		jgImage = (ImageView) findViewById(R.id.iv_jg_pic);
		scImage.setOnClickListener(this);
		jgImage.setOnClickListener(this);
		scJgLayout = (LinearLayout) findViewById(R.id.ll_sc_jg);
		bindImageArrays();


	}
	private void bindImageArrays() {
		resultTexts[0] = uploadResult21Text;
		resultTexts[1] = uploadResult22Text;
		resultTexts[2] = uploadResult23Text;
		resultTexts[3] = uploadResult24Text;
		productImageViews[0] = productImage1;
		productImageViews[1] = productImage2;
		productImageViews[2] = productImage3;
		productImageViews[3] = productImage4;
	}
	private void bindListeners() {
		contactSellerButton.setOnClickListener(this);
		submitPic4Button.setOnClickListener(this);
		submitPic2Button.setOnClickListener(this);
		btnSubmitAll.setOnClickListener(this);
		checkGoalButton.setOnClickListener(this);
		productImage1.setOnClickListener(this);
		productImage2.setOnClickListener(this);
		productImage3.setOnClickListener(this);
		productImage4.setOnClickListener(this);
		chatPicImage.setOnClickListener(this);
		payPicImage.setOnClickListener(this);

		videoStep1Image.setOnClickListener(this);
		videoStep2Image.setOnClickListener(this);
		videoStep3Image.setOnClickListener(this);
		videoStep4Image.setOnClickListener(this);
		videoStep0Image.setOnClickListener(this);

		goalProductImage.setOnClickListener(this);
		orderNumberText.setOnClickListener(this);

		/****************************************** 给ImageView绑定长按事件 ***************************************/

		productImage1.setOnLongClickListener(this);
		productImage2.setOnLongClickListener(this);
		productImage3.setOnLongClickListener(this);
		productImage4.setOnLongClickListener(this);
		chatPicImage.setOnLongClickListener(this);
		payPicImage.setOnLongClickListener(this);

		TextView contactService = (TextView) findViewById(R.id.chat_contact_custom_service);
		contactService.setVisibility(View.VISIBLE);
		contactService.setOnClickListener(this);

		copyOpenTaobaoText.setOnClickListener(this);
		copyLinkInput.setOnClickListener(this);
		requireText.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ClipData clip = ClipData.newPlainText("require_copy", requireText.getText().toString());
				clipboard.setPrimaryClip(clip);
				AppUtils.showToast(O_TaoBaoCaoZuoBuyTklActivity.this, "已复制商家额外要求");
				return true;
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		try {
			handlePhotoResult(getIntent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void handlePhotoResult(Intent intent) {
		if (intent.getIntExtra("code", -1) == 100) {
			int picCounts = intent.getIntExtra("picCounts", -1);
			switch (picCounts) {// 根据返回的图片提交状况更新图片提交进度
			case 1:
				ArrayList<String> paths = intent.getStringArrayListExtra("paths");
				String path = paths.get(0);
				int rs = intent.getIntExtra("requestCode", -1);
				if (rs != -1) {
					switch (rs) {
					case 33:
						uploadResult21Text.setText("");
						productImagePaths[0] = path;
						setBitmapOnViewAndCommit(productImage1, "2", "1", path);
						break;
					case 34:
						uploadResult22Text.setText("");
						productImagePaths[1] = path;
						setBitmapOnViewAndCommit(productImage2, "2", "2", path);
						break;
					case 35:
						uploadResult23Text.setText("");
						productImagePaths[2] = path;
						setBitmapOnViewAndCommit(productImage3, "2", "3", path);
						break;
					case 36:
						uploadResult24Text.setText("");
						productImagePaths[3] = path;
						setBitmapOnViewAndCommit(productImage4, "2", "4", path);
						break;
					case 37:
						uploadResult31Text.setText("");
						payImagePaths[0] = path;
						setBitmapOnViewAndCommit(chatPicImage, "3", "1", path);
						break;
					case 38:
						uploadResult32Text.setText("");
						payImagePaths[1] = path;
						setBitmapOnViewAndCommit(payPicImage, "3", "2", path);
						break;
					case 66:
						setBitmapOnViewAndCommit(scImage, "3", "3", path);
						break;
					case 77:
						setBitmapOnViewAndCommit(jgImage, "3", "4", path);
						break;
					}
				}
				break;
			case 2:
				imageViewList.clear();
				imageViewList.add(chatPicImage);
				imageViewList.add(payPicImage);
				setBitmapOnMultipleView(imageViewList, intent, "3", payImagePaths);
				uploadResult31Text.setText("");
				uploadResult32Text.setText("");
				break;
			case 4:
				imageViewList.clear();
				imageViewList.add(productImage1);
				imageViewList.add(productImage2);
				imageViewList.add(productImage3);
				imageViewList.add(productImage4);
				setBitmapOnMultipleView(imageViewList, intent, "2", productImagePaths);
				uploadResult21Text.setText("");
				uploadResult22Text.setText("");
				uploadResult23Text.setText("");
				uploadResult24Text.setText("");
				break;

			}
		}
	}

	public void setBitmapOnMultipleView(List<ImageView> imageViews, Intent intent, final String FSN,
			final String[] paths) {

		final ArrayList<String> paths2 = intent.getStringArrayListExtra("paths");
		pendingUploads += paths2.size();
		ExecutorService pool = Executors.newSingleThreadExecutor();
		if (paths2.size() != 0) {
			for (int i = 0; i < paths2.size(); i++) {
				paths[i] = paths2.get(i);
			}
			for (int i = 0; i < imageViews.size(); i++) {
				if (uploadedSteps.contains(FSN + "-" + String.valueOf(i + 1))) {
					uploadedSteps.remove(FSN + "-" + String.valueOf(i + 1));
				}
				if (paths2.size() > i) {
					Glide.with(O_TaoBaoCaoZuoBuyTklActivity.this).load(Uri.fromFile(new File(paths[i])))
							.into(imageViews.get(i));
					final int position = i;
					// 依次错开提交，避免同时上传
					pool.execute(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(position * 50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							commitImage(FSN, String.valueOf(position + 1), paths[position]);

						}
					});
					imageViews.get(i).setColorFilter(getResources().getColor(R.color.image_checked_bg));

				} else {
					imageViews.get(i).setImageResource(R.drawable.icon_shangchuantupian);
				}

			}
		}
		pool.shutdown();

	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_handle_task_product1_of_shop_tklewm:// 长按看查看大图
			if (uploadedSteps.contains("2-1")) {
				AppUtils.showLocalImage(productImage1, this, parentLayout, productImagePaths[0]);
			}
			break;
		case R.id.ibt_handle_task_product2_of_shop_tklewm:
			if (uploadedSteps.contains("2-2")) {
				AppUtils.showLocalImage(productImage2, this, parentLayout, productImagePaths[1]);
			}
			break;
		case R.id.ibt_handle_task_product3_of_shop_tklewm:
			if (uploadedSteps.contains("2-3")) {
				AppUtils.showLocalImage(productImage3, this, parentLayout, productImagePaths[2]);
			}
			break;
		case R.id.ibt_handle_task_product4_of_shop_tklewm:
			if (uploadedSteps.contains("2-4")) {
				AppUtils.showLocalImage(productImage4, this, parentLayout, productImagePaths[3]);
			}
			break;
		case R.id.ibt_handle_task_chat_pic_tklewm:

			if (uploadedSteps.contains("3-1")) {
				AppUtils.showLocalImage(chatPicImage, this, parentLayout, payImagePaths[0]);
			}
			break;
		case R.id.ibt_handle_task_pay_pic_tklewm:
			if (uploadedSteps.contains("3-2")) {
				AppUtils.showLocalImage(payPicImage, this, parentLayout, payImagePaths[1]);
			}
			break;

		default:
			break;
		}
		return true;
	}
	public void checkImageTimeBefore(int index) {// 判断图片的时间是否符合要求
		if (uploadedSteps.contains(stepCodes[index - 1])) {
			if (!isImageIntervalOk(index)) {
				AppUtils.showToast(this, "图片间隔时间不足三分钟,请确保截图顺序正确及浏览时间充足");
				productImagePaths[index] = null;
				resultTexts[index].setText("");
				productImageViews[index].setImageResource(R.drawable.icon_shangchuantupian);
				uploadedSteps.remove(stepCodes[index]);
			}
		}

	}
	public void checkImageTimeAfter(int index) {
		if (uploadedSteps.contains(stepCodes[index + 1])) {
			if (!isImageIntervalOk(index + 1)) {
				AppUtils.showToast(this, "图片间隔时间不足三分钟,请确保截图顺序正确及浏览时间充足");
				productImagePaths[index + 1] = null;
				resultTexts[index + 1].setText("");
				productImageViews[index + 1].setImageResource(R.drawable.icon_shangchuantupian);
				uploadedSteps.remove(stepCodes[index + 1]);
			}
		}

	}
	public void checkImageSortBefore(int index) {// 判断图片的截取顺序是否正确
		if (uploadedSteps.contains(stepCodes[index - 1])) {
			if (!isImageSortOk(index)) {
				AppUtils.showToast(this, "图片截取顺序有误,请确按文字提示依次顺序截图");
				productImagePaths[index] = null;
				resultTexts[index].setText("");
				productImageViews[index].setImageResource(R.drawable.icon_shangchuantupian);
				uploadedSteps.remove(stepCodes[index]);
			}
		}

	}
	public void checkImageSortAfter(int index) {
		if (uploadedSteps.contains(stepCodes[index + 1])) {
			if (!isImageSortOk(index + 1)) {
				AppUtils.showToast(this, "图片截取顺序有误,请确按文字提示依次顺序截图");
				productImagePaths[index + 1] = null;
				resultTexts[index + 1].setText("");
				productImageViews[index + 1].setImageResource(R.drawable.icon_shangchuantupian);
				uploadedSteps.remove(stepCodes[index + 1]);
			}
		}

	}

	private boolean isImageSortOk(int i) {
		long beforeTime = AppUtils.getPhotoTime(productImagePaths[i - 1]);
		long afterTime = AppUtils.getPhotoTime(productImagePaths[i]);

		if (beforeTime < afterTime) {
			return true;
		} else {
			return false;
		}
	}

	/*********** 以下为任务基本信息部分绑定数据 **************/
	private void bindTaskInfo(TaskInfoEntity taskInfo2) {

		tklType = TextUtils.isEmpty(taskInfo2.getTkl()) ? EWM_TYPE : TKL_TYPE;
		copyOpenTaobaoText.setEnabled(true);
		if (tklType == TKL_TYPE) {
			typeText.setText("淘口令任务");
			ewmImage.setVisibility(View.GONE);
			tklText.setVisibility(View.VISIBLE);
			tklText.setText(Base64Util.decode(taskInfo2.getTkl()));
			copyOpenTaobaoText.setText("复制淘口令\n打开淘宝");
			step1Text.setText("第一步 复制淘口令并打开淘宝");
		} else if (tklType == EWM_TYPE) {
			typeText.setText("二维码任务");
			ewmImage.setVisibility(View.VISIBLE);
			tklText.setVisibility(View.GONE);
			Glide.with(getApplicationContext()).load(Uri.parse(taskInfo2.getEwmPath())).into(ewmImage);
			copyOpenTaobaoText.setText("保存二维码\n打开淘宝");
			step1Text.setText("第一步 保存二维码并打开淘宝");
		}
		orderMessageText.setText(TaskDisplayUtil.defaultIfEmpty(taskInfo2.getOrder_message()));
		reputationTypeText.setText(TaskDisplayUtil.getReputationLabel(taskInfo2));
		requireText.setText(TaskDisplayUtil.trimOrNone(taskInfo2.getTask_remark()));
		bindPayType(taskInfo2);
		bindSpecification(taskInfo2);
		if (!"0".equals(taskInfo2.getIf_favorite())) {// 显示收藏和加购
			scJgLayout.setVisibility(View.VISIBLE);
		}

	}

	private void bindPayType(TaskInfoEntity taskInfo2) {
		String payType = taskInfo2.getPayType();
		if (!TextUtils.isEmpty(payType)) {
			switch (payType) {
			case "0":
				payTypeText.setText(AppConfig.payMethodLabelOne);
				break;
			case "1":
				payTypeText.setText(AppConfig.payMethodLabelTwo);
				payTypeText.setTextColor(Color.RED);
				break;
			default:
				payTypeText.setText(AppConfig.payMethodLabelOne);
			}
		}
	}

	private void bindSpecification(TaskInfoEntity taskInfo2) {
		LinearLayout specificationLayout = (LinearLayout) findViewById(R.id.linearlayout_specification);
		if ("2".equals(taskInfo2.getGood_reputation_type())) {
			specificationLayout.setVisibility(View.VISIBLE);
			TextView specificationText = (TextView) findViewById(R.id.tv_take_order_specification);
			String specification = taskInfo2.getSpecification();
			String condition = TextUtils.isEmpty(specification) ? "规格不限" : "拍  " + specification;
			specificationText.setText(condition);

		}
	}
	/*********************** 该方法执行绑定 ************************/
	private void bindOrderDetail(OrderDetailEntity orderDetail2) {
		/*********************** 标题部分绑定数据 **************/
		titleText.setText(TaskDisplayUtil.getTaskTypeName(orderDetail2.getTaskType()));

		orderIdText.setText(AppUtils.formatZeroPadded(orderDetail2.getOrderId(), 10));
		shopNameTopText.setText(AppUtils.maskEveryOther(orderDetail2.getShopName()));
		transactionPriceText
				.setText(AppUtils.maskAmount(AppUtils.formatMoney(orderDetail2.getTransactionPrice())) + "元");
		showPriceText.setText(AppUtils.maskAmount(AppUtils.formatMoney(orderDetail2.getMoneyShow())) + "元");

		totalPrice = String.valueOf(Float.parseFloat(orderDetail2.getTransactionPrice())
				* Integer.parseInt(orderDetail2.getProductCountsPerTask()));

		payMoneyText.setText(new StringBuilder().append(AppUtils.maskAmount(AppUtils.formatMoney(String.valueOf(totalPrice)))).append("元+")
				.append("0".equals(orderDetail2.getIfContainPostage()) ? "实付邮费" : "0元邮费").toString());

		productCountsTopText.setText("每单拍" + orderDetail2.getProductCountsPerTask() + "件");

		productCountsText.setText("每单拍" + orderDetail2.getProductCountsPerTask() + "件");
		shopNameText.setText(AppUtils.maskEveryOther(orderDetail2.getShopName()));
		noticeText.setText("应垫付金额参考" + AppUtils.maskAmount(AppUtils.formatMoney(totalPrice)) + "元(请按照实际垫付金额填写)");

		String productPicPath = orderDetail2.getProductPicPath();
		LogUtil.logInfo("path", productPicPath);
		String goalProductImagePath = productPicPath;

		ImageLoader.getInstance().loadCropped(this, goalProductImagePath, goalProductImage);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(submitReceiver);
		unregisterReceiver(imageReceiver);
		unregisterReceiver(taskInfoReceiver);
		MtopClient.getInstance().setCallback(null);
		ResponseParser.dismissDialog();// 执行退出时销毁提示框
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			AppUtils.hideKeyboardOnTouchOutside(getCurrentFocus(), event, this);
		}
		return super.dispatchTouchEvent(event);
	}
	@Override
	public void onResume() {
		super.onResume();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	public View createDialogView(String message, boolean findButtonEnabled, boolean isBlue) {
		View contentView = View.inflate(this, R.layout.dialog_check, null);
		TextView shop = (TextView) contentView.findViewById(R.id.tv_shop_name);
		TextView price = (TextView) contentView.findViewById(R.id.tv_price);
		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_find);
		TextView tv_message = (TextView) contentView.findViewById(R.id.tv_commit);
		TextView messageDialog = (TextView) contentView.findViewById(R.id.tv_dialog_message);
		LinearLayout llShop = (LinearLayout) contentView.findViewById(R.id.ll_shop);
		LinearLayout llPrice = (LinearLayout) contentView.findViewById(R.id.ll_price);
		if (!isBlue) {
			llPrice.setVisibility(View.GONE);
			llShop.setVisibility(View.GONE);
		}
		shop.setText(orderDetail.getShopName());
		price.setText(orderDetail.getTransactionPrice() + "元");
		messageDialog.setText(message);
		if (findButtonEnabled) {
			tv_title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
				}
			});
		} else {
			tv_title.setVisibility(View.INVISIBLE);
			tv_title.setOnClickListener(null);
			tv_message.setText("朕知道了\n(取消限制)");
		}

		tv_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
					updateAmountText();
					goalChecked = true;
				}
			}
		});
		return contentView;
	}

	// 比对目标商品与去搜索的商品是否相同
	private boolean checking = false;
	private void checkGoalProduct() {// 执行到目标商品已找到时方执行updateAmountText()
		if (TextUtils.isEmpty(copyLinkInput.getText())) {
			AppUtils.showToast(this, "请复制商品链接");
			checkResultText.setText("");
		} else {
			if (taskInfo != null && !TextUtils.isEmpty(taskInfo.getProduct_url())) {
				final String goalProductUrl = taskInfo.getProduct_url();
				Log.e("核对1", goalProductUrl);

				productId = AppUtils.extractId(goalProductUrl);
				Log.e("核对2", productId);
				if (TextUtils.isEmpty(productId)) {
					dialog = new AlertDialog.Builder(this)
							.setView(createDialogView("任务信息有误，请取消任务选择找不到商品", false, false)).create();
					dialog.show();
					return;
				}
				final String totalUrl = copyLinkInput.getText().toString();
				if (totalUrl.contains(productId)) {
					onGoalProductFound();
				} else if (totalUrl.contains("http")) {
					checkProductLink(totalUrl, true);
				} else {
					new ProductLookupTask().execute(new String[] { totalUrl });

				}
			} else {
				AppUtils.showToast(this, "数据异常，请退出app重新登录");
			}

		}
	}
	private void checkProductLink(final String totalUrl, boolean flag) {
		checking = false;
		if (flag) {
			final String shareLink = AppUtils.extractUrl(totalUrl);
			Toast.makeText(this, "核对中，请稍后", Toast.LENGTH_SHORT).show();
			new ShareLinkCheckTask().execute(new String[] { shareLink });
		} else {
			goalChecked = false;
			checkResultText.setText("");
			dialog = new AlertDialog.Builder(this)
					.setView(createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
			dialog.show();
		}
	}
	private void onGoalProductFound() {
		AppUtils.showImportantRemind(this, goalChecked);
		goalChecked = true;

		checkResultText.setText("已找到目标商品");
		updateAmountText();
		AppUtils.showToast(this, "已找到目标商品");

	}

	public void commitImage(String fsn, String ssn, final String path) {// fsn为一级步骤ID,ssn为二级步骤ID,path为图片路径
		AppUtils.startRefresh(refreshLayout);
		final String key = AppUtils.buildOrderImageName(orderDetail, fsn, ssn);
		long orderTime = AppUtils.parseTime(orderDetail.getOrderTime());// 将订单接手时间毫秒化
		if (orderTime > 0) {
			// 通过七牛方式上传图片
			ImageUploader.requestUploadTokenType0(key, new ResultCallback() {

				@Override
				public void onResult(String response) {
					LogUtil.logInfo("getToken", response);
					ResponseParser parser = new ResponseParser(O_TaoBaoCaoZuoBuyTklActivity.this, response);
					try {
						JSONObject data = parser.parseObject();
						if (data != null) {
							String token = data.getString("token");
							uploadImageToQiniu(path, key, token);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					refreshLayout.setRefreshing(false);
					AppUtils.showToast(TApplication.instance, "上传失败");

				}
			});

		}

		else {

			// 通过接口方式上传图片
			orderApi.uploadImage(orderDetail.getOrderId(), fsn, ssn,
					AppUtils.encodeBitmapBase64(AppUtils.decodeSampledBitmap(path, 300)));
		}
	}

	private void uploadImageToQiniu(final String imagePath, String key, String token) {
		ImageUploader.uploadFile(imagePath, key, token, new UpCompletionHandler() {

			@Override
			public void complete(String uploadedKey, ResponseInfo info, JSONObject object) {
				AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {

					@Override
					public void run() {
						refreshLayout.setRefreshing(false);

					}
				});
				if (info.isOK()) {
					String resultKey = "";
					try {
						resultKey = object.getString("key");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(resultKey)) {
						String resultNo = resultKey.substring(resultKey.indexOf("_") + 1, resultKey.indexOf("."));
						LogUtil.logInfo("resultNo", resultNo);
						uploadedSteps.add(resultNo.replace("_", "-"));
						markUploaded(resultNo.replace("_", "-"));
					}
				} else {
					AppUtils.showToast(TApplication.instance, "上传失败");
					LogUtil.logInfo("ResponseInfo", info.toString());
				}

			}
		});
	}

	private void markUploaded(String code) {
		switch (code) {
		case "2-1":
			uploadResult21Text.setText("已上传");
			productImage1.setColorFilter(null);
			checkImageTimeAfter(0);
			break;
		case "2-2":
			productImage2.setColorFilter(null);
			uploadResult22Text.setText("已上传");
			checkImageTimeBefore(1);
			if (!TextUtils.isEmpty(productImagePaths[1])) {
				checkImageSortAfter(1);
			}
			break;
		case "2-3":
			uploadResult23Text.setText("已上传");
			productImage3.setColorFilter(null);
			checkImageSortBefore(2);
			if (!TextUtils.isEmpty(productImagePaths[2])) {
				checkImageTimeAfter(2);
			}
			break;
		case "2-4":
			uploadResult24Text.setText("已上传");
			productImage4.setColorFilter(null);
			checkImageTimeBefore(3);

			break;
		case "3-1":
			uploadResult31Text.setText("已上传");
			chatPicImage.setColorFilter(null);
			break;
		case "3-2":
			uploadResult32Text.setText("已上传");
			payPicImage.setColorFilter(null);
			break;
		case "3-3":
			scImage.setColorFilter(null);
			break;
		case "3-4":
			jgImage.setColorFilter(null);
			break;
		}
	}

	/********************************************* 保存数据 **************************************************/

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("orderDetailEntity", orderDetail);
		outState.putSerializable("taskinfoEntity", taskInfo);
		outState.putStringArrayList("uploadresult", uploadedSteps);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/******************************************** 广播类区域 ******************************************/
	class ImageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			int code = intent.getIntExtra("data", -1);
			if (100 == code) {
				AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {

					@Override
					public void run() {
						pendingUploads = pendingUploads - 1;
						if (pendingUploads == 0) {
							refreshLayout.setRefreshing(false);
						}
						String resultJosnString = intent.getStringExtra("value");
						LogUtil.logInfo("CommitImageOfTaskReceiver", resultJosnString);
						if (resultJosnString.contains("result")) {
							// 获取返回结果
							Map<String, ?> tempMap = GsonUtil.changeGsonToMaps(resultJosnString);
							// 0-0单独处理，提示上传失败
							String result = (String) tempMap.get("result");
							if ("0-0".equals(result)) {
								AppUtils.showToast(O_TaoBaoCaoZuoBuyTklActivity.this, "图片上传失败");
							} else {
								uploadedSteps.add(result);
								markUploaded(result);
							}
						}
					}
				});
			} else if (--pendingUploads == 0) {
				refreshLayout.setRefreshing(false);
			}

		}
	}

	/**
	 * 订单提交广播
	 */
	class OrderSubmitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			int code = intent.getIntExtra("data", -1);
			if (100 == code) {
				AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {

					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
						String stringExtra = intent.getStringExtra("value");
						btnSubmitAll.setEnabled(true);
						ResponseParser parser = new ResponseParser(O_TaoBaoCaoZuoBuyTklActivity.this, stringExtra);
						if (parser.parseSuccess()) {// 如果提交成功，则退出Activity
							ActivityHandler activityHandler = new ActivityHandler(O_TaoBaoCaoZuoBuyTklActivity.this);
							activityHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									finish();

								}
							}, 600);

						}
					}
				});
			}

		}
	}

	/**
	 * 获取任务信息的广播类
	 * 
	 */
	class TaskInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			int data = intent.getIntExtra("data", -1);

			if (data == 100) {
				// 停止刷新，将SwipeRefreshLayout设置成不可用
				AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {

					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
						refreshLayout.setEnabled(false);
						String content = "";
						String response = intent.getStringExtra("value");
						ResponseParser parser = new ResponseParser(O_TaoBaoCaoZuoBuyTklActivity.this, response);
						boolean isSuccess = parser.parseSuccess();
						if (isSuccess) {
							try {
								JSONObject object = new JSONObject(response);
								content = object.getString("data");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							taskInfo = BriefTaskInfoParser.parseBriefTaskInfo(content);
							checkGoalButton.setEnabled(true);
							if (taskInfo != null) {
								bindTaskInfo(taskInfo);

							} else {
								Toast.makeText(O_TaoBaoCaoZuoBuyTklActivity.this, "出现异常请退出重试", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
			}

		}
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			orderDetail = (OrderDetailEntity) savedInstanceState.getSerializable("orderDetailEntity");
			taskInfo = (TaskInfoEntity) savedInstanceState.getSerializable("taskinfoEntity");
			uploadedSteps = savedInstanceState.getStringArrayList("uploadresult");
			if (taskInfo != null) {
				bindTaskInfo(taskInfo);
				checkGoalButton.setEnabled(true);
			}
		}
		if (orderDetail == null) {

			orderDetail = (OrderDetailEntity) getIntent().getSerializableExtra("orderDetailEntity");
		}
		if (taskInfo == null) {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					orderApi.getTaskInfo(orderDetail.getTaskId(), orderDetail.getKeyWordType(), orderDetail.getTaskType());

				}
			}, 1000);
			AppUtils.startRefresh(refreshLayout);
		}

	}

	/**
	 * 下载二维码图片并保存到相册
	 */
	class QrCodeSaveTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return buildQrBitmap((String[]) params);

		}

		@Override
		protected void onPostExecute(Object result) {
			saveQrBitmap((Map<String, Object>) result);
		}

		protected Map<String, Object> buildQrBitmap(String... params) {
			String qrCodeContent = params[0];// 二维码图片地址
			String imageNameStr = params[1];

			Bitmap myBitmap = null;

			try {
				myBitmap = (Bitmap) Glide.with(getApplicationContext()).asBitmap().load(qrCodeContent)
						.apply(new RequestOptions().dontTransform())
						.submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
			} catch (InterruptedException | ExecutionException e1) {
				e1.printStackTrace();
			}

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("myBitmap", myBitmap);
			map.put("filename", imageNameStr);
			return map;
		}

		protected void saveQrBitmap(Map<String, Object> params) {

			Bitmap myBitmap = (Bitmap) params.get("myBitmap");
			if (myBitmap != null) {// 是二维码就保存到本地相册

				// 订单ID作为保存二维码的文件名
				String filename = (String) params.get("filename");
				boolean success = AppUtils.saveImageToGallery(myBitmap, filename, O_TaoBaoCaoZuoBuyTklActivity.this);// 调用保存方法进行相关操作

				if (success) {
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
				} else {
					if (handler != null) {
						handler.sendEmptyMessage(-1);
					}
				}

			} else {
				Toast.makeText(O_TaoBaoCaoZuoBuyTklActivity.this, "二维码保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class ProductVerifyTask extends AsyncTask {
		String url;

		@Override
		protected Object doInBackground(Object[] params) {
			return queryProductTitle((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onTitleResult((String) result);
		}

		/**
		 * Check if this site existed after query.
		 * 
		 * @param params parameter 1 is goal site's url
		 * @return String
		 */
		protected String queryProductTitle(String... params) {
			url = params[0];
			String title = TaoKouLingClient.decodeViaWebsite(url);
			return title;
		}

		/**
		 * Display the checking result and related operations.
		 * 
		 * @param title after check online
		 */
		protected void onTitleResult(final String title) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!TextUtils.isEmpty(title) && title.contains(productId)) {
						onGoalProductFound();
					} else if (TextUtils.isEmpty(title) || title.contains("\\u5173\\u95ed") || title.contains("关闭")
							|| title.contains("PARS_ERROR")) {
						updateAmountText();
						checkProductLink(url, false);
					} else {
						goalChecked = false;
						checkResultText.setText("");
						dialog = new AlertDialog.Builder(O_TaoBaoCaoZuoBuyTklActivity.this)
								.setView(createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
						if (!isFinishing()) {
							dialog.show();
						}
					}
				}

			});
		}

	}

	private class ProductLookupTask extends AsyncTask {
		String url;

		@Override
		protected Object doInBackground(Object[] params) {
			return queryProductInfo((String[]) params);

		}

		@Override
		protected void onPostExecute(Object result) {
			onInfoResult((String) result);
		}

		/**
		 * Check if this site existed after query.
		 * 
		 * @param params parameter 1 is goal site's url
		 * @return String
		 */
		protected String queryProductInfo(String... params) {
			url = params[0];
			return TaoKouLingClient.decodeViaApi(url);
		}

		/**
		 * Display the checking result and related operations.
		 * 
		 * @param info after check online
		 */
		protected void onInfoResult(final String info) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LogUtil.logInfo("CheckUtil.getResult3", info);
					if (!TextUtils.isEmpty(info) && info.contains(productId)) {
						onGoalProductFound();
					} else {
						new ProductVerifyTask().execute(new String[] { url });
					}
				}
			});
		}

	}
	private class ShareLinkCheckTask extends AsyncTask {
		private String shareLink;

		@Override
		protected Object doInBackground(Object[] params) {
			return queryShareLink((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onShareLinkResult((String) result);
		}

		protected String queryShareLink(String... params) {
			shareLink = params[0];
			return TaoKouLingClient.postToUrl(shareLink);
		}

		protected void onShareLinkResult(final String result) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!TextUtils.isEmpty(result) && result.contains(productId)) {
						onGoalProductFound();
					} else {
						new ProductLookupTask().execute(new String[] { copyLinkInput.getText().toString() });
					}
				}
			});
		}

	}
}
