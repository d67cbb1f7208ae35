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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.OrderLoginActivity;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.apppickimagev3.util.ImagePickerHelper;
import com.jaldania.buyerapp.apppickimagev3.ui.PhotoWallActivity;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.parser.TaskInfoParser;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.ImageUploader;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.TaoKouLingClient;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.GsonUtil;
import com.jaldania.buyerapp.widget.MtopClient;
import com.jaldania.buyerapp.widget.dialogs.dialog.ConfirmDialogBuilder;
import com.jaldania.buyerapp.widget.dialogs.dialog.DialogClickListener;
import com.jaldania.buyerapp.widget.dialogs.dialog.NegativeClickListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 淘宝操作类的买手操单页面
 */
public class O_TaoBaoCaoZuoBuyActivity extends BaseActivity implements OnClickListener, OnLongClickListener {

	Button submitTaskAllButton, contactSellerButton, submitPic3Button,
			submitPic4Button, submitPic2Button;
	TextView orderIdText, shopNameTopText, transactionPriceText,
			productCountsTopText, keyWordTypeText, priceSectionText,
			productLocationText, productCountsText, sortOrderText,
			receiverCountsText, orderMessageText, reputationTypeText,
			appendRequiresText, shopNameText, checkGoalText, checkResultText;
	ImageView videoStep1Image, videoStep2Image, videoStep3Image,
			videoStep4Image, videoStep0Image, copyKeywordButton,
			searchResultImage, product1Image, product2Image,
			product2OfShopImage, product1OfShopImage, product3OfShopImage,
			product4OfShopImage, chatPicImage, payPicImage, goalProductImage,
			scPicImage, jgPicImage;
	TextView uploadStatus11, uploadStatus12, uploadStatus13, uploadStatus21,
			uploadStatus22, uploadStatus23, uploadStatus24, uploadStatus31,
			uploadStatus32;
	EditText payAmountEdit;
	EditTextCustom copyLinkEdit;
	TextView tbOrderInput;
	OrderDetailEntity orderDetail;
	SubmitOrderReceiver submitOrderReceiver;
	CommitImageReceiver commitImageReceiver;
	private String totalPrice;
	boolean goalChecked = false;
	ArrayList<String> uploadedKeys = new ArrayList<String>();
	String[] uploadedPaths1 = new String[4], uploadedPaths2 = new String[4],
			uploadedPaths3 = new String[4];
	List<ImageView> imageViews = new ArrayList<ImageView>();
	int pendingUploads = 0;
	String[] pos2Keys = { "2-1", "2-2", "2-3", "2-4" };
	TextView[] uploadStatusViews = new TextView[4];
	ImageView[] imageViewsOfShop = new ImageView[4];

