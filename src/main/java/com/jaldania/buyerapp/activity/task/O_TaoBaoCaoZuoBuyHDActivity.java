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
import android.view.KeyEvent;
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
import com.jaldania.buyerapp.parser.BriefTaskInfoParser;
import com.jaldania.buyerapp.parser.GsonUtil;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 淘宝活动任务页面
 */

public class O_TaoBaoCaoZuoBuyHDActivity extends BaseActivity implements OnClickListener, OnLongClickListener {
    private TextView topTitleView;
    TextView orderIdView;
    TextView shopNameTopView;
    TextView transactionPriceView;
    TextView productCountsTopView;
    TextView productCountsView;
    private TextView showPriceView;
    TextView orderMessageView;
    TextView reputationTypeView;
    TextView appendRequiresView;
    TextView shopNameView;
    private TextView moneyPayView;
    private TextView noticeView;
    EditText payAmountEdit;
    EditTextCustom linkEdit;
    TextView orderNumberView;
    TextView checkResultView;
    TextView checkGoalView;
    private TaskInfoReceiver taskInfoReceiver;
    ImageView videoStep1Image;
    ImageView videoStep2Image;
    ImageView videoStep3Image;
    ImageView videoStep4Image;
    ImageView videoStep0Image;
    boolean targetConfirmed = false;
    ImageView productImage;
    ImageView chatPicImage;
    ImageView payPicImage;
    ImageView product1OfShopImage;
    ImageView product2OfShopImage;
    private ImageView searchPic1Image;
    private ImageView searchPic2Image;
    private ImageView searchPic3Image;
    private ImageView searchPic4Image;
    private ImageView searchPic5Image;
    ImageView scPicImage;
    ImageView jgPicImage;
    Button contactSellerButton;
    Button submitPic2Button;
    Button submitPic3Button;
    Button submitPic4Button;
    Button submitButton;
    SubmitOrderReceiver submitOrderReceiver;
    OrderDetailEntity orderDetail;
    ImageResultReceiver imageResultReceiver;
    ScrollView scrollView;
    ArrayList<String> uploadedResults = new ArrayList<>();
    ArrayList<String> pendingKeys = new ArrayList<>();
    String[] step2Paths = new String[2];
    String[] step3Paths = new String[2];
    AlertDialog dialog;
    private TaskInfoEntity taskInfo;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout parentLayout;
    private ClipboardManager clipboardManager;
    private TaskOrderRequests taskOrderRequests;
    private String moneyPayAmount;
    List<ImageView> multipleImages = new ArrayList<>();
    private LinearLayout relationLayout;
    private TextView searchWordsView;
    private String productId;
    private TextView openTaobaoView;
    private TextView typeHdView;
    private TextView hdStep1TitleView;
    private TextView payTypeView;
    private LinearLayout scJgLayout;
    int pendingImageCount = 0;
    private boolean pendingCheck = false;
    private boolean payInputEnabled = false;
    private boolean loggedIn = false;
    private int manualConfirmCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_taobao_caozuo_buy_hd);
        //*********图片选择库*******
        ImagePickerHelper.init(this);
        bindViews();
        taskOrderRequests = new TaskOrderRequests();
        setListeners();

        taskInfoReceiver = new TaskInfoReceiver();
        AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter("ACTION_GET_TASK_INFO"));
        imageResultReceiver = new ImageResultReceiver();
        AppUtils.registerAppReceiver(this, imageResultReceiver, new IntentFilter("ACTION_SUBMIT_IMAGE_ONLY"));
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        submitOrderReceiver = new SubmitOrderReceiver();
        AppUtils.registerAppReceiver(this, submitOrderReceiver, new IntentFilter("ACTION_SUBMIT_ORDER"));
        restoreState(savedInstanceState);
        try {
            handleIntentResult(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        showOrderDetail(orderDetail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
            case R.id.ibt_handle_task_product1_of_shop:
                openPhotoWall(33);
                break;
            case R.id.ibt_handle_task_product2_of_shop:
                openPhotoWall(34);
                break;
            case R.id.btn_handle_task_check_goal:
                checkProductLink();
                break;
            case R.id.ibt_handle_task_chat_pic:
                openPhotoWall(37);
                break;
            case R.id.ibt_handle_task_pay_pic:
                openPhotoWall(38);
                break;
            case R.id.ibt_handle_task_search_pic1:
                if (orderDetail != null && !TextUtils.isEmpty(orderDetail.getRelationPic1())) {
                    AppUtils.showImagePopup(orderDetail.getRelationPic1(), this, parentLayout);
                }
                break;
            case R.id.ibt_handle_task_search_pic2:
                if (orderDetail != null && !TextUtils.isEmpty(orderDetail.getRelationPic2())) {
                    AppUtils.showImagePopup(orderDetail.getRelationPic2(), this, parentLayout);
                }
                break;
            case R.id.ibt_handle_task_search_pic3:
                if (orderDetail != null && !TextUtils.isEmpty(orderDetail.getRelationPic3())) {
                    AppUtils.showImagePopup(orderDetail.getRelationPic3(), this, parentLayout);
                }
                break;
            case R.id.ibt_handle_task_search_pic4:
                if (orderDetail != null && !TextUtils.isEmpty(orderDetail.getRelationPic4())) {
                    AppUtils.showImagePopup(orderDetail.getRelationPic4(), this, parentLayout);
                }
                break;
            case R.id.ibt_handle_task_search_pic5:
                if (orderDetail != null && !TextUtils.isEmpty(orderDetail.getRelationPic5())) {
                    AppUtils.showImagePopup(orderDetail.getRelationPic5(), this, parentLayout);
                }
                break;
            case R.id.chat_contact_custom_service:
                AppUtils.openCustomerService(this);
                break;
            case R.id.et_handle_task_copy_link:
                pasteShareLink(clipboardManager, linkEdit);
                break;
            case R.id.btn_handle_task_open_taobao:
                Toast.makeText(this, "请打开淘宝客户端进行操作", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_handle_task_submit_pic_2:
                choosePhotosmultiple(2, 2);
                break;
            case R.id.btn_handle_task_submit_pic_4:
                choosePhotosmultiple(2, 1);
                break;
            case R.id.btn_handle_task_submit_taskall:
                submitTask();
                break;
            case R.id.et_handle_task_input_tb_order:
                String myOrders = null;
                //从剪贴板读取订单号
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData == null || clipData.getItemCount() <= 0 || TextUtils.isEmpty(clipData.getItemAt(0).getText())) {
                    AppUtils.showToast(this, "您还没有复制淘宝订单号");
                    break;
                }
                myOrders = clipData.getItemAt(0).getText().toString();
                orderNumberView.setText(myOrders);
                verifyOrderNumber();
                break;
            case R.id.iv_sc_pic:
                openPhotoWall(66);
                break;
            case R.id.iv_jg_pic:
                openPhotoWall(77);
                break;
        }
    }

    private void verifyOrderNumber() {

        String orderNumber = orderNumberView.getText().toString();

        if (TextUtils.isEmpty(orderNumber) || !Pattern.matches("^\\d{15,}$", orderNumber)) {
            AppUtils.showToast(this, "订单号不合法");
        } else {
            String cookie = TApplication.instance.getPreferencesUtil().getString("order_cookie", "");
            if (TextUtils.isEmpty(cookie)) {
                showLoginPrompt();
            } else if (cookie.contains("_m_h5_tk=")) {
                String[] split = cookie.split(";");
                String _m_h5_tk = "";
                for (int i = 0; i < split.length; i++) {
                    String s = split[i];
                    if (s.contains("_m_h5_tk=")) {
                        _m_h5_tk = s.split("=")[1].split("_")[0];
                    }
                }
                //******请求订单信息*****
                MtopClient.getInstance().queryOrder(cookie, _m_h5_tk, orderNumber);
                MtopClient.getInstance().setCallback(new MtopClient.MtopCallback() {

                    @Override
                    public void onResult(String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (TextUtils.isEmpty(result) || !(result.contains("SUCCESS") || result.contains("调用成功"))) {

                                    if (result.contains("Session过期") || result.contains("令牌过期")) {
                                        showLoginPrompt();
                                    } else {
                                        enablePayInput();
                                    }

                                } else if (taskInfo == null) {
                                    enablePayInput();
                                } else {
                                    String productUrl = taskInfo.getProduct_url();
                                    productId = AppUtils.extractId(productUrl);
                                    if (result.contains(productId)) {

                                        try {
                                            JSONObject myOrderLogin = new JSONObject(result);
                                            JSONArray group = myOrderLogin.getJSONObject("data").getJSONObject("data").getJSONArray("group");
                                            if (group.length() != 0) {
                                                boolean isContain = false;
                                                JSONArray orderArray = group.getJSONObject(0).getJSONArray(orderNumber);

                                                //取cellType为"pay"的项中的实际支付金额
                                                int i = 0;
                                                for (i = 0; i < orderArray.length(); i++) {
                                                    if (orderArray.getJSONObject(i).getString("cellType").equals("pay")) {
                                                        isContain = true;
                                                        break;
                                                    }
                                                }
                                                if (isContain) {
                                                    String fee = orderArray.getJSONObject(i).getJSONArray("cellData").getJSONObject(0).getJSONObject("fields").getJSONObject("actualFee").getString("value");
                                                    payInputEnabled = true;
                                                    orderNumberView.setEnabled(false);
                                                    payAmountEdit.setText(fee.replace("￥", "").replace("¥", ""));
                                                } else {
                                                    enablePayInput();
                                                }
                                            } else {
                                                Toast.makeText(O_TaoBaoCaoZuoBuyHDActivity.this, R.string.error_order, Toast.LENGTH_SHORT).show();
                                                payAmountEdit.setText("");
                                            }
                                        } catch (Exception e) {
                                            enablePayInput();
                                        }

                                    } else {
                                        enablePayInput();
                                        Toast.makeText(O_TaoBaoCaoZuoBuyHDActivity.this, R.string.error_order, Toast.LENGTH_SHORT).show();
                                    }

                                }


                            }
                        });

                    }

                    @Override
                    public void onError() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enablePayInput();
                            }
                        });
                    }
                });
            } else {
                showLoginPrompt();
            }
        }


    }

    private void showLoginPrompt() {
        //******授权失效，提示用户登录****
        if (loggedIn) {
            enablePayInput();
        } else {
            new ConfirmDialogBuilder(O_TaoBaoCaoZuoBuyHDActivity.this)
                    .setMessage("授权已到期，请重新登录核对订单！如果选择不核对，请填写正确订单信息(订单号、金额)；若提交错误，平台将作出相应处罚")
                    .setPositiveButton("登录", new DialogClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(O_TaoBaoCaoZuoBuyHDActivity.this, OrderLoginActivity.class);
                            startActivityForResult(intent, 1555);
                        }
                    })
                    .setNegativeButton("不核对", new NegativeClickListener() {
                        @Override
                        public void onClick(View view) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    payInputEnabled = true;
                                    payAmountEdit.setEnabled(true);
                                }
                            });

                        }
                    }).create()
                    .show();
        }
    }

    private void enablePayInput() {
        payInputEnabled = true;
        payAmountEdit.setEnabled(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1555 && resultCode == 1666) {
            if (data != null) {
                loggedIn = data.getBooleanExtra("login_success", false);
                if (loggedIn) {
                    verifyOrderNumber();
                }
            }
        }
    }

    private void pasteShareLink(ClipboardManager clipboard, EditTextCustom linkEdit) {
        ClipData clipData = clipboard.getPrimaryClip();

        if (clipData == null || clipData.getItemAt(0).getText() == null) {
            AppUtils.showToast(this, "您还没有复制商品分享链接！");
            return;
        } else {
            String text1 = clipData.getItemAt(0).getText().toString();
            //将剪切版里的淘口令粘贴到输入框
            linkEdit.setText(text1);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
            checkProductLink();
        }
    }

    private void updateMoneyLabels() {
        moneyPayView.setText(AppUtils.formatMoney(String.valueOf(moneyPayAmount)) + "元+" + ("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
        noticeView.setText("应垫付金额参考" + AppUtils.formatMoney(moneyPayAmount) + "元(请按照实际垫付金额填写)");
    }

    private void submitTask() {
        LogUtil.logInfo("commitTaskAfterHandle", Arrays.toString(pendingKeys.toArray()) + "--" + Arrays.toString(uploadedResults.toArray()));
        String payment = payAmountEdit.getText().toString();
        String mode = equalsAll(uploadedResults);
        if (!TextUtils.isEmpty(mode)) {
            showUploadPrompt(mode);
            return;
        } else if (!targetConfirmed) {
            AppUtils.showToast(this, "请先核对目标商品，核对无误后再提交！");
            AppUtils.showKeyboard(linkEdit, this);
            return;
        } else if (TextUtils.isEmpty(orderNumberView.getText().toString())) {
            AppUtils.showToast(this, "请输入淘宝订单号");
            return;
        } else if (!payInputEnabled) {
            Toast.makeText(this, "请核对订单号", Toast.LENGTH_SHORT).show();
            //提示3次后可以再次输入提交
            if (manualConfirmCount > 3) {
                payInputEnabled = true;
                payAmountEdit.setEnabled(true);
            }
            manualConfirmCount++;
            return;
        } else if (TextUtils.isEmpty(payment)) {
            AppUtils.showToast(this, "请输入实际支付金额");
            AppUtils.showKeyboard(payAmountEdit, this);
            return;
        } else if (!AppUtils.isMoneyFormat(payment) || "-".equals(String.valueOf(payment.charAt(0)))) {
            AppUtils.showToast(this, "您输入的金额格式有误，请重新输入");
            AppUtils.showKeyboard(payAmountEdit, this);
            return;
        } else if (AppUtils.isOverLimit(payment, orderDetail)) {
            AppUtils.showToast(this, "您输入的支付金额和商家设置的商品价格差距过大，不能提交任务，请联系商家或者平台客服！");
            return;
        } else if (!AppUtils.formatMoney(moneyPayAmount).equals(AppUtils.formatMoney(payment))) {
            LogUtil.logInfo("moneyPay", moneyPayAmount);
            LogUtil.logInfo("paymoneyInput", payment);
            new AlertDialog.Builder(this).setMessage("您输入的金额与垫付金额不符，仍要继续提交吗？").setNegativeButton("取消", new
                    DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    taskOrderRequests.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), payment, orderNumberView.getText().toString());
                    AppUtils.startRefresh(refreshLayout);
                    submitButton.setEnabled(false);
                }
            }).create().show();
        } else {
            taskOrderRequests.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), payment, orderNumberView.getText().toString());
            AppUtils.startRefresh(refreshLayout);
            submitButton.setEnabled(false);
        }

    }


    private void showUploadPrompt(String mode) {
        AppUtils.showToast(this, "请上传" + mode + "图片");
    }

    public String equalsAll(List from) {
        if (taskInfo != null && !"0".equals(taskInfo.getIf_favorite())) {
            if (!from.contains("3-3")) {
                return "目标商品收藏";
            }
            if (!from.contains("3-4")) {
                return "目标商加购";
            }
        }
        String[] mode = {"2-1", "2-2", "3-1", "3-2"};
        String[] title = {"目标商品头部", "目标商品尾部", "聊天", "下单支付"};
        for (int i = 0; i < mode.length; i++) {
            if (!from.contains(mode[i])) {
                return title[i];
            }
        }
        return null;
    }

    private boolean checkPhotoInterval() {

        if (TextUtils.isEmpty(step2Paths[0]) || TextUtils.isEmpty(step2Paths[1])) {
            return true;
        }
        return AppUtils.isOver3Minutes(AppUtils.getPhotoTime(step2Paths[0]), AppUtils.getPhotoTime(step2Paths[1]));

    }

    public void setBitmapOnViewAndCommit(ImageView imageView, String step, String index, String path) {

        if (uploadedResults.contains(step + "-" + index)) {
            uploadedResults.remove(step + "-" + index);
        }
        Glide.with(this).load(Uri.fromFile(new File(path))).into(imageView);
        imageView.setColorFilter(getResources().getColor(R.color.image_checked_bg));
        commitImage(step, index, path);
        pendingImageCount++;
    }

    public void choosePhotosmultiple(int picCounts, int step1) {

        Intent intent = new Intent(this, PhotoWallActivity.class);
        intent.putExtra("orderDetailEntity", orderDetail);
        intent.putExtra("picCounts", picCounts);
        intent.putExtra("start", "huodong");
        intent.putExtra("step1", step1);
        startActivity(intent);

    }

    private void openPhotoWall(int requestcode) {
        Intent intent = new Intent(this, PhotoWallActivity.class);
        intent.putExtra("orderDetailEntity", orderDetail);
        intent.putExtra("picCounts", 1);
        intent.putExtra("start", "huodong");
        intent.putExtra("requestCode", requestcode);
        startActivity(intent);
    }

    private void bindViews() {

        topTitleView = (TextView) findViewById(R.id.text_top_backbtn);
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                O_TaoBaoCaoZuoBuyHDActivity.this.onBackPressed();
            }
        });
        orderIdView = (TextView) findViewById(R.id.tv_handle_task_order_id);
        shopNameTopView = (TextView) findViewById(R.id.tv_handle_task_shop_name_top);
        transactionPriceView = (TextView) findViewById(R.id.tv_handle_task_transaction_price);
        moneyPayView = (TextView) findViewById(R.id.tv_handle_task_money_pay);
        productCountsTopView = (TextView) findViewById(R.id.tv_handle_task_product_counts_top);
        productCountsView = (TextView) findViewById(R.id.tv_handle_task_product_counts);
        orderMessageView = (TextView) findViewById(R.id.tv_handle_task_order_message);
        reputationTypeView = (TextView) findViewById(R.id.tv_handle_task_good_reputation_type);
        appendRequiresView = (TextView) findViewById(R.id.tv_handle_task_append_requires);
        orderNumberView = (TextView) findViewById(R.id.et_handle_task_input_tb_order);
        shopNameView = (TextView) findViewById(R.id.tv_handle_task_shop_name);
        showPriceView = (TextView) findViewById(R.id.tv_handle_task_show_price);
        upload21ResultView = (TextView) findViewById(R.id.tv_upload_result_2_1);
        upload22ResultView = (TextView) findViewById(R.id.tv_upload_result_2_2);
        upload31ResultView = (TextView) findViewById(R.id.tv_upload_result_3_1);
        upload32ResultView = (TextView) findViewById(R.id.tv_upload_result_3_2);
        checkGoalView = (TextView) findViewById(R.id.btn_handle_task_check_goal);
        checkGoalView.setEnabled(false);
        checkResultView = (TextView) findViewById(R.id.tv_handle_task_check_result);
        contactSellerButton = (Button) findViewById(R.id.btn_handle_task_contact_seller);
        submitPic3Button = (Button) findViewById(R.id.btn_handle_task_submit_pic_3);
        submitPic4Button = (Button) findViewById(R.id.btn_handle_task_submit_pic_4);
        submitPic2Button = (Button) findViewById(R.id.btn_handle_task_submit_pic_2);
        submitButton = (Button) findViewById(R.id.btn_handle_task_submit_taskall);
        productImage = (ImageView) findViewById(R.id.ibt_handle_task_goal_product);
        product1OfShopImage = (ImageView) findViewById(R.id.ibt_handle_task_product1_of_shop);
        product2OfShopImage = (ImageView) findViewById(R.id.ibt_handle_task_product2_of_shop);
        chatPicImage = (ImageView) findViewById(R.id.ibt_handle_task_chat_pic);
        payPicImage = (ImageView) findViewById(R.id.ibt_handle_task_pay_pic);
        linkEdit = (EditTextCustom) findViewById(R.id.et_handle_task_copy_link);
        linkEdit.setFocusable(false);
        payAmountEdit = (EditText) findViewById(R.id.et_handle_task_input_pay);
        videoStep1Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step1);
        videoStep2Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step2);
        videoStep3Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step3);
        videoStep4Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step4);
        videoStep0Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step0);
        scrollView = (ScrollView) findViewById(R.id.scroll_caozuo_buy);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_handle_task_buy);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setEnabled(false);
        parentLayout = (LinearLayout) findViewById(R.id.id_buy_caozuo_parent);
        relationLayout = (LinearLayout) findViewById(R.id.ll_handle_task_relation_section);
        searchPic1Image = (ImageView) findViewById(R.id.ibt_handle_task_search_pic1);
        searchPic2Image = (ImageView) findViewById(R.id.ibt_handle_task_search_pic2);
        searchPic3Image = (ImageView) findViewById(R.id.ibt_handle_task_search_pic3);
        searchPic4Image = (ImageView) findViewById(R.id.ibt_handle_task_search_pic4);
        searchPic5Image = (ImageView) findViewById(R.id.ibt_handle_task_search_pic5);
        searchWordsView = (TextView) findViewById(R.id.ibt_handle_task_search_words);
        openTaobaoView = (TextView) findViewById(R.id.btn_handle_task_open_taobao);
        openTaobaoView.setOnClickListener(this);
        typeHdView = (TextView) findViewById(R.id.tv_handle_task_type_hd);
        noticeView = (TextView) findViewById(R.id.tv_handle_task_notice);
        hdStep1TitleView = (TextView) findViewById(R.id.tv_handle_task_hd_step1_title);
        payTypeView = (TextView) findViewById(R.id.tv_take_order_pay_type);
        scPicImage = (ImageView) findViewById(R.id.iv_sc_pic);
        jgPicImage = (ImageView) findViewById(R.id.iv_jg_pic);
        scPicImage.setOnClickListener(this);
        jgPicImage.setOnClickListener(this);
        scJgLayout = (LinearLayout) findViewById(R.id.ll_sc_jg);

    }

    private boolean hasNoRelationPics() {

        return TextUtils.isEmpty(orderDetail.getRelationPic1()) &&
                TextUtils.isEmpty(orderDetail.getRelationPic2()) &&
                TextUtils.isEmpty(orderDetail.getRelationPic3()) &&
                TextUtils.isEmpty(orderDetail.getRelationPic4()) &&
                TextUtils.isEmpty(orderDetail.getRelationPic5());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    private void setListeners() {
        contactSellerButton.setOnClickListener(this);
        submitPic4Button.setOnClickListener(this);
        submitPic2Button.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        checkGoalView.setOnClickListener(this);
        product1OfShopImage.setOnClickListener(this);
        product2OfShopImage.setOnClickListener(this);
        chatPicImage.setOnClickListener(this);
        payPicImage.setOnClickListener(this);
        videoStep1Image.setOnClickListener(this);
        videoStep2Image.setOnClickListener(this);
        videoStep3Image.setOnClickListener(this);
        videoStep4Image.setOnClickListener(this);
        videoStep0Image.setOnClickListener(this);
        productImage.setOnClickListener(this);
        product1OfShopImage.setOnLongClickListener(this);
        product2OfShopImage.setOnLongClickListener(this);
        chatPicImage.setOnLongClickListener(this);
        payPicImage.setOnLongClickListener(this);
        orderNumberView.setOnClickListener(this);

        TextView customServiceBtn = (TextView) findViewById(R.id.chat_contact_custom_service);
        customServiceBtn.setVisibility(View.VISIBLE);
        customServiceBtn.setOnClickListener(this);
        linkEdit.setOnClickListener(this);
        appendRequiresView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipData clip = ClipData.newPlainText("require_copy", appendRequiresView.getText().toString());
                clipboardManager.setPrimaryClip(clip);
                AppUtils.showToast(O_TaoBaoCaoZuoBuyHDActivity.this, "已复制商家额外要求");
                return true;
            }
        });
        searchWordsView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipData clip = ClipData.newPlainText("require_copy", appendRequiresView.getText()
                        .toString());
                clipboardManager.setPrimaryClip(clip);
                AppUtils.showToast(O_TaoBaoCaoZuoBuyHDActivity.this, "已复制提示内容");
                return true;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        try {
            handleIntentResult(getIntent());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleIntentResult(Intent intent) {
        if (intent.getIntExtra("code", -1) == 100) {
            int picCounts = intent.getIntExtra("picCounts", -1);
            if (picCounts == 2) {
                int step1_flag = intent.getIntExtra("step1", -1);

                LogUtil.logNumber("hd-setImagesFromIntent-step", step1_flag);
                if (step1_flag == 1) {
                    multipleImages.clear();
                    multipleImages.add(product1OfShopImage);
                    multipleImages.add(product2OfShopImage);
                    setBitmapOnMultipleView(multipleImages, intent, "2", step2Paths);
                    upload21ResultView.setText("");
                    upload22ResultView.setText("");
                } else if (step1_flag == 2) {

                    multipleImages.clear();
                    multipleImages.add(chatPicImage);
                    multipleImages.add(payPicImage);
                    setBitmapOnMultipleView(multipleImages, intent, "3", step3Paths);
                    upload31ResultView.setText("");
                    upload32ResultView.setText("");
                }


            }
            if (picCounts == 1) {
                ArrayList<String> list = (ArrayList<String>) intent.getStringArrayListExtra("paths");
                String imgPath = list.get(0);
                int requestCode = intent.getIntExtra("requestCode", -1);

                if (requestCode != -1) {
                    switch (requestCode) {
                        case 33:
                            upload21ResultView.setText("");
                            step2Paths[0] = imgPath;
                            setBitmapOnViewAndCommit(product1OfShopImage, "2", "1", imgPath);
                            break;
                        case 34:
                            upload22ResultView.setText("");
                            step2Paths[1] = imgPath;
                            setBitmapOnViewAndCommit(product2OfShopImage, "2", "2", imgPath);
                            break;
                        case 37:
                            upload31ResultView.setText("");
                            step3Paths[0] = imgPath;
                            setBitmapOnViewAndCommit(chatPicImage, "3", "1", imgPath);
                            break;
                        case 38:
                            upload32ResultView.setText("");
                            step3Paths[1] = imgPath;
                            setBitmapOnViewAndCommit(payPicImage, "3", "2", imgPath);
                            break;
                        case 66:
                            setBitmapOnViewAndCommit(scPicImage, "3", "3", imgPath);
                            break;
                        case 77:
                            setBitmapOnViewAndCommit(jgPicImage, "3", "4", imgPath);
                            break;
                    }
                }
            }
        }
    }


    public void setBitmapOnMultipleView(List<ImageView> sources, Intent intent, String step, final String[] paths) {
        ArrayList<String> list = (ArrayList<String>) intent.getStringArrayListExtra("paths");
        pendingImageCount += list.size();
        if (list.size() == 0) {
            return;
        } else {
            ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();
            for (int i = 0; i < list.size(); i++) {
                paths[i] = list.get(i);
            }
            for (int i = 0; i < sources.size(); i++) {
                if (uploadedResults.contains(step + "-" + String.valueOf(i + 1))) {
                    uploadedResults.remove(step + "-" + String.valueOf(i + 1));
                }
                if (list.size() > i) {
                    Glide.with(O_TaoBaoCaoZuoBuyHDActivity.this).load(Uri.fromFile(new File(paths[i]))).into(sources.get(i));
                    final int subscript = i;
                    // 按序号错开上传
                    fixedThreadPool.execute(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(subscript * 50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            commitImage(step, String.valueOf(subscript + 1), paths[subscript]);
                        }

                    });

                    sources.get(i).setColorFilter(getResources().getColor(R.color.image_checked_bg));
                } else {
                    sources.get(i).setImageResource(R.drawable.icon_shangchuantupian);
                }

            }
            fixedThreadPool.shutdown();
        }

    }


    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_handle_task_product1_of_shop:
                if (uploadedResults.contains("2-1")) {
                    AppUtils.showLocalImage(product1OfShopImage, this, parentLayout, step2Paths[0]);
                }
                break;
            case R.id.ibt_handle_task_product2_of_shop:
                if (uploadedResults.contains("2-2")) {
                    AppUtils.showLocalImage(product2OfShopImage, this, parentLayout, step2Paths[1]);
                }
                break;
            case R.id.ibt_handle_task_chat_pic:
                if (uploadedResults.contains("3-1")) {
                    AppUtils.showLocalImage(chatPicImage, this, parentLayout, step3Paths[0]);
                }
                break;
            case R.id.ibt_handle_task_pay_pic:
                if (uploadedResults.contains("3-2")) {
                    AppUtils.showLocalImage(payPicImage, this, parentLayout, step3Paths[1]);
                }
                break;
        }
        return true;
    }

    private void showTaskInfo(TaskInfoEntity taskInfo) {
        orderMessageView.setText(TaskDisplayUtil.defaultIfEmpty(taskInfo.getOrder_message()));
        reputationTypeView.setText(TaskDisplayUtil.getReputationLabel(taskInfo));

        searchWordsView.setText(TaskDisplayUtil.trimOrNone(taskInfo.getTask_remark()));
        appendRequiresView.setText(TaskDisplayUtil.trimOrNone(taskInfo.getTask_remark()));
        showPayType(taskInfo);
        showSpecification(taskInfo);
        if (!"0".equals(taskInfo.getIf_favorite())) {
            scJgLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showPayType(TaskInfoEntity taskInfo) {
        //支付方式展示
        String payType = taskInfo.getPayType();
        if (!TextUtils.isEmpty(payType)) {
            switch (payType) {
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
    }

    private void showSpecification(TaskInfoEntity taskInfo) {
        LinearLayout view = (LinearLayout) findViewById(R.id.linearlayout_specification);
        if ("2".equals(taskInfo.getGood_reputation_type())) {
            view.setVisibility(View.VISIBLE);
            TextView specificationView = (TextView) findViewById(R.id.tv_take_order_specification);
            String specificationTextView = TextUtils.isEmpty(taskInfo.getSpecification()) ? "规格不限" : "拍  " + taskInfo.getSpecification();
            specificationView.setText(specificationTextView);
        }
    }

    private void showOrderDetail(OrderDetailEntity orderDetailEntity) {
        //设置标题
        topTitleView.setText(TaskDisplayUtil.getTaskTypeName(orderDetailEntity.getTaskType()));

        orderIdView.setText(AppUtils.formatZeroPadded(orderDetailEntity.getOrderId(), 10));
        shopNameTopView.setText(AppUtils.maskEveryOther(orderDetailEntity.getShopName()));
        transactionPriceView.setText(AppUtils.maskAmount(AppUtils.formatMoney(orderDetailEntity.getTransactionPrice())) + "元");
        //****小字******
        showPriceView.setText(AppUtils.maskAmount(AppUtils.formatMoney(orderDetailEntity.getMoneyShow())) + "元");

        moneyPayAmount = String.valueOf(Float.parseFloat(orderDetailEntity.getTransactionPrice()) * Integer.parseInt(orderDetailEntity.getProductCountsPerTask()));
        moneyPayView.setText(AppUtils.maskAmount(AppUtils.formatMoney(String.valueOf(moneyPayAmount))) + "元+" + ("0".equals(orderDetailEntity.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
        productCountsTopView.setText("每单拍" + orderDetailEntity.getProductCountsPerTask() + "件");
        productCountsView.setText("每单拍" + orderDetailEntity.getProductCountsPerTask() + "件");
        shopNameView.setText(AppUtils.maskEveryOther(orderDetailEntity.getShopName()));

        noticeView.setText("应垫付金额参考" + AppUtils.maskAmount(AppUtils.formatMoney(moneyPayAmount)) + "元(请按照实际垫付金额填写)");

        //图片路径

        String productPicPath = orderDetailEntity.getProductPicPath();
        ImageLoader.getInstance().loadCropped(this, productPicPath, productImage);

        if (TextUtils.isEmpty(orderDetailEntity.getRelationPic1())) {
            searchPic1Image.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().loadCropped(this, orderDetailEntity.getRelationPic1(), searchPic1Image);

        }
        if (TextUtils.isEmpty(orderDetailEntity.getRelationPic2())) {
            searchPic2Image.setVisibility(View.INVISIBLE);
        } else {
            ImageLoader.getInstance().loadCropped(this, orderDetailEntity.getRelationPic2(), searchPic2Image);

        }
        if (TextUtils.isEmpty(orderDetailEntity.getRelationPic3())) {
            searchPic3Image.setVisibility(View.INVISIBLE);
        } else {
            ImageLoader.getInstance().loadCropped(this, orderDetailEntity.getRelationPic3(), searchPic3Image);

        }
        if (TextUtils.isEmpty(orderDetailEntity.getRelationPic4())) {
            searchPic4Image.setVisibility(View.INVISIBLE);
        } else {
            ImageLoader.getInstance().loadCropped(this, orderDetailEntity.getRelationPic4(), searchPic4Image);

        }
        if (TextUtils.isEmpty(orderDetailEntity.getRelationPic5())) {
            searchPic5Image.setVisibility(View.INVISIBLE);
        } else {
            ImageLoader.getInstance().loadCropped(this, orderDetailEntity.getRelationPic5(), searchPic5Image);

        }

        if (hasNoRelationPics()) {
            relationLayout.setVisibility(View.GONE);
        }

        if (!hasNoRelationPics()) {
            searchPic1Image.setOnClickListener(this);
            searchPic2Image.setOnClickListener(this);
            searchPic3Image.setOnClickListener(this);
            searchPic4Image.setOnClickListener(this);
            searchPic5Image.setOnClickListener(this);
        }


        String[] hdType = {"淘客秒拍", "聚划算", "淘金币", "天天特价", "淘抢购", "其他渠道"};
        LogUtil.logInfo("getHd_task_type", orderDetailEntity.getHuodongType());
        typeHdView.setText(hdType[Integer.parseInt(orderDetailEntity.getHuodongType())]);

        //淘客秒拍
        if ("0".equals(orderDetailEntity.getHuodongType())) {
            hdStep1TitleView.setText("第一步 按照商家提供的淘客链接找到目标商品");

            TextView tv_taoke_link_title = (TextView) findViewById(R.id.tv_taoke_link_title);
            final TextView tv_taoke_link_content = (TextView) findViewById(R.id.tv_taoke_link_content);

            tv_taoke_link_title.setVisibility(View.VISIBLE);
            tv_taoke_link_content.setVisibility(View.VISIBLE);
            tv_taoke_link_content.setText(orderDetailEntity.getTaokeLink());
            openTaobaoView.setText("复制淘客链接并打开手机淘宝");
            tv_taoke_link_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipData myClip = ClipData.newPlainText("keyword_copy", orderDetailEntity.getTaokeLink());
                    clipboardManager.setPrimaryClip(myClip);
                    AppUtils.showToast(O_TaoBaoCaoZuoBuyHDActivity.this, "淘客链接已复制");
                    return false;
                }
            });
        }
        String topTitle[] = {"淘客秒拍任务", "聚划算任务", "淘金币任务", "天天特价任务", "淘抢购任务", "其他渠道任务"};
        topTitleView.setText(topTitle[Integer.valueOf(orderDetailEntity.getHuodongType())]);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(submitOrderReceiver);
        this.unregisterReceiver(imageResultReceiver);
        this.unregisterReceiver(taskInfoReceiver);
        MtopClient.getInstance().setCallback(null);
        ResponseParser.dismissDialog();
    }

    //点击输入框以外的区域时处理软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            AppUtils.hideKeyboardOnTouchOutside(view, event, this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public View createDialogView(String text, boolean isShow, boolean showShopInfo) {
        View view = View.inflate(this, R.layout.dialog_check, null);
        TextView shopName = (TextView) view.findViewById(R.id.tv_shop_name);
        TextView price = (TextView) view.findViewById(R.id.tv_price);
        TextView find = (TextView) view.findViewById(R.id.tv_find);
        TextView commit = (TextView) view.findViewById(R.id.tv_commit);
        TextView tvText = (TextView) view.findViewById(R.id.tv_dialog_message);
        LinearLayout llShop = (LinearLayout) view.findViewById(R.id.ll_shop);
        LinearLayout llPrice = (LinearLayout) view.findViewById(R.id.ll_price);
        if (!showShopInfo) {
            llPrice.setVisibility(View.GONE);
            llShop.setVisibility(View.GONE);
        }
        shopName.setText(orderDetail.getShopName());
        price.setText(orderDetail.getTransactionPrice() + "元");
        tvText.setText(text);
        if (isShow) {
            find.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            });
        } else {
            find.setVisibility(View.INVISIBLE);
            find.setOnClickListener(null);
            commit.setText("朕知道了\n(取消限制)");
        }
        commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    updateMoneyLabels();
                    targetConfirmed = true;
                }
            }
        });
        return view;
    }

    private void checkProductLink() {

        if (TextUtils.isEmpty(linkEdit.getText())) {
            AppUtils.showToast(this, "请复制商品链接");
            checkResultView.setText("");
            return;
        }
        if (taskInfo == null || TextUtils.isEmpty(taskInfo.getProduct_url())) {
            AppUtils.showToast(this, "数据异常，请退出app重新登录");
            return;
        }
        productId = AppUtils.extractId(taskInfo.getProduct_url());

        if (TextUtils.isEmpty(productId)) {
            dialog = new AlertDialog.Builder(this).setView(createDialogView("任务信息有误，请取消任务选择找不到商品", false, false)).create();
            dialog.show();
            return;
        }
        String input = linkEdit.getText().toString();

        if (input.contains(productId)) {
            onTargetProductFound();
        } else if (input.contains("http")) {
            handleLink(input, true);
        } else {
            new ApiDecodeTask().execute(new String[]{input});
        }

    }

    private void handleLink(String input, boolean isFromLink) {
        pendingCheck = false;
        if (!isFromLink) {
            targetConfirmed = false;
            checkResultView.setText("");
            dialog = new AlertDialog.Builder(this).setView(
                    createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
            dialog.show();

        } else {
            String url = AppUtils.extractUrl(input);
            Toast.makeText(this, "核对中，请稍后", Toast.LENGTH_SHORT).show();

            new PostUrlTask().execute(new String[]{url});

        }
    }

    private void onTargetProductFound() {
        AppUtils.showImportantRemind(this, targetConfirmed);
        targetConfirmed = true;
        checkResultView.setText("已找到目标商品");
        updateMoneyLabels();
        AppUtils.showToast(this, "已找到目标商品");
    }

    TextView upload21ResultView;
    TextView upload22ResultView;
    TextView upload31ResultView;
    TextView upload32ResultView;

    private void handleUploadResult(String resultNo) {
        switch (resultNo) {
            case "2-1":
                upload21ResultView.setText("已上传");
                product1OfShopImage.setColorFilter(null);
                if (uploadedResults.contains("2-2") && !checkPhotoInterval()) {
                    AppUtils.showToast(this, "图片间隔时间不足三分钟,请确保截图顺序正确及浏览时间充足");
                    step2Paths[0] = null;
                    step2Paths[1] = null;
                    upload21ResultView.setText("");
                    upload22ResultView.setText("");
                    product1OfShopImage.setImageResource(R.drawable.icon_shangchuantupian);
                    product2OfShopImage.setImageResource(R.drawable.icon_shangchuantupian);
                    uploadedResults.remove("2-1");
                    uploadedResults.remove("2-2");
                }
                break;
            case "2-2":
                upload22ResultView.setText("已上传");
                product2OfShopImage.setColorFilter(null);
                if (uploadedResults.contains("2-1") && !checkPhotoInterval()) {
                    AppUtils.showToast(this, "图片间隔时间不足三分钟,请确保截图顺序正确及浏览时间充足");
                    step2Paths[0] = null;
                    step2Paths[1] = null;
                    upload21ResultView.setText("");
                    upload22ResultView.setText("");
                    product1OfShopImage.setImageResource(R.drawable.icon_shangchuantupian);
                    product2OfShopImage.setImageResource(R.drawable.icon_shangchuantupian);
                    uploadedResults.remove("2-1");
                    uploadedResults.remove("2-2");
                }
                break;
            case "3-1":
                upload31ResultView.setText("已上传");
                chatPicImage.setColorFilter(null);
                break;
            case "3-2":
                upload32ResultView.setText("已上传");
                payPicImage.setColorFilter(null);
                break;
            case "3-3":
                scPicImage.setColorFilter(null);
                break;
            case "3-4":
                jgPicImage.setColorFilter(null);
                break;
        }
    }

        public void commitImage (final String index, final String position,
                                 final String imagePath){

            AppUtils.startRefresh(refreshLayout);
            final String fileName = AppUtils.buildOrderImageName(orderDetail, index, position);
            if (AppUtils.parseTime(orderDetail.getOrderTime()) > 0L) {
                //*****只传文件名,获取第三方上传token*****
                ImageUploader.requestUploadTokenType0(fileName, new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        JSONObject jsonObject;
                        LogUtil.logInfo("getToken", result);
                        try {
                            jsonObject = new ResponseParser(O_TaoBaoCaoZuoBuyHDActivity.this, result).parseObject();
                            if (jsonObject != null) {
                                String token = jsonObject.getString("token");
                                uploadToQiniu(imagePath, fileName, token);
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
                //******直接上传图片,返回提交结果*******
                taskOrderRequests.uploadImage(orderDetail.getOrderId(), index, position, AppUtils.encodeBitmapBase64(AppUtils.decodeSampledBitmap(imagePath, 300)));
            }
        }

        private void uploadToQiniu (String imagePath, String fileName, String token){
            ImageUploader.uploadFile(imagePath, fileName, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                    if (info.isOK()) {
                        String resultKey = "";
                        try {
                            resultKey = res.getString("key");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(resultKey)) {
                            String resultNo = resultKey.substring(resultKey.indexOf("_") + 1, resultKey.indexOf("."));
                            LogUtil.logInfo("resultNo", resultNo);
                            uploadedResults.add(resultNo.replace("_", "-"));
                            handleUploadResult(resultNo.replace("_", "-"));
                        }

                    } else {
                        AppUtils.showToast(TApplication.instance, "上传失败");
                        LogUtil.logInfo("ResponseInfo", info.toString());
                    }

                }
            });
        }

        @Override
        protected void onSaveInstanceState (Bundle outState){
            LogUtil.logInfo("getDataFromIntentOrSave", "+++++++++++++++onSaveInstanceState");
            outState.putSerializable("orderDetailEntity", orderDetail);
            outState.putSerializable("taskinfoEntity", taskInfo);
            outState.putStringArrayList("uploadresult", uploadedResults);
            super.onSaveInstanceState(outState);
        }

        private void restoreState (Bundle savedInstanceState){
            LogUtil.logInfo("getDataFromIntentOrSave", "-------------start");
            if (savedInstanceState != null) {
                orderDetail = (OrderDetailEntity) savedInstanceState.getSerializable("orderDetailEntity");
                taskInfo = (TaskInfoEntity) savedInstanceState.getSerializable("taskinfoEntity");
                uploadedResults = savedInstanceState.getStringArrayList("uploadresult");
                LogUtil.logInfo("getDataFromIntentOrSave", "------------getDataFromSave" + (uploadedResults != null ? uploadedResults.toString() : "uploadresult"));
                if (taskInfo != null) {
                    showTaskInfo(taskInfo);
                    checkGoalView.setEnabled(true);
                }
            }
            if (orderDetail == null) {
                LogUtil.logInfo("getDataFromIntentOrSave", "-------------getDataFromIntent");
                orderDetail = (OrderDetailEntity) getIntent().getSerializableExtra("orderDetailEntity");
            }
            if (taskInfo == null) {
                //*****请求任务信息******
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        taskOrderRequests.getTaskInfo(orderDetail.getTaskId(), orderDetail.getKeyWordType(), orderDetail.getTaskType());
                    }
                }, 1000L);
                AppUtils.startRefresh(refreshLayout);
            }
        }


        //****图片上传结果接收器******
        class ImageResultReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, final Intent intent) {
                if (100 == intent.getIntExtra("data", -1)) {
                    AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                        @Override
                        public void run() {
                            pendingImageCount--;
                            if (pendingImageCount == 0) {
                                refreshLayout.setRefreshing(false);
                            }

                            String values = intent.getStringExtra("value");
                            LogUtil.logInfo("CommitImageOfTaskReceiver", values);
                            if (values.contains("result")) {
                                String resultNo = (String) GsonUtil.changeGsonToMaps(values).get("result");
                                if ("0-0".equals(resultNo)) {
                                    AppUtils.showToast(O_TaoBaoCaoZuoBuyHDActivity.this, "图片上传失败");
                                } else {

                                    uploadedResults.add(resultNo);
                                    handleUploadResult(resultNo);
                                }
                            }


                        }
                    });

                } else if (--pendingImageCount == 0) {
                    refreshLayout.setRefreshing(false);
                }

            }

        }


    class TaskInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getIntExtra("data", -1) == 100) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        String value = intent.getStringExtra("value");
                        ResponseParser parser = new ResponseParser(O_TaoBaoCaoZuoBuyHDActivity.this, value);
                        if (parser.parseSuccess()) {
                            String datas = "";
                            try {
                                JSONObject jobject = new JSONObject(value);
                                datas = jobject.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            taskInfo = BriefTaskInfoParser.parseBriefTaskInfo(datas);
                            checkGoalView.setEnabled(true);
                            if (taskInfo != null) {
                                showTaskInfo(taskInfo);
                            } else {
                                Toast.makeText(O_TaoBaoCaoZuoBuyHDActivity.this, "出现异常请退出重试", Toast.LENGTH_SHORT).show();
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
            submitButton.setEnabled(true);
            if (100 == intent.getIntExtra("data", -1)) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        String values = intent.getStringExtra("value");
                        ResponseParser responseParser = new ResponseParser(O_TaoBaoCaoZuoBuyHDActivity.this, values);
                        if (responseParser.parseSuccess()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 600L);
                        }
                    }
                });
            }
        }

    }

    private class WebsiteDecodeTask extends AsyncTask {


        String code;

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeInBackground((String[]) params);
        }

        //****淘口令网站解析接口*****
        protected String decodeInBackground(String... params) {
            code = params[0];
            return TaoKouLingClient.decodeViaWebsite(code);
        }

        //******判断解析的内容含目标id则直接通过检查****
        protected void showResult(final String result) {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  if (!TextUtils.isEmpty(result) && result.contains(productId)) {
                                      onTargetProductFound();
                                  } else if (!TextUtils.isEmpty(result) && !result.contains("\\u5173\\u95ed") && !result.contains("\u5173\u95ed") && !result.contains("PARS_ERROR")) {
                                      //系统检测到不是目标商品
                                      targetConfirmed = false;
                                      checkResultView.setText("");
                                      dialog = new AlertDialog.Builder(O_TaoBaoCaoZuoBuyHDActivity.this)
                                              .setView(createDialogView("经系统判断，您找到的不是目标商品", true, false))
                                              .create();
                                      if (!isFinishing()) {
                                          dialog.show();
                                      }
                                  } else {
                                      updateMoneyLabels();
                                      handleLink(code, false);
                                  }
                              }
                          }

            );

        }
    }

    private class ApiDecodeTask extends AsyncTask {
        String code;

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeInBackground((String[]) params);
        }

        //*****淘口令转商品id数据接口
        protected String decodeInBackground(String... params) {

            code = params[0];
            return TaoKouLingClient.decodeViaApi(code);
        }

        protected void showResult(final String result) {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  LogUtil.logInfo("CheckUtil.getResult3", result);
                                  if (!TextUtils.isEmpty(result) && result.contains(productId)) {
                                      onTargetProductFound();
                                  } else {
                                      //*****api接口解析失败再核对网址解析*****
                                      new WebsiteDecodeTask().execute(new String[]{code});
                                  }
                              }
                          }

            );

        }
    }

    private class PostUrlTask extends AsyncTask {

        private String url;

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeInBackground((String[]) params);
        }

        protected String decodeInBackground(String... params) {

            url = params[0];
            return TaoKouLingClient.postToUrl(url);
        }

        protected void showResult(final String result) {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  if (!TextUtils.isEmpty(result) && result.contains(productId)) {
                                      onTargetProductFound();
                                  } else {
                                      new ApiDecodeTask().execute(new String[]{linkEdit.getText().toString()});
                                  }
                              }
                          }

            );

        }
    }
}
