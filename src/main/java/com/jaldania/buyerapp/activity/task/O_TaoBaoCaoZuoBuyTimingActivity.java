package com.jaldania.buyerapp.activity.task;

import android.Manifest;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.GsonUtil;
import com.jaldania.buyerapp.parser.TaskInfoParser;
import com.jaldania.buyerapp.util.ActivityHandler;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.CalendarReminder;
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
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class O_TaoBaoCaoZuoBuyTimingActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    private TaskOrderRequests taskPresenter;
    TextView orderIdText;
    TextView shopNameTopText;
    TextView transactionPriceText;
    TextView productCountsTopText;
    TextView keyWordTypeText;
    TextView priceSectionText;
    TextView productLocationText;
    TextView productCountsText;
    TextView sortOrderText;
    TextView receiverCountsText;
    TextView orderMessageText;
    TextView goodReputationText;
    TextView appendRequiresText;

    TextView tbOrderText;
    TextView shopNameText;
    private TextView showPriceText;
    TextView uploadResultText1_1;
    TextView uploadResultText1_2;
    TextView uploadResultText1_3;
    TextView uploadResultText2_1;
    TextView uploadResultText2_2;
    TextView uploadResultText2_3;
    TextView uploadResultText2_4;
    TextView uploadResultText3_1;
    TextView uploadResultText3_2;

    TextView checkGoalView;
    TextView checkResultText;
    Button contactSellerButton;
    Button submitPic3Button;
    Button submitPic4Button;
    Button submitPic2Button;
    Button submitAllButton;
    ImageView goalProductImage;
    ImageView videoStep1Image;
    ImageView videoStep2Image;
    ImageView videoStep3Image;
    ImageView videoStep4Image;
    ImageView videoStep0Image;

    ImageView searchResultImage;
    ImageView product1Image;
    ImageView product2Image;
    ImageView product2OfShopImage;
    ImageView product1OfShopImage;
    ImageView product3OfShopImage;
    ImageView product4OfShopImage;
    ImageView chatPicImage;
    ImageView payPicImage;

    EditTextCustom copyLinkEdit;
    EditText payAmountEdit;
    private ClipboardManager clipboardManager;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout parentLayout;

    private LinearLayout step1Header;
    private FrameLayout step1Body;
    private LinearLayout step2Header;
    private FrameLayout step2Body;
    private TextView step1StateText;
    private TextView step2StateText;
    private ImageView step1StateIcon;
    private ImageView step2StateIcon;
    private ImageButton copyKeywordButton;

    OrderDetailEntity orderDetail;
    private TaskInfoReceiver taskInfoReceiver;
    SubmitOrderReceiver submitOrderReceiver;
    CommitImageResultReceiver commitImageReceiver;
    private TaskInfoEntity taskInfo;
    AlertDialog resultDialog;
    boolean goalVerified = false;
    ArrayList<String> uploadedKeys1 = new ArrayList<>();
    ArrayList<String> uploadedKeys2 = new ArrayList<>();
    ArrayList<String> requiredKeys1 = new ArrayList<>();
    ArrayList<String> requiredKeys2 = new ArrayList<>();
    String[] step1Paths = new String[4];
    String[] step2Paths = new String[4];
    private String transactionTotal;
    private TextView moneyPayText;
    ScrollView scrollView;
    private TextView titleBackText;
    private TextView noticeText;
    private TextView sectionHideStep2Text;
    private TextView sectionHideStep1Text;
    String[] step3Paths = new String[4];
    private Date timingDate;
    private TextView payTypeText;
    List<ImageView> imageViewList = new ArrayList<>();
    String placeholderText = "";
    int pendingUploads = 0;
    private String expectedProductKey;
    String[] stepKeys = {"2-1", "2-2", "2-3", "2-4"};
    TextView[] step2TextViews = new TextView[4];
    ImageView[] step2ImageViews = new ImageView[4];
    private boolean checking = false;

    private void refreshPayAmountText() {
        moneyPayText.setText(
                AppUtils.formatMoney(String.valueOf(transactionTotal)) + "元" + "+" + ("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
        noticeText.setText("应垫付金额参考" + AppUtils.formatMoney(transactionTotal) + "元(请按照实际垫付金额填写)");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_taobao_caozuo_buy_timing_pay);
        ImagePickerHelper.init(this);
        initViews();

        // 必传项
        requiredKeys1.add("1-1");
        requiredKeys1.add("1-2");
        requiredKeys1.add("1-3");

        requiredKeys1.add("2-1");
        requiredKeys1.add("2-2");
        requiredKeys1.add("2-3");
        requiredKeys1.add("2-4");

        requiredKeys2.add("3-1");
        requiredKeys2.add("3-2");

        taskPresenter = new TaskOrderRequests();
        bindListeners();
        taskInfoReceiver = new TaskInfoReceiver();
        AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter("ACTION_GET_TASK_INFO"));
        commitImageReceiver = new CommitImageResultReceiver();
        IntentFilter commitImageFilter = new IntentFilter("ACTION_SUBMIT_IMAGE_ONLY");
        AppUtils.registerAppReceiver(this, commitImageReceiver, commitImageFilter);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        submitOrderReceiver = new SubmitOrderReceiver();
        AppUtils.registerAppReceiver(this, submitOrderReceiver, new IntentFilter("ACTION_SUBMIT_ORDER"));
        restoreState(savedInstanceState);
        try {
            handleIntent(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindOrderDetail(orderDetail);


    }

    public String equalsAll1(List temp) {
        final String[] elements = {"1-1", "1-2", "1-3", "2-1", "2-2", "2-3", "2-4"};
        String[] presets = {"搜索结果", "货比商品一", "货比商品二", "目标商品头部", "目标商品尾部", "收藏宝贝", "加入购物车"};
        for (int i = 0; i < elements.length; i++) {
            if (!temp.contains(elements[i])) {
                return presets[i];
            }
        }
        return null;
    }

    public String equalsAll2(List temp) {
        final String[] elements = {"3-1", "3-2"};
        String[] presets = {"聊天", "下单支付"};
        for (int i = 0; i < elements.length; i++) {
            if (!temp.contains(elements[i])) {
                return presets[i];
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_handle_task_check_goal:
                checkGoal();
                break;

            case R.id.ibt_handle_task_goal_product:
                AppUtils.showImagePopup(orderDetail.getProductPicPath(), this, scrollView);
                break;

            case R.id.chat_contact_custom_service:
                AppUtils.openCustomerService(this);
                break;

            case R.id.ibt_handle_task_search_result:
                pickPhotoForRequest(30);
                break;

            case R.id.ibt_handle_task_product1:
                pickPhotoForRequest(31);
                break;
            case R.id.ibt_handle_task_product2:
                pickPhotoForRequest(32);
                break;

            case R.id.ibt_handle_task_product1_of_shop:
                pickPhotoForRequest(33);
                break;
            case R.id.ibt_handle_task_product2_of_shop:
                pickPhotoForRequest(34);
                break;
            case R.id.ibt_handle_task_product3_of_shop:
                pickPhotoForRequest(35);
                break;
            case R.id.ibt_handle_task_product4_of_shop:
                pickPhotoForRequest(36);
                break;

            //chat and pay
            case R.id.ibt_handle_task_chat_pic:
                pickPhotoForRequest(37);
                break;
            case R.id.ibt_handle_task_pay_pic:
                pickPhotoForRequest(38);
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
                if ("0".equals(orderDetail.getOrderState())) {
                    commitTask(1);
                }
                if ("10".equals(orderDetail.getOrderState())) {
                    commitTask(2);
                }
                break;
            case R.id.et_handle_task_input_tb_order:
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData == null || clipData.getItemCount() <= 0 || TextUtils.isEmpty(clipData.getItemAt(0).getText())) {
                    AppUtils.showToast(this, "您还没有复制淘宝订单号");
                    return;
                }
                String orderId = clipData.getItemAt(0).getText().toString();
                tbOrderText.setText(orderId);
                verifyOrderNumber();
                break;

            //video play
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
            // section hide show
            case R.id.ll_show_timing_task_step1:
                if (step1Body.getVisibility() == View.VISIBLE) {
                    toggleStep(1, false);
                } else {
                    toggleStep(1, true);
                }
                break;
            case R.id.ll_show_timing_task_step2:
                if (step2Body.getVisibility() == View.VISIBLE) {
                    toggleStep(2, false);
                } else {
                    toggleStep(2, true);
                }
                break;

            case R.id.et_handle_task_copy_link:
                copyLinkFromClipboard(clipboardManager, copyLinkEdit);
                break;
            case R.id.ibt_handle_task_copy_keyword:
                copyKeyword();
                break;
            default:
                break;
        }
    }

    private void verifyOrderNumber() {
        final String orderId = tbOrderText.getText().toString();
        if (TextUtils.isEmpty(orderId) || !Pattern.matches("^\\d{15,}$", orderId)) {
            AppUtils.showToast(this, "订单号不合法");
            return;
        }
        String orderCookie = TApplication.instance.getPreferencesUtil().getString("order_cookie", "");
        if (TextUtils.isEmpty(orderCookie)) {
            showLoginDialog();
            return;
        }
        String tokenValue = "";
        if (orderCookie.contains("_m_h5_tk=")) {
            String[] cookies = orderCookie.split(";");
            for (int i = 0; i < cookies.length; i++) {
                String cookie = cookies[i];
                if (cookie.contains("_m_h5_tk=")) {
                    String[] tokenKeyAndValue = cookie.split("=");
                    String tokenAndTime = tokenKeyAndValue[1];
                    tokenValue = tokenAndTime.split("_")[0];
                }
            }
        } else {
            showLoginDialog();
            return;
        }
        MtopClient.getInstance().queryOrder(orderCookie, tokenValue, orderId);
        MtopClient.getInstance().setCallback(new MtopClient.MtopCallback() {
            @Override
            public void onResult(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean verifySuccess = false;
                        if (!TextUtils.isEmpty(response) && (response.contains("SUCCESS") || response.contains("调用成功"))) {
                            if (taskInfo == null) {
                                AppUtils.showToast(O_TaoBaoCaoZuoBuyTimingActivity.this, "数据异常，请退出app重新登录");
                                return;
                            }
                            String productUrl = taskInfo.getProduct_url();
                            expectedProductKey = AppUtils.extractId(productUrl);
                            if (response.contains(expectedProductKey)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONObject subData = data.getJSONObject("data");
                                    JSONArray group = subData.getJSONArray("group");

                                    if (group.length() == 0) {
                                        Toast.makeText(O_TaoBaoCaoZuoBuyTimingActivity.this, R.string.error_order, Toast.LENGTH_SHORT).show();
                                        payAmountEdit.setText("");
                                        return;
                                    }
                                    JSONObject order01 = group.getJSONObject(0);
                                    JSONArray jsonArray = order01.getJSONArray(orderId);
                                    JSONArray jsonArray1 = jsonArray;
                                    JSONObject targetOrder = null;
                                    boolean findOrder = false;
                                    int i = 0;
                                    for (; i < jsonArray1.length(); i++) {
                                        targetOrder = jsonArray1.getJSONObject(i);
                                        String cellType = targetOrder.getString("cellType");
                                        if (cellType.equals("pay")) {
                                            findOrder = true;
                                            break;
                                        }
                                    }
                                    if (findOrder) {
                                        JSONObject target = targetOrder;
                                        JSONArray cellData = target.getJSONArray("cellData");
                                        JSONObject data2 = cellData.getJSONObject(0);
                                        JSONObject fields = data2.getJSONObject("fields");
                                        JSONObject actualFee = fields.getJSONObject("actualFee");
                                        String value = actualFee.getString("value");
                                        verifySuccess = true;
                                        orderVerified = verifySuccess;
                                        tbOrderText.setEnabled(!verifySuccess);
                                        String moneyPay = value.replace("￥", "");
                                        payAmountEdit.setText(moneyPay.replace("¥", ""));
                                    } else {
                                        allowManualPay();
                                    }
                                } catch (Exception e) {
                                    allowManualPay();
                                }
                            } else {
                                allowManualPay();
                                Toast.makeText(O_TaoBaoCaoZuoBuyTimingActivity.this, R.string.error_order, Toast.LENGTH_SHORT).show();
                            }
                        } else if (response.contains("Session过期") || response.contains("令牌过期")) {
                            showLoginDialog();
                        } else {
                            allowManualPay();
                        }
                    }
                });
            }

            @Override
            public void onError() {
                allowManualPay();
            }
        });
    }

    private boolean orderVerified = false;
    private boolean loginSuccess = false;
    private int verifyAttempts = 1;

    private void showLoginDialog() {
        if (loginSuccess) {
            allowManualPay();
            return;
        }
        new ConfirmDialogBuilder(this)
                .setMessage("授权已到期，请重新登录核对订单！如果选择不核对，请填写正确订单信息(订单号、金额)；若提交错误，平台将作出相应处罚")
                .setPositiveButton("登录", new DialogClickListener() {
                    @Override
                    public void onClick(View dialogBtn) {
                        Intent intent = new Intent(O_TaoBaoCaoZuoBuyTimingActivity.this, OrderLoginActivity.class);
                        startActivityForResult(intent, 1555);
                    }
                }).setNegativeButton("不核对", new NegativeClickListener() {
            @Override
            public void onClick(View dialogBtn) {
                allowManualPay();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        orderVerified = true;
                        payAmountEdit.setEnabled(true);
                    }
                });
            }
        }).create().show();
    }

    private void allowManualPay() {
        orderVerified = true;
        payAmountEdit.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1555:
                if (resultCode == 1666) {
                    if (data != null) {
                        loginSuccess = data.getBooleanExtra("login_success", false);
                        if (loginSuccess) {
                            verifyOrderNumber();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void copyLinkFromClipboard(ClipboardManager clipboardManager, EditTextCustom et_handle_task_goal_link) {
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemAt(0).getText() != null) {
            et_handle_task_goal_link.setText(clipData.getItemAt(0).getText().toString());
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""));
            checkGoal();
        } else {
            AppUtils.showToast(this, "您还没有复制商品分享链接！");
        }
    }

    /**
     * 是否展开section
     *
     * @param step     第几步
     * @param expanded true，如果展开
     */
    private void toggleStep(int step, boolean expanded) {
        switch (step) {
            case 1:
                step1Body.setVisibility(expanded ? View.VISIBLE : View.GONE);
                step1StateText.setText(expanded ? "收回" : "展开");
                step1StateIcon.setBackgroundResource(expanded ? R.drawable.icon_show_section : R.drawable.icon_hide_section);
                break;
            case 2:
                step2Body.setVisibility(expanded ? View.VISIBLE : View.GONE);
                step2StateText.setText(expanded ? "收回" : "展开");
                step2StateIcon.setBackgroundResource(expanded ? R.drawable.icon_show_section : R.drawable.icon_hide_section);
                break;
            default:
                break;
        }
    }

    private void copyKeyword() {
        // Copy keyword to clipboard
        ClipData clipData = ClipData.newPlainText("keyword_copy", taskInfo.getKey_word_info());
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this, R.string.copy_key_open_tb, Toast.LENGTH_SHORT).show();
    }

    private void commitTask(int optCode) {
        if (optCode == 1) {
            LogUtil.logInfo("commitTaskAfterHandle", Arrays.toString(requiredKeys1.toArray()) + "--" + Arrays.toString(uploadedKeys1.toArray()));
            String imageNot1 = equalsAll1(uploadedKeys1);
            if (!TextUtils.isEmpty(imageNot1)) {
                showUploadHint(imageNot1);
                return;
            }
            if (!goalVerified) {
                AppUtils.showToast(this, "请先核对目标商品，核对无误后再提交！");
                AppUtils.showKeyboard(copyLinkEdit, this);
            } else {
                taskPresenter.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), "0", "");
                AppUtils.startRefresh(swipeRefresh);
                submitAllButton.setEnabled(false);
            }
        }

        if (optCode == 2) { //提交支付pic
            LogUtil.logInfo("commitTaskAfterHandle", Arrays.toString(requiredKeys2.toArray()) + "--" + Arrays.toString(uploadedKeys2.toArray()));
            String payPaidMoneyEvent = payAmountEdit.getText().toString();
            String imageNot2 = equalsAll2(uploadedKeys2);
            if (!TextUtils.isEmpty(imageNot2)) {
                showUploadHint(imageNot2);
                return;
            }
            if (!goalVerified) {
                AppUtils.showToast(this, "请先核对目标商品，核对无误后再提交！");
                AppUtils.showKeyboard(copyLinkEdit, this);
                return;
            }
            if (TextUtils.isEmpty(tbOrderText.getText().toString())) {
                AppUtils.showToast(this, "请输入淘宝订单号");
                return;
            }
            if (!orderVerified) {
                Toast.makeText(this, "请核对订单号", Toast.LENGTH_SHORT).show();
                if (verifyAttempts > 3) {
                    orderVerified = true;
                    payAmountEdit.setEnabled(true);
                }
                verifyAttempts++;
                return;
            }
            if (TextUtils.isEmpty(payPaidMoneyEvent)) {
                AppUtils.showToast(this, "请输入实际支付金额");
                AppUtils.showKeyboard(payAmountEdit, this);
                return;
            }
            if (!AppUtils.isMoneyFormat(payPaidMoneyEvent) || "-".equals(String.valueOf(payPaidMoneyEvent.charAt(0)))) {
                AppUtils.showToast(this, "您输入的金额格式有误，请重新输入");
                AppUtils.showKeyboard(payAmountEdit, this);
                return;
            }
            if (AppUtils.isOverLimit(payPaidMoneyEvent, orderDetail)) {
                AppUtils.showToast(this, "您输入的支付金额和商家设置的商品价格差距过大，不能提交任务，请联系商家或者平台客服！");
                return;
            }

            if (!AppUtils.formatMoney(transactionTotal).equals(AppUtils.formatMoney(payPaidMoneyEvent))) {
                LogUtil.logInfo("moneyPay", transactionTotal);
                LogUtil.logInfo("paymoneyInput", payPaidMoneyEvent);
                new AlertDialog.Builder(this).setMessage("您输入的金额与垫付金额不符，仍要继续提交吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        taskPresenter.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), payPaidMoneyEvent, tbOrderText.getText().toString());
                        AppUtils.startRefresh(swipeRefresh);
                        submitAllButton.setEnabled(false);
                    }
                }).create().show();
                return;
            }
            taskPresenter.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), payPaidMoneyEvent, tbOrderText.getText().toString());
            AppUtils.startRefresh(swipeRefresh);
            submitAllButton.setEnabled(false);
        }
    }

    private void showUploadHint(String imageNot) {
        AppUtils.showToast(this, "请上传" + imageNot + "图片");
    }

    public void choosePhotosmultiple(int picCounts) {
        Intent intent = new Intent(O_TaoBaoCaoZuoBuyTimingActivity.this, PhotoWallActivity.class);
        intent.putExtra("picCounts", picCounts);
        intent.putExtra("start", "timing");
        intent.putExtra("orderDetailEntity", orderDetail);
        intent.putExtra("tastRemark", getIntent().getStringExtra("tastRemark"));

        startActivity(intent);
    }

    private void pickPhotoForRequest(int requestCode) {
        Intent intent = new Intent(O_TaoBaoCaoZuoBuyTimingActivity.this, PhotoWallActivity.class);
        intent.putExtra("orderDetailEntity", orderDetail);
        intent.putExtra("picCounts", 1);
        intent.putExtra("start", "timing");
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("tastRemark", getIntent().getStringExtra("tastRemark"));
        startActivity(intent);
    }

    private void initViews() {

        titleBackText = findViewById(R.id.text_top_backbtn);
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        orderIdText = findViewById(R.id.tv_handle_task_order_id);
        shopNameTopText = findViewById(R.id.tv_handle_task_shop_name_top);
        transactionPriceText = findViewById(R.id.tv_handle_task_transaction_price);
        moneyPayText = findViewById(R.id.tv_handle_task_money_pay);
        productCountsTopText = findViewById(R.id.tv_handle_task_product_counts_top);
        keyWordTypeText = findViewById(R.id.tv_handle_task_key_word_type);
        priceSectionText = findViewById(R.id.tv_handle_task_price_section);
        productLocationText = findViewById(R.id.tv_handle_task_product_location);
        productCountsText = findViewById(R.id.tv_handle_task_product_counts);
        sortOrderText = findViewById(R.id.tv_handle_task_sort_order);
        receiverCountsText = findViewById(R.id.tv_handle_task_receiver_counts);
        orderMessageText = findViewById(R.id.tv_handle_task_order_message);
        goodReputationText = findViewById(R.id.tv_handle_task_good_reputation_type);
        appendRequiresText = findViewById(R.id.tv_handle_task_append_requires);

        tbOrderText = findViewById(R.id.et_handle_task_input_tb_order);
        shopNameText = findViewById(R.id.tv_handle_task_shop_name);
        showPriceText = findViewById(R.id.tv_handle_task_show_price);
        uploadResultText1_1 = findViewById(R.id.tv_upload_result_1_1);
        uploadResultText1_2 = findViewById(R.id.tv_upload_result_1_2);
        uploadResultText1_3 = findViewById(R.id.tv_upload_result_1_3);

        uploadResultText2_1 = findViewById(R.id.tv_upload_result_2_1);
        uploadResultText2_2 = findViewById(R.id.tv_upload_result_2_2);
        uploadResultText2_3 = findViewById(R.id.tv_upload_result_2_3);
        uploadResultText2_4 = findViewById(R.id.tv_upload_result_2_4);

        uploadResultText3_1 = findViewById(R.id.tv_upload_result_3_1);
        uploadResultText3_2 = findViewById(R.id.tv_upload_result_3_2);
        checkGoalView = findViewById(R.id.btn_handle_task_check_goal);
        checkGoalView.setEnabled(false);
        checkResultText = findViewById(R.id.tv_handle_task_check_result);
        contactSellerButton = findViewById(R.id.btn_handle_task_contact_seller);
        submitPic3Button = findViewById(R.id.btn_handle_task_submit_pic_3);
        submitPic4Button = findViewById(R.id.btn_handle_task_submit_pic_4);
        submitPic2Button = findViewById(R.id.btn_handle_task_submit_pic_2);
        submitAllButton = findViewById(R.id.btn_handle_task_submit_taskall);

        goalProductImage = findViewById(R.id.ibt_handle_task_goal_product);
        searchResultImage = findViewById(R.id.ibt_handle_task_search_result);
        product1Image = findViewById(R.id.ibt_handle_task_product1);
        product2Image = findViewById(R.id.ibt_handle_task_product2);

        product1OfShopImage = findViewById(R.id.ibt_handle_task_product1_of_shop);
        product2OfShopImage = findViewById(R.id.ibt_handle_task_product2_of_shop);
        product3OfShopImage = findViewById(R.id.ibt_handle_task_product3_of_shop);
        product4OfShopImage = findViewById(R.id.ibt_handle_task_product4_of_shop);

        chatPicImage = findViewById(R.id.ibt_handle_task_chat_pic);
        payPicImage = findViewById(R.id.ibt_handle_task_pay_pic);

        copyLinkEdit = findViewById(R.id.et_handle_task_copy_link);
        copyLinkEdit.setFocusable(false);
        payAmountEdit = findViewById(R.id.et_handle_task_input_pay);


        videoStep1Image = findViewById(R.id.ibt_handle_task_video_step1);
        videoStep2Image = findViewById(R.id.ibt_handle_task_video_step2);
        videoStep3Image = findViewById(R.id.ibt_handle_task_video_step3);
        videoStep4Image = findViewById(R.id.ibt_handle_task_video_step4);
        videoStep0Image = findViewById(R.id.ibt_handle_task_video_step0);
        scrollView = findViewById(R.id.scroll_caozuo_buy);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container_handle_task_buy);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefresh.setEnabled(false);
        parentLayout = findViewById(R.id.id_buy_caozuo_parent);

        sectionHideStep1Text = findViewById(R.id.section_hide_step1);
        sectionHideStep2Text = findViewById(R.id.section_hide_step2);

        step1Header = findViewById(R.id.ll_show_timing_task_step1);
        step1Header.setOnClickListener(this);
        step1Body = findViewById(R.id.fl_handle_task_timing_step1);

        step2Header = findViewById(R.id.ll_show_timing_task_step2);
        step2Header.setOnClickListener(this);
        step2Body = findViewById(R.id.fl_handle_task_timing_step2);

        step2StateText = findViewById(R.id.tv_show_timing_task_step2_state);
        step1StateText = findViewById(R.id.tv_show_timing_task_step1_state);

        step1StateIcon = findViewById(R.id.tv_show_timing_task_step1_state_icon);
        step2StateIcon = findViewById(R.id.tv_show_timing_task_step2_state_icon);
        copyKeywordButton = findViewById(R.id.ibt_handle_task_copy_keyword);
        copyKeywordButton.setEnabled(false);
        appendRequiresText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText("require_copy", appendRequiresText.getText().toString());
                // Set the clipboard's primary clip.
                clipboardManager.setPrimaryClip(clip);
                AppUtils.showToast(O_TaoBaoCaoZuoBuyTimingActivity.this, "已复制商家额外要求");
                return true;
            }
        });
        noticeText = findViewById(R.id.tv_handle_task_notice);
        payTypeText = findViewById(R.id.tv_take_order_pay_type);
        initImageArrays();
    }

    private void initImageArrays() {
        step2TextViews[0] = uploadResultText2_1;
        step2TextViews[1] = uploadResultText2_2;
        step2TextViews[2] = uploadResultText2_3;
        step2TextViews[3] = uploadResultText2_4;
        step2ImageViews[0] = product1OfShopImage;
        step2ImageViews[1] = product2OfShopImage;
        step2ImageViews[2] = product3OfShopImage;
        step2ImageViews[3] = product4OfShopImage;
    }

    private boolean isTimingReached() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        timingDate = null;
        try {
            timingDate = simpleDateFormat.parse(orderDetail.getTimingtime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timingDate != null && timingDate.getTime() < System.currentTimeMillis();
    }

    private void showStepHint(int step) {
        switch (step) {
            case 1:
                sectionHideStep1Text.setVisibility(View.VISIBLE);
                sectionHideStep1Text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                break;
            case 2:
                sectionHideStep2Text.setVisibility(View.VISIBLE);
                sectionHideStep2Text.setText("您需要等到\n" + orderDetail.getTimingtime() + "\n后才可以进行下单付款操作");

                sectionHideStep2Text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                break;

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    private void bindListeners() {
        contactSellerButton.setOnClickListener(this);
        submitPic3Button.setOnClickListener(this);
        submitPic4Button.setOnClickListener(this);
        submitPic2Button.setOnClickListener(this);
        submitAllButton.setOnClickListener(this);
        checkGoalView.setOnClickListener(this);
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
        tbOrderText.setOnClickListener(this);

        TextView customServiceTV = (TextView) findViewById(R.id.chat_contact_custom_service);
        customServiceTV.setVisibility(View.VISIBLE);
        customServiceTV.setOnClickListener(this);
        copyKeywordButton.setOnClickListener(this);
        copyLinkEdit.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        try {
            handleIntent(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleIntent(Intent intent) {
        if (intent.getIntExtra("code", -1) != 100) {
            return;
        }
        int picCount = intent.getIntExtra("picCounts", -1);
        switch (picCount) {
            case 3:
                imageViewList.clear();
                imageViewList.add(searchResultImage);
                imageViewList.add(product1Image);
                imageViewList.add(product2Image);
                setBitmapOnMultipleView(imageViewList, intent, "1", step1Paths, 1);
                uploadResultText1_1.setText("");
                uploadResultText1_2.setText("");
                uploadResultText1_3.setText("");
                break;
            case 4:
                imageViewList.clear();
                imageViewList.add(product1OfShopImage);
                imageViewList.add(product2OfShopImage);
                imageViewList.add(product3OfShopImage);
                imageViewList.add(product4OfShopImage);
                setBitmapOnMultipleView(imageViewList, intent, "2", step2Paths, 1);
                uploadResultText2_1.setText("");
                uploadResultText2_2.setText("");
                uploadResultText2_3.setText("");
                uploadResultText2_4.setText("");
                break;
            case 2:
                imageViewList.clear();
                imageViewList.add(chatPicImage);
                imageViewList.add(payPicImage);
                setBitmapOnMultipleView(imageViewList, intent, "3", step3Paths, 2);
                uploadResultText3_1.setText("");
                uploadResultText3_2.setText("");
                break;
            case 1:
                ArrayList<String> result = intent.getStringArrayListExtra("paths");
                String path = result.get(0);
                int requestCode = intent.getIntExtra("requestCode", -1);
                if (-1 == requestCode)
                    break;
                switch (requestCode) {
                    case 30:
                        uploadResultText1_1.setText("");
                        step1Paths[0] = path;
                        setBitmapOnViewAndCommit(searchResultImage, "1", "1", path, 1);
                        break;

                    case 31:
                        uploadResultText1_2.setText("");
                        step1Paths[1] = path;
                        setBitmapOnViewAndCommit(product1Image, "1", "2", path, 1);
                        break;

                    case 32:
                        uploadResultText1_3.setText("");
                        step1Paths[2] = path;
                        setBitmapOnViewAndCommit(product2Image, "1", "3", path, 1);
                        break;


                    case 33:
                        uploadResultText2_1.setText("");
                        step2Paths[0] = path;
                        setBitmapOnViewAndCommit(product1OfShopImage, "2", "1", path, 1);
                        break;
                    case 34:
                        uploadResultText2_2.setText("");
                        step2Paths[1] = path;
                        setBitmapOnViewAndCommit(product2OfShopImage, "2", "2", path, 1);
                        break;
                    case 35:
                        uploadResultText2_3.setText("");
                        step2Paths[2] = path;
                        setBitmapOnViewAndCommit(product3OfShopImage, "2", "3", path, 1);
                        break;
                    case 36:
                        uploadResultText2_4.setText("");
                        step2Paths[3] = path;
                        setBitmapOnViewAndCommit(product4OfShopImage, "2", "4", path, 1);
                        break;
                    case 37:
                        uploadResultText3_1.setText("");
                        step3Paths[0] = path;
                        setBitmapOnViewAndCommit(chatPicImage, "3", "1", path, 2);
                        break;
                    case 38:
                        uploadResultText3_2.setText("");
                        step3Paths[1] = path;
                        setBitmapOnViewAndCommit(payPicImage, "3", "2", path, 2);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void setBitmapOnMultipleView(List<ImageView> imageViewList, Intent intent, final String group, String[] paths, int type) {
        ArrayList<String> result = intent.getStringArrayListExtra("paths");
        pendingUploads += result.size();
        if (result.size() == 0) {
            return;
        }
        ExecutorService tpe = Executors.newSingleThreadExecutor();
        for (int i = 0; i < result.size(); i++) {
            paths[i] = result.get(i);
        }
        for (int i = 0; i < imageViewList.size(); i++) {
            if (type == 1 && uploadedKeys1.contains(group + "-" + String.valueOf(i + 1))) {
                uploadedKeys1.remove(group + "-" + String.valueOf(i + 1)); //暂时用掉类型表示是第一步骤还是第二步骤
            }
            if (type == 2 && uploadedKeys2.contains(group + "-" + String.valueOf(i + 1))) {
                uploadedKeys2.remove(group + "-" + String.valueOf(i + 1)); //暂时用掉类型表示是第一步骤还是第二步骤
            }
            if (result.size() > i) {
                Glide.with(this).load(Uri.fromFile(new File(paths[i]))).into(imageViewList.get(i));
                final int index = i;
                tpe.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(index * 50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        commitImage(group, String.valueOf(index + 1), paths[index]);
                    }
                });
                imageViewList.get(i).setColorFilter(getResources().getColor(R.color.image_checked_bg));
            } else {
                imageViewList.get(i).setImageResource(R.drawable.icon_shangchuantupian);
            }
        }
        tpe.shutdown();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_handle_task_search_result:
                if (uploadedKeys1.contains("1-1")) {
                    AppUtils.showLocalImage(searchResultImage, this, parentLayout, step1Paths[0]);
                }
                break;
            case R.id.ibt_handle_task_product1:
                if (uploadedKeys1.contains("1-2")) {
                    AppUtils.showLocalImage(product1Image, this, parentLayout, step1Paths[1]);
                }
                break;
            case R.id.ibt_handle_task_product2:
                if (uploadedKeys1.contains("1-3")) {
                    AppUtils.showLocalImage(product2Image, this, parentLayout, step1Paths[2]);
                }
                break;
            case R.id.ibt_handle_task_product1_of_shop:
                if (uploadedKeys1.contains("2-1")) {
                    AppUtils.showLocalImage(product1OfShopImage, this, parentLayout, step2Paths[0]);
                }
                break;
            case R.id.ibt_handle_task_product2_of_shop:
                if (uploadedKeys1.contains("2-2")) {
                    AppUtils.showLocalImage(product2OfShopImage, this, parentLayout, step2Paths[1]);
                }
                break;
            case R.id.ibt_handle_task_product3_of_shop:
                if (uploadedKeys1.contains("2-3")) {
                    AppUtils.showLocalImage(product3OfShopImage, this, parentLayout, step2Paths[2]);
                }
                break;
            case R.id.ibt_handle_task_product4_of_shop:
                if (uploadedKeys1.contains("2-4")) {
                    AppUtils.showLocalImage(product4OfShopImage, this, parentLayout, step2Paths[3]);
                }
                break;
            case R.id.ibt_handle_task_chat_pic:
                if (uploadedKeys2.contains("3-1")) {
                    AppUtils.showLocalImage(chatPicImage, this, parentLayout, step3Paths[0]);
                }
                break;
            case R.id.ibt_handle_task_pay_pic:
                if (uploadedKeys2.contains("3-2")) {
                    AppUtils.showLocalImage(payPicImage, this, parentLayout, step3Paths[1]);
                }
                break;
            default:
                break;

        }
        return true;
    }

    /**
     * 判断第一步第二张和第三张图片的间隔时间
     */
    public void checkImageTimestep1() {
        if (uploadedKeys1.contains("1-2") && uploadedKeys1.contains("1-3")) {
            if (!isStep1ImageGapOk()) {
                AppUtils.showToast(this, "图片间隔时间不足一分钟,请确保截图顺序正确及浏览时间充足");
                step1Paths[2] = null;
                uploadResultText1_3.setText("");
                product2Image.setImageResource(R.drawable.icon_shangchuantupian);
                uploadedKeys1.remove("1-3");
            }
        }
    }

    private boolean isStep1ImageGapOk() {
        long product1Timestamp = AppUtils.getPhotoTime(step1Paths[1]);
        long product2Timestamp = AppUtils.getPhotoTime(step1Paths[2]);
        return AppUtils.isOver1Minute(product1Timestamp, product2Timestamp);
    }


    public void checkImageTimeBefore(int imagePosition) {
        if (uploadedKeys1.contains(stepKeys[imagePosition - 1])) {
            if (!isImageGapValid(imagePosition)) {
                AppUtils.showToast(this, "图片间隔时间不足三分钟,请确保截图顺序正确及浏览时间充足");
                step2Paths[imagePosition] = null;
                step2TextViews[imagePosition].setText("");
                step2ImageViews[imagePosition].setImageResource(R.drawable.icon_shangchuantupian);
                uploadedKeys1.remove(stepKeys[imagePosition]);
            }
        }
    }

    public void checkImageTimeAfter(int imagePosition) {
        if (uploadedKeys1.contains(stepKeys[imagePosition + 1])) {
            if (!isImageGapValid(imagePosition + 1)) {
                AppUtils.showToast(this, "图片间隔时间不足三分钟,请确保截图顺序正确及浏览时间充足");
                step2Paths[imagePosition + 1] = null;
                step2TextViews[imagePosition + 1].setText("");
                step2ImageViews[imagePosition + 1].setImageResource(R.drawable.icon_shangchuantupian);
                uploadedKeys1.remove(stepKeys[imagePosition + 1]);
            }
        }
    }

    private boolean isImageGapValid(int imagePosition) {
        if (TextUtils.isEmpty(step2Paths[imagePosition - 1]) || TextUtils.isEmpty(step2Paths[imagePosition])) {
            return true;
        }
        long product1Timestamp = AppUtils.getPhotoTime(step2Paths[imagePosition - 1]);
        long product2Timestamp = AppUtils.getPhotoTime(step2Paths[imagePosition]);
        return AppUtils.isOver3Minutes(product1Timestamp, product2Timestamp);
    }

    /**
     * show image and commit it
     */
    public void setBitmapOnViewAndCommit(ImageView imageView, String parentStep, String imagePostion, String path, int type) {
        if (type == 1 && uploadedKeys1.contains(parentStep + "-" + imagePostion)) {
            uploadedKeys1.remove(parentStep + "-" + imagePostion); //暂时用掉类型表示是第一步骤还是第二步骤
        }
        if (type == 2 && uploadedKeys2.contains(parentStep + "-" + imagePostion)) {
            uploadedKeys2.remove(parentStep + "-" + imagePostion); //暂时用掉类型表示是第一步骤还是第二步骤
        }
        Glide.with(this).load(Uri.fromFile(new File(path))).into(imageView);
        imageView.setColorFilter(getResources().getColor(R.color.image_checked_bg));
        commitImage(parentStep, imagePostion, path);
        pendingUploads++;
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

    /***
     * 点击空白区域隐藏输入框
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppUtils.hideKeyboardOnTouchOutside(getCurrentFocus(), ev, this);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 默认隐藏软键盘
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * calendar reminder
     */
    private void requestCalendarReminder() {
        RxPermissions rxPermissions = new RxPermissions(O_TaoBaoCaoZuoBuyTimingActivity.this);
        rxPermissions.request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    String eventTitle = "3W：您的定时付款任务马上可以支付了";
                    String description = "3W：您的定时付款任务马上可以支付了";
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date timingDate = null;
                    try {
                        timingDate = simpleDateFormat1.parse(orderDetail.getTimingtime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    CalendarReminder.addReminder(O_TaoBaoCaoZuoBuyTimingActivity.this, eventTitle, description, timingDate.getTime() - 600 * 1000, 0);
                    AppUtils.showLongToast(O_TaoBaoCaoZuoBuyTimingActivity.this,
                            "提交成功\n已为您设置定时提醒，提醒时间为：\n" + simpleDateFormat1.format(new Date(timingDate.getTime() - 600 * 1000)));

                    finish();
                } else {
                    Toast.makeText(O_TaoBaoCaoZuoBuyTimingActivity.this, "拒绝日历权限，无法进行提醒", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    public View createDialogView(String message, boolean canMakeChanges, boolean showPrice) {
        View dialogView = View.inflate(this, R.layout.dialog_check, null);
        TextView et_gequ = (TextView) dialogView.findViewById(R.id.tv_shop_name);
        TextView tv_naicha = (TextView) dialogView.findViewById(R.id.tv_price);
        TextView tv_find = (TextView) dialogView.findViewById(R.id.tv_find);
        TextView tv_commit = (TextView) dialogView.findViewById(R.id.tv_commit);
        TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_dialog_message);
        LinearLayout llShop = (LinearLayout) dialogView.findViewById(R.id.ll_shop);
        LinearLayout llPrice = (LinearLayout) dialogView.findViewById(R.id.ll_price);
        if (!showPrice) {
            llPrice.setVisibility(View.GONE);
            llShop.setVisibility(View.GONE);
        }
        et_gequ.setText(orderDetail.getShopName());
        tv_naicha.setText(orderDetail.getTransactionPrice() + "元");
        tv_message.setText(message);

        if (canMakeChanges) {
            tv_find.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resultDialog != null && resultDialog.isShowing()) {
                        resultDialog.cancel();// 退出dialog
                    }
                }
            });
        } else {
            tv_find.setVisibility(View.INVISIBLE);
            tv_find.setOnClickListener(null);
            tv_commit.setText("朕知道了\n(取消限制)");
        }
        tv_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.cancel();// 退出dialog
                    refreshPayAmountText();
                    goalVerified = true;
                }
            }
        });
        return dialogView;
    }

    private void checkGoal() {
        if (TextUtils.isEmpty(copyLinkEdit.getText())) {
            AppUtils.showToast(this, "请复制商品链接");
            checkResultText.setText("");
            return;
        }
        if (taskInfo == null || TextUtils.isEmpty(taskInfo.getProduct_url())) {
            AppUtils.showToast(this, "数据异常，请退出app重新登录");
            return;
        }
        expectedProductKey = AppUtils.extractId(taskInfo.getProduct_url());
        String content = copyLinkEdit.getText().toString();
        if (content.contains(expectedProductKey)) {
            markGoalFound();
        } else if (content.contains("http")) {
            showCheckResult(content, true);
        } else {
            new SearchCheckTask().execute(new String[]{content});
        }
    }

    private void showCheckResult(String url, boolean urlResult) {
        checking = false;
        if (!urlResult) {
            goalVerified = false;
            checkResultText.setText("");
            resultDialog = new AlertDialog.Builder(O_TaoBaoCaoZuoBuyTimingActivity.this).setView(createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
            resultDialog.show();
        } else {
            String checkedUrl = AppUtils.extractUrl(url);
            Toast.makeText(this, "核对中，请稍后", Toast.LENGTH_SHORT).show();
            new ProductPageCheckTask().execute(new String[]{checkedUrl});
        }
    }

    private void markGoalFound() {
        AppUtils.showImportantRemind(this, goalVerified);
        goalVerified = true;
        checkResultText.setText("已找到目标商品");
        refreshPayAmountText();
        AppUtils.showToast(this, "已找到目标商品");
    }

    public void commitImage(final String parent, final String position, final String path) {
        AppUtils.startRefresh(swipeRefresh);
        final String imageName = AppUtils.buildOrderImageName(orderDetail, parent, position);
        if (AppUtils.parseTime(orderDetail.getOrderTime()) > 0) {
            ImageUploader.requestUploadTokenType0(imageName, new ResultCallback() {
                @Override
                public void onResult(String response) {
                    LogUtil.logInfo("getToken", response);
                    try {
                        JSONObject object = new ResponseParser(O_TaoBaoCaoZuoBuyTimingActivity.this, response).parseObject();
                        String token;
                        if (object != null) {
                            token = object.getString("token");
                            uploadImage(path, imageName, token);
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
            taskPresenter.uploadImage(orderDetail.getOrderId(), parent, position, AppUtils.encodeBitmapBase64(AppUtils.decodeSampledBitmap(path, 300)));
        }
    }

    private void uploadImage(String path, String imageName, String token) {
        ImageUploader.uploadFile(path, imageName, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
                if (info.isOK()) {
                    String responseKey = "";
                    String resultNo;
                    try {
                        responseKey = response.getString("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(responseKey)) {
                        resultNo = responseKey.substring(responseKey.indexOf("_") + 1, responseKey.indexOf("."));
                        LogUtil.logInfo("resultNo", resultNo);
                        markUploaded(resultNo.replace("_", "-"));
                    }
                } else {
                    AppUtils.showToast(TApplication.instance, "上传失败");
                    LogUtil.logInfo("ResponseInfo", info.toString());
                }
            }
        });
    }

    private void markUploaded(String key) {
        switch (key) {
            case "1-1":
                uploadResultText1_1.setText("已上传");
                searchResultImage.setColorFilter(null);
                uploadedKeys1.add(key.replace("_", "-"));
                break;
            case "1-2":
                uploadResultText1_2.setText("已上传");
                product1Image.setColorFilter(null);
                uploadedKeys1.add(key.replace("_", "-"));
                checkImageTimestep1();
                break;
            case "1-3":
                uploadResultText1_3.setText("已上传");
                product2Image.setColorFilter(null);
                uploadedKeys1.add(key.replace("_", "-"));
                checkImageTimestep1();
                break;
            case "2-1":
                uploadResultText2_1.setText("已上传");
                product1OfShopImage.setColorFilter(null);
                uploadedKeys1.add(key.replace("_", "-"));
                checkImageTimeAfter(0);
                break;
            case "2-2":
                product2OfShopImage.setColorFilter(null);
                uploadResultText2_2.setText("已上传");
                uploadedKeys1.add(key.replace("_", "-"));
                checkImageTimeBefore(1);
                break;
            case "2-3":
                uploadResultText2_3.setText("已上传");
                product3OfShopImage.setColorFilter(null);
                uploadedKeys1.add(key.replace("_", "-"));
                break;
            case "2-4":
                uploadResultText2_4.setText("已上传");
                product4OfShopImage.setColorFilter(null);
                uploadedKeys1.add(key.replace("_", "-"));
                break;
            case "3-1":
                uploadResultText3_1.setText("已上传");
                chatPicImage.setColorFilter(null);
                uploadedKeys2.add(key.replace("_", "-"));
                break;
            case "3-2":
                uploadResultText3_2.setText("已上传");
                payPicImage.setColorFilter(null);
                uploadedKeys2.add(key.replace("_", "-"));
                break;
            default:
                break;
        }
    }

    class CommitImageResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("data", -1);
            if (100 == code) {
                AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                    @Override
                    public void run() {
                        pendingUploads--;
                        if (pendingUploads == 0) {
                            swipeRefresh.setRefreshing(false);
                        }
                        String responseStr = intent.getStringExtra("value");
                        LogUtil.logInfo("CommitImageOfTaskReceiver", responseStr);
                        if (responseStr.contains("result")) {
                            String key = (String) GsonUtil.changeGsonToMaps(responseStr).get("result");
                            if ("0-0".equals(key)) {
                                AppUtils.showToast(O_TaoBaoCaoZuoBuyTimingActivity.this, "图片上传失败");
                            } else {
                                markUploaded(key);
                            }
                        }
                    }
                });
            } else if (--pendingUploads == 0) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    private class ProductCheckTask extends AsyncTask {
        String checkedUrl;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchCheckResult((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCheckResult((String) result);
        }

        protected String fetchCheckResult(String... params) {
            checkedUrl = params[0];
            return TaoKouLingClient.decodeViaWebsite(checkedUrl);
        }

        protected void onCheckResult(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(result) && result.contains(expectedProductKey)) {
                        markGoalFound();
                    } else if (!TextUtils.isEmpty(result) && !result.contains("\\u5173\\u95ed") && !result.contains("关闭") && !result.contains("PARS_ERROR")) {
                        goalVerified = false;
                        checkResultText.setText("");
                        resultDialog = new AlertDialog.Builder(O_TaoBaoCaoZuoBuyTimingActivity.this).setView(
                                createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
                        if (!isFinishing()) {
                            resultDialog.show();
                        }
                    } else {
                        refreshPayAmountText();
                        showCheckResult(checkedUrl, false);
                    }
                }
            });
        }
    }

    private class SearchCheckTask extends AsyncTask {
        String checkedUrl;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPrimaryResult((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPrimaryResult((String) result);
        }

        protected String fetchPrimaryResult(String... params) {
            checkedUrl = params[0];
            return TaoKouLingClient.decodeViaApi(checkedUrl);
        }

        protected void onPrimaryResult(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logInfo("CheckUtil.getResult3", result);
                    if (!TextUtils.isEmpty(result) && result.contains(expectedProductKey)) {
                        markGoalFound();
                    } else {
                        new ProductCheckTask().execute(new String[]{checkedUrl});
                    }
                }
            });
        }
    }

    private class ProductPageCheckTask extends AsyncTask {
        private String checkedUrl;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchSecondaryResult((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSecondaryResult((String) result);
        }

        protected String fetchSecondaryResult(String... params) {
            checkedUrl = params[0];
            return TaoKouLingClient.postToUrl(checkedUrl);
        }

        protected void onSecondaryResult(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(result) && result.contains(expectedProductKey)) {
                        markGoalFound();
                    } else {
                        new SearchCheckTask().execute(new String[]{copyLinkEdit.getText().toString()});
                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.logInfo("getDataFromIntentOrSave", "+++++++++++++++onSaveInstanceState");
        outState.putSerializable("orderDetailEntity", orderDetail);
        outState.putSerializable("taskinfoEntity", taskInfo);
        outState.putStringArrayList("uploadresult1", uploadedKeys1);
        outState.putStringArrayList("uploadresult2", uploadedKeys2);

        super.onSaveInstanceState(outState);
    }

    private void restoreState(Bundle savedInstanceState) {
        LogUtil.logInfo("getDataFromIntentOrSave", "-------------start");
        if (null != savedInstanceState) {
            orderDetail = (OrderDetailEntity) savedInstanceState.getSerializable("orderDetailEntity");
            taskInfo = (TaskInfoEntity) savedInstanceState.getSerializable("taskinfoEntity");
            uploadedKeys1 = savedInstanceState.getStringArrayList("uploadresult1");
            uploadedKeys2 = savedInstanceState.getStringArrayList("uploadresult2");
            LogUtil.logInfo("getDataFromIntentOrSave",
                    "------------getDataFromSave" + (uploadedKeys1 == null ? "uploadresult1" : uploadedKeys1.toString()) + (uploadedKeys2 == null ? "uploadresult2" : uploadedKeys2.toString()));
            if (taskInfo != null) {
                checkGoalView.setEnabled(true);
                copyKeywordButton.setEnabled(true);
                bindTaskInfo(taskInfo);
            }
        }

        if (null == orderDetail) {
            LogUtil.logInfo("getDataFromIntentOrSave", "-------------getDataFromIntent");
            orderDetail = (OrderDetailEntity) this.getIntent().getSerializableExtra("orderDetailEntity");
        }
        if (null == taskInfo) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    taskPresenter.getTaskInfo(orderDetail.getTaskId(), orderDetail.getKeyWordType(), orderDetail.getTaskType());
                }
            }, 1000);
            AppUtils.startRefresh(swipeRefresh);
        }
    }


    class SubmitOrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("data", -1);
            if (100 == code) {
                AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        submitAllButton.setEnabled(true);
                        String responseStr = intent.getStringExtra("value");
                        if (new ResponseParser(O_TaoBaoCaoZuoBuyTimingActivity.this, responseStr).parseSuccess()) {
                            if ("10".equals(orderDetail.getOrderState())) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseStr);
                                    String message = jsonObject.getString("message");
                                    AppUtils.showToast(O_TaoBaoCaoZuoBuyTimingActivity.this, message);
                                    new ActivityHandler(O_TaoBaoCaoZuoBuyTimingActivity.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            O_TaoBaoCaoZuoBuyTimingActivity.this.finish();
                                        }
                                    }, 1000);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                requestCalendarReminder();
                            }
                        }
                    }
                });
            }
        }
    }

    class TaskInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("data", -1);
            if (100 == code) {
                AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        String responseStr = intent.getStringExtra("value");
                        boolean success = new ResponseParser(O_TaoBaoCaoZuoBuyTimingActivity.this, responseStr).parseSuccess();
                        if (success) {
                            String data = "";
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);
                                data = jsonObject.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            taskInfo = TaskInfoParser.parseTaskInfo(data, orderDetail.getKeyWordType());
                            if (taskInfo != null) {
                                checkGoalView.setEnabled(true);
                                copyKeywordButton.setEnabled(true);
                                bindTaskInfo(taskInfo);
                            }
                        }

                    }
                });
            }
        }
    }

    private void bindTaskInfo(TaskInfoEntity taskInfo) {
        keyWordTypeText.setText(taskInfo.getKey_word_info());
        priceSectionText.setText(TaskDisplayUtil.formatPrice(taskInfo.getPrice_low(), taskInfo.getPrice_high()));
        productLocationText.setText(TaskDisplayUtil.formatRegion(taskInfo.getProduct_location()));
        sortOrderText.setText(TaskDisplayUtil.getSortName(taskInfo.getSort_order()));
        receiverCountsText.setText("约" + taskInfo.getReceiver_counts() + "人");

        orderMessageText.setText(TaskDisplayUtil.defaultIfEmpty(taskInfo.getOrder_message()));

        goodReputationText.setText(TaskDisplayUtil.getReputationLabel(taskInfo));
        appendRequiresText.setText(TaskDisplayUtil.trimOrNone(taskInfo.getTask_remark()));
        bindPayType(taskInfo);
        bindSpecification(taskInfo);
    }

    private void bindPayType(TaskInfoEntity taskInfo) {
        String arg = taskInfo.getPayType();
        if (!TextUtils.isEmpty(arg)) {
            switch (arg) {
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

    private void bindSpecification(TaskInfoEntity taskInfo) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout_specification);
        String prefix = "拍  ";
        if ("2".equals(taskInfo.getGood_reputation_type())) {
            linearLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_take_order_specification)).setText(
                    TextUtils.isEmpty(taskInfo.getSpecification()) ? "规格不限" : prefix + taskInfo.getSpecification());
        }
    }

    private void bindOrderDetail(OrderDetailEntity orderDetail) {
        titleBackText.setText(TaskDisplayUtil.getTaskTypeName(orderDetail.getTaskType()));
        orderIdText.setText(AppUtils.formatZeroPadded(orderDetail.getOrderId(), 10));
        shopNameTopText.setText(AppUtils.maskEveryOther(orderDetail.getShopName()));
        transactionPriceText.setText(AppUtils.formatMoney(orderDetail.getTransactionPrice()) + "元");
        showPriceText.setText(AppUtils.formatMoney(orderDetail.getMoneyShow()) + "元");
        transactionTotal = String
                .valueOf(Float.parseFloat(orderDetail.getTransactionPrice()) * Integer.parseInt(orderDetail.getProductCountsPerTask()));
        moneyPayText.setText(AppUtils.formatMoney(String.valueOf(transactionTotal)) + "元" + "+" + ("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
        productCountsTopText.setText("每单拍" + orderDetail.getProductCountsPerTask() + "件");
        productCountsText.setText("每单拍" + orderDetail.getProductCountsPerTask() + "件");
        shopNameText.setText(AppUtils.maskEveryOther(orderDetail.getShopName()));
        noticeText.setText("应垫付金额参考" + AppUtils.formatMoney(transactionTotal) + "元(请按照实际垫付金额填写)");
        String path = orderDetail.getProductPicPath();
        LogUtil.logInfo("path", path);
        ImageLoader.getInstance().loadCropped(this, path, goalProductImage);
        TextView step1Title = (TextView) findViewById(R.id.tv_show_timing_task_step1_title);
        TextView step2Title = (TextView) findViewById(R.id.tv_show_timing_task_step2_title);

        if ("0".equals(orderDetail.getOrderState())) { //第一步正在进行
            showStepHint(2);
            toggleStep(1, true);
            toggleStep(2, false);
            step1Title.setText("第一步 收藏加购(进行中)");
            step2Title.setText("第二步 下单付款(未到付款时间)");
            step2Header.setBackgroundResource(R.drawable.corners_button_bg_gray);
            step1Header.setBackgroundResource(R.drawable.corners_button_bg_orange);
            submitAllButton.setText("提交收藏加购信息");
        }
        if ("10".equals(orderDetail.getOrderState())) {
            submitAllButton.setText("提交下单付款信息");
            toggleStep(2, true);
            toggleStep(1, false);
            step1Title.setText("第一步 收藏加购(已完成)");
            step2Title.setText("第二步 下单付款(进行中)");
            step2Header.setBackgroundResource(R.drawable.corners_button_bg_orange);
            step1Header.setBackgroundResource(R.drawable.corners_button_bg_gray);
            showStepHint(1);
            if (!isTimingReached()) {
                showStepHint(2);
                step2Title.setText("第二步 下单付款(未到付款时间)");
                submitAllButton.setBackgroundResource(R.drawable.corners_button_bg_gray);
                submitAllButton.setEnabled(false);
                step2Header.setBackgroundResource(R.drawable.corners_button_bg_gray);
            }
        }
    }
}
