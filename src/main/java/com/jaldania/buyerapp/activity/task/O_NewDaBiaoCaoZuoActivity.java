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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.jaldania.buyerapp.adapter.DaBiaoGoodJpAdapter;
import com.jaldania.buyerapp.adapter.DabiaoGoodAdapter;
import com.jaldania.buyerapp.adapter.DabiaoHbAdapter;
import com.jaldania.buyerapp.activity.OrderLoginActivity;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.apppickimagev3.util.ImagePickerHelper;
import com.jaldania.buyerapp.apppickimagev3.ui.PhotoWallActivity;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.Base64Util;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.ImageUploader;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.jaldania.buyerapp.widget.MtopClient;
import com.jaldania.buyerapp.widget.dialogs.dialog.ConfirmDialogBuilder;
import com.jaldania.buyerapp.widget.dialogs.dialog.DialogClickListener;
import com.jaldania.buyerapp.widget.dialogs.dialog.NegativeClickListener;
import com.jaldania.buyerapp.entity.CompeteGoodsListEntity;
import com.jaldania.buyerapp.entity.DaBiaoGoodJpEntity;
import com.jaldania.buyerapp.entity.DbTaskHbEntity;
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class O_NewDaBiaoCaoZuoActivity extends BaseActivity implements View.OnClickListener {
	private OrderDetailEntity orderDetail;
	private TaskOrderRequests taskApi;
	private DabiaoHbAdapter hbAdapter;
	private DaBiaoGoodJpAdapter jpAdapter;
	private DabiaoGoodAdapter goodAdapter;

	private Button backButton, submitButton, verifyButton;
	private EditTextCustom answerEdit;
	private TextView topBackText, hintText, orderIdText, shopNameText, transactionPriceText;
	private TextView showPriceText, productCountsTopText, moneyPayText, noticeText, keyWordTypeText;
	private TextView priceSectionText, locationText, productCountsText, sortOrderText, orderMessageText;
	private TextView reputationTypeText, payTypeText, appendRequireText, verifyResultText, searchHintText;
	private TextView tbOrderInput;
	private EditText payInput;
	private RecyclerView hbRecycler, jpRecycler, goodRecycler;
	private LinearLayout step1Layout, step2Layout, yqLayout, warnLayout, scJgLayout;
	private TaskImageManager imageManager;
	private List<DbTaskHbEntity> hbList = new ArrayList<DbTaskHbEntity>();
	private List<DaBiaoGoodJpEntity> jpList = new ArrayList<DaBiaoGoodJpEntity>();
	private List<DaBiaoGoodJpEntity> goodList = new ArrayList<DaBiaoGoodJpEntity>();
	private ImageView goalProductImage, dabiaoImage, goodSearchImage, goodScImage;
	private ImageView goodJgImage, goodPlImage, zfbPayImage;
	private int hbIndex = 0, jpRow = 0, jpCol = 0;
	private boolean dabiaoUploaded = false, plUploaded = false, zfbUploaded = false;
	private boolean searchUploaded = false, scUploaded = false, jgUploaded = false;
	private String[] uploadedPaths = new String[] { "", "", "" };
	private boolean loggedIn = false, answerVerified, payVerified = false;
	private String taskMode = "1";
	private ClipboardManager clipboard;
	private TaskInfoEntity taskInfo;
	private NestedScrollView scrollView;
	private String taskRemark;
	private SubmitResultReceiver submitReceiver;
	private Map<String, int[]> uploadRows = new HashMap<String, int[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_o_new_da_biao_cao_zuo);
		ImagePickerHelper.init(this);
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		submitReceiver = new SubmitResultReceiver();
		AppUtils.registerAppReceiver(this, submitReceiver, new IntentFilter("ACTION_SUBMIT_ORDER"));

		taskApi = new TaskOrderRequests();
		imageManager = new TaskImageManager();
		Intent intent = getIntent();
		orderDetail = (OrderDetailEntity) intent.getSerializableExtra("orderDetailEntity");
		taskInfo = (TaskInfoEntity) intent.getSerializableExtra("taskinfoEntity");
		taskRemark = intent.getStringExtra("tastRemark");
		if (orderDetail == null || taskInfo == null) {
			Toast.makeText(this, "任务数据传递出错", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Orders with key info go straight to the second step
		if (orderDetail.getOrderKeyInfo().size() > 0) {
			taskMode = "2";
		}
		
		initViews();
		bindData();
		bindListeners();
	}

	private void initViews() {
		backButton = findViewById(R.id.btn_back);
		topBackText = findViewById(R.id.text_top_backbtn);
		hintText = findViewById(R.id.tv_hint);
		TextView custom = findViewById(R.id.chat_contact_custom_service);
		custom.setVisibility(View.VISIBLE);
		custom.setOnClickListener(this);
		scrollView = findViewById(R.id.nested_scroll);
		orderIdText = findViewById(R.id.tv_handle_task_order_id);
		shopNameText = findViewById(R.id.tv_handle_task_shop_name_top);
		transactionPriceText = findViewById(R.id.tv_handle_task_transaction_price);
		showPriceText = findViewById(R.id.tv_handle_task_show_price);
		productCountsTopText = findViewById(R.id.tv_handle_task_product_counts_top);
		moneyPayText = findViewById(R.id.tv_handle_task_money_pay);
		goalProductImage = findViewById(R.id.ibt_handle_task_goal_product);
		noticeText = findViewById(R.id.tv_handle_task_notice);
		keyWordTypeText = findViewById(R.id.tv_handle_task_key_word_type);
		copyKeywordButton = findViewById(R.id.ibt_handle_task_copy_keyword);
		priceSectionText = findViewById(R.id.tv_handle_task_price_section);
		locationText = findViewById(R.id.tv_handle_task_product_location);
		productCountsText = findViewById(R.id.tv_handle_task_product_counts);
		sortOrderText = findViewById(R.id.tv_handle_task_sort_order);
		orderMessageText = findViewById(R.id.tv_handle_task_order_message);
		reputationTypeText = findViewById(R.id.tv_handle_task_good_reputation_type);
		payTypeText = findViewById(R.id.tv_take_order_pay_type);
		appendRequireText = findViewById(R.id.tv_handle_task_append_requires);
		searchHintText = findViewById(R.id.tv_search_key_hint);
		scJgLayout = findViewById(R.id.ll_sc_jg);
		goodSearchImage = findViewById(R.id.iv_good_search_pic);
		goodScImage = findViewById(R.id.iv_good_sc_pic);
		goodJgImage = findViewById(R.id.iv_good_jg_pic);
		goodSearchImage.setOnClickListener(this);
		goodScImage.setOnClickListener(this);
		goodJgImage.setOnClickListener(this);

		hbRecycler = findViewById(R.id.rv_hb_list);
		hbRecycler.setLayoutManager(new LinearLayoutManager(this));
		hbRecycler.setNestedScrollingEnabled(false);
		hbAdapter = new DabiaoHbAdapter(this, hbList);
		hbRecycler.setAdapter(hbAdapter);
		dabiaoImage = findViewById(R.id.iv_dabiao_pic);
		answerEdit = findViewById(R.id.et_good_answer);
		verifyButton = findViewById(R.id.btn_verify_good);
		verifyResultText = findViewById(R.id.tv_verify_result);
		goodPlImage = findViewById(R.id.iv_good_pl_pic);
		zfbPayImage = findViewById(R.id.iv_zfb_pay_pic);
		tbOrderInput = findViewById(R.id.et_handle_task_input_tb_order);
		payInput = findViewById(R.id.et_handle_task_input_pay);
		submitButton = findViewById(R.id.btn_handle_task_submit_taskall);

		jpRecycler = findViewById(R.id.rv_jp_list);
		jpRecycler.setLayoutManager(new LinearLayoutManager(this));
		jpRecycler.setNestedScrollingEnabled(false);
		jpAdapter = new DaBiaoGoodJpAdapter(this, jpList);
		jpRecycler.setAdapter(jpAdapter);
		goodRecycler = findViewById(R.id.rv_good_list);
		goodRecycler.setLayoutManager(new LinearLayoutManager(this));
		goodRecycler.setNestedScrollingEnabled(false);
		goodAdapter = new DabiaoGoodAdapter(this, goodList);
		goodRecycler.setAdapter(goodAdapter);

		step1Layout = findViewById(R.id.ll_step_1);
		step2Layout = findViewById(R.id.ll_step_2);
		yqLayout = findViewById(R.id.ll_step_yq);
		warnLayout = findViewById(R.id.ll_step_warn);
		if ("2".equals(taskMode)) {
			step1Layout.setVisibility(View.GONE);
			step2Layout.setVisibility(View.VISIBLE);
			yqLayout.setVisibility(View.VISIBLE);
			warnLayout.setVisibility(View.GONE);
		}
	}

	private ImageButton copyKeywordButton;

	private void bindData() {
		hintText.setText("答案提示：" + taskRemark + "（共" + (TextUtils.isEmpty(taskRemark) ? "0" : taskRemark.length())
				+ "个字）");
		topBackText.setText(TaskDisplayUtil.getTaskTypeName(orderDetail.getTaskType()));
		orderIdText.setText(AppUtils.formatZeroPadded(orderDetail.getOrderId(), 10));
		shopNameText.setText(AppUtils.maskEveryOther(orderDetail.getShopName()));
		ImageLoader.getInstance().loadCropped(this, orderDetail.getProductPicPath(), goalProductImage);
		transactionPriceText.setText(
				AppUtils.formatAmount(orderDetail.getOrderState(), orderDetail.getTransactionPrice()) + "元");
		showPriceText.setText(AppUtils.maskAmount(AppUtils.formatMoney(orderDetail.getMoneyShow())) + "元");
		productCountsTopText.setText("每单拍" + orderDetail.getProductCountsPerTask() + "件");
		productCountsText.setText("每单拍" + orderDetail.getProductCountsPerTask() + "件");
		moneyPayText.setText(
				AppUtils.maskAmount(AppUtils.formatMoney(orderDetail.getSellerMoney())) + "元+" + ("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
		noticeText.setText("应垫付金额参考" + AppUtils.maskAmount(AppUtils.formatMoney(orderDetail.getSellerMoney())) + "元(请按照实际垫付金额填写)");
		keyWordTypeText.setText(taskInfo.getKey_word_info());
		priceSectionText.setText(TaskDisplayUtil.formatPrice(taskInfo.getPrice_low(), taskInfo.getPrice_high()));
		locationText.setText(TaskDisplayUtil.formatRegion(taskInfo.getProduct_location()));
		sortOrderText.setText(TaskDisplayUtil.getSortName(taskInfo.getSort_order()));
		orderMessageText.setText(TaskDisplayUtil.defaultIfEmpty(taskInfo.getOrder_message()));
		reputationTypeText.setText(TaskDisplayUtil.getReputationLabel(taskInfo));
		appendRequireText.setText(TaskDisplayUtil.trimOrNone(taskInfo.getTask_remark()));
		switch (taskInfo.getPayType()) {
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
		LinearLayout specificationLayout = findViewById(R.id.linearlayout_specification);
		if ("2".equals(taskInfo.getGood_reputation_type())) {
			specificationLayout.setVisibility(View.VISIBLE);
			TextView tv = findViewById(R.id.tv_take_order_specification);
			tv.setText(TextUtils.isEmpty(taskInfo.getSpecification()) ? "规格不限"
					: ("拍  " + taskInfo.getSpecification()));
		}
		searchHintText.setText("搜索关键词：" + taskInfo.getKey_word_info() + "    搜索截图中包含关键词和目标商品");
		if (!"0".equals(taskInfo.getIf_favorite())) {
			scJgLayout.setVisibility(View.VISIBLE);
		}
		String hbKeys = taskInfo.getCompareGoodsKeyWord();
		if (!TextUtils.isEmpty(hbKeys)) {
			String[] hbs = hbKeys.split(",");
			for (int i = 0; i < hbs.length; i++) {
				DbTaskHbEntity entity = new DbTaskHbEntity();
				entity.setKey(hbs[i]);
				hbList.add(entity);
			}
			hbAdapter.notifyDataSetChanged();
		}
		List<CompeteGoodsListEntity> compList = taskInfo.getCompeteGoodsList();
		for (int i = 0; i < compList.size(); i++) {
			DaBiaoGoodJpEntity entity = new DaBiaoGoodJpEntity();
			entity.setCjPrice(compList.get(i).getSINGLE_PRICE());
			entity.setSinglePrice(compList.get(i).getSINGLE_PRICE());
			entity.setGoodCount(compList.get(i).getGOODS_COUNT());
			entity.setImgUrl(compList.get(i).getGOODS_MAIN_PICTURE());
			entity.setGoodId(AppUtils.extractId(compList.get(i).getGOODS_URL()));
			String addService = compList.get(i).getADD_SERVICE();
			List<DaBiaoGoodJpEntity.ZengZhiPic> picList = new ArrayList<DaBiaoGoodJpEntity.ZengZhiPic>();
			if (!TextUtils.isEmpty(addService)) {
				try {
					JSONArray jsonarray = new JSONArray(addService);
					for (int y = 0; y < jsonarray.length(); y++) {
						DaBiaoGoodJpEntity.ZengZhiPic entity2 = new DaBiaoGoodJpEntity.ZengZhiPic();
						entity2.setTxt(jsonarray.getString(y));
						picList.add(entity2);
					}
				} catch (JSONException e) {
				}
			}
			entity.setShowPrice(compList.get(i).getSHOW_PRICE());
			entity.setZengZhiPics(picList);
			jpList.add(entity);
		}
		jpAdapter.notifyDataSetChanged();
		List<CompeteGoodsListEntity> goodsAddList = taskInfo.getGoodsAddList();
		for (int i = 0; i < goodsAddList.size(); i++) {
			DaBiaoGoodJpEntity entity = new DaBiaoGoodJpEntity();
			entity.setCjPrice(goodsAddList.get(i).getSINGLE_PRICE());
			entity.setSinglePrice(goodsAddList.get(i).getSINGLE_PRICE());
			entity.setGoodCount(goodsAddList.get(i).getGOODS_COUNT());
			entity.setImgUrl(goodsAddList.get(i).getGOODS_MAIN_PICTURE());
			entity.setGoodId(AppUtils.extractId(goodsAddList.get(i).getGOODS_URL()));
			goodList.add(entity);
		}
		goodAdapter.notifyDataSetChanged();
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		copyKeywordButton.setOnClickListener(this);
		dabiaoImage.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		goodPlImage.setOnClickListener(this);
		zfbPayImage.setOnClickListener(this);
		tbOrderInput.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		appendRequireText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipData clip = ClipData.newPlainText("require_copy", appendRequireText.getText().toString());
				clipboard.setPrimaryClip(clip);
				AppUtils.showToast(O_NewDaBiaoCaoZuoActivity.this, "已复制商家额外要求");
				return true;
			}
		});
		hbAdapter.setListener(new DabiaoHbAdapter.HbListener() {
			@Override
			public void onKeyCopy(String key) {
				ClipData clipData = ClipData.newPlainText("keyword_copy", key);
				clipboard.setPrimaryClip(clipData);
				Toast.makeText(O_NewDaBiaoCaoZuoActivity.this, "关键词已复制", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSearchClick(int position) {
				hbIndex = position;
				openPhotoWall(1001);
			}

			@Override
			public void onTklPaste(TextView tv, int position, int index, long time) {
				ClipData clip = clipboard.getPrimaryClip();
				if (clip == null || clip.getItemCount() <= 0 || TextUtils.isEmpty(clip.getItemAt(0).getText())) {
					AppUtils.showToast(O_NewDaBiaoCaoZuoActivity.this, "您还没有复制任何内容");
					return;
				}
				String tkl = clip.getItemAt(0).getText().toString();
				if (!TextUtils.isEmpty(tv.getText().toString())) {
					if (index == 1) {
						hbList.get(position).setTkl1(tkl);
					} else if (index == 2) {
						hbList.get(position).setTkl2(tkl);
					} else {
						hbList.get(position).setTkl3(tkl);
					}
				} else {
					if (time == 0) {
						if (index == 1) {
							hbList.get(position).setTkl1(tkl);
						} else if (index == 2) {
							hbList.get(position).setTkl2(tkl);
						} else {
							hbList.get(position).setTkl3(tkl);
						}
						hbList.get(position).setTime(System.currentTimeMillis());
					} else {
						// New codes for a row must be at least one minute apart
						long curTime = System.currentTimeMillis();
						if (curTime - time < 60000) {
							Toast.makeText(O_NewDaBiaoCaoZuoActivity.this, "淘口令间隔时间不能少于1分钟", Toast.LENGTH_SHORT)
							.show();
						} else {
							hbList.get(position).setTime(curTime);
							if (index == 1) {
								hbList.get(position).setTkl1(tkl);
							} else if (index == 2) {
								hbList.get(position).setTkl2(tkl);
							} else {
								hbList.get(position).setTkl3(tkl);
							}
						}
					}
				}
				hbAdapter.notifyDataSetChanged();
			}
		});
		goodAdapter.setListener(new DabiaoGoodAdapter.GoodListener() {
			@Override
			public void onTklClick(int position) {
				ClipData clip = clipboard.getPrimaryClip();
				if (clip == null || clip.getItemCount() <= 0 || TextUtils.isEmpty(clip.getItemAt(0).getText())) {
					AppUtils.showToast(O_NewDaBiaoCaoZuoActivity.this, "您还没有复制任何内容");
					return;
				}
				String tkl = clip.getItemAt(0).getText().toString();
				goodList.get(position).setTkl(tkl);
				goodAdapter.notifyDataSetChanged();
			}

			@Override
			public void onVerifyClick(int position, String tkl, String key) {
				if (TextUtils.isEmpty(tkl)) {
					Toast.makeText(O_NewDaBiaoCaoZuoActivity.this, "淘口令不能为空", Toast.LENGTH_SHORT).show();
				} else {
					dispatchVerify("good", position, tkl, key);
				}
			}
		});
		jpAdapter.setListener(new DaBiaoGoodJpAdapter.OnItemClickListener() {
			@Override
			public void onPicClick(int position, int index) {
				jpRow = position;
				jpCol = index;
				openPhotoWall(1004);
			}

			@Override
			public void onTklClick(int position) {
				ClipData clip = clipboard.getPrimaryClip();
				if (clip == null || clip.getItemCount() <= 0 || TextUtils.isEmpty(clip.getItemAt(0).getText())) {
					AppUtils.showToast(O_NewDaBiaoCaoZuoActivity.this, "您还没有复制任何内容");
					return;
				}
				String tkl = clip.getItemAt(0).getText().toString();
				jpList.get(position).setTkl(tkl);
				jpAdapter.notifyDataSetChanged();
			}

			@Override
			public void onVerifyClick(int position, String tkl, String key) {
				if (TextUtils.isEmpty(tkl)) {
					Toast.makeText(O_NewDaBiaoCaoZuoActivity.this, "淘口令不能为空", Toast.LENGTH_SHORT).show();
				} else {
					dispatchVerify("jp", position, tkl, key);
				}
			}

			@Override
			public void onImageClick(String url) {
				AppUtils.showImagePopup(url, O_NewDaBiaoCaoZuoActivity.this, scrollView);
			}
		});
	}

	private void dispatchVerify(String type, int position, String tkl, String key) {
		if (tkl.contains(key)) {
			markVerified(type, position);
		} else if (tkl.contains("http")) {
			imageManager.setVerifyInfo(type, position, key, tkl);
			String loginUrl = AppUtils.extractUrl(tkl);
			imageManager.checkByUrl(loginUrl, new TaskImageManager.UploadCallback() {
				@Override
				public void onMatched(String type, int position, String tkl) {
					runOnUiThread(() -> markVerified(type, position));
				}
				@Override
				public void onMismatched(String type, int position, String key, String tkl) {
					runOnUiThread(() -> verifyByDetail(type, position, key, tkl));
				}
			});
		} else {
			verifyByDetail(type, position, key, tkl);
		}
	}

	private void verifyByDetail(String type, int position, String key, String tkl) {
		imageManager.setVerifyInfo(type, position, key, tkl);
		imageManager.checkByDetail(tkl, new TaskImageManager.UploadCallback() {
			@Override
			public void onMatched(String type, int position, String tkl) {
				runOnUiThread(() -> markVerified(type, position));
			}
			@Override
			public void onMismatched(String type, int position, String key, String tkl) {
				runOnUiThread(() -> verifyByCompare(type, position, key, tkl));
			}
		});
	}

	private void verifyByCompare(String type, int position, String key, String tkl) {
		imageManager.setVerifyInfo(type, position, key, tkl);
		imageManager.checkByCompare(tkl, new TaskImageManager.UploadCallback() {
			@Override
			public void onMatched(String type, int position, String tkl) {
				runOnUiThread(() -> markVerified(type, position));
			}
			@Override
			public void onMismatched(String type, int position, String key, String tkl) {
				runOnUiThread(() -> showMismatchDialog(type, position, key, tkl));
			}
		});
	}

	private void showMismatchDialog(String type, int position, String key, String tkl) {
		new ConfirmDialogBuilder(this)
		.setMessage("经系统判断，您找到的不是目标商品")
		.setPositiveButton("再找找看", new DialogClickListener() {
			@Override
			public void onClick(View v) {
			}
		})
		.setNegativeButton("取消限制\n我选择不核对", new NegativeClickListener() {
			@Override
			public void onClick(View v) {
				markVerified(type, position);
			}
		})
		.create().show();
	}

	private void markVerified(String type, int position) {
		if (type.equals("good")) {
			Toast.makeText(O_NewDaBiaoCaoZuoActivity.this, "辅带商品淘口令核对成功", Toast.LENGTH_SHORT).show();
			goodList.get(position).setVerifyTkl(true);
		} else if (type.equals("jp")) {
			Toast.makeText(O_NewDaBiaoCaoZuoActivity.this, "竞品商品淘口令核对成功", Toast.LENGTH_SHORT).show();
			jpList.get(position).setVerifyTkl(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1555 && resultCode == 1666 && data != null) {
			loggedIn = data.getBooleanExtra("login_success", false);
			if (loggedIn) {
				verifyOrderId();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_handle_task_submit_taskall:
			submitTask();
			break;
		case R.id.btn_verify_good:
			if (TextUtils.isEmpty(answerEdit.getText().toString())) {
				Toast.makeText(this, "请输入答案", Toast.LENGTH_SHORT).show();
			} else {
				taskApi.checkKeyWord(answerEdit.getText().toString(), orderDetail.getTaskId(),
						new ResultCallback() {
					@Override
					public void onResult(String result) {
						if (new ResponseParser(O_NewDaBiaoCaoZuoActivity.this, result).parseSuccess()) {
							answerVerified = true;
							verifyResultText.setText("核对结果：核对成功");
							noticeText.setText("应垫付金额参考" + AppUtils.formatMoney(orderDetail.getSellerMoney())
							+ "元(请按照实际垫付金额填写)");
							Toast.makeText(O_NewDaBiaoCaoZuoActivity.this, "核对成功", Toast.LENGTH_SHORT)
							.show();
						} else {
							answerVerified = false;
							verifyResultText.setText("核对结果：未进行核对");
						}
					}
				});
			}
			break;
		case R.id.chat_contact_custom_service:
			AppUtils.openCustomerService(this);
			break;
		case R.id.et_handle_task_input_tb_order:
			ClipData clip = clipboard.getPrimaryClip();
			if (clip == null || clip.getItemCount() <= 0 || TextUtils.isEmpty(clip.getItemAt(0).getText())) {
				AppUtils.showToast(this, "您还没有复制淘宝订单号");
			} else {
				String order = clip.getItemAt(0).getText().toString();
				tbOrderInput.setText(order);
				verifyOrderId();
			}
			break;
		case R.id.ibt_handle_task_copy_keyword:
			ClipData clipData = ClipData.newPlainText("keyword_copy", taskInfo.getKey_word_info());
			clipboard.setPrimaryClip(clipData);
			Toast.makeText(this, R.string.copy_key_open_tb, Toast.LENGTH_SHORT).show();
			break;
		case R.id.iv_dabiao_pic:
			openPhotoWall(1002);
			break;
		case R.id.iv_good_sc_pic:
			openPhotoWall(1007);
			break;
		case R.id.iv_good_pl_pic:
			openPhotoWall(1003);
			break;
		case R.id.iv_zfb_pay_pic:
			openPhotoWall(1005);
			break;
		case R.id.iv_good_search_pic:
			openPhotoWall(1006);
			break;
		case R.id.iv_good_jg_pic:
			openPhotoWall(1008);
			break;
		}
	}

	private void verifyOrderId() {
		String orderId = tbOrderInput.getText().toString();
		if (!TextUtils.isEmpty(orderId) && Pattern.matches("^\\d{15,}$", orderId)) {
			String cookie = TApplication.instance.getPreferencesUtil().getString("order_cookie", "");
			if (TextUtils.isEmpty(cookie)) {
				showLoginDialog();
			} else if (cookie.contains("_m_h5_tk=")) {
				// The request token is the part of _m_h5_tk before the first underscore
				String[] pairs = cookie.split(";");
				String token = "";
				for (int j = 0; j < pairs.length; j++) {
					String tk = pairs[j];
					if (tk.contains("_m_h5_tk=")) {
						String[] tkKv = tk.split("=");
						token = tkKv[1].split("_")[0];
					}
				}
				MtopClient.getInstance().queryOrder(cookie, token, orderId);
				MtopClient.getInstance().setCallback(new MtopClient.MtopCallback() {
					@Override
					public void onResult(String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!TextUtils.isEmpty(result)
										&& (result.contains("SUCCESS") || result.contains("调用成功"))) {
									String productId = AppUtils.extractId(taskInfo.getProduct_url());
									if (result.contains(productId)) {
										JSONObject account;
										boolean paid = false;
										try {
											JSONObject json = new JSONObject(result);
											JSONObject data = json.getJSONObject("data");
											JSONObject data2 = data.getJSONObject("data");
											JSONArray array = data2.getJSONArray("group");
											if (array.length() != 0) {
												account = array.getJSONObject(0);
												JSONArray detailarray = account.getJSONArray(orderId);
												int position = 0;
												for (int i = 0; i < detailarray.length(); i++) {
													JSONObject detailObj = detailarray.getJSONObject(i);
													if (detailObj.getString("cellType").equals("pay")) {
														position = i;
														paid = true;
														break;
													}
												}
												if (paid) {
													JSONObject paid2 = detailarray.getJSONObject(position);
													JSONArray cellData = paid2.getJSONArray("cellData");
													JSONObject obj2 = cellData.getJSONObject(0);
													JSONObject fields = obj2.getJSONObject("fields");
													JSONObject actualFee = fields.getJSONObject("actualFee");
													String amount = actualFee.getString("value");
													payVerified = true;
													tbOrderInput.setEnabled(false);
													payInput.setText(
															amount.replace("￥", "").replace("¥", ""));
												} else {
													enableAmountInput();
												}
											} else {
												Toast.makeText(O_NewDaBiaoCaoZuoActivity.this, R.string.error_order,
														Toast.LENGTH_SHORT).show();
												payInput.setText("");
											}
										} catch (Exception e) {
											enableAmountInput();
										}
									} else {
										Toast.makeText(O_NewDaBiaoCaoZuoActivity.this, R.string.error_order,
												Toast.LENGTH_SHORT).show();
										enableAmountInput();
									}
								} else if (result.contains("Session过期") || result.contains("令牌过期")) {
									showLoginDialog();
								} else {
									enableAmountInput();
								}
							}
						});
					}
					@Override
					public void onError() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								enableAmountInput();
							}
						});
					}
				});
			} else {
				showLoginDialog();
			}
		} else {
			Toast.makeText(this, "订单号不合法", Toast.LENGTH_SHORT).show();
		}
	}

	private void showLoginDialog() {
		if (loggedIn) {
			enableAmountInput();
		} else {
			new ConfirmDialogBuilder(this)
			.setMessage("授权已到期，请重新登录核对订单！如果选择不核对，请填写正确订单信息(订单号、金额)；若提交错误，平台将作出相应处罚")
			.setPositiveButton("登录", new DialogClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(O_NewDaBiaoCaoZuoActivity.this, OrderLoginActivity.class);
					startActivityForResult(intent, 1555);
				}
			})
			.setNegativeButton("不核对", new NegativeClickListener() {
				@Override
				public void onClick(View v) {
					enableAmountInput();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							payVerified = true;
							payInput.setEnabled(true);
						}
					});
				}
			})
			.create()
			.show();
		}
	}

	private void enableAmountInput() {
		payVerified = true;
		payInput.setEnabled(true);
	}

	private void submitTask() {
		if ("1".equals(taskMode)) {
			boolean md = true;
			for (int i = 0; i < hbList.size(); i++) {
				if (!hbList.get(i).isUploadSuccess()) {
					md = false;
					break;
				}
			}
			if (md == false) {
				AppUtils.showToast(TApplication.instance, "请上传完货比图片");
				return;
			}
			boolean mk = true;
			for (int i = 0; i < hbList.size(); i++) {
				if (TextUtils.isEmpty(hbList.get(i).getTkl1()) || TextUtils.isEmpty(hbList.get(i).getTkl2())
						|| TextUtils.isEmpty(hbList.get(i).getTkl3())) {
					mk = false;
					break;
				}
			}
			if (mk == false) {
				AppUtils.showToast(this, "请填写完货比商品淘口令");
				return;
			}
			if (!dabiaoUploaded) {
				AppUtils.showToast(this, "请上传打标截图");
				return;
			}
			submitOrder();
		} else {
			boolean jpTkl = true;
			for (int i = 0; i < jpList.size(); i++) {
				if (!jpList.get(i).isVerifyTkl()) {
					jpTkl = false;
					break;
				}
			}
			if (jpTkl == false) {
				AppUtils.showToast(this, "请核对完竞品商品淘口令");
				return;
			}
			boolean b1 = true;
			for (int j = 0; j < jpList.size(); j++) {
				for (int i = 0; i < jpList.get(j).getZengZhiPics().size(); i++) {
					if (!jpList.get(j).getZengZhiPics().get(i).isUploaded()) {
						b1 = false;
					}
				}
			}
			if (b1 == false) {
				AppUtils.showToast(this, "请上传完竞品截图");
				return;
			}
			if (TextUtils.isEmpty(answerEdit.getText().toString())) {
				Toast.makeText(this, "请输入答案", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!answerVerified) {
				Toast.makeText(this, "请输入正确的答案", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!searchUploaded) {
				AppUtils.showToast(TApplication.instance, "请上传目标商品搜索截图");
				return;
			}
			if (!"0".equals(taskInfo.getIf_favorite())) {
				if (!scUploaded) {
					AppUtils.showToast(TApplication.instance, "请上传目标商品收藏截图");
					return;
				}
				if (!jgUploaded) {
					AppUtils.showToast(TApplication.instance, "请上传目标商品加购截图");
					return;
				}
			}
			if (!plUploaded) {
				AppUtils.showToast(TApplication.instance, "请上传目标商品查看评论截图");
				return;
			}
			boolean mk = true;
			for (int i = 0; i < goodList.size(); i++) {
				if (!goodList.get(i).isVerifyTkl()) {
					mk = false;
					break;
				}
			}
			if (mk == false) {
				AppUtils.showToast(this, "请核对完辅带商品淘口令");
				return;
			}
			if (!zfbUploaded) {
				AppUtils.showToast(this, "请上传支付截图");
				return;
			}
			if (TextUtils.isEmpty(tbOrderInput.getText().toString())) {
				Toast.makeText(this, "请输入淘宝订单号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!payVerified) {
				Toast.makeText(this, "请核对订单号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(payInput.getText().toString())) {
				Toast.makeText(this, "请输入支付金额", Toast.LENGTH_SHORT).show();
				return;
			}
			String amount = payInput.getText().toString();
			if (!AppUtils.isMoneyFormat(amount) || "-".equals(String.valueOf(amount.charAt(0)))) {
				AppUtils.showToast(this, "您输入的金额格式有误，请重新输入");
				return;
			}
			if (AppUtils.isOverLimit(amount, orderDetail)) {
				AppUtils.showToast(this, "您输入的支付金额和商家设置的商品价格差距过大，不能提交任务，请联系商家或者平台客服！");
				return;
			}
			if (AppUtils.formatMoney(orderDetail.getSellerMoney()).equals(AppUtils.formatMoney(amount))) {
				submitOrder();
			} else {
				new AlertDialog.Builder(this).setMessage("您输入的金额与垫付金额不符，仍要继续提交吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitOrder();
					}
				})
				.create()
				.show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void submitOrder() {
		String orderId = orderDetail.getOrderId();
		if ("1".equals(taskMode)) {
			String hbOne = "";
			String hbTwo = "";
			String hbThree = "";
			String files = "";
			for (int j = 0; j < hbList.size(); j++) {
				files += hbList.get(j).getFileName() + ",";
				if (j == 0) {
					hbOne = Base64Util.encode(hbList.get(j).getTkl1()) + ","
							+ Base64Util.encode(hbList.get(j).getTkl2()) + ","
							+ Base64Util.encode(hbList.get(j).getTkl3());
				}
				if (j == 1) {
					hbTwo = Base64Util.encode(hbList.get(j).getTkl1()) + ","
							+ Base64Util.encode(hbList.get(j).getTkl2()) + ","
							+ Base64Util.encode(hbList.get(j).getTkl3());
				}
				if (j == 2) {
					hbThree = Base64Util.encode(hbList.get(j).getTkl1()) + ","
							+ Base64Util.encode(hbList.get(j).getTkl2()) + ","
							+ Base64Util.encode(hbList.get(j).getTkl3());
				}
			}
			if (!TextUtils.isEmpty(files)) {
				files = files.substring(0, files.length() - 1);
			}
			String dabiaoPic = uploadedPaths[0];
			taskApi.commitMarkTask(orderId, files, hbOne, hbTwo, hbThree, dabiaoPic, "", "", "", "", "", "", "", "0", "", "", taskMode, taskInfo.getIf_favorite());
		} else {
			String gzplPic = uploadedPaths[1];
			String payPic = uploadedPaths[2];
			String payAmount = payInput.getText().toString();
			String payOrderId = tbOrderInput.getText().toString();
			String keyWord = answerEdit.getText().toString();
			String jpFiles1 = "";
			String jpFiles2 = "";
			String jpFiles3 = "";
			String jptkls = "";
			for (int i = 0; i < jpList.size(); i++) {
				jptkls += Base64Util.encode(jpList.get(i).getTkl()) + ",";
				for (int j = 0; j < jpList.get(i).getZengZhiPics().size(); j++) {
					DaBiaoGoodJpEntity.ZengZhiPic fp = jpList.get(i).getZengZhiPics().get(j);
					if (i == 0) {
						jpFiles1 = jpFiles1 + fp.getFileName() + ",";
					}
					if (i == 1) {
						jpFiles2 = jpFiles2 + fp.getFileName() + ",";
					}
					if (i == 2) {
						jpFiles3 = jpFiles3 + fp.getFileName() + ",";
					}
				}
			}
			if (!TextUtils.isEmpty(jpFiles1)) {
				jpFiles1 = jpFiles1.substring(0, jpFiles1.length() - 1);
			}
			if (!TextUtils.isEmpty(jpFiles2)) {
				jpFiles2 = jpFiles2.substring(0, jpFiles2.length() - 1);
			}
			if (!TextUtils.isEmpty(jpFiles3)) {
				jpFiles3 = jpFiles3.substring(0, jpFiles3.length() - 1);
			}
			taskApi.commitMarkTask(orderId, "", "", "", "", "", jpFiles1, jpFiles2, jpFiles3, jptkls, keyWord,
					gzplPic, payOrderId, payAmount, payPic, "", taskMode, taskInfo.getIf_favorite());
		}
		submitButton.setEnabled(false);
	}

	private void openPhotoWall(int requesetCode) {
		Intent pwIntent = new Intent(this, PhotoWallActivity.class);
		pwIntent.putExtra("orderDetailEntity", orderDetail);
		pwIntent.putExtra("picCounts", 1);
		pwIntent.putExtra("requestCode", requesetCode);
		pwIntent.putExtra("start", "db");
		startActivity(pwIntent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		try {
			handlePickResult(getIntent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handlePickResult(Intent intent) {
		int code = intent.getIntExtra("code", -1);
		if (code == 100) {
			switch (intent.getIntExtra("picCounts", -1)) {
			case 1:
				ArrayList<String> photos = intent.getStringArrayListExtra("paths");
				String path = photos.get(0);
				int requestCode = intent.getIntExtra("requestCode", -1);
				switch (requestCode) {
				case 1001:
					uploadPic("hb", (hbIndex + 1) + "", path, 1001);
					return;
				case 1002:
					uploadPic("db", 1 + "", path, 1002);
					return;
				case 1003:
					uploadPic("pl", 1 + "", path, 1003);
					return;
				case 1004:
					uploadPic("jp", (jpRow + 1) + "_" + (jpCol + 1), path, 1004);
					return;
				case 1005:
					uploadPic("zf", 1 + "", path, 1005);
					return;
				case 1006:
					uploadPic("ss", 1 + "", path, 1006);
					return;
				case 1007:
					uploadPic("sc", 1 + "", path, 1007);
					return;
				case 1008:
					uploadPic("jg", 1 + "", path, 1008);
					return;
				}
				return;
			}
		}
	}

	private void uploadPic(String pre, String index, String path, int requestCode) {
		String platfileName = AppUtils.buildOrderImageName(orderDetail, pre, index);
		uploadRows.put(platfileName, new int[] { hbIndex, jpRow, jpCol });
		ImageUploader.requestUploadTokenType0(platfileName, new ResultCallback() {
			@Override
			public void onResult(String result) {
				try {
					JSONObject obj = new ResponseParser(O_NewDaBiaoCaoZuoActivity.this, result).parseObject();
					if (obj != null) {
						String token = obj.getString("token");
						uploadToQiniu(path, platfileName, token, requestCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void uploadToQiniu(String path, String platfileName, String token, int requestCode) {
		ImageUploader.uploadFile(path, platfileName, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					onUploadSuccess(requestCode, path, platfileName);
				} else {
					onUploadFailed(requestCode, platfileName);
				}
			}
		});
	}

	private void onUploadFailed(int requestCode, String platfileName) {
		AppUtils.showToast(TApplication.instance, "上传失败");
		int[] rows = uploadRows.get(platfileName);
		switch (requestCode) {
		case 1001:
			hbList.get(rows[0]).setSearchPic("");
			hbList.get(rows[0]).setUploadSuccess(false);
			hbList.get(rows[0]).setFileName("");
			hbAdapter.notifyDataSetChanged();
			break;
		case 1002:
			dabiaoUploaded = false;
			uploadedPaths[0] = "";
			Glide.with(this).load(R.drawable.icon_shangchuantupian).into(dabiaoImage);
			break;
		case 1003:
			plUploaded = false;
			uploadedPaths[1] = "";
			Glide.with(this).load(R.drawable.icon_shangchuantupian).into(goodPlImage);
			break;
		case 1004:
			jpList.get(rows[1]).getZengZhiPics().get(rows[2]).setPic("");
			jpList.get(rows[1]).getZengZhiPics().get(rows[2]).setUploaded(false);
			jpList.get(rows[1]).getZengZhiPics().get(rows[2]).setFileName("");
			jpAdapter.notifyDataSetChanged();
			break;
		case 1005:
			zfbUploaded = false;
			uploadedPaths[2] = "";
			Glide.with(this).load(R.drawable.icon_shangchuantupian).into(zfbPayImage);
			break;
		case 1006:
			searchUploaded = false;
			Glide.with(this).load(R.drawable.icon_shangchuantupian).into(goodSearchImage);
			break;
		case 1007:
			scUploaded = false;
			Glide.with(this).load(R.drawable.icon_shangchuantupian).into(goodScImage);
			break;
		case 1008:
			jgUploaded = false;
			Glide.with(this).load(R.drawable.icon_shangchuantupian).into(goodJgImage);
			break;
		}
	}

	private void onUploadSuccess(int requestCode, String path, String platfileName) {
		int[] rows = uploadRows.get(platfileName);
		switch (requestCode) {
		case 1001:
			hbList.get(rows[0]).setSearchPic(path);
			hbList.get(rows[0]).setUploadSuccess(true);
			hbList.get(rows[0]).setFileName(platfileName);
			hbAdapter.notifyDataSetChanged();
			break;
		case 1002:
			dabiaoUploaded = true;
			uploadedPaths[0] = platfileName;
			Glide.with(this).load(path).into(dabiaoImage);
			break;
		case 1003:
			plUploaded = true;
			uploadedPaths[1] = platfileName;
			Glide.with(this).load(path).into(goodPlImage);
			break;
		case 1004:
			jpList.get(rows[1]).getZengZhiPics().get(rows[2]).setPic(path);
			jpList.get(rows[1]).getZengZhiPics().get(rows[2]).setUploaded(true);
			jpList.get(rows[1]).getZengZhiPics().get(rows[2]).setFileName(platfileName);
			jpAdapter.notifyDataSetChanged();
			break;
		case 1005:
			zfbUploaded = true;
			uploadedPaths[2] = platfileName;
			Glide.with(this).load(path).into(zfbPayImage);
			break;
		case 1006:
			searchUploaded = true;
			Glide.with(this).load(path).into(goodSearchImage);
			break;
		case 1007:
			scUploaded = true;
			Glide.with(this).load(path).into(goodScImage);
			break;
		case 1008:
			jgUploaded = true;
			Glide.with(this).load(path).into(goodJgImage);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(submitReceiver);
		MtopClient.getInstance().setCallback(null);
		ResponseParser.dismissDialog();
	}

	class SubmitResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			O_NewDaBiaoCaoZuoActivity.this.submitButton.setEnabled(true);
			int data = intent.getIntExtra("data", -1);
			if (100 == data) {
				String value = intent.getStringExtra("value");
				if (new ResponseParser(O_NewDaBiaoCaoZuoActivity.this, value).parseSuccess()) {
					O_NewDaBiaoCaoZuoActivity.this.finish();
				}
			}
		}
	}
}