	private TextView titleText;
	private TextView moneyPayText, showPriceText;
	private SwipeRefreshLayout refreshLayout;
	private TaskInfoEntity taskInfo;
	private TaskInfoReceiver taskInfoReceiver;
	private TaskOrderRequests orderService;
	private ClipboardManager clipboardManager;
	private AlertDialog dialog;
	private String productMatchKey;
	ScrollView contentScroll;
	private LinearLayout parentLayout;
	private TextView checkFailedVideoText, noticeText;
	private TextView payTypeText;
	private LinearLayout scJgLayout;
	private boolean checkStarted = false;
	private boolean orderVerified = false;
	private boolean loginSucceeded = false;
	private int confirmRetries = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderService = new TaskOrderRequests();
		setContentView(R.layout.activity_o_taobao_caozuo_buy);
		ImagePickerHelper.init(this);
		initViews();
		initListeners();
		taskInfoReceiver = new TaskInfoReceiver();
		AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter(
				"ACTION_GET_TASK_INFO"));
		commitImageReceiver = new CommitImageReceiver();
		AppUtils.registerAppReceiver(this, commitImageReceiver, new IntentFilter(
				"ACTION_SUBMIT_IMAGE_ONLY"));
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// 注册广播，提交订单的返回动作
		submitOrderReceiver = new SubmitOrderReceiver();
		AppUtils.registerAppReceiver(this, submitOrderReceiver, new IntentFilter(
				"ACTION_SUBMIT_ORDER"));
		getDataFromIntentOrSave(savedInstanceState);
		try {
			handlePickedPhotos(getIntent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		showOrderDetail(orderDetail);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_handle_task_chat_pic:
			choosePhotoSingle(37);
			break;
		case R.id.ibt_handle_task_pay_pic:
			choosePhotoSingle(38);
			break;
		case R.id.ibt_handle_task_search_result:
			choosePhotoSingle(30);
			break;
		case R.id.ibt_handle_task_product1:
			choosePhotoSingle(31);
			break;
		case R.id.ibt_handle_task_product2:
			choosePhotoSingle(32);
			break;
		case R.id.ibt_handle_task_product1_of_shop:
			choosePhotoSingle(33);
			break;
		case R.id.ibt_handle_task_product2_of_shop:
			choosePhotoSingle(34);
			break;
		case R.id.ibt_handle_task_product3_of_shop:
			choosePhotoSingle(35);
			break;
		case R.id.ibt_handle_task_product4_of_shop:
			choosePhotoSingle(36);
			break;
		case R.id.ibt_handle_task_video_step0:
			AppUtils.showVideoDisabled(4);
			break;
		case R.id.ibt_handle_task_video_step1:
			AppUtils.showVideoDisabled(0);
			break;
		case R.id.ibt_handle_task_video_step2:
			AppUtils.openGuidePage(O_TaoBaoCaoZuoBuyActivity.this);
			break;
		case R.id.ibt_handle_task_video_step3:
			AppUtils.showVideoDisabled(2);
			break;
		case R.id.ibt_handle_task_video_step4:
			AppUtils.showVideoDisabled(3);
			break;
		case R.id.btn_handle_task_submit_pic_2:
			choosePhotosmultiple(2);
			break;
		case R.id.btn_handle_task_submit_pic_3:
			choosePhotosmultiple(3);
			break;
		case R.id.btn_handle_task_submit_pic_4:
			choosePhotosmultiple(4);
			break;
		case R.id.btn_handle_task_submit_taskall:
			submitTask();
			break;
		case R.id.ibt_handle_task_copy_keyword:
			copyKeyword();
			break;
		case R.id.ibt_handle_task_goal_product:
			AppUtils.showImagePopup(orderDetail.getProductPicPath(), this, contentScroll);
			break;
		case R.id.chat_contact_custom_service:
			AppUtils.openCustomerService(this);
			break;
		case R.id.btn_handle_task_check_goal:
			checkGoalProduct();
			break;
		case R.id.et_handle_task_copy_link:
			pasteProductLink(clipboardManager, copyLinkEdit);
			break;
		case R.id.tv_handle_task_check_failed_video:
			AppUtils.openGuidePage(O_TaoBaoCaoZuoBuyActivity.this);
			break;
		case R.id.iv_sc_pic:
			choosePhotoSingle(66);
			break;
		case R.id.iv_jg_pic:
			choosePhotoSingle(77);
			break;
		case R.id.et_handle_task_input_tb_order:
			ClipData clipData = clipboardManager.getPrimaryClip();

			if (clipData != null && clipData.getItemCount() > 0
					&& !TextUtils.isEmpty(clipData.getItemAt(0).getText())) {

				String content = clipData.getItemAt(0).getText().toString();

				tbOrderInput.setText(content);

				checkTaobaoOrder();
			} else {
				AppUtils.showToast(this, "您还没有复制淘宝订单号");
			}

			break;
		default:
			break;
		}
	}

	private void checkTaobaoOrder() {

		String orderNO = tbOrderInput.getText().toString();

		if (TextUtils.isEmpty(orderNO)
				|| (!Pattern.matches("^\\d{15,}$", orderNO))) {
			AppUtils.showToast(O_TaoBaoCaoZuoBuyActivity.this, "订单号不合法");
		} else {

			String orderCookie = TApplication.instance.getPreferencesUtil()
					.getString("order_cookie", "");

			if (TextUtils.isEmpty(orderCookie)) {
				showAuthExpiredDialog();
			} else if (orderCookie.contains("_m_h5_tk=")) {
				// 从cookie中取出_m_h5_tk的令牌部分
				String[] cookieParts = orderCookie.split(";");
				String accessToken = "";
				for (int i = 0; i < cookieParts.length; i++) {
					String cookiePart = cookieParts[i];
					if (cookiePart.contains("_m_h5_tk=")) {
						accessToken = cookiePart.split("=")[1].split("_")[0];
					}
				}

				MtopClient.getInstance().queryOrder(orderCookie, accessToken, orderNO);

				MtopClient.getInstance().setCallback(new MtopClient.MtopCallback() {

					@Override
					public void onResult(String result) {

						O_TaoBaoCaoZuoBuyActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								boolean hasPayinfo = false;

								if (!TextUtils.isEmpty(result) && taskInfo != null
										&& (result.contains("SUCCESS") || result.contains("调用成功"))) {
									String productUrl = taskInfo.getProduct_url();
									productMatchKey = AppUtils.extractId(productUrl);
									if (result.contains(productMatchKey)) {

										try {
											JSONObject resultObj = new JSONObject(result);

											JSONObject dataObj = resultObj.getJSONObject("data");

											dataObj = dataObj.getJSONObject("data");

											JSONArray groupList = dataObj.getJSONArray("group");//data.data.group 订单列表 如果为空则查询不到该订单

											if (groupList.length() != 0) {
												JSONObject groupObj = groupList.getJSONObject(0);

												JSONArray blocks = groupObj.getJSONArray(orderNO);

												int index = 0;

												for (int i = 0; i < blocks.length(); i++) {
													JSONObject block = blocks.getJSONObject(i);
													if (block.getString("cellType").equals("pay")) {
														hasPayinfo = true;
														index = i;
														break;
													}
												}

												if (hasPayinfo) {

													JSONArray cellDatas = blocks.getJSONObject(index).getJSONArray("cellData");

													JSONObject cellDatas0 = cellDatas.getJSONObject(0);

													JSONObject fieldsObj = cellDatas0.getJSONObject("fields");

													JSONObject actualFeeObj = fieldsObj.getJSONObject("actualFee");

													String price = actualFeeObj.getString("value");

													orderVerified = true;
													tbOrderInput.setEnabled(false);
													payAmountEdit.setText(price.replace("￥", "").replace("¥", ""));
												} else {
													enableManualAmountInput();
												}
											} else {
												Toast.makeText(O_TaoBaoCaoZuoBuyActivity.this, R.string.error_order, Toast.LENGTH_SHORT).show();
												payAmountEdit.setText("");
											}

										} catch (Exception e) {
											enableManualAmountInput();
										}
									} else {
										Toast.makeText(O_TaoBaoCaoZuoBuyActivity.this, R.string.error_order, Toast.LENGTH_SHORT).show();
										enableManualAmountInput();
									}
								} else if (result.contains("Session过期") || result.contains("令牌过期")) {
									showAuthExpiredDialog();
								} else {
									enableManualAmountInput();
								}
							}
						});
					}

					@Override
					public void onError() {
						O_TaoBaoCaoZuoBuyActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								enableManualAmountInput();
							}
						});

					}
				});
			} else {
				showAuthExpiredDialog();
			}

		}

	}

	private void showAuthExpiredDialog() {
		if (loginSucceeded) {
			enableManualAmountInput();
		} else {
		new ConfirmDialogBuilder(O_TaoBaoCaoZuoBuyActivity.this).setMessage("授权已到期，请重新登录核对订单！如果选择不核对，请填写正确订单信息(订单号、金额)；若提交错误，平台将作出相应处罚").setPositiveButton("登录", new DialogClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(O_TaoBaoCaoZuoBuyActivity.this, OrderLoginActivity.class);
				startActivityForResult(intent, 1555);
			}
		}).setNegativeButton("不核对", new NegativeClickListener() {

			@Override
			public void onClick(View v) {
				enableManualAmountInput();
			}
		}).create().show();
		}
	}

	private void enableManualAmountInput() {
		orderVerified = true;
		payAmountEdit.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1555 && resultCode == 1666 && data != null) {
			loginSucceeded = data.getBooleanExtra("login_success", false);
			if (loginSucceeded) {
				checkTaobaoOrder();
			}
		}
	}

	private void copyKeyword() {
		ClipData clipData = ClipData.newPlainText("keyword_copy", taskInfo.getKey_word_info());
		clipboardManager.setPrimaryClip(clipData);
		Toast.makeText(this, R.string.copy_key_open_tb, Toast.LENGTH_SHORT).show();
	}

	private void showPayAmount() {
		moneyPayText.setText(AppUtils.formatMoney(String.valueOf(totalPrice)) + "元+"
				+ ("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
		noticeText.setText("应垫付金额参考" + AppUtils.formatMoney(totalPrice) + "元(请按照实际垫付金额填写)");
	}

	/**
	 * 提交接单的资料
	 */
	private void submitTask() {
		String money = payAmountEdit.getText().toString();
		String uploadResult = equalsAll(uploadedKeys);
		if (!TextUtils.isEmpty(uploadResult)) {
			showMissingImage(uploadResult);
		} else if (!goalChecked) {
			AppUtils.showToast(this, "请先核对目标商品，核对无误后再提交！");
			AppUtils.showKeyboard(copyLinkEdit, this);
		} else if (TextUtils.isEmpty(tbOrderInput.getText().toString())) {
			AppUtils.showToast(this, "请输入淘宝订单号");
		}  else if (!orderVerified) {
			Toast.makeText(O_TaoBaoCaoZuoBuyActivity.this, "请核对订单号", Toast.LENGTH_SHORT).show();
			if (confirmRetries > 3) {
				orderVerified = true;
				payAmountEdit.setEnabled(true);
			}
			confirmRetries++;
		} else if (TextUtils.isEmpty(money)) {
			AppUtils.showToast(this, "请输入实际支付金额");
			AppUtils.showKeyboard(payAmountEdit, this);
		} else if (!AppUtils.isMoneyFormat(money) || "-".equals(String.valueOf(money.charAt(0)))) {
			AppUtils.showToast(this, "您输入的金额格式有误，请重新输入");
			AppUtils.showKeyboard(payAmountEdit, this);
		} else if (AppUtils.isOverLimit(money, orderDetail)) {
			AppUtils.showToast(this, "您输入的支付金额和商家设置的商品价格差距过大，不能提交任务，请联系商家或者平台客服！");
		} else if (!AppUtils.formatMoney(totalPrice).equals(AppUtils.formatMoney(money))) {
			new AlertDialog.Builder(this).setMessage("您输入的金额与垫付金额不符，仍要继续提交吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							orderService.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), money, tbOrderInput.getText().toString());
							AppUtils.startRefresh(refreshLayout);
							submitTaskAllButton.setEnabled(false);
						}
					}).create().show();
		} else {
			orderService.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), money, tbOrderInput.getText().toString());
			AppUtils.startRefresh(refreshLayout);
			submitTaskAllButton.setEnabled(false);
		}
	}

	private void pasteProductLink(ClipboardManager clipboardManager, EditTextCustom copyLinkEdit) {
		ClipData clipData = clipboardManager.getPrimaryClip();
		if (clipData == null || clipData.getItemCount() == 0
				|| TextUtils.isEmpty(clipData.getItemAt(0).getText())) {
			AppUtils.showToast(this, "您还没有复制商品分享链接！");
		} else {
			copyLinkEdit.setText(clipData.getItemAt(0).getText().toString());
			clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""));
			checkGoalProduct();
		}
	}

	private void showMissingImage(String keyName) {
		AppUtils.showToast(this, "请上传" + keyName + "图片");
	}

	public String equalsAll(List list) {
		if (taskInfo != null && !"0".equals(taskInfo.getIf_favorite())) {
			if (!list.contains("3-3")) {
				return "目标商品收藏";
			}
			if (!list.contains("3-4")) {
				return "目标商加购";
			}
		}
		String[] data = { "1-1", "1-2", "1-3", "2-1", "2-2", "2-3", "2-4", "3-1", "3-2" };
		String[] keybasnames = { "搜索结果", "货比商品一", "货比商品二", "目标商品头部", "目标商品尾部", "店内商品一", "店内商品二", "聊天", "下单支付" };
		for (int i = 0; i < data.length; i++) {
			if (!list.contains(data[i])) {
				return keybasnames[i];
			}
		}
		return null;
	}

	/**
	 * pos：图片的位置 考虑到时间间隔，如果没有满足三分钟间隔，返回false,否则返回true
	 */

	private boolean isShopImageIntervalValid(int pos) {

		if (!TextUtils.isEmpty(uploadedPaths2[pos - 1]) && !TextUtils.isEmpty(uploadedPaths2[pos])) {
			return AppUtils.isOver3Minutes(AppUtils.getPhotoTime(uploadedPaths2[pos - 1]), AppUtils.getPhotoTime(uploadedPaths2[pos]));
		}
		return true;
	}

	/**
	 * pos：图片的位置 前一张图片的时间早于该图片时返回true
	 */
	private boolean isShopImageOrderValid(int pos) {
		return AppUtils.getPhotoTime(uploadedPaths2[pos - 1]) < AppUtils.getPhotoTime(uploadedPaths2[pos]);
	}

	public void setBitmapOnViewAndCommit(ImageView imageView, String group, String number, String path) {
		if (uploadedKeys.contains(group + "-" + number)) {
			uploadedKeys.remove(group + "-" + number);
		}
		Glide.with(this).load(Uri.fromFile(new File(path))).into(imageView);
		imageView.setColorFilter(getResources().getColor(R.color.image_checked_bg));
		commitImage(group, number, path);
		pendingUploads++;
	}

	public void choosePhotosmultiple(int m) {
		Intent intent = new Intent(this, PhotoWallActivity.class);
		intent.putExtra("orderDetailEntity", orderDetail);
		intent.putExtra("picCounts", m);
		intent.putExtra("start", "buy");
		startActivity(intent);
	}

	private void choosePhotoSingle(int requestCode) {
		Intent intent = new Intent(this, PhotoWallActivity.class);
		intent.putExtra("orderDetailEntity", orderDetail);
		intent.putExtra("picCounts", 1);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("start", "buy");
		startActivity(intent);
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.text_top_backbtn);
		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		orderIdText = (TextView) findViewById(R.id.tv_handle_task_order_id);
		shopNameTopText = (TextView) findViewById(R.id.tv_handle_task_shop_name_top);
		transactionPriceText = (TextView) findViewById(R.id.tv_handle_task_transaction_price);
		moneyPayText = (TextView) findViewById(R.id.tv_handle_task_money_pay);
		productCountsTopText = (TextView) findViewById(R.id.tv_handle_task_product_counts_top);
		keyWordTypeText = (TextView) findViewById(R.id.tv_handle_task_key_word_type);
		priceSectionText = (TextView) findViewById(R.id.tv_handle_task_price_section);
		productLocationText = (TextView) findViewById(R.id.tv_handle_task_product_location);
		productCountsText = (TextView) findViewById(R.id.tv_handle_task_product_counts);
		sortOrderText = (TextView) findViewById(R.id.tv_handle_task_sort_order);
		receiverCountsText = (TextView) findViewById(R.id.tv_handle_task_receiver_counts);
		orderMessageText = (TextView) findViewById(R.id.tv_handle_task_order_message);
		reputationTypeText = (TextView) findViewById(R.id.tv_handle_task_good_reputation_type);
		appendRequiresText = (TextView) findViewById(R.id.tv_handle_task_append_requires);
		tbOrderInput = (TextView) findViewById(R.id.et_handle_task_input_tb_order);
		shopNameText = (TextView) findViewById(R.id.tv_handle_task_shop_name);
		showPriceText = (TextView) findViewById(R.id.tv_handle_task_show_price);

		uploadStatus11 = (TextView) findViewById(R.id.tv_upload_result_1_1);
		uploadStatus12 = (TextView) findViewById(R.id.tv_upload_result_1_2);
		uploadStatus13 = (TextView) findViewById(R.id.tv_upload_result_1_3);

		uploadStatus21 = (TextView) findViewById(R.id.tv_upload_result_2_1);
		uploadStatus22 = (TextView) findViewById(R.id.tv_upload_result_2_2);
		uploadStatus23 = (TextView) findViewById(R.id.tv_upload_result_2_3);
		uploadStatus24 = (TextView) findViewById(R.id.tv_upload_result_2_4);

		uploadStatus31 = (TextView) findViewById(R.id.tv_upload_result_3_1);
		uploadStatus32 = (TextView) findViewById(R.id.tv_upload_result_3_2);

		checkGoalText = (TextView) findViewById(R.id.btn_handle_task_check_goal);
		checkGoalText.setEnabled(false);
		checkResultText = (TextView) findViewById(R.id.tv_handle_task_check_result);
		contactSellerButton = (Button) findViewById(R.id.btn_handle_task_contact_seller);
		submitPic3Button = (Button) findViewById(R.id.btn_handle_task_submit_pic_3);
		submitPic4Button = (Button) findViewById(R.id.btn_handle_task_submit_pic_4);
		submitPic2Button = (Button) findViewById(R.id.btn_handle_task_submit_pic_2);
		submitTaskAllButton = (Button) findViewById(R.id.btn_handle_task_submit_taskall);
		goalProductImage = (ImageView) findViewById(R.id.ibt_handle_task_goal_product);
		searchResultImage = (ImageView) findViewById(R.id.ibt_handle_task_search_result);
		product1Image = (ImageView) findViewById(R.id.ibt_handle_task_product1);
		product2Image = (ImageView) findViewById(R.id.ibt_handle_task_product2);
		product1OfShopImage = (ImageView) findViewById(R.id.ibt_handle_task_product1_of_shop);
		product2OfShopImage = (ImageView) findViewById(R.id.ibt_handle_task_product2_of_shop);
		product3OfShopImage = (ImageView) findViewById(R.id.ibt_handle_task_product3_of_shop);
		product4OfShopImage = (ImageView) findViewById(R.id.ibt_handle_task_product4_of_shop);
		chatPicImage = (ImageView) findViewById(R.id.ibt_handle_task_chat_pic);
		payPicImage = (ImageView) findViewById(R.id.ibt_handle_task_pay_pic);
		copyLinkEdit = (EditTextCustom) findViewById(R.id.et_handle_task_copy_link);
		copyLinkEdit.setFocusable(false);
		payAmountEdit = (EditText) findViewById(R.id.et_handle_task_input_pay);
		copyKeywordButton = (ImageButton) findViewById(R.id.ibt_handle_task_copy_keyword);
		copyKeywordButton.setEnabled(false);
		videoStep1Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step1);
		videoStep2Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step2);
		videoStep3Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step3);
		videoStep4Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step4);
		videoStep0Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step0);

		contentScroll = (ScrollView) findViewById(R.id.scroll_caozuo_buy);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_handle_task_buy);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		refreshLayout.setEnabled(false);
		parentLayout = (LinearLayout) findViewById(R.id.id_buy_caozuo_parent);
		checkFailedVideoText = (TextView) findViewById(R.id.tv_handle_task_check_failed_video);
		noticeText = (TextView) findViewById(R.id.tv_handle_task_notice);

		payTypeText = (TextView) findViewById(R.id.tv_take_order_pay_type);

		scPicImage = (ImageView) findViewById(R.id.iv_sc_pic);

		jgPicImage = (ImageView) findViewById(R.id.iv_jg_pic);

		scPicImage.setOnClickListener(this);
		jgPicImage.setOnClickListener(this);

		scJgLayout = (LinearLayout) findViewById(R.id.ll_sc_jg);
		initViewArrays();
	}

	private void initViewArrays() {
		uploadStatusViews[0] = uploadStatus21;
		uploadStatusViews[1] = uploadStatus22;
		uploadStatusViews[2] = uploadStatus23;
		uploadStatusViews[3] = uploadStatus24;
		imageViewsOfShop[0] = product1OfShopImage;
		imageViewsOfShop[1] = product2OfShopImage;
		imageViewsOfShop[2] = product3OfShopImage;
		imageViewsOfShop[3] = product4OfShopImage;
	}

	private void initListeners() {
		contactSellerButton.setOnClickListener(this);
		submitPic3Button.setOnClickListener(this);
		submitPic4Button.setOnClickListener(this);
		submitPic2Button.setOnClickListener(this);
		submitTaskAllButton.setOnClickListener(this);
		checkGoalText.setOnClickListener(this);
		searchResultImage.setOnClickListener(this);
		product1Image.setOnClickListener(this);
		product2Image.setOnClickListener(this);
		product1OfShopImage.setOnClickListener(this);
		product2OfShopImage.setOnClickListener(this);
		product3OfShopImage.setOnClickListener(this);
		product4OfShopImage.setOnClickListener(this);
		chatPicImage.setOnClickListener(this);
		payPicImage.setOnClickListener(this);
		videoStep1Image.setOnClickListener(this);
		videoStep2Image.setOnClickListener(this);
		videoStep3Image.setOnClickListener(this);
		videoStep4Image.setOnClickListener(this);
		copyKeywordButton.setOnClickListener(this);
		videoStep0Image.setOnClickListener(this);
		goalProductImage.setOnClickListener(this);

		searchResultImage.setOnLongClickListener(this);
		product1Image.setOnLongClickListener(this);
		product2Image.setOnLongClickListener(this);
		product1OfShopImage.setOnLongClickListener(this);
		product2OfShopImage.setOnLongClickListener(this);
		product3OfShopImage.setOnLongClickListener(this);
		product4OfShopImage.setOnLongClickListener(this);
		chatPicImage.setOnLongClickListener(this);
		payPicImage.setOnLongClickListener(this);
		tbOrderInput.setOnClickListener(this);
		checkFailedVideoText.setOnClickListener(this);
		appendRequiresText.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ClipData clipData = ClipData.newPlainText("require_copy", appendRequiresText.getText().toString());
				clipboardManager.setPrimaryClip(clipData);
				AppUtils.showToast(O_TaoBaoCaoZuoBuyActivity.this, "已复制商家额外要求");
				return true;
			}
		});
		TextView contactCostomServiceText = (TextView) findViewById(R.id.chat_contact_custom_service);
		contactCostomServiceText.setVisibility(View.VISIBLE);
		contactCostomServiceText.setOnClickListener(this);
		copyLinkEdit.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		try {
			handlePickedPhotos(getIntent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handlePickedPhotos(Intent data) {
		int resultCode = data.getIntExtra("code", -1);
		if (resultCode == 100) {
			int count = data.getIntExtra("picCounts", -1);
			switch (count) {
			case 1:
				ArrayList<String> picPaths = data.getStringArrayListExtra("paths");
				String firstPath = picPaths.get(0);
				int requestCode = data.getIntExtra("requestCode", -1);
				if (requestCode == -1) {
					break;
				}
				switch (requestCode) {
				case 30:
					uploadStatus11.setText("");
					uploadedPaths1[0] = firstPath;
					setBitmapOnViewAndCommit(searchResultImage, "1", "1", firstPath);
					break;
				case 31:
					uploadStatus12.setText("");
					uploadedPaths1[1] = firstPath;
					setBitmapOnViewAndCommit(product1Image, "1", "2", firstPath);
					break;
				case 32:
					uploadStatus13.setText("");
					uploadedPaths1[2] = firstPath;
					setBitmapOnViewAndCommit(product2Image, "1", "3", firstPath);
					break;
				case 33:
					uploadStatus21.setText("");
					uploadedPaths2[0] = firstPath;
					setBitmapOnViewAndCommit(product1OfShopImage, "2", "1", firstPath);
					break;
				case 34:
					uploadStatus22.setText("");
					uploadedPaths2[1] = firstPath;
					setBitmapOnViewAndCommit(product2OfShopImage, "2", "2", firstPath);
					break;
				case 35:
					uploadStatus23.setText("");
					uploadedPaths2[2] = firstPath;
					setBitmapOnViewAndCommit(product3OfShopImage, "2", "3", firstPath);
					break;
				case 36:
					uploadStatus24.setText("");
					uploadedPaths2[3] = firstPath;
					setBitmapOnViewAndCommit(product4OfShopImage, "2", "4", firstPath);
					break;
				case 37:
					uploadStatus31.setText("");
					uploadedPaths3[0] = firstPath;
					setBitmapOnViewAndCommit(chatPicImage, "3", "1", firstPath);
					break;
				case 38:
					uploadStatus32.setText("");
					uploadedPaths3[1] = firstPath;
					setBitmapOnViewAndCommit(payPicImage, "3", "2", firstPath);
					break;

				case 66:
					setBitmapOnViewAndCommit(scPicImage, "3", "3", firstPath);
					break;
				case 77:
					setBitmapOnViewAndCommit(jgPicImage, "3", "4", firstPath);
					break;
				default:
					break;
				}

				break;
			case 2:
				imageViews.clear();
				imageViews.add(chatPicImage);
				imageViews.add(payPicImage);
				setBitmapOnMultipleView(imageViews, data, "3", uploadedPaths3);
				uploadStatus31.setText("");
				uploadStatus32.setText("");
				break;

			case 3:
				imageViews.clear();
				imageViews.add(searchResultImage);
				imageViews.add(product1Image);
				imageViews.add(product2Image);
				setBitmapOnMultipleView(imageViews, data, "1", uploadedPaths1);
				uploadStatus11.setText("");
				uploadStatus12.setText("");
				uploadStatus13.setText("");
				break;

			case 4:
				imageViews.clear();
				imageViews.add(product1OfShopImage);
				imageViews.add(product2OfShopImage);
				imageViews.add(product3OfShopImage);
				imageViews.add(product4OfShopImage);
				setBitmapOnMultipleView(imageViews, data, "2", uploadedPaths2);
				uploadStatus21.setText("");
				uploadStatus22.setText("");
				uploadStatus23.setText("");
				uploadStatus24.setText("");
				break;

			default:
				break;
			}
		}
	}

	public void setBitmapOnMultipleView(List<ImageView> imageViews, Intent data, final String group,
			final String[] paths) {
		ArrayList<String> picPaths = data.getStringArrayListExtra("paths");
		pendingUploads += picPaths.size();
		ExecutorService exe = Executors.newSingleThreadExecutor();
		if (picPaths.size() != 0) {
			for (int i = 0; i < picPaths.size(); i++) {
				paths[i] = picPaths.get(i);
			}
			for (int i = 0; i < imageViews.size(); i++) {
				if (uploadedKeys.contains(group + "-" + String.valueOf(i + 1))) {
					uploadedKeys.remove(group + "-" + String.valueOf(i + 1));
				}
				if (picPaths.size() > i) {
					Glide.with(this).load(Uri.fromFile(new File(paths[i]))).into(imageViews.get(i));
					final int temp = i;
					// 按顺序错开提交，避免同时上传
					exe.execute(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(temp * 50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							commitImage(group, String.valueOf(temp + 1), paths[temp]);
						}
					});

					imageViews.get(i).setColorFilter(getResources().getColor(R.color.image_checked_bg));
				} else {
					imageViews.get(i).setImageResource(R.drawable.icon_shangchuantupian);
				}
			}
		}
		exe.shutdown();
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_handle_task_chat_pic:
			if (uploadedKeys.contains("3-1")) {
				AppUtils.showLocalImage(chatPicImage, this, parentLayout, uploadedPaths3[0]);
			}
			break;
		case R.id.ibt_handle_task_pay_pic:
			if (uploadedKeys.contains("3-2")) {
				AppUtils.showLocalImage(payPicImage, this, parentLayout, uploadedPaths3[1]);
			}
			break;
		case R.id.ibt_handle_task_search_result:
			if (uploadedKeys.contains("1-1")) {
				AppUtils.showLocalImage(searchResultImage, this, parentLayout, uploadedPaths1[0]);
			}
			break;
		case R.id.ibt_handle_task_product1:
			if (uploadedKeys.contains("1-2")) {
				AppUtils.showLocalImage(product1Image, this, parentLayout, uploadedPaths1[1]);
			}
			break;
		case R.id.ibt_handle_task_product2:
			if (uploadedKeys.contains("1-3")) {
				AppUtils.showLocalImage(product2Image, this, parentLayout, uploadedPaths1[2]);
			}
			break;
		case R.id.ibt_handle_task_product1_of_shop:
			if (uploadedKeys.contains("2-1")) {
				AppUtils.showLocalImage(product1OfShopImage, this, parentLayout, uploadedPaths2[0]);
			}
			break;
		case R.id.ibt_handle_task_product2_of_shop:
			if (uploadedKeys.contains("2-2")) {
				AppUtils.showLocalImage(product2OfShopImage, this, parentLayout, uploadedPaths2[1]);
			}
			break;
		case R.id.ibt_handle_task_product3_of_shop:
			if (uploadedKeys.contains("2-3")) {
				AppUtils.showLocalImage(product3OfShopImage, this, parentLayout, uploadedPaths2[2]);
			}
			break;
		case R.id.ibt_handle_task_product4_of_shop:
			if (uploadedKeys.contains("2-4")) {
				AppUtils.showLocalImage(product4OfShopImage, this, parentLayout, uploadedPaths2[3]);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 检查是否有上传货比商品的截图的时间间隔，是否大于一分钟
	 */
	public void checkImageTimestep1() {
		if (uploadedKeys.contains("1-2") && uploadedKeys.contains("1-3")) {
			if (!isCompareIntervalEnough()) {
				AppUtils.showToast(this, "图片间隔时间不足一分钟,请确保截图顺序正确及浏览时间充足");
				uploadedPaths1[2] = null;
				uploadStatus13.setText("");
				product2Image.setImageResource(R.drawable.icon_shangchuantupian);
				uploadedKeys.remove("1-3");
			}
		}
	}

	private boolean isCompareIntervalEnough() {
		return AppUtils.isOver1Minute(AppUtils.getPhotoTime(uploadedPaths1[1]), AppUtils.getPhotoTime(uploadedPaths1[2]));
	}

	/**
	 * 检测该图片前一个图片的时间的时间间隔，以及图片与前一个图的先后顺序是否正确
	 * 
	 * @param pos
	 */
	public void checkImageTimeBefore(int pos) {
		boolean isBefore = uploadedKeys.contains(pos2Keys[pos - 1]);
		boolean checkImageTime = isShopImageIntervalValid(pos);
		if (isBefore && !checkImageTime) {
			AppUtils.showToast(this, "图片顺序不对或间隔时间不足三分钟");
			uploadedPaths2[pos] = null;
			uploadStatusViews[pos].setText("");
			imageViewsOfShop[pos].setImageResource(R.drawable.icon_shangchuantupian);
			uploadedKeys.remove(pos2Keys[pos]);
		}
	}

	/**
	 * 检测该图片后一个图片是否跟其时间间隙是否大于三分钟，以及图片与后一个图的先后顺序是否正确
	 * 
	 * @param pos
	 */
	public void checkImageTimeAfter(int pos) {
		if (uploadedKeys.contains(pos2Keys[pos + 1]) && !isShopImageIntervalValid(pos + 1)) {
			AppUtils.showToast(this, "图片顺序不对或间隔时间不足三分钟");
			uploadedPaths2[pos + 1] = null;
			uploadStatusViews[pos + 1].setText("");
			imageViewsOfShop[pos + 1].setImageResource(R.drawable.icon_shangchuantupian);
			uploadedKeys.remove(pos2Keys[pos + 1]);
		}
	}

	/**
	 * 检测该图片与前一个图的先后顺序是否正确
	 * 
	 * @param pos
	 */
	public void checkImageSortBefore(int pos) {
		if (uploadedKeys.contains(pos2Keys[pos - 1]) && !isShopImageOrderValid(pos)) {
			AppUtils.showToast(this, "图片截取顺序有误,请按文字提示依次顺序截图");
			uploadedPaths2[pos] = null;
			uploadStatusViews[pos].setText("");
			imageViewsOfShop[pos].setImageResource(R.drawable.icon_shangchuantupian);
			uploadedKeys.remove(pos2Keys[pos]);
		}
	}

	/**
	 * 检测该图片与后一个图的先后顺序是否正确
	 * 
	 * @param pos
	 */
	public void checkImageSortAfter(int pos) {
		if (uploadedKeys.contains(pos2Keys[pos + 1]) && !isShopImageOrderValid(pos + 1)) {
			AppUtils.showToast(this, "图片截取顺序有误,请确按文字提示依次顺序截图");
			uploadedPaths2[pos + 1] = null;
			uploadStatusViews[pos + 1].setText("");
			imageViewsOfShop[pos + 1].setImageResource(R.drawable.icon_shangchuantupian);
			uploadedKeys.remove(pos2Keys[pos + 1]);
		}
	}

	private void showTaskInfo(TaskInfoEntity taskinfo) {
		keyWordTypeText.setText(taskinfo.getKey_word_info());
		priceSectionText.setText(TaskDisplayUtil.formatPrice(taskinfo.getPrice_low(), taskinfo.getPrice_high()));
		productLocationText.setText(TaskDisplayUtil.formatRegion(taskinfo.getProduct_location()));
		sortOrderText.setText(TaskDisplayUtil.getSortName(taskinfo.getSort_order()));
		receiverCountsText.setText("约" + taskinfo.getReceiver_counts() + "人");
		orderMessageText.setText(TaskDisplayUtil.defaultIfEmpty(taskinfo.getOrder_message()));

		reputationTypeText.setText(TaskDisplayUtil.getReputationLabel(taskinfo));
		appendRequiresText.setText(TaskDisplayUtil.trimOrNone(taskinfo.getTask_remark()));

		showPayType(taskinfo);


		showSpecification(taskinfo);

			if (!"0".equals(taskinfo.getIf_favorite())) {
				scJgLayout.setVisibility(View.VISIBLE);
			}

	}

	/**
	 * 设置支付方式
	 * @param entity
	 */
	private void showPayType(TaskInfoEntity entity) {
		 String payType = entity.getPayType();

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
						break;
			}
		}
	}

	/**
	 * 好评类型为"2"时显示规格要求
	 * @param taskInfoEntity
	 */

	private void showSpecification(TaskInfoEntity taskInfoEntity ) {
		LinearLayout specLayout = (LinearLayout) findViewById(R.id.linearlayout_specification);

		if ("2".equals(taskInfoEntity.getGood_reputation_type())) {
			specLayout.setVisibility(View.VISIBLE);
			TextView specText = (TextView)findViewById(R.id.tv_take_order_specification);
			specText.setText(TextUtils.isEmpty(taskInfoEntity.getSpecification()) ? "规格不限" : "拍  " + taskInfoEntity.getSpecification());
		}
	}

	private void showOrderDetail(OrderDetailEntity orderDetail) {
		titleText.setText(TaskDisplayUtil.getTaskTypeName(orderDetail.getTaskType()));
		orderIdText.setText(AppUtils.formatZeroPadded(orderDetail.getOrderId(), 10));
		shopNameTopText.setText(AppUtils.maskEveryOther(orderDetail.getShopName()));
		transactionPriceText.setText(AppUtils.maskAmount(AppUtils.formatMoney(orderDetail.getTransactionPrice())) + "元");
		showPriceText.setText(AppUtils.maskAmount(AppUtils.formatMoney(orderDetail.getMoneyShow())) + "元");
		// 单价乘以每单数量
		totalPrice = String.valueOf(Float.parseFloat(orderDetail.getTransactionPrice())
				* Integer.parseInt(orderDetail.getProductCountsPerTask()));
		moneyPayText.setText(AppUtils.maskAmount(AppUtils.formatMoney(String.valueOf(totalPrice))) + "元+"
				+ ("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
		// 每单拍的数量
		productCountsTopText.setText("每单拍" + orderDetail.getProductCountsPerTask() + "件");
		productCountsText.setText("每单拍" + orderDetail.getProductCountsPerTask() + "件");
		// 店铺名称
		shopNameText.setText(AppUtils.maskEveryOther(orderDetail.getShopName()));
		String path = orderDetail.getProductPicPath();
		LogUtil.logInfo("path", path);

		ImageLoader.getInstance().loadCropped(this, path, goalProductImage);

		noticeText.setText("应垫付金额参考" + AppUtils.maskAmount(AppUtils.formatMoney(totalPrice)) + "元(请按照实际垫付金额填写)");
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(submitOrderReceiver);
		unregisterReceiver(commitImageReceiver);
		unregisterReceiver(taskInfoReceiver);
		MtopClient.getInstance().setCallback(null);
		ResponseParser.dismissDialog();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			AppUtils.hideKeyboardOnTouchOutside(v, ev, this);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 设置输入法的模式：默认隐藏键盘，弹出时调整布局大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public View createDialogView(String msg, boolean hasPositiveButton, boolean ifGroup) {
		View v = View.inflate(this, R.layout.dialog_check, null);
		TextView shopTx = (TextView) v.findViewById(R.id.tv_shop_name);
		TextView priceTx = (TextView) v.findViewById(R.id.tv_price);
		TextView findTx = (TextView) v.findViewById(R.id.tv_find);
		TextView commitTx = (TextView) v.findViewById(R.id.tv_commit);
		TextView messageTx = (TextView) v.findViewById(R.id.tv_dialog_message);
		LinearLayout shopLayout = (LinearLayout) v.findViewById(R.id.ll_shop);
		LinearLayout priceLayout = (LinearLayout) v.findViewById(R.id.ll_price);
		if (!ifGroup) {
			priceLayout.setVisibility(View.GONE);
			shopLayout.setVisibility(View.GONE);
		}
		shopTx.setText(orderDetail.getShopName());
		priceTx.setText(orderDetail.getTransactionPrice() + "元");
		messageTx.setText(msg);
		if (hasPositiveButton) {
			findTx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
				}
			});
		} else {
			findTx.setVisibility(View.INVISIBLE);
			findTx.setOnClickListener(null);
			commitTx.setText("朕知道了\n(取消限制)");
		}
		commitTx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
					showPayAmount();
					goalChecked = true;
				}
			}
		});
		return v;
	}

	/**
	 * 检查是否为目标商品
	 */
	private void checkGoalProduct() {
		checkStarted = false;
		if (TextUtils.isEmpty(copyLinkEdit.getText())) {
			AppUtils.showToast(this, "请复制商品链接");
			checkResultText.setText("");
		} else {
			if (taskInfo != null && !TextUtils.isEmpty(taskInfo.getProduct_url())) {
				productMatchKey = AppUtils.extractId(taskInfo.getProduct_url());
				if (TextUtils.isEmpty(productMatchKey)) {
					dialog = new AlertDialog.Builder(this).setView(createDialogView("任务信息有误，请取消任务选择找不到商品", false, false)).create();
					dialog.show();
				} else {
					String copyLinkString = copyLinkEdit.getText().toString();
					if (copyLinkString.contains(productMatchKey)) {
						onGoalProductFound();
					} else {
						if (copyLinkString.contains("http")) {
							verifyProductLink(copyLinkString, true);
						} else {
							new UrlResolveTask().execute(new String[] { copyLinkString });
						}
					}
				}
			} else {
				AppUtils.showToast(this, "数据异常，请退出app重新登录");
			}
		}
	}

	private void verifyProductLink(String copyLinkString, boolean showDialog) {
		if (!showDialog) {
			goalChecked = false;
			checkResultText.setText("");
			dialog = new AlertDialog.Builder(this).setView(createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
			dialog.show();
		} else {
			copyLinkString = AppUtils.extractUrl(copyLinkString);
			Toast.makeText(this, "核对中，请稍后", Toast.LENGTH_SHORT).show();
			new OrderCheckTask().execute(new String[] { copyLinkString });
		}
	}

	private void onGoalProductFound() {
		AppUtils.showImportantRemind(this, goalChecked);
		goalChecked = true;
		checkResultText.setText("已找到目标商品");
		showPayAmount();
		AppUtils.showToast(this, "已找到目标商品");
	}

	public void commitImage(final String group, final String number, final String path) {
		AppUtils.startRefresh(refreshLayout);
		final String fileName = AppUtils.buildOrderImageName(orderDetail, group, number);
		if (AppUtils.parseTime(orderDetail.getOrderTime()) > 0) {
			ImageUploader.requestUploadTokenType0(fileName, new ResultCallback() {

				@Override
				public void onResult(String result) {
					try {
						ResponseParser parser = new ResponseParser(O_TaoBaoCaoZuoBuyActivity.this, result);
						JSONObject json = parser.parseObject();
						if (json != null) {
							String fileToken = json.getString("token");
							uploadImage(path, fileName, fileToken);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					refreshLayout.setRefreshing(false);
					AppUtils.showToast(TApplication.instance, "上传失败");
				}
			});
		} else {
			orderService.uploadImage(orderDetail.getOrderId(), group, number, AppUtils.encodeBitmapBase64(AppUtils.decodeSampledBitmap(path, 300)));
		}
	}

	/**
	 * 当点击提交上传时，根据上传成功的不同标识，设置成'已上传'的状态
	 * 
	 * @param resultJson
	 */
	private void markUploaded(String resultJson) {
		switch (resultJson) {
		case "1-1":
			uploadStatus11.setText("已上传");
			searchResultImage.setColorFilter(null);
			break;
		case "1-2":
			uploadStatus12.setText("已上传");
			product1Image.setColorFilter(null);
			checkImageTimestep1();
			break;
		case "1-3":
			uploadStatus13.setText("已上传");
			product2Image.setColorFilter(null);
			checkImageTimestep1();
			break;
		case "2-1":
			uploadStatus21.setText("已上传");
			product1OfShopImage.setColorFilter(null);
			checkImageTimeAfter(0);
			break;
		case "2-2":
			product2OfShopImage.setColorFilter(null);
			uploadStatus22.setText("已上传");
			checkImageTimeBefore(1);
			if (!TextUtils.isEmpty(uploadedPaths2[1])) {
				checkImageSortAfter(1);
			}
			break;
		case "2-3":
			uploadStatus23.setText("已上传");
			product3OfShopImage.setColorFilter(null);
			checkImageSortBefore(2);
			if (!TextUtils.isEmpty(uploadedPaths2[2])) {
				checkImageTimeAfter(2);
			}
			break;
		case "2-4":
			uploadStatus24.setText("已上传");
			product4OfShopImage.setColorFilter(null);
			checkImageTimeBefore(3);
			break;
		case "3-1":
			uploadStatus31.setText("已上传");
			chatPicImage.setColorFilter(null);
			break;
		case "3-2":
			uploadStatus32.setText("已上传");
			payPicImage.setColorFilter(null);
			break;
		case "3-3":
			scPicImage.setColorFilter(null);
			break;
		case "3-4":
			jgPicImage.setColorFilter(null);
			break;
		default:
			break;
		}
	}

	private void uploadImage(String path, final String fileName, String fileToken) {
		ImageUploader.uploadFile(path, fileName, fileToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo response, JSONObject data) {
				AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				});
				if (response.isOK()) {
					String resultJson = "";
					try {
						resultJson = data.getString("key");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(resultJson)) {
						String resultNo = resultJson.substring(resultJson.indexOf("_") + 1, resultJson.indexOf("."));
						LogUtil.logInfo("resultNo", resultNo);
						uploadedKeys.add(resultNo.replace("_", "-"));
						markUploaded(resultNo.replace("_", "-"));
					}
				} else {
					AppUtils.showToast(O_TaoBaoCaoZuoBuyActivity.this, "上传失败");
					LogUtil.logInfo("ResponseInfo", response.toString());
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.logInfo("getDataFromIntentOrSave", "+++++++++++++++onSaveInstanceState");
		outState.putSerializable("orderDetailEntity", orderDetail);
		outState.putSerializable("taskinfoEntity", taskInfo);
		outState.putStringArrayList("uploadresult", uploadedKeys);
		super.onSaveInstanceState(outState);
	}

	private void getDataFromIntentOrSave(Bundle savedInstanceState) {
		LogUtil.logInfo("getDataFromIntentOrSave", "-------------start");
		if (savedInstanceState != null) {
			orderDetail = (OrderDetailEntity) savedInstanceState.getSerializable("orderDetailEntity");
			taskInfo = (TaskInfoEntity) savedInstanceState.getSerializable("taskinfoEntity");
			uploadedKeys = savedInstanceState.getStringArrayList("uploadresult");
			LogUtil.logInfo("getDataFromIntentOrSave", "------------getDataFromSave"
					+ (uploadedKeys != null ? uploadedKeys.toString() : "uploadresult"));
			if (taskInfo != null) {
				copyKeywordButton.setEnabled(true);
				checkGoalText.setEnabled(true);
				showTaskInfo(taskInfo);
			}
		}
		if (orderDetail == null) {
			LogUtil.logInfo("getDataFromIntentOrSave", "-------------getDataFromIntent");
			orderDetail = (OrderDetailEntity) getIntent().getSerializableExtra("orderDetailEntity");
		}
		if (taskInfo == null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					orderService.getTaskInfo(orderDetail.getTaskId(), orderDetail.getKeyWordType(), orderDetail.getTaskType());
				}
			}, 1000);
			AppUtils.startRefresh(refreshLayout);
		}
	}

	class TaskInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			int result = intent.getIntExtra("data", -1);
			if (100 == result) {
				AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
						String body = intent.getStringExtra("value");// json
						boolean parseSuccess = new ResponseParser(O_TaoBaoCaoZuoBuyActivity.this, body).parseSuccess();
						if (parseSuccess) {
							JSONObject json;
							String parseString = "";
							try {
								json = new JSONObject(body);
								parseString = json.getString("data");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							taskInfo = TaskInfoParser.parseTaskInfo(parseString, orderDetail.getKeyWordType());
							// 接到任务信息的广播 解锁复制关键词和核对目标商品的按钮
							if (taskInfo != null) {
								copyKeywordButton.setEnabled(true);
								checkGoalText.setEnabled(true);
								showTaskInfo(taskInfo);
							}
						}
					}
				});
			}
		}
	}

	class SubmitOrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			submitTaskAllButton.setEnabled(true);
			int result = intent.getIntExtra("data", -1);
			if (100 == result) {
				AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
						String body = intent.getStringExtra("value");// json
						ResponseParser parser = new ResponseParser(O_TaoBaoCaoZuoBuyActivity.this, body);
						boolean parseSuccess = parser.parseSuccess();
						if (parseSuccess) {
							new Handler().postDelayed(new Runnable() {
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

	class CommitImageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			int result = intent.getIntExtra("data", -1);
			if (100 != result && --pendingUploads == 0) refreshLayout.setRefreshing(false);
			if (100 == result) {
				AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
					@Override
					public void run() {
						pendingUploads--;
						if (pendingUploads == 0) {
							refreshLayout.setRefreshing(false);
						}
						String resultWithResult = intent.getStringExtra("value");
						LogUtil.logInfo("CommitImageOfTaskReceiver", resultWithResult);
						if (resultWithResult.contains("result")) {
							Map<String, ?> maps = GsonUtil.changeGsonToMaps(resultWithResult);
							String resultJson = (String) maps.get("result");
							if ("0-0".equals(resultJson)) {
								AppUtils.showToast(O_TaoBaoCaoZuoBuyActivity.this, "图片上传失败");
							} else {

								uploadedKeys.add(resultJson);
								markUploaded(resultJson);
							}
						}
					}

				});
			}
		}
	}

	private class InJavaScriptLocalObj {
		@JavascriptInterface
		public void getHtmlValue(String type, String value) {
			Log.e("网页交互valuecheck:", value);
		}
	}

	public static String sendSimpleGet1(String theUrl) {
		BufferedReader in = null;
		String result = "";
		try {
			URL realUrl = new URL(theUrl);
			URLConnection connection = realUrl.openConnection();
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent",
					"Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.17 Safari/537.36");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(20000);
			connection.connect();
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += "/n" + line;
			}
		} catch (Exception e) {
			System.out.println("发送GET请求出现异常！" + e);
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	private class OrderCheckTask extends AsyncTask {
		private String url;


		@Override
		protected Object doInBackground(Object[] params) {
			return this.checkLink((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			this.onLinkChecked((String) result);
		}

		protected String checkLink(String... powerAmount) {
			Object result;

			this.url = powerAmount[0];
			result = TaoKouLingClient.postToUrl(url);
			return (String) result;

		}

		protected void onLinkChecked(String result) {
			Log.e("核对结果：", result);
			O_TaoBaoCaoZuoBuyActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!TextUtils.isEmpty(result) && result.contains(productMatchKey)) {
						onGoalProductFound();
					} else {
						new UrlResolveTask().execute(new String[] { copyLinkEdit.getText().toString() });
					}
				}
			});
		}
	}

	private class UrlResolveTask extends AsyncTask {
		String url;

		@Override
		protected Object doInBackground(Object[] params) {
			return this.resolveUrl((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			this.onUrlResolved((String) result);
		}

		protected String resolveUrl(String... powerAmount) {
			Object result;
			this.url = powerAmount[0];
			result = TaoKouLingClient.decodeViaApi(url);
			return (String) result;
		}

		protected void onUrlResolved(String result) {
			O_TaoBaoCaoZuoBuyActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!TextUtils.isEmpty(result) && result.contains(productMatchKey)) {
						onGoalProductFound();
					} else {
						new ProductCheckTask().execute(new String[] { url });
					}
				}
			});
		}
	}

	private class ProductCheckTask extends AsyncTask {
		String url;

		@Override
		protected Object doInBackground(Object[] params) {
			return this.checkProduct((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			this.onProductChecked((String) result);
		}

		protected String checkProduct(String... powerAmount) {
			Object result;
			this.url = powerAmount[0];
			result = TaoKouLingClient.decodeViaWebsite(url);
			return (String) result;

		}

		protected void onProductChecked(String result) {
			O_TaoBaoCaoZuoBuyActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!TextUtils.isEmpty(result) && result.contains(productMatchKey)) {
						onGoalProductFound();
					} else {
						if (TextUtils.isEmpty(result) || result.contains("\\u5173\\u95ed")  || result.contains("关闭") || result.contains("PARS_ERROR")) {
							// 无法判断时弹窗
							showPayAmount();
							verifyProductLink(url, false);
						} else {
							goalChecked = false;
							checkResultText.setText("");
							dialog = new AlertDialog.Builder(O_TaoBaoCaoZuoBuyActivity.this)
									.setView(createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
							if (!isFinishing()) {
								dialog.show();
							}
						}
					}
				}
			});
		}
	}
}
