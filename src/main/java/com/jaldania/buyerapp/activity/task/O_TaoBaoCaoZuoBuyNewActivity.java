package com.jaldania.buyerapp.activity.task;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.apppickimagev3.util.ImagePickerHelper;
import com.jaldania.buyerapp.apppickimagev3.ui.PhotoWallActivity;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.GsonUtil;
import com.jaldania.buyerapp.parser.TaskInfoParser;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.ImageUploader;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.TaoKouLingClient;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class O_TaoBaoCaoZuoBuyNewActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    OrderDetailEntity orderDetail; //信息在跳转过程中传递
    private TaskInfoEntity taskInfo; //根据taskid访问接口获取
    boolean targetFound = false; //是否已判定是否找到目标商品

    ArrayList<String> uploadedTags = new ArrayList<String>(); //已上传图片的标记,需保存
    String[] paths1 = new String[4], paths2 = new String[4], paths3 = new String[4];
    List<ImageView> imageViews = new ArrayList<ImageView>();
    int uploadCount = 0;
    String[] tags = new String[]{"2-1", "2-2", "2-3", "2-4"}; //顺序检查,用于数组下标取数

    ScrollView scrollView;
    private LinearLayout layoutParent;
    private WebView webView;
    private boolean pageMatched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderApi = new TaskOrderRequests();
        setContentView(R.layout.activity_o_taobao_caozuo_buy_new);
        ImagePickerHelper.init(this);
        initViews();
        bindListeners();
        taskInfoReceiver = new TaskInfoReceiver();
        registerAppReceiver(taskInfoReceiver, new IntentFilter("ACTION_GET_TASK_INFO"));
        imageReceiver = new ImageUploadReceiver();
        registerAppReceiver(imageReceiver, new IntentFilter("ACTION_SUBMIT_IMAGE_ONLY"));
        clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        submitOrderReceiver = new SubmitOrderReceiver();
        registerAppReceiver(submitOrderReceiver, new IntentFilter("ACTION_SUBMIT_ORDER"));
        restoreState(savedInstanceState);
        try {
            handleIntentResult(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindOrderDetail(orderDetail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_handle_task_submit_pic_2:
                choosePhotosmultiple(2); //请选择关键词+销量排名截图(2-3张)
                break;
            case R.id.btn_handle_task_submit_pic_3:
                choosePhotosmultiple(3); //请选择搜索结果销量排名截图(1-3张)
                break;
            case R.id.btn_handle_task_submit_pic_4:
                choosePhotosmultiple(4); //请选择按顺序浏览重要页面截图(2-4张)
                break;
            case R.id.btn_handle_task_check_goal:
                checkProduct(); //初步验证是否找到目标商品
                break;
            case R.id.btn_handle_task_submit_taskall:
                submitTask();
                break;
            case R.id.ibt_handle_task_search_result: //请选择搜索关键词后的截图
                choosePhotoForRequest(30);
                break;
            case R.id.ibt_handle_task_product1: //货比
                choosePhotoForRequest(31);
                break;
            case R.id.ibt_handle_task_product2: //货比
                choosePhotoForRequest(32);
                break;
            case R.id.ibt_handle_task_product1_of_shop:
                choosePhotoForRequest(33);
                break;
            case R.id.ibt_handle_task_product2_of_shop:
                choosePhotoForRequest(34);
                break;
            case R.id.ibt_handle_task_product3_of_shop:
                choosePhotoForRequest(35);
                break;
            case R.id.ibt_handle_task_product4_of_shop:
                choosePhotoForRequest(36);
                break;
            case R.id.ibt_handle_task_chat_pic:
                choosePhotoForRequest(37);
                break;
            case R.id.ibt_handle_task_pay_pic:
                choosePhotoForRequest(38);
                break;
            case R.id.ibt_handle_task_copy_keyword:
                copyKeyword();
                break;
            case R.id.ibt_handle_task_video_step1:
                AppUtils.showVideoDisabled(0);
                break;
            case R.id.ibt_handle_task_video_step2:
                AppUtils.openGuidePage(this);
                break;
            case R.id.ibt_handle_task_video_step3:
                AppUtils.showVideoDisabled(2);
                break;
            case R.id.ibt_handle_task_video_step4:
                AppUtils.showVideoDisabled(3);
                break;
            case R.id.ibt_handle_task_video_step0:
                AppUtils.showVideoDisabled(4);
                break;
            case R.id.ibt_handle_task_goal_product:
                AppUtils.showImagePopup(orderDetail.getProductPicPath(), this, scrollView);
                break;
            case R.id.et_handle_task_copy_link:
                pasteShareLink(clipboardManager, editCopyLink);
                break;
            case R.id.et_handle_task_input_tb_order:
                ClipData data = clipboardManager.getPrimaryClip();
                if (data == null || data.getItemCount() <= 0 || TextUtils.isEmpty(data.getItemAt(0).getText())) {
                    AppUtils.showToast(this, "您还没有复制淘宝订单号");
                    break;
                }
                String orderId = data.getItemAt(0).getText().toString();
                if (TextUtils.isEmpty(orderId) || !Pattern.matches("^\\d{15,}$", orderId)) {
                    AppUtils.showToast(this, "订单号不合法");
                } else {
                    textTbOrderId.setText(orderId);
                }
                break;
            case R.id.tv_handle_task_check_failed_video:
                AppUtils.openGuidePage(this);
                break;
            case R.id.chat_contact_custom_service:
                AppUtils.openCustomerService(this);
                break;
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        AppUtils.registerAppReceiver(this, receiver, filter);
    }

    private void copyKeyword() {
        ClipData clip = ClipData.newPlainText("keyword_copy", taskInfo.getKey_word_info());
        clipboardManager.setPrimaryClip(clip);
        Toast.makeText(this, R.string.copy_key_open_tb, Toast.LENGTH_SHORT).show();
    }

    private void showPriceInfo() {
        textMoneyPay.setText(AppUtils.formatMoney(String.valueOf(totalPrice)) + "元" + "+" + ("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
        textNotice.setText("应垫付金额参考" + AppUtils.formatMoney(totalPrice) + "元(请按照实际垫付金额填写)");
    }

    private void submitTask() {
        final String payAmount = editPayAmount.getText().toString();
        String uploadresult = this.equalsAll(uploadedTags);
        if (!TextUtils.isEmpty(uploadresult)) {
            showUploadingHint(uploadresult);
        } else if (!targetFound) { //无论如何都不能提交得判定出是目标商品
            AppUtils.showToast(this, "请先核对目标商品，核对无误后再提交！");
            AppUtils.showKeyboard(editCopyLink, this);
        } else if (TextUtils.isEmpty(payAmount)) {
            AppUtils.showToast(this, "请输入实际支付金额");
            AppUtils.showKeyboard(editPayAmount, this);
        } else if (!AppUtils.isMoneyFormat(payAmount) || "-".equals(String.valueOf(payAmount.charAt(0)))) {
            AppUtils.showToast(this, "您输入的金额格式有误，请重新输入");
            AppUtils.showKeyboard(editPayAmount, this);
        } else if (TextUtils.isEmpty(textTbOrderId.getText().toString())) {
            AppUtils.showToast(this, "请输入淘宝订单号");
        } else if (AppUtils.isOverLimit(payAmount, orderDetail)) {
            AppUtils.showToast(this, "您输入的支付金额和商家设置的商品价格差距过大，不能提交任务，请联系商家或者平台客服！");
        } else if (!AppUtils.formatMoney(totalPrice).equals(AppUtils.formatMoney(payAmount))) {
            new AlertDialog.Builder(this)
                    .setMessage("您输入的金额与垫付金额不符，仍要继续提交吗？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    orderApi.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), payAmount, textTbOrderId.getText().toString());
                    AppUtils.startRefresh(swipeRefresh);
                    btnSubmitTask.setEnabled(false);
                }
            }).create().show();
        } else {
            orderApi.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), payAmount, textTbOrderId.getText().toString());
            AppUtils.startRefresh(swipeRefresh);
            btnSubmitTask.setEnabled(false);
        }
    }

    private void pasteShareLink(ClipboardManager clipboardManager, EditTextCustom editProductLink) {
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() <= 0 || clipData.getItemAt(0).getText() == null) {
            AppUtils.showToast(this, "您还没有复制商品分享链接！");
            return;
        }
        editProductLink.setText(clipData.getItemAt(0).getText().toString());//粘贴完成后，立马重置剪贴板
        ClipData clip = ClipData.newPlainText(null, "");
        clipboardManager.setPrimaryClip(clip);
        checkProduct();//粘贴操作完成后，直接调用核对方法
    }

    private void showUploadingHint(String result) {
        AppUtils.showToast(this, "请上传" + result + "图片");
    }

    /*检查是否全项目都提交*/
    public String equalsAll(List list) {
        String[] indexArray = new String[]{"1-1", "1-2", "1-3", "2-1", "2-2", "2-3", "2-4", "3-1", "3-2"};
        String[] nameArray = new String[]{"搜索结果", "货比商品一", "货比商品二", "目标商品头部", "目标商品尾部", "店内商品一", "店内商品二", "聊天", "下单支付"};
        for (int i = 0; i < indexArray.length; i++) {
            if (!list.contains(indexArray[i])) {
                return nameArray[i];
            }
        }
        return null;
    }

    private boolean isIntervalOk(int position) { //比较前一位与当前位,任一为空时视为合法
        return !TextUtils.isEmpty(paths2[position - 1]) && !TextUtils.isEmpty(paths2[position]) ?
                AppUtils.isOver3Minutes(AppUtils.getPhotoTime(paths2[position - 1]), AppUtils.getPhotoTime(paths2[position])) : true;
    }

    private boolean isSortOk(int position) { //前位判断,后位比前位大
        return AppUtils.getPhotoTime(paths2[position - 1]) < AppUtils.getPhotoTime(paths2[position]);
    }

    public void setBitmapOnViewAndCommit(ImageView iv, String docNo, String detailNo, String imagePath) {
        if (uploadedTags.contains(docNo + "-" + detailNo)) { //重复图片替换
            uploadedTags.remove(docNo + "-" + detailNo);
        }
        Glide.with(this).load(Uri.fromFile(new File(imagePath))).into(iv);
        iv.setColorFilter(getResources().getColor(R.color.image_checked_bg));
        commitImage(docNo, detailNo, imagePath);
        uploadCount++;
    }

    public void choosePhotosmultiple(int picCounts) {
        Intent intent = new Intent(this, PhotoWallActivity.class);
        intent.putExtra("orderDetailEntity", orderDetail);
        intent.putExtra("picCounts", picCounts);
        intent.putExtra("start", "buy_new");
        startActivity(intent);
    }

    private void choosePhotoForRequest(int requestCode) {
        Intent intent = new Intent(this, PhotoWallActivity.class);
        intent.putExtra("orderDetailEntity", orderDetail);
        intent.putExtra("picCounts", 1);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("start", "buy_new");
        startActivity(intent);
    }

    /*初始化控件*/
    private void initViews() {
        textTopBack = (TextView) findViewById(R.id.text_top_backbtn);
        webView = (WebView) findViewById(R.id.hedui_view);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Opera/9.80 (Windows NT 5.1; U; zh-cn) Presto/2.6.31 Version/10.70");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.addJavascriptInterface(new JsBridge(),
                "local_obj");
        webView.setFilterTouchesWhenObscured(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("核对网址000", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("核对网址", url);
                if (url.contains(targetUrlKey)) {
                    if (!pageMatched) {
                        pageMatched = true;
                        onTargetFound();
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        textOrderId = (TextView) findViewById(R.id.tv_handle_task_order_id);
        textShopNameTop = (TextView) findViewById(R.id.tv_handle_task_shop_name_top);
        textTransactionPrice = (TextView) findViewById(R.id.tv_handle_task_transaction_price);
        textMoneyPay = (TextView) findViewById(R.id.tv_handle_task_money_pay);
        textProductCountsTop = (TextView) findViewById(R.id.tv_handle_task_product_counts_top);

        textKeyWordType = (TextView) findViewById(R.id.tv_handle_task_key_word_type);
        textPriceSection = (TextView) findViewById(R.id.tv_handle_task_price_section);
        textProductLocation = (TextView) findViewById(R.id.tv_handle_task_product_location);
        textProductCounts = (TextView) findViewById(R.id.tv_handle_task_product_counts);
        textSortOrder = (TextView) findViewById(R.id.tv_handle_task_sort_order);
        textReceiverCounts = (TextView) findViewById(R.id.tv_handle_task_receiver_counts);
        textOrderMessage = (TextView) findViewById(R.id.tv_handle_task_order_message);
        textGoodReputationType = (TextView) findViewById(R.id.tv_handle_task_good_reputation_type);
        textAppendRequires = (TextView) findViewById(R.id.tv_handle_task_append_requires);

        textTbOrderId = (TextView) findViewById(R.id.et_handle_task_input_tb_order);
        textShopName = (TextView) findViewById(R.id.tv_handle_task_shop_name);
        textShowPrice = (TextView) findViewById(R.id.tv_handle_task_show_price);

        tvUploadResult1_1 = (TextView) findViewById(R.id.tv_upload_result_1_1);
        tvUploadResult1_2 = (TextView) findViewById(R.id.tv_upload_result_1_2);
        tvUploadResult1_3 = (TextView) findViewById(R.id.tv_upload_result_1_3);
        tvUploadResult2_1 = (TextView) findViewById(R.id.tv_upload_result_2_1);
        tvUploadResult2_2 = (TextView) findViewById(R.id.tv_upload_result_2_2);
        tvUploadResult2_3 = (TextView) findViewById(R.id.tv_upload_result_2_3);
        tvUploadResult2_4 = (TextView) findViewById(R.id.tv_upload_result_2_4);
        tvUploadResult3_1 = (TextView) findViewById(R.id.tv_upload_result_3_1);
        tvUploadResult3_2 = (TextView) findViewById(R.id.tv_upload_result_3_2);

        btnCheckGoal = (TextView) findViewById(R.id.btn_handle_task_check_goal);
        btnCheckGoal.setEnabled(false);

        textCheckResult = (TextView) findViewById(R.id.tv_handle_task_check_result);

        btnContactSeller = (Button) findViewById(R.id.btn_handle_task_contact_seller);
        btnSubmitPic3 = (Button) findViewById(R.id.btn_handle_task_submit_pic_3);
        btnSubmitPic4 = (Button) findViewById(R.id.btn_handle_task_submit_pic_4);
        btnSubmitPic2 = (Button) findViewById(R.id.btn_handle_task_submit_pic_2);
        btnSubmitTask = (Button) findViewById(R.id.btn_handle_task_submit_taskall);

        imgGoalProduct = (ImageView) findViewById(R.id.ibt_handle_task_goal_product);
        imgSearchResult = (ImageView) findViewById(R.id.ibt_handle_task_search_result);

        imgProduct1 = (ImageView) findViewById(R.id.ibt_handle_task_product1);
        imgProduct2 = (ImageView) findViewById(R.id.ibt_handle_task_product2);
        imgProduct1OfShop = (ImageView) findViewById(R.id.ibt_handle_task_product1_of_shop);
        imgProduct2OfShop = (ImageView) findViewById(R.id.ibt_handle_task_product2_of_shop);
        imgProduct3OfShop = (ImageView) findViewById(R.id.ibt_handle_task_product3_of_shop);
        imgProduct4OfShop = (ImageView) findViewById(R.id.ibt_handle_task_product4_of_shop);
        imgChatPic = (ImageView) findViewById(R.id.ibt_handle_task_chat_pic);
        imgPayPic = (ImageView) findViewById(R.id.ibt_handle_task_pay_pic);

        editCopyLink = (EditTextCustom) findViewById(R.id.et_handle_task_copy_link);
        editCopyLink.setFocusable(false);
        editPayAmount = (EditText) findViewById(R.id.et_handle_task_input_pay);
        btnCopyKeyword = (ImageButton) findViewById(R.id.ibt_handle_task_copy_keyword);
        btnCopyKeyword.setEnabled(false);

        imgVideoStep1 = (ImageView) findViewById(R.id.ibt_handle_task_video_step1);
        imgVideoStep2 = (ImageView) findViewById(R.id.ibt_handle_task_video_step2);
        imgVideoStep3 = (ImageView) findViewById(R.id.ibt_handle_task_video_step3);
        imgVideoStep4 = (ImageView) findViewById(R.id.ibt_handle_task_video_step4);
        imgVideoStep0 = (ImageView) findViewById(R.id.ibt_handle_task_video_step0);

        scrollView = (ScrollView) findViewById(R.id.scroll_caozuo_buy);

        swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container_handle_task_buy);
        //颜色可在资源文件中修改（避免程序中硬编码）
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefresh.setEnabled(false);
        layoutParent = (LinearLayout) findViewById(R.id.id_buy_caozuo_parent);
        textCheckFailedVideo = (TextView) findViewById(R.id.tv_handle_task_check_failed_video);
        textNotice = (TextView) findViewById(R.id.tv_handle_task_notice);
        textPayType = (TextView) findViewById(R.id.tv_take_order_pay_type);
        bindImageViews();
    }

    private void bindImageViews() {
        uploadResultViews[0] = tvUploadResult2_1;
        uploadResultViews[1] = tvUploadResult2_2;
        uploadResultViews[2] = tvUploadResult2_3;
        uploadResultViews[3] = tvUploadResult2_4;
        productImageViews[0] = imgProduct1OfShop;
        productImageViews[1] = imgProduct2OfShop;
        productImageViews[2] = imgProduct3OfShop;
        productImageViews[3] = imgProduct4OfShop;
    }

    private void bindListeners() {
        btnContactSeller.setOnClickListener(this);
        btnSubmitPic3.setOnClickListener(this);
        btnSubmitPic4.setOnClickListener(this);
        btnSubmitPic2.setOnClickListener(this);
        btnSubmitTask.setOnClickListener(this);
        btnCheckGoal.setOnClickListener(this);
        imgSearchResult.setOnClickListener(this);
        imgProduct1.setOnClickListener(this);
        imgProduct2.setOnClickListener(this);
        imgProduct1OfShop.setOnClickListener(this);
        imgProduct2OfShop.setOnClickListener(this);
        imgProduct3OfShop.setOnClickListener(this);
        imgProduct4OfShop.setOnClickListener(this);
        imgChatPic.setOnClickListener(this);
        imgPayPic.setOnClickListener(this);
        imgVideoStep1.setOnClickListener(this);
        imgVideoStep2.setOnClickListener(this);
        imgVideoStep3.setOnClickListener(this);
        imgVideoStep4.setOnClickListener(this);
        btnCopyKeyword.setOnClickListener(this);
        imgVideoStep0.setOnClickListener(this);
        imgGoalProduct.setOnClickListener(this);
        imgSearchResult.setOnLongClickListener(this);
        imgProduct1.setOnLongClickListener(this);
        imgProduct2.setOnLongClickListener(this);
        imgProduct1OfShop.setOnLongClickListener(this);
        imgProduct2OfShop.setOnLongClickListener(this);
        imgProduct3OfShop.setOnLongClickListener(this);
        imgProduct4OfShop.setOnLongClickListener(this);
        imgChatPic.setOnLongClickListener(this);
        imgPayPic.setOnLongClickListener(this);
        textTbOrderId.setOnClickListener(this);
        textCheckFailedVideo.setOnClickListener(this);
        textAppendRequires.setOnLongClickListener(new View.OnLongClickListener() {
                                                      @Override
                                                      public boolean onLongClick(View v) {
                                                          ClipData data = ClipData.newPlainText("require_copy", textAppendRequires.getText().toString());
                                                          clipboardManager.setPrimaryClip(data);
                                                          AppUtils.showToast(O_TaoBaoCaoZuoBuyNewActivity.this, "已复制商家额外要求");
                                                          return true;
                                                      }
                                                  }
        );
        TextView btnCusService = (TextView) findViewById(R.id.chat_contact_custom_service);
        btnCusService.setVisibility(View.VISIBLE);
        btnCusService.setOnClickListener(this);
        editCopyLink.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); //很重要 必须先setintent
        try {
            handleIntentResult(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleIntentResult(Intent data) {
        if (data.getIntExtra("code", -1) == 100) {
            switch (data.getIntExtra("picCounts", -1)) {
                case 3:
                    imageViews.clear();
                    imageViews.add(imgSearchResult);
                    imageViews.add(imgProduct1);
                    imageViews.add(imgProduct2);
                    setBitmapOnMultipleView(imageViews, data, "1", paths1);
                    tvUploadResult1_1.setText(""); //清除掉以前的文字提示
                    tvUploadResult1_2.setText(""); //清除掉以前的文字提示
                    tvUploadResult1_3.setText(""); //清除掉以前的文字提示
                    break;
                case 2:
                    imageViews.clear();
                    imageViews.add(imgChatPic);
                    imageViews.add(imgPayPic);
                    setBitmapOnMultipleView(imageViews, data, "3", paths3);
                    tvUploadResult3_1.setText(""); //清除掉以前的文字提示
                    tvUploadResult3_2.setText(""); //清除掉以前的文字提示
                    break;
                case 4:
                    imageViews.clear();
                    imageViews.add(imgProduct1OfShop);
                    imageViews.add(imgProduct2OfShop);
                    imageViews.add(imgProduct3OfShop);
                    imageViews.add(imgProduct4OfShop);
                    setBitmapOnMultipleView(imageViews, data, "2", paths2); //只有02-须检验前后关系及间隔
                    tvUploadResult2_1.setText(""); //清除掉以前的文字提示
                    tvUploadResult2_2.setText(""); //清除掉以前的文字提示
                    tvUploadResult2_3.setText(""); //清除掉以前的文字提示
                    tvUploadResult2_4.setText(""); //清除掉以前的文字提示
                    break;
                case 1:
                    List<String> paths = data.getStringArrayListExtra("paths");
                    final String path = paths.get(0);
                    int requestCode = data.getIntExtra("requestCode", -1);

                    if (requestCode != -1) {
                        switch (requestCode) {
                            case 30:
                                paths1[0] = path; //此操作是判断数据有效的根本
                                tvUploadResult1_1.setText("");
                                setBitmapOnViewAndCommit(imgSearchResult, "1", "1", path);
                                break;
                            case 31:
                                paths1[1] = path; //此操作是判断数据有效的根本
                                tvUploadResult1_2.setText("");
                                setBitmapOnViewAndCommit(imgProduct1, "1", "2", path);
                                break;
                            case 32:
                                paths1[2] = path; //此操作是判断数据有效的根本
                                tvUploadResult1_3.setText("");
                                setBitmapOnViewAndCommit(imgProduct2, "1", "3", path);
                                break;
                            case 33:
                                paths2[0] = path; //此操作是判断数据有效的根本
                                tvUploadResult2_1.setText("");
                                setBitmapOnViewAndCommit(imgProduct1OfShop, "2", "1", path);
                                break;
                            case 34:
                                paths2[1] = path; //此操作是判断数据有效的根本
                                tvUploadResult2_2.setText("");
                                setBitmapOnViewAndCommit(imgProduct2OfShop, "2", "2", path);
                                break;
                            case 35:
                                paths2[2] = path; //此操作是判断数据有效的根本
                                tvUploadResult2_3.setText("");
                                setBitmapOnViewAndCommit(imgProduct3OfShop, "2", "3", path);
                                break;
                            case 36:
                                paths2[3] = path; //此操作是判断数据有效的根本
                                tvUploadResult2_4.setText("");
                                setBitmapOnViewAndCommit(imgProduct4OfShop, "2", "4", path);
                                break;
                            case 37:
                                paths3[0] = path; //此操作是判断数据有效的根本
                                tvUploadResult3_1.setText("");
                                setBitmapOnViewAndCommit(imgChatPic, "3", "1", path);
                                break;
                            case 38:
                                paths3[1] = path; //此操作是判断数据有效的根本
                                tvUploadResult3_2.setText("");
                                setBitmapOnViewAndCommit(imgPayPic, "3", "2", path);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setBitmapOnMultipleView(List<ImageView> images, Intent data, final String docNo, final String[] paths) {
        final List<String> selectPaths = data.getStringArrayListExtra("paths");
        uploadCount += selectPaths.size();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        if (selectPaths.size() != 0) {
            for (int i = 0; i < selectPaths.size(); i++) {
                paths[i] = selectPaths.get(i);
            }
            for (int i = 0; i < images.size(); i++) {
                if (uploadedTags.contains(docNo + "-" + String.valueOf(i + 1))) { //重复图片替换
                    uploadedTags.remove(docNo + "-" + String.valueOf(i + 1));
                }
                if (selectPaths.size() > i) {
                    Glide.with(this).load(Uri.fromFile(new File(paths[i]))).into(images.get(i));
                    final int index = i;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try { //每个上传间隔一点时间
                                Thread.sleep(index * 50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            commitImage(docNo, String.valueOf(index + 1), paths[index]);
                        }
                    });
                    images.get(i).setColorFilter(getResources().getColor(R.color.image_checked_bg));
                } else {
                    images.get(i).setImageResource(R.drawable.icon_shangchuantupian);
                }
            }
        }
        executor.shutdown();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_handle_task_search_result:
                if (uploadedTags.contains("1-1"))
                    AppUtils.showLocalImage(imgSearchResult, this, layoutParent, paths1[0]);
                break;
            case R.id.ibt_handle_task_product1:
                if (uploadedTags.contains("1-2"))
                    AppUtils.showLocalImage(imgProduct1, this, layoutParent, paths1[1]);
                break;
            case R.id.ibt_handle_task_product2:
                if (uploadedTags.contains("1-3"))
                    AppUtils.showLocalImage(imgProduct2, this, layoutParent, paths1[2]);
                break;
            case R.id.ibt_handle_task_product1_of_shop:
                if (uploadedTags.contains("2-1"))
                    AppUtils.showLocalImage(imgProduct1OfShop, this, layoutParent, paths2[0]);
                break;
            case R.id.ibt_handle_task_product2_of_shop:
                if (uploadedTags.contains("2-2"))
                    AppUtils.showLocalImage(imgProduct2OfShop, this, layoutParent, paths2[1]);
                break;
            case R.id.ibt_handle_task_product3_of_shop:
                if (uploadedTags.contains("2-3"))
                    AppUtils.showLocalImage(imgProduct3OfShop, this, layoutParent, paths2[2]);
                break;
            case R.id.ibt_handle_task_product4_of_shop:
                if (uploadedTags.contains("2-4"))
                    AppUtils.showLocalImage(imgProduct4OfShop, this, layoutParent, paths2[3]);
                break;
            case R.id.ibt_handle_task_chat_pic:
                if (uploadedTags.contains("3-1"))
                    AppUtils.showLocalImage(imgChatPic, this, layoutParent, paths3[0]);
                break;
            case R.id.ibt_handle_task_pay_pic:
                if (uploadedTags.contains("3-2"))
                    AppUtils.showLocalImage(imgPayPic, this, layoutParent, paths3[1]);
                break;
            default:
                break;
        }
        return true;
    }

    public void checkImageTimestep1() { //截图时间间隔小于1分钟时清除最后一张
        if (uploadedTags.contains("1-2") && uploadedTags.contains("1-3")) {
            if (!this.isImageIntervalEnough()) {
                AppUtils.showToast(this, "图片间隔时间不足一分钟,请确保截图顺序正确及浏览时间充足");
                paths1[2] = null;
                tvUploadResult1_3.setText("");
                imgProduct2.setImageResource(R.drawable.icon_shangchuantupian);
                uploadedTags.remove("1-3");
            }
        }
    }

    private boolean isImageIntervalEnough() {
        return AppUtils.isOver1Minute(AppUtils.getPhotoTime(paths1[1]), AppUtils.getPhotoTime(paths1[2]));
    }

    public void checkImageTimeBefore(int index) { //前两张相关判断,判断不成将最后一位进行删除
        boolean contained = uploadedTags.contains(tags[index - 1]);
        final boolean timeOk = this.isIntervalOk(index);
        if (contained && !timeOk) {
            AppUtils.showToast(this, "图片顺序不对或间隔时间不足三分钟");
            paths2[index] = null;
            uploadResultViews[index].setText("");
            productImageViews[index].setImageResource(R.drawable.icon_shangchuantupian);
            uploadedTags.remove(tags[index]);
        }
    }

    public void checkImageTimeAfter(int index) { //2-3:与4是否合法,不合法将删除4
        boolean contained = uploadedTags.contains(tags[index + 1]);
        if (contained) {
            if (!this.isIntervalOk(index + 1)) {
                AppUtils.showToast(this, "图片顺序不对或间隔时间不足三分钟");
                paths2[index + 1] = null;
                uploadResultViews[index + 1].setText("");
                productImageViews[index + 1].setImageResource(R.drawable.icon_shangchuantupian);
                uploadedTags.remove(tags[index + 1]);
            }
        }
    }

    public void checkImageSortBefore(int index) { //2-3:与2-2是否合法,不合法将删除2-3
        boolean contained = uploadedTags.contains(tags[index - 1]);
        if (contained && !this.isSortOk(index)) {
            AppUtils.showToast(this, "图片截取顺序有误,请按文字提示依次顺序截图");
            paths2[index] = null;
            uploadResultViews[index].setText("");
            productImageViews[index].setImageResource(R.drawable.icon_shangchuantupian);
            uploadedTags.remove(tags[index]);
        }
    }

    public void checkImageSortAfter(int index) {
        boolean contained = uploadedTags.contains(tags[index + 1]);
        if (contained) {
            if (!this.isSortOk(index + 1)) {
                AppUtils.showToast(this, "图片截取顺序有误,请确按文字提示依次顺序截图");
                paths2[index + 1] = null;
                uploadResultViews[index + 1].setText("");
                productImageViews[index + 1].setImageResource(R.drawable.icon_shangchuantupian);
                uploadedTags.remove(tags[index + 1]);
            }
        }
    }

    class TaskInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("data", -1) == 100) {
                AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        String value = intent.getStringExtra("value");
                        boolean isSuccess = new ResponseParser(O_TaoBaoCaoZuoBuyNewActivity.this, value).parseSuccess();
                        if (isSuccess) {
                            String result = "";
                            try {
                                JSONObject object = new JSONObject(value);
                                result = object.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            taskInfo = TaskInfoParser.parseTaskInfo(result, orderDetail.getKeyWordType());
                            if (taskInfo != null) {
                                btnCopyKeyword.setEnabled(true);
                                btnCheckGoal.setEnabled(true); //可以判定
                                bindTaskInfo(taskInfo);
                            }
                        }
                    }
                });
            }
        }
    }

    class ImageUploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (100 == intent.getIntExtra("data", -1)) {
                AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                    @Override
                    public void run() {
                        uploadCount = uploadCount - 1;
                        if (uploadCount == 0) { //全部上传结束才停止刷新
                            swipeRefresh.setRefreshing(false);
                        }
                        String value = intent.getStringExtra("value");
                        if (value.contains("result")) {
                            String result = (String) GsonUtil.changeGsonToMaps(value).get("result");
                            if ("0-0".equals(result)) {
                                AppUtils.showToast(O_TaoBaoCaoZuoBuyNewActivity.this, "图片上传失败");
                            } else {
                                uploadedTags.add(result);
                                markUploaded(result);
                            }
                        }
                    }
                });
            } else if (--uploadCount == 0) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    private void bindTaskInfo(TaskInfoEntity taskInfo) {
        textKeyWordType.setText(taskInfo.getKey_word_info());
        textPriceSection.setText(TaskDisplayUtil.formatPrice(taskInfo.getPrice_low(), taskInfo.getPrice_high()));
        textProductLocation.setText(TaskDisplayUtil.formatRegion(taskInfo.getProduct_location()));
        textSortOrder.setText(TaskDisplayUtil.getSortName(taskInfo.getSort_order()));
        textReceiverCounts.setText("约" + taskInfo.getReceiver_counts() + "人");
        textOrderMessage.setText(TaskDisplayUtil.defaultIfEmpty(taskInfo.getOrder_message()));
        textGoodReputationType.setText(TaskDisplayUtil.getReputationLabel(taskInfo));
        textAppendRequires.setText(TaskDisplayUtil.trimOrNone(taskInfo.getTask_remark()));

        bindPayType(taskInfo);
        bindSpecification(taskInfo);
    }

    private static final String PAY_TYPE_ALIPAY = "0";
    private static final String PAY_TYPE_TAOBAO_CENTER = "1";

    /** 根据 payType 显示支付方式文字 */
    private void bindPayType(TaskInfoEntity taskInfo) {
        String type = taskInfo.getPayType();
        if (TextUtils.isEmpty(type)) return;
        switch (type) {
            case PAY_TYPE_ALIPAY:
                textPayType.setText(AppConfig.payMethodLabelOne);
                break;
            case PAY_TYPE_TAOBAO_CENTER:
                textPayType.setText(AppConfig.payMethodLabelTwo);
                textPayType.setTextColor(0xFFFF0000);
                break;
            default:
                textPayType.setText(AppConfig.payMethodLabelOne);
                break;
        }
    }

    private static final String REPUTATION_TYPE_SPECIFIC = "2";

    private void bindSpecification(TaskInfoEntity taskInfo) {
        LinearLayout layoutSpecification = (LinearLayout) findViewById(R.id.linearlayout_specification);
        if (REPUTATION_TYPE_SPECIFIC.equals(taskInfo.getGood_reputation_type())) {
            layoutSpecification.setVisibility(View.VISIBLE);
            TextView textSpecification = (TextView) findViewById(R.id.tv_take_order_specification);
            textSpecification.setText(TextUtils.isEmpty(taskInfo.getSpecification()) ? "规格不限" : "拍  " + taskInfo.getSpecification());
        }
    }

    private void bindOrderDetail(OrderDetailEntity orderDetailEntity) {
        //中间区域信息展示
        textTopBack.setText(TaskDisplayUtil.getTaskTypeName(orderDetailEntity.getTaskType()));
        textOrderId.setText(AppUtils.formatZeroPadded(orderDetailEntity.getOrderId(), 10));
        textShopNameTop.setText(AppUtils.maskEveryOther(orderDetailEntity.getShopName()));
        textTransactionPrice.setText(AppUtils.maskAmount(AppUtils.formatMoney(orderDetailEntity.getTransactionPrice())) + "元");
        textShowPrice.setText(AppUtils.maskAmount(AppUtils.formatMoney(orderDetailEntity.getMoneyShow())) + "元");
        totalPrice = String.valueOf(Float.parseFloat(orderDetailEntity.getTransactionPrice()) * Integer.parseInt(orderDetailEntity.getProductCountsPerTask()));
        textMoneyPay.setText(AppUtils.maskAmount(AppUtils.formatMoney(String.valueOf(totalPrice))) + "元" + "+" + ("0".equals(orderDetailEntity.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
        textProductCountsTop.setText("每单拍" + orderDetailEntity.getProductCountsPerTask() + "件");
        textProductCounts.setText("每单拍" + orderDetailEntity.getProductCountsPerTask() + "件");
        textShopName.setText(AppUtils.maskEveryOther(orderDetailEntity.getShopName()));
        String productUrl = orderDetailEntity.getProductPicPath();
        ImageLoader.getInstance().loadCropped(this, productUrl, imgGoalProduct);
        textNotice.setText("应垫付金额参考" + AppUtils.maskAmount(AppUtils.formatMoney(totalPrice)) + "元(请按照实际垫付金额填写)");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(submitOrderReceiver);
        this.unregisterReceiver(imageReceiver);
        this.unregisterReceiver(taskInfoReceiver);
        ResponseParser.dismissDialog();
    }

    //EditText,图片以外其他区域 取消焦点
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtils.hideKeyboardOnTouchOutside(getCurrentFocus(), ev, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private TaskOrderRequests orderApi;
    private SwipeRefreshLayout swipeRefresh;
    private ClipboardManager clipboardManager;
    TextView textCheckResult;
    private TextView textTopBack, textCheckFailedVideo, textNotice, textPayType;
    EditTextCustom editCopyLink;
    EditText editPayAmount;
    TextView textTbOrderId;
    ImageView imgSearchResult, imgGoalProduct, imgProduct1, imgProduct2, imgProduct1OfShop, imgProduct2OfShop, imgProduct3OfShop, imgProduct4OfShop, imgChatPic, imgPayPic;
    ImageView imgVideoStep1, imgVideoStep2, imgVideoStep3, imgVideoStep4, imgVideoStep0;
    TextView tvUploadResult1_1, tvUploadResult1_2, tvUploadResult1_3, tvUploadResult2_1, tvUploadResult2_2, tvUploadResult2_3, tvUploadResult2_4, tvUploadResult3_1, tvUploadResult3_2;
    Button btnContactSeller, btnSubmitPic3, btnSubmitPic4, btnSubmitPic2, btnSubmitTask;
    TextView btnCheckGoal;
    TextView textOrderId, textShopNameTop, textTransactionPrice, textProductCounts, textProductCountsTop, textShopName;
    private TextView textMoneyPay, textShowPrice;
    private String totalPrice; //垫付总金额
    TextView textKeyWordType, textPriceSection, textProductLocation, textSortOrder, textReceiverCounts, textOrderMessage, textGoodReputationType, textAppendRequires;
    ImageView btnCopyKeyword;
    private TaskInfoReceiver taskInfoReceiver;
    SubmitOrderReceiver submitOrderReceiver;
    ImageUploadReceiver imageReceiver;
    TextView[] uploadResultViews = new TextView[4]; //注意顺序
    ImageView[] productImageViews = new ImageView[4];
    private AlertDialog dialog;
    private String targetUrlKey;

    class SubmitOrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            btnSubmitTask.setEnabled(true);
            if (100 == intent.getIntExtra("data", -1)) {
                AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        String value = intent.getStringExtra("value");
                        ResponseParser parser = new ResponseParser(O_TaoBaoCaoZuoBuyNewActivity.this, value);
                        boolean isSuccess = parser.parseSuccess(); //parse and judge success
                        if (isSuccess) {
                            new Handler().postDelayed(new Runnable() {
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

    public View createDialogView(String msg, boolean findVisiable, boolean hasMoney) { //提示窗口封装
        View dialogView = View.inflate(O_TaoBaoCaoZuoBuyNewActivity.this, R.layout.dialog_check, null);
        TextView shop = (TextView) dialogView.findViewById(R.id.tv_shop_name);
        TextView textPriceDialog = (TextView) dialogView.findViewById(R.id.tv_price);
        TextView textFind = (TextView) dialogView.findViewById(R.id.tv_find);
        TextView check = (TextView) dialogView.findViewById(R.id.tv_commit);
        TextView content = (TextView) dialogView.findViewById(R.id.tv_dialog_message);
        LinearLayout layoutShopDisplay = (LinearLayout) dialogView.findViewById(R.id.ll_shop);
        LinearLayout layoutPriceDisplay = (LinearLayout) dialogView.findViewById(R.id.ll_price);
        if (!hasMoney) {
            layoutPriceDisplay.setVisibility(View.GONE);
            layoutShopDisplay.setVisibility(View.GONE);
        }
        shop.setText(orderDetail.getShopName());
        textPriceDialog.setText(orderDetail.getTransactionPrice() + "元");
        content.setText(msg);
        if (findVisiable) {
            textFind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            });
        } else {
            textFind.setVisibility(View.INVISIBLE);
            textFind.setOnClickListener(null);
            check.setText("朕知道了\n(取消限制)");
        }
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    showPriceInfo();
                    targetFound = true;
                }
            }
        });
        return dialogView;
    }

    private void checkProduct() { //依次判定url是否存在,再判定url是否匹配
        pageMatched = false;
        if (TextUtils.isEmpty(editCopyLink.getText())) {
            AppUtils.showToast(this, "请复制商品链接");
            textCheckResult.setText("");
            return;
        }
        if (taskInfo == null || TextUtils.isEmpty(taskInfo.getProduct_url())) {
            AppUtils.showToast(this, "数据异常，请退出app重新登录");
            return;
        } else {
            targetUrlKey = AppUtils.extractId(taskInfo.getProduct_url());
        }
        if (TextUtils.isEmpty(targetUrlKey)) {
            dialog = new AlertDialog.Builder(this).setView(createDialogView("任务信息有误，请取消任务选择找不到商品", false, false)).create();
            dialog.show();
            return;
        }
        String copiedUrl = editCopyLink.getText().toString();
        if (copiedUrl.contains(targetUrlKey)) {
            onTargetFound();
        } else if (!copiedUrl.contains("http")) {
            new ShareLinkResolveTask().execute(copiedUrl);
        } else {
            verifyProductUrl(copiedUrl, true);
        }
    }

    //分享链接与目标链接不同时进一步核对
    private void verifyProductUrl(String copiedUrl, boolean checkUrl) {
        if (!checkUrl) {
            targetFound = false;
            textCheckResult.setText("");
            dialog = new AlertDialog.Builder(this).setView(createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
            dialog.show();
            return;
        }
        String postUrl = AppUtils.extractUrl(copiedUrl);
        Toast.makeText(this, "核对中，请稍后", Toast.LENGTH_SHORT).show();
        new ProductCheckResultTask().execute(postUrl);
    }

    private void onTargetFound() {
        AppUtils.showImportantRemind(this, targetFound);
        targetFound = true;
        textCheckResult.setText("已找到目标商品");
        showPriceInfo();
        AppUtils.showToast(this, "已找到目标商品");
    }

    //上传截图
    public void commitImage(String docNo, String detailNo, String imagePath) {
        AppUtils.startRefresh(swipeRefresh);
        final String imageName = AppUtils.buildOrderImageName(orderDetail, docNo, detailNo);
        if (AppUtils.parseTime(orderDetail.getOrderTime()) > 0) {
            ImageUploader.requestUploadTokenType0(imageName, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject object = new ResponseParser(O_TaoBaoCaoZuoBuyNewActivity.this, result).parseObject();
                        if (object != null) {
                            String token = object.getString("token");
                            uploadImage(imagePath, imageName, token);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    swipeRefresh.setRefreshing(false);
                    AppUtils.showToast(TApplication.instance, "上传失败");
                }
            });
        } else {
            orderApi.uploadImage(orderDetail.getOrderId(), docNo, detailNo, AppUtils.encodeBitmapBase64(AppUtils.decodeSampledBitmap(imagePath, 300)));
        }
    }

    private void markUploaded(String result) {
        switch (result) {
            case "1-1":
                tvUploadResult1_1.setText("已上传");
                imgSearchResult.setColorFilter(null);
                break;
            case "1-2":
                tvUploadResult1_2.setText("已上传");
                imgProduct1.setColorFilter(null);
                checkImageTimestep1();
                break;
            case "1-3":
                tvUploadResult1_3.setText("已上传");
                imgProduct2.setColorFilter(null);
                checkImageTimestep1();
                break;
            case "2-1":
                tvUploadResult2_1.setText("已上传");
                imgProduct1OfShop.setColorFilter(null);
                checkImageTimeAfter(0);
                break;
            case "2-2":
                imgProduct2OfShop.setColorFilter(null);
                tvUploadResult2_2.setText("已上传");
                checkImageTimeBefore(1);
                if(!TextUtils.isEmpty(paths2[1])){
                    checkImageSortAfter(1);
                }
                break;
            case "2-3":
                tvUploadResult2_3.setText("已上传");
                imgProduct3OfShop.setColorFilter(null);
                checkImageSortBefore(2);
                if(!TextUtils.isEmpty(paths2[2])){
                    checkImageTimeAfter(2);
                }
                break;
            case "2-4":
                tvUploadResult2_4.setText("已上传");
                imgProduct4OfShop.setColorFilter(null);
                checkImageTimeBefore(3);
                break;
            case "3-1":
                tvUploadResult3_1.setText("已上传");
                imgChatPic.setColorFilter(null);
                break;
            case "3-2":
                tvUploadResult3_2.setText("已上传");
                imgPayPic.setColorFilter(null);
                break;
            default:
                break;
        }
    }

    private void uploadImage(String imagePath, String imageName, String token) {
        ImageUploader.uploadFile(imagePath, imageName, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });//关闭动画
                if (info.isOK()) {
                    String resultKey = "";
                    try {
                        resultKey = response.getString("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(resultKey)) {
                        //从文件名中取出图片编号,例如 xxx_1_2.jpg -> 1-2
                        String result = resultKey.substring(resultKey.indexOf("_") + 1, resultKey.indexOf("."));
                        uploadedTags.add(result.replace("_", "-"));
                        markUploaded(result.replace("_", "-"));
                    }
                } else {
                    AppUtils.showToast(TApplication.instance, "上传失败");
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("orderDetailEntity", orderDetail);
        outState.putSerializable("taskinfoEntity", taskInfo);
        outState.putStringArrayList("uploadresult", uploadedTags);
        super.onSaveInstanceState(outState);
    }

    private void restoreState(Bundle savedInstanceState) {//保存  恢复  主要不能清空数据
        if (savedInstanceState != null) {
            orderDetail = (OrderDetailEntity) savedInstanceState.getSerializable("orderDetailEntity");
            taskInfo = (TaskInfoEntity) savedInstanceState.getSerializable("taskinfoEntity");
            uploadedTags = savedInstanceState.getStringArrayList("uploadresult");
            if (taskInfo != null) {
                btnCopyKeyword.setEnabled(true);
                btnCheckGoal.setEnabled(true); //可以判定
                bindTaskInfo(taskInfo);
            }
        }
        if (orderDetail == null) {  //由于下面参数需要
            orderDetail = (OrderDetailEntity) getIntent().getSerializableExtra("orderDetailEntity");
        }
        if (taskInfo == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    orderApi.getTaskInfo(orderDetail.getTaskId(), orderDetail.getKeyWordType(), orderDetail.getTaskType());
                }
            }, 1000);
            AppUtils.startRefresh(swipeRefresh);
        }

    }

    private class ProductUrlCheckTask extends AsyncTask<String, Void, String> {
        String url;

        @Override
        protected String doInBackground(final String... strings) {
            return fetchPage(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onPageChecked(s);
        }

        protected String fetchPage(String... strings) {
            final String str = strings[0];
            url = str;
            return TaoKouLingClient.decodeViaWebsite(url);
        }

        protected void onPageChecked(final String result) {
            O_TaoBaoCaoZuoBuyNewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(result) && result.contains(targetUrlKey)) {
                        onTargetFound();
                    } else if (!TextUtils.isEmpty(result) && !result.contains("\\u5173\\u95ed")
                            && !result.contains("关闭") && !result.contains("PARS_ERROR")) {
                        targetFound = false;
                        textCheckResult.setText("");
                        dialog = new AlertDialog.Builder(O_TaoBaoCaoZuoBuyNewActivity.this).setView(createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
                        if (!O_TaoBaoCaoZuoBuyNewActivity.this.isFinishing()) {
                            dialog.show();
                        }
                    } else {
                        showPriceInfo();
                        verifyProductUrl(url, false);
                    }
                }
            });
        }
    }

    private class ShareLinkResolveTask extends AsyncTask<String, Void, String> {

        String url;

        @Override
        protected String doInBackground(final String... strings) {
            return resolveLink(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onLinkResolved(s);
        }

        protected String resolveLink(String... strings) {
            url = strings[0];
            return TaoKouLingClient.decodeViaApi(url);
        }

        protected void onLinkResolved(final String s) {
            O_TaoBaoCaoZuoBuyNewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(s) && s.contains(targetUrlKey)) {
                        onTargetFound();
                    } else {
                        new ProductUrlCheckTask().execute(url);
                    }
                }
            });
        }
    }

    private class ProductCheckResultTask extends AsyncTask<String, Void, String> {

        private String url;

        @Override
        protected String doInBackground(final String... strings) {
            return fetchCheckResult(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onCheckResult(s);
        }

        protected String fetchCheckResult(String... strings) {
            String str = strings[0];
            this.url = str;
            return TaoKouLingClient.postToUrl(url);
        }

        protected void onCheckResult(final String result) {
            Log.e("核对结果：", result);
            O_TaoBaoCaoZuoBuyNewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(result) && result.contains(targetUrlKey)) {
                        onTargetFound();
                    } else {
                        new ShareLinkResolveTask().execute(editCopyLink.getText().toString());
                    }
                }
            });
        }
    }

    private class JsBridge {

    }
}
