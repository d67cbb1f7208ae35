package com.jaldania.buyerapp.activity.task;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.OrderLoginActivity;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.apppickimagev3.util.ImagePickerHelper;
import com.jaldania.buyerapp.apppickimagev3.ui.PhotoWallActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.ImageUploader;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.GsonUtil;
import com.jaldania.buyerapp.parser.TaskInfoParser;
import com.jaldania.buyerapp.widget.MtopClient;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class O_TaoBaoCaoZuoBuyKeyActivity extends BaseActivity implements View.OnClickListener {
	private TaskOrderRequests orderApi;

	// 返回
	private Button backButton;
	private TextView tipTopTextView;
	
	//商品口令
	private TextView goodTkl1;
	private Button pastTask1;
	private TextView goodTkl2;
	private Button pastTask2;
	private Button goodAnswerVerifyBtn;
	private EditTextCustom goodAnswerEditText;
	
	//其他
	private TextView hintTextView;
	private TextView goodDp1TextView;
	private Button dpVerify1sub;
	private Button dpVerify2sub;
	private TextView goodDp2TextView;
	
	// 支付宝凭证
	private ImageView ibt_alipay_img;
	private TextView taoBaoCaoZuoBuyKeyOrderEditText;
	private TextView taoBaoCaoZuoBuyKeyTextView3_tip;
	private EditText taoBaoCaoZuoBuyKeyPaymentEditText;
	private Button taoBaoCaoZuoBuyKeyActivity_submit;

	// 核对口令
	private TextView checkGoodAnswerTextView2;
	private TextView keyCheckTextView;

	// 宝贝主要信息
	private TextView orderid;
	private TextView shopNameTextView;
	private TextView taoBaoCaoZuoBuyKeyOrderPriceTextView;
	private TextView showPriceTextView;
	private TextView mountTextView;
	private TextView payMentTextView;
	//自定义布局——宝贝主要信息
	private TextView keyWordType;
	private TextView priceSection;
	private TextView locationTextView;
	private TextView sortTypeTextView;
	private TextView orderMessageTextView;
	
	private TextView goodReputationTypeTextView;// 好评类型
	private TextView payTypeTextView;// 支付类型
	private TextView appendRequiresTextView;// 追加要求

	// 宝贝主图
	private ImageView goodPicImageView;
	private String proofPath = ""; // 支付宝凭证
	private OrderDetailEntity orderDetailEntity;
	private String money;
	private String tastRemark;
	private boolean isTrue = false;
	// 视频足迹相关
	private ImageView taoBaoCaoZuoBuyKeyActivity_videoMain;
	private ImageView taoBaoCaoZuoBuyKeyDp1VideoImageView;
	private ImageView taoBaoCaoZuoBuyKeyDp2VideoImageView;
	private ImageView taoBaoCaoZuoBuyKeyDp3VideoImageView;
	private ImageView taoBaoCaoZuoBuyKeyDp5VideoImageView;
	private ClipboardManager cmb;

	//item宝贝收藏和店铺加购
	private ImageView iv_sc_pic,iv_jg_pic;
	private LinearLayout ll_sc_jg;

	private boolean canPaste=false;
	private long lastPasteTime1;
	private long lastPasteTime2;
	private TaskInfoEntity taskInfoEntity;
	private TaskInfoReceiver taskInfoReceiver;
	private ImageButton copyKeyword;
	private String productId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_o_tao_bao_cao_zuo_buy_key);
		ImagePickerHelper.init(this);

		orderDetailEntity = (OrderDetailEntity) getIntent().getSerializableExtra("orderDetailEntity");
		tastRemark = getIntent().getStringExtra("tastRemark");

		bindViews();
		bindClickListeners();

		submitReceiver = new SubmitOrderReceiver();
		registerLocalReceiver(submitReceiver, new IntentFilter("ACTION_SUBMIT_ORDER"));
		taskInfoReceiver = new TaskInfoReceiver();
		registerLocalReceiver(taskInfoReceiver, new IntentFilter("ACTION_GET_TASK_INFO"));
		imageReceiver = new ImageReceiver();
		registerLocalReceiver(imageReceiver, new IntentFilter("ACTION_SUBMIT_IMAGE_ONLY"));
		cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		orderApi = new TaskOrderRequests();
		hintTextView.setText("答案提示：" + tastRemark + "（共" + (TextUtils.isEmpty(tastRemark) ? "0" : tastRemark.length()) + "个字）");
		tipTopTextView.setText(TaskDisplayUtil.getTaskTypeName(orderDetailEntity.getTaskType()));
		
		money = String.valueOf(
				Float.parseFloat(orderDetailEntity.getTransactionPrice()) * Integer.parseInt(orderDetailEntity.getProductCountsPerTask()));

		taoBaoCaoZuoBuyKeyTextView3_tip.setText("应垫付金额参考" + AppUtils.maskAmount(AppUtils.formatMoney(money)) + "元(请按照实际垫付金额填写)");
		//显示宝贝主要信息
		showOrderDetail(orderDetailEntity);
		// 请求任务信息
		orderApi.getTaskInfo(orderDetailEntity.getTaskId(), orderDetailEntity.getKeyWordType(), orderDetailEntity.getTaskType());
	}

	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		AppUtils.registerAppReceiver(this, receiver, filter);
	}

	private void bindClickListeners(){
		backButton.setOnClickListener(this);
		pastTask1.setOnClickListener(this);
		pastTask2.setOnClickListener(this);
		goodAnswerVerifyBtn.setOnClickListener(this);
		ibt_alipay_img.setOnClickListener(this);
		taoBaoCaoZuoBuyKeyActivity_submit.setOnClickListener(this);
		keyCheckTextView.setOnClickListener(this);
		dpVerify1sub.setOnClickListener(this);
		dpVerify2sub.setOnClickListener(this);
		taoBaoCaoZuoBuyKeyDp1VideoImageView.setOnClickListener(this);
		taoBaoCaoZuoBuyKeyDp2VideoImageView.setOnClickListener(this);
		taoBaoCaoZuoBuyKeyDp3VideoImageView.setOnClickListener(this);
		taoBaoCaoZuoBuyKeyDp5VideoImageView.setOnClickListener(this);
		copyKeyword.setOnClickListener(this);
		taoBaoCaoZuoBuyKeyActivity_videoMain.setOnClickListener(this);

		//点击淘宝订单号，从剪贴板自动填入
		taoBaoCaoZuoBuyKeyOrderEditText.setOnClickListener(this);
	}

	private void bindViews() {
		//返回
		backButton = (Button) findViewById(R.id.btn_back);
		tipTopTextView = (TextView) findViewById(R.id.text_top_backbtn);
	
		//商品口令
		goodTkl1 = (TextView)findViewById(R.id.et_good_tkl_1);
		pastTask1 =(Button)findViewById(R.id.btn_paste_1);
		goodTkl2 = (TextView)findViewById(R.id.et_good_tkl_2);
		pastTask2 =(Button)findViewById(R.id.btn_paste_2);
		hintTextView = (TextView) findViewById(R.id.tv_hint);
		// 核对口令
		goodAnswerEditText = (EditTextCustom) findViewById(R.id.et_good_answer);
		goodAnswerVerifyBtn = (Button) findViewById(R.id.btn_verify_good);
		// 支付宝凭证
		ibt_alipay_img = (ImageView) findViewById(R.id.iv_alipay_img);
		taoBaoCaoZuoBuyKeyOrderEditText = (TextView) findViewById(R.id.et_handle_task_input_tb_order);
		taoBaoCaoZuoBuyKeyTextView3_tip = (TextView) findViewById(R.id.tv_handle_task_notice);
		taoBaoCaoZuoBuyKeyPaymentEditText = (EditText) findViewById(R.id.et_handle_task_input_pay);
		taoBaoCaoZuoBuyKeyActivity_submit = (Button) findViewById(R.id.btn_handle_task_submit_taskall);
		//核对其他
		checkGoodAnswerTextView2 = (TextView) findViewById(R.id.tv_verify_result);
		keyCheckTextView = (TextView) findViewById(R.id.tv_key_jc);
		goodPicImageView = (ImageView) findViewById(R.id.ibt_handle_task_goal_product);

		goodDp1TextView = (TextView) findViewById(R.id.et_good_dp_1);
		dpVerify1sub=(Button) findViewById(R.id.btn_verify_good_dp1);
		goodDp2TextView = (TextView) findViewById(R.id.et_good_dp_2);
		dpVerify2sub=(Button) findViewById(R.id.btn_verify_good_dp2);
		// 其他口令视频足迹信息
		taoBaoCaoZuoBuyKeyDp1VideoImageView = (ImageView) findViewById(R.id.ibt_handle_task_video_step1);
		taoBaoCaoZuoBuyKeyDp2VideoImageView = (ImageView) findViewById(R.id.ibt_handle_task_video_step2);
		taoBaoCaoZuoBuyKeyDp3VideoImageView = (ImageView) findViewById(R.id.ibt_handle_task_video_step3);
		taoBaoCaoZuoBuyKeyDp5VideoImageView = (ImageView) findViewById(R.id.ibt_handle_task_video_step5);

		//任务信息展示
		orderid = (TextView) findViewById(R.id.tv_handle_task_order_id);
		shopNameTextView = (TextView) findViewById(R.id.tv_handle_task_shop_name_top);
		taoBaoCaoZuoBuyKeyOrderPriceTextView = (TextView) findViewById(R.id.tv_handle_task_transaction_price);
		showPriceTextView = (TextView) findViewById(R.id.tv_handle_task_show_price);
		mountTextView = (TextView) findViewById(R.id.tv_handle_task_product_counts_top);
		payMentTextView = (TextView) findViewById(R.id.tv_handle_task_money_pay);
		//自定义布局
		keyWordType = (TextView) findViewById(R.id.tv_handle_task_key_word_type);
		priceSection = (TextView) findViewById(R.id.tv_handle_task_price_section);
		locationTextView = (TextView) findViewById(R.id.tv_handle_task_product_location);
		sortTypeTextView = (TextView) findViewById(R.id.tv_handle_task_sort_order);
		orderMessageTextView = (TextView) findViewById(R.id.tv_handle_task_order_message);
		goodReputationTypeTextView = (TextView) findViewById(R.id.tv_handle_task_good_reputation_type);
		payTypeTextView = (TextView) findViewById(R.id.tv_take_order_pay_type);
		appendRequiresTextView = (TextView) findViewById(R.id.tv_handle_task_append_requires);
		copyKeyword = (ImageButton) findViewById(R.id.ibt_handle_task_copy_keyword);
		taoBaoCaoZuoBuyKeyActivity_videoMain = (ImageView) findViewById(R.id.ibt_handle_task_video_step0);
		//item收藏和加购
		iv_sc_pic = (ImageView) findViewById(R.id.iv_sc_pic);
		iv_jg_pic = (ImageView) findViewById(R.id.iv_jg_pic);
		iv_sc_pic.setOnClickListener(this);
		iv_jg_pic.setOnClickListener(this);
		ll_sc_jg = (LinearLayout) findViewById(R.id.ll_sc_jg);
	}

	private void showOrderDetail(OrderDetailEntity ose) {
		orderid.setText(AppUtils.formatZeroPadded(ose.getOrderId(),10));
		shopNameTextView.setText(AppUtils.maskEveryOther(ose.getShopName()));
		taoBaoCaoZuoBuyKeyOrderPriceTextView.setText(AppUtils.maskAmount(AppUtils.formatMoney(ose.getTransactionPrice())) + "元");
		showPriceTextView.setText(AppUtils.maskAmount(AppUtils.formatMoney(ose.getMoneyShow())) + "元");
		money = String.valueOf(
				Float.parseFloat(ose.getTransactionPrice()) * Integer.parseInt(ose.getProductCountsPerTask()));
		payMentTextView.setText(
				AppUtils.maskAmount(AppUtils.formatMoney(String.valueOf(money))) + "元+" + ("0".equals(ose.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
		mountTextView.setText("每单拍" + ose.getProductCountsPerTask() + "件");
		mountTextView.setText("每单拍" + ose.getProductCountsPerTask() + "件");
		shopNameTextView.setText(AppUtils.maskEveryOther(ose.getShopName()));
		//将图片显示
		String pic=ose.getProductPicPath();
		ImageLoader.getInstance().loadPlain(this, pic, goodPicImageView);
	}

	private void showTaskInfo(TaskInfoEntity tie) {
		keyWordType.setText(tie.getKey_word_info());
		priceSection.setText(TaskDisplayUtil.formatPrice(tie.getPrice_low(), tie.getPrice_high()));
		locationTextView.setText(TaskDisplayUtil.formatRegion(tie.getProduct_location()));
		sortTypeTextView.setText(TaskDisplayUtil.getSortName(tie.getSort_order()));
		orderMessageTextView.setText(TaskDisplayUtil.defaultIfEmpty(tie.getOrder_message()));
		goodReputationTypeTextView.setText(TaskDisplayUtil.getReputationLabel(tie));
		appendRequiresTextView.setText(TaskDisplayUtil.trimOrNone(tie.getTask_remark()));
		// 支付类型
		showPayType(tie);
		// 规格
		showSpecification(tie);
		//商品收藏和店铺加购展示
		String if_favorite=tie.getIf_favorite();
		if(!"0".equals(if_favorite))
			ll_sc_jg.setVisibility(View.VISIBLE);
		
	}

	private void showPayType(TaskInfoEntity tie) {
		String payType = tie.getPayType();
		switch (payType) {
			case "0":
				payTypeTextView.setText(AppConfig.payMethodLabelOne);
				break;
			case "1":
				payTypeTextView.setText(AppConfig.payMethodLabelTwo);
				payTypeTextView.setTextColor(0xffff0000);
				break;
			default:
				payTypeTextView.setText(AppConfig.payMethodLabelOne);
				break;
		}
	}

	private void showSpecification(TaskInfoEntity tie) {
		LinearLayout root = (LinearLayout) findViewById(R.id.linearlayout_specification);
		if ("2".equals(tie.getGood_reputation_type())) {
			root.setVisibility(View.VISIBLE);
			TextView specText = (TextView) findViewById(R.id.tv_take_order_specification);
			specText.setText(TextUtils.isEmpty(tie.getSpecification()) ? "规格不限" : "拍  " + tie.getSpecification());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_handle_task_video_step0:
		case R.id.ibt_handle_task_video_step1:
		case R.id.ibt_handle_task_video_step2:
		case R.id.ibt_handle_task_video_step3:
		case R.id.ibt_handle_task_video_step5:
			AppUtils.showVideoDisabled(0);
			break;
		case R.id.ibt_handle_task_copy_keyword:
			copyKeyword();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_paste_1: {
			ClipData cdnull = cmb.getPrimaryClip();
			if(cdnull == null){
				AppUtils.showToast(this, "您还没有复制商品淘口令");
				break;
			}
			String goodTKL = TextUtils.isEmpty(cdnull.getItemAt(0).getText()) ? "" : cdnull.getItemAt(0).getText().toString();
			if(TextUtils.isEmpty(goodTKL)){
				AppUtils.showToast(this, "您还没有复制商品淘口令");
				break;
			}
			lastPasteTime1 = System.currentTimeMillis();
			
			goodTkl1.setText(goodTKL);
			ClipData nocopy = ClipData.newPlainText(null, "");
			cmb.setPrimaryClip(nocopy);
			break;
		}
		case R.id.btn_paste_2:
			if (TextUtils.isEmpty(goodTkl1.getText().toString())) {
				Toast.makeText(this, "请确认已输入商品1淘口令", Toast.LENGTH_SHORT).show();
			} else {
				ClipData cd = cmb.getPrimaryClip();
				if (cd == null) {
					AppUtils.showToast(this, "您还没有复制商品淘口令");
					break;
				}
				String goodTKL2 = TextUtils.isEmpty(cd.getItemAt(0).getText()) ? "" : cd.getItemAt(0).getText().toString();
				if (TextUtils.isEmpty(goodTKL2)) {
					AppUtils.showToast(this, "您还没有复制商品淘口令");
					break;
				}

				if (goodTKL2.equals(goodTkl1.getText().toString())) {
					Toast.makeText(this, "商品淘口令之间不能相同", Toast.LENGTH_SHORT).show();
					break;
				}

				if (lastPasteTime1 != 0) {
					if (System.currentTimeMillis() - lastPasteTime1 < 3 * 60 * 1000) {
						AppUtils.showToast(this, "时间间隔不足3分钟");
						break;
					}
				}

				lastPasteTime1 = System.currentTimeMillis();
				goodTkl2.setText(goodTKL2);

				ClipData nocopy2 = ClipData.newPlainText(null, "");
				cmb.setPrimaryClip(nocopy2);
			}
			break;
		// 点击选择口令核对
		case R.id.btn_verify_good:
			if (TextUtils.isEmpty(goodAnswerEditText.getText().toString())) {
				Toast.makeText(this, "请输入答案", Toast.LENGTH_SHORT).show();
			} else {
				orderApi.checkKeyWord(goodAnswerEditText.getText().toString(), orderDetailEntity.getTaskId(),
						new ResultCallback() {
					@Override
					public void onResult(String response) {
						ResponseParser parser = new ResponseParser(O_TaoBaoCaoZuoBuyKeyActivity.this, response);
						boolean success = parser.parseSuccess();
						if (success) {

							isTrue = true;
							checkGoodAnswerTextView2.setText("核对结果：" + "核对成功");
							taoBaoCaoZuoBuyKeyTextView3_tip.setText("应垫付金额参考" + AppUtils.formatMoney(money) + "元(请按照实际垫付金额填写)");
							Toast.makeText(O_TaoBaoCaoZuoBuyKeyActivity.this, "核对成功", Toast.LENGTH_SHORT).show();

						} else {
							isTrue = false;
							checkGoodAnswerTextView2.setText("核对结果：" + "未进行核对");
						}
					}
				});

			}

			
			break;
		//淘宝订单可以自动复制的
		case R.id.et_handle_task_input_tb_order: {
			//获得剪贴板内容
			ClipData cpd = cmb.getPrimaryClip();
			if(cpd != null && cpd.getItemCount() > 0 && !TextUtils.isEmpty(cpd.getItemAt(0).getText())){
				String orderID = cpd.getItemAt(0).getText().toString();
				taoBaoCaoZuoBuyKeyOrderEditText.setText(orderID);
				//核对订单
				queryOrder();
			}else{
				AppUtils.showToast(this, "您还没有复制淘宝订单号");
			}
			break;
		}

			//店铺内商品1淘口令、2淘口令核对口令;做宝贝淘口令相同处理
		case R.id.btn_verify_good_dp1:
			// 判断如果填了口令1和2 才可以向下执行
			if (TextUtils.isEmpty(goodTkl1.getText().toString()) || TextUtils.isEmpty(goodTkl2.getText().toString())) {
				Toast.makeText(this, "请确认已输入商品1或2淘口令", Toast.LENGTH_SHORT).show();
			} else {
				ClipData cd = cmb.getPrimaryClip();
				if (cd == null) {
					AppUtils.showToast(this, "您还没有复制商品淘口令");
					break;
				}
				String goodTKL = TextUtils.isEmpty(cd.getItemAt(0).getText()) ? "" : cd.getItemAt(0).getText().toString();
				if (TextUtils.isEmpty(goodTKL)) {
					AppUtils.showToast(this, "您还没有复制商品淘口令");
					break;
				}

				lastPasteTime2 = System.currentTimeMillis();

				goodDp1TextView.setText(goodTKL);
				ClipData nocopy = ClipData.newPlainText(null, "");
				cmb.setPrimaryClip(nocopy);
			}
			
			break;
			case R.id.btn_verify_good_dp2:
			// 判断如果填了口令1和2 才可以向下执行
			if (TextUtils.isEmpty(goodTkl1.getText().toString()) || TextUtils.isEmpty(goodTkl2.getText().toString())) {
				Toast.makeText(this, "请确认已输入商品1或2淘口令", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(goodDp1TextView.getText().toString())) {
					Toast.makeText(this, "请确认已输入店内商品1淘口令", Toast.LENGTH_SHORT).show();
					break;
				}
				ClipData cd = cmb.getPrimaryClip();
				if (cd == null) {
					AppUtils.showToast(this, "您还没有复制商品淘口令");
					break;
				}
				String goodTKL2 = TextUtils.isEmpty(cd.getItemAt(0).getText()) ? "" : cd.getItemAt(0).getText().toString();
				if (TextUtils.isEmpty(goodTKL2)) {
					AppUtils.showToast(this, "您还没有复制商品淘口令");
					break;
				}

				if (goodTKL2.equals(goodDp1TextView.getText().toString())) {
					Toast.makeText(this, "店内商品淘口令之间不能相同", Toast.LENGTH_SHORT).show();
					break;
				}

				if (lastPasteTime2 != 0) {
					if (System.currentTimeMillis() - lastPasteTime2 < 3 * 60 * 1000) {
						AppUtils.showToast(this, "时间间隔不足3分钟");
						break;
					}
				}

				lastPasteTime2 = System.currentTimeMillis();
				goodDp2TextView.setText(goodTKL2);
				ClipData nocopy2 = ClipData.newPlainText(null, "");
				cmb.setPrimaryClip(nocopy2);
			}
			break;

		// 支付宝凭证选择事件
		case R.id.iv_alipay_img:
			pickImage(38);
			break;
		case R.id.iv_sc_pic:
			pickImage(66);
			break;
		case R.id.iv_jg_pic:
			pickImage(77);
			break;
		// 支付宝凭证提交请求事件
		case R.id.btn_handle_task_submit_taskall:
			if(TextUtils.isEmpty(goodTkl1.getText().toString())){
				Toast.makeText(this, "请输入货比商品淘口令", Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(goodTkl2.getText().toString())){
				Toast.makeText(this, "请输入货比商品淘口令", Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(goodDp1TextView.getText().toString())){
				Toast.makeText(this, "请输入店内商品淘口令", Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(goodDp2TextView.getText().toString())){
				Toast.makeText(this, "请输入店内商品淘口令", Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(goodAnswerEditText.getText().toString())){
				Toast.makeText(this, "请输入答案", Toast.LENGTH_SHORT).show();
			}else if(!isTrue){
				Toast.makeText(this, "请输入正确的答案", Toast.LENGTH_SHORT).show();
			}else if(taskInfoEntity == null){
				Toast.makeText(this, "任务信息获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
				orderApi.getTaskInfo(orderDetailEntity.getTaskId(), orderDetailEntity.getKeyWordType(), orderDetailEntity.getTaskType());
			}else{
				String commitFlag = equalsAll(list);

				if(!TextUtils.isEmpty(commitFlag)){
					commitFlag = "请上传" + commitFlag + "图片";
					Toast.makeText(this, commitFlag, Toast.LENGTH_SHORT).show();
				}
				else if (TextUtils.isEmpty(taoBaoCaoZuoBuyKeyOrderEditText.getText().toString())) {
					Toast.makeText(O_TaoBaoCaoZuoBuyKeyActivity.this, "请输入淘宝订单号", Toast.LENGTH_SHORT).show();
				} else if (!canPaste) {
					Toast.makeText(O_TaoBaoCaoZuoBuyKeyActivity.this, "请核对订单号", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(taoBaoCaoZuoBuyKeyPaymentEditText.getText().toString())) {
					Toast.makeText(O_TaoBaoCaoZuoBuyKeyActivity.this, "请输入支付金额", Toast.LENGTH_SHORT).show();
				} else {
					final String Answer = taoBaoCaoZuoBuyKeyPaymentEditText.getText().toString();
					if(AppUtils.isMoneyFormat(Answer) && !"-".equals(String.valueOf(Answer.charAt(0)))){

						// 判断输入的金额与设置的价格差距是否过大
						if(AppUtils.isOverLimit(Answer, orderDetailEntity)){
							Toast.makeText(this, "您输入的支付金额和商家设置的商品价格差距过大，不能提交任务，请联系商家或者平台客服！", Toast.LENGTH_SHORT).show();
						}else{
							// 判断如果输入的金额和默认的任务金额不相等，则弹出Alert对话框，单击取消按钮，则不提交；单击确定按钮，则提交订单
							if (AppUtils.formatMoney(money).equals(AppUtils.formatMoney(Answer))) {

								orderApi.commitKeyWordTaskOrder(orderDetailEntity.getOrderId(), Answer, taoBaoCaoZuoBuyKeyOrderEditText.getText().toString(), goodTkl1.getText().toString(),goodTkl2.getText().toString(),goodAnswerEditText.getText().toString(),"",goodDp1TextView.getText().toString(),goodDp2TextView.getText().toString(),taskInfoEntity.getIf_favorite());
								//防止频繁点击按钮
								taoBaoCaoZuoBuyKeyActivity_submit.setEnabled(false);
							} else {
								AlertDialog alertDialog = new AlertDialog.Builder(this)
										.setMessage("您输入的金额与垫付金额不符，仍要继续提交吗？")
										.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											// 取消提交任务
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										})
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 提交任务
												orderApi.commitKeyWordTaskOrder(orderDetailEntity.getOrderId(), Answer, taoBaoCaoZuoBuyKeyOrderEditText.getText().toString(), goodTkl1.getText().toString(),goodTkl2.getText().toString(),goodAnswerEditText.getText().toString(),"",goodDp1TextView.getText().toString(),goodDp2TextView.getText().toString(),taskInfoEntity.getIf_favorite());
												//防止频繁点击按钮
												taoBaoCaoZuoBuyKeyActivity_submit.setEnabled(false);
											}
										}).create();
								alertDialog.show();
							}
						}


					}else {
						AppUtils.showToast(this, "您输入的金额格式有误，请重新输入");
					}

				}
			}
			break;
		default:
			break;
		}
	}

	// 已上传成功的图片类型，如"3-2"
	private ArrayList<String> list = new ArrayList<>();

	//判断是否上传所有的图片，否则不能提交
	public String equalsAll(List subList){
		//任务有收藏商品，则需判断“收藏”，“加购”是否有
		if(taskInfoEntity != null){
			String isFavorite = taskInfoEntity.getIf_favorite();
			if(!"0".equals(isFavorite)){
				if(!subList.contains("3-3"))
					return "目标商品收藏";
				if(!subList.contains("3-4"))
					return "目标商加购";
			}
		}
		if(!subList.contains("3-2"))
			return "下单支付";
		return null;
	}


	private void queryOrder() {
		final String orderNum = taoBaoCaoZuoBuyKeyOrderEditText.getText().toString();
		if ((!TextUtils.isEmpty(orderNum)) && Pattern.matches("^\\d{15,}$", orderNum)) {
			String cookie = TApplication.instance.getPreferencesUtil().getString("order_cookie", "");
			if (!TextUtils.isEmpty(cookie) && cookie.contains("_m_h5_tk=")) {
				String cookies[] = cookie.split(";");
				String token = "";
				for (int i = 0; i < cookies.length; i++) {
					String aimCookie = cookies[i];
					if (aimCookie.contains("_m_h5_tk="))
						token = aimCookie.split("=")[1].split("_")[0];
				}
				MtopClient.getInstance().queryOrder(cookie, token, orderNum);
				MtopClient.getInstance().setCallback(new MtopClient.MtopCallback() {
					@Override
					public void onResult(final String response) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								boolean isPay = false;
								if(!TextUtils.isEmpty(response) && (response.contains("SUCCESS") || response.contains("调用成功")) && taskInfoEntity != null){
									String url = taskInfoEntity.getProduct_url();
									productId = AppUtils.extractId(url);
									if(response.contains(productId)){
										//拿到所有订单组，进行遍历
										try {
											JSONObject totalJSONObject = new JSONObject(response);
											JSONObject dataJSONObject = totalJSONObject.getJSONObject("data");
											JSONObject data = dataJSONObject.getJSONObject("data");
											JSONArray group = data.getJSONArray("group");
											if(group.length() != 0){
												//取出该 JSON 数组中的第一个订单，获取其 JSON 形式的实体对象
												JSONArray info = group.getJSONObject(0).getJSONArray(orderNum);
												String actualFee = "";
												for (int i = 0; i < info.length(); i++) {
													JSONObject jInfoObj = info.getJSONObject(i);
													String cellType = jInfoObj.getString("cellType");
													if(cellType.equals("pay")){
														isPay = true;
														JSONArray cellData = jInfoObj.getJSONArray("cellData");
														JSONObject cellDataObj = cellData.getJSONObject(0);
														JSONObject fieldsObj = cellDataObj.getJSONObject("fields");
														JSONObject tipsObj = fieldsObj.getJSONObject("actualFee");
														actualFee = tipsObj.getString("value");
														break;
													}
												}
												if(isPay){
													canPaste = true;
													taoBaoCaoZuoBuyKeyOrderEditText.setEnabled(false);
													taoBaoCaoZuoBuyKeyPaymentEditText.setText(actualFee.replace("￥","").replace("¥",""));
												}else{
													canPaste = true;
													taoBaoCaoZuoBuyKeyPaymentEditText.setEnabled(true);
												}
											}else{
												Toast.makeText(O_TaoBaoCaoZuoBuyKeyActivity.this, R.string.error_order, Toast.LENGTH_SHORT).show();
												taoBaoCaoZuoBuyKeyPaymentEditText.setText("");
											}
										} catch (Exception e) {
											taoBaoCaoZuoBuyKeyPaymentEditText.setEnabled(true);
											canPaste = true;
										}
									}else{
										taoBaoCaoZuoBuyKeyPaymentEditText.setEnabled(true);
										canPaste = true;
										Toast.makeText(O_TaoBaoCaoZuoBuyKeyActivity.this, R.string.error_order, Toast.LENGTH_SHORT).show();
									}

								}else if(response.contains("Session过期") || response.contains("令牌过期")){
									promptLogin();
								}else{
									taoBaoCaoZuoBuyKeyPaymentEditText.setEnabled(true);
									canPaste = true;
								}
							}
						});

					}

					@Override
					public void onError() {
						taoBaoCaoZuoBuyKeyPaymentEditText.setEnabled(true);
						canPaste = true;
					}
				});
			} else {
				promptLogin();
			}
		} else {
			Toast.makeText(this, "订单号不合法", Toast.LENGTH_SHORT).show();
		}
	}
	//判断如果没有登录,则弹窗询问。确定则去登陆按钮，取消则走正常通道
	private boolean isLogin = false;
	private void promptLogin() {
		if(isLogin){
			canPaste = true;
			taoBaoCaoZuoBuyKeyPaymentEditText.setEnabled(true);
		}else{
			new com.jaldania.buyerapp.widget.dialogs.dialog.ConfirmDialogBuilder(this).setMessage("授权已到期，请重新登录核对订单！如果选择不核对，"
					+ "请填写正确订单信息(订单号、金额)；若提交错误，平台将作出相应处罚")
					.setPositiveButton("登录", new com.jaldania.buyerapp.widget.dialogs.dialog.DialogClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(O_TaoBaoCaoZuoBuyKeyActivity.this, OrderLoginActivity.class);
							startActivityForResult(intent, 1555);
						}
					}).setNegativeButton("不核对", new com.jaldania.buyerapp.widget.dialogs.dialog.NegativeClickListener() {

				@Override
				public void onClick(View v) {
					//直接放开输入框，不进行核对
					canPaste = true;
					taoBaoCaoZuoBuyKeyPaymentEditText.setEnabled(true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							canPaste = true;
							taoBaoCaoZuoBuyKeyPaymentEditText.setEnabled(true);
						}
					});
				}

			}).create().show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1555 && resultCode == 1666 && data != null){
			isLogin = data.getBooleanExtra("login_success", false);
			if(isLogin) {
                queryOrder();
            }
		}
	}

	private void copyKeyword() {
		ClipData mClipData = ClipData.newPlainText("keyword_copy", taskInfoEntity.getKey_word_info());
		cmb.setPrimaryClip(mClipData);
		Toast.makeText(this,R.string.copy_key_open_tb,Toast.LENGTH_SHORT).show();
	}

	/**
	 * 选择照片
	 */
	private void pickImage(int requestCode){
		Intent intent1=new Intent(this,PhotoWallActivity.class);
		intent1.putExtra("orderDetailEntity", orderDetailEntity);
		intent1.putExtra("picCounts",1);
		intent1.putExtra("requestCode",requestCode);
		intent1.putExtra("start","key");
		startActivity(intent1);
	}

	/*********************
	 * 根据选择要作何事
	 *************************/
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		try {
			Intent giveIntent = getIntent();
			handlePickResult(giveIntent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/*****************
	 * 任务选择图片处理
	 *****************/
	private void handlePickResult(Intent intent){
		int code=intent.getIntExtra("code",-1);
		if (code==100){
			switch (intent.getIntExtra("picCounts",-1)){
				case 1:
					ArrayList<String> pathList=intent.getStringArrayListExtra("paths");
					String imagePath=pathList.get(0);
					int requestCode=intent.getIntExtra("requestCode",-1);
					if (requestCode != -1) {
						switch (requestCode){
							case 38:
								proofPath = imagePath;
								setBitmapOnViewAndCommit(ibt_alipay_img,"3","2",imagePath);
								break;
							case 66:
								setBitmapOnViewAndCommit(iv_sc_pic,"3","3",imagePath);
								break;
							case 77:
								setBitmapOnViewAndCommit(iv_jg_pic,"3","4",imagePath);
								break;
						}
					}
					break;
			}
		}
	}

	/*****************
	 * 显示图片和提交请求
	 *****************/
	public void setBitmapOnViewAndCommit(ImageView view, String type, String tag,String path) {
		//移除之前上传成功的记录
		if(list.contains(type + "-" + tag))
			list.remove(type + "-" + tag);
		Glide.with(this)
				.load(Uri.fromFile(new File(path)))
				.into(view);
		commitImage(type, tag,path);
	}

	//提交图片请求
	public void commitImage(String t, final String tag,final String path) {
		final String name = AppUtils.buildOrderImageName(orderDetailEntity,t,tag);
		long d = AppUtils.parseTime(orderDetailEntity.getOrderTime());//截图上传的日期判断
		if (d > 0) {
			ImageUploader.requestUploadTokenType0(name, new ResultCallback() {
				@Override
				public void onResult(String result) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new ResponseParser(O_TaoBaoCaoZuoBuyKeyActivity.this, result).parseObject();
						if (jsonObject != null) {
							String token = jsonObject.getString("token");
							uploadImage(path,name,token);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			orderApi.uploadImage(orderDetailEntity.getOrderId(), t, tag, AppUtils.encodeBitmapBase64(AppUtils.decodeSampledBitmap(path, 300)));
		}
	}

	private void uploadImage(String proImage, final String name, String uploadToken) {
		ImageUploader.uploadFile(proImage, name, uploadToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					String keyName =  "";
					try {
						keyName = response.getString("key");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(!TextUtils.isEmpty(keyName)){
						uploadSucceed = true;
						String keyTypeIndex = keyName.substring(keyName.indexOf("_")+1,keyName.indexOf("."));
						list.add(keyTypeIndex.replace("_","-"));
					}
				} else {
					AppUtils.showToast(TApplication.instance, "上传失败");
					uploadSucceed = false;
					// 上传失败，显示初始图片
					Glide.with(O_TaoBaoCaoZuoBuyKeyActivity.this).load(R.drawable.icon_shangchuantupian)
							.into(viewForName(name));
				}
			}
		});
	}

	private ImageView viewForName(String name) {
		String typeIndex = name.substring(name.indexOf("_") + 1, name.indexOf(".")).replace("_", "-");
		if ("3-3".equals(typeIndex))
			return iv_sc_pic;
		if ("3-4".equals(typeIndex))
			return iv_jg_pic;
		return ibt_alipay_img;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(submitReceiver);
		unregisterReceiver(taskInfoReceiver);
		unregisterReceiver(imageReceiver);
		MtopClient.getInstance().setCallback(null);
		ResponseParser.dismissDialog();
	}

	// 判断是否已上传成功
	private boolean uploadSucceed;

	SubmitOrderReceiver submitReceiver;
	ImageReceiver imageReceiver;

	// 订单时间无法解析时经接口上传图片的结果
	class ImageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (100 == intent.getIntExtra("data", -1)) {
				String resultString = intent.getStringExtra("value");
				if (resultString.contains("result")) {
					String result = (String) GsonUtil.changeGsonToMaps(resultString).get("result");
					if ("0-0".equals(result)) {
						AppUtils.showToast(O_TaoBaoCaoZuoBuyKeyActivity.this, "图片上传失败");
					} else {
						list.add(result);
					}
				}
			}
		}
	}

	class SubmitOrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			taoBaoCaoZuoBuyKeyActivity_submit.setEnabled(true);
			if (100 == intent.getIntExtra("data", -1)) {
				String resultString=intent.getStringExtra("value");
				ResponseParser parser= new ResponseParser(O_TaoBaoCaoZuoBuyKeyActivity.this,resultString);
				if (parser.parseSuccess()){
					finish();
				}
			}
		}
	}

	//获取broadcastReceiver返回的任务信息
	class TaskInfoReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("data", -1) == 100) {
				String resultString=intent.getStringExtra("value");
				ResponseParser parser= new ResponseParser(O_TaoBaoCaoZuoBuyKeyActivity.this,resultString);
				boolean success = parser.parseSuccess();
				String taskData = "";
				if (success){
					try {
						taskData = new JSONObject(resultString).getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					taskInfoEntity = TaskInfoParser.parseTaskInfo(taskData,orderDetailEntity.getKeyWordType());
					if(taskInfoEntity != null){
						copyKeyword.setEnabled(true);
						showTaskInfo(taskInfoEntity);
					}
				}
			}
		}
	}
}
