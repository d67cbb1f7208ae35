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
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ImageUploader;
import com.jaldania.buyerapp.util.TaoKouLingClient;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.GsonUtil;
import com.jaldania.buyerapp.parser.TaskInfoParser;
import com.jaldania.buyerapp.widget.MtopClient;
import com.jaldania.buyerapp.widget.dialogs.dialog.ConfirmDialogBuilder;
import com.jaldania.buyerapp.widget.dialogs.dialog.DialogClickListener;
import com.jaldania.buyerapp.widget.dialogs.dialog.NegativeClickListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * PC chaozuo.
 */
public class O_TaoBaoCaoZuoBuyPCActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private TextView titleText;
    private Button submitPic2Button;
    private Button submitPic3Button;
    private Button submitPic4Button;
    TextView orderIdText;
    TextView shopNameTopText;
    TextView transactionPriceText;
    private TextView moneyPayText;
    TextView productCountsTopText;
    TextView keyWordTypeText;
    TextView priceSectionText;
    TextView productLocationText;
    TextView sortOrderText;
    TextView receiverCountsText;
    TextView orderMessageText;
    TextView reputationText;
    TextView appendRequiresText;
    TextView shopNameText;
    TextView productCountsText;
    private TextView showPriceText;
    private LinearLayout parentLayout;
    private LinearLayout scJgLayout;
    private TextView noticeText;
    private TextView payTypeText;
    private SwipeRefreshLayout refreshLayout;
    TextView orderNoInput;
    TextView checkGoalButton;
    ImageView goalProductImage;
    TextView checkResultText;
    EditTextCustom copyLinkEdit;
    EditText payInput;
    ImageView copyKeywordButton;
    ImageView videoStep0Image;
    ImageView videoStep1Image;
    ImageView searchResultImage;
    ImageView videoStep2Image;
    ImageView product1Image;
    ImageView product2Image;
    ImageView videoStep3Image;
    ImageView product1OfShopImage;
    ImageView product2OfShopImage;
    ImageView product3OfShopImage;
    ImageView product4OfShopImage;
    ImageView chatPicImage;
    ImageView payPicImage;
    ImageView videoStep4Image;
    ImageView scPicImage;
    ImageView jgPicImage;
    TextView uploadResult1_1;
    TextView uploadResult1_2;
    TextView uploadResult1_3;
    TextView uploadResult2_1;
    TextView uploadResult2_2;
    TextView uploadResult2_3;
    TextView uploadResult2_4;
    TextView uploadResult3_1;
    TextView uploadResult3_2;
    Button contactSellerButton;
    Button submitButton;
    private TaskInfoEntity taskInfo;
    private TaskOrderRequests taskOrderRequests;
    private TaskInfoReceiver taskInfoReceiver;
    private ClipboardManager clipboardManager;
    SubmitOrderReceiver submitOrderReceiver;
    boolean goalVerified = false;
    ArrayList<String> uploadedKeys = new ArrayList<String>();
    String[] group1Paths = new String[4];
    String[] group2Paths = new String[4];
    String[] group3Paths = new String[4];
    private String expectedPayAmount;
    int pendingUploads = 0;
    String[] shopImageKeys = {"2-1", "2-2", "2-3", "2-4"};
    TextView[] group2TextViews = new TextView[4];
    ImageView[] group2ImageViews = new ImageView[4];
    int[] captureCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    Uri[] captureUris = new Uri[11];
    int[] captureRequestCodes = {21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};
    private boolean copyLinkEnabled = true;
    private boolean checkPending = false;
    private boolean orderChecked = false;
    private boolean loginSuccess = false; // 是否登陆成功
    ScrollView contentScroll;

    ImageSubmitReceiver imageSubmitReceiver;
    OrderDetailEntity orderDetail;

    private String productId;
    private int confirmRetryCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_taobao_caozuo_buy_pc);
        ImagePickerHelper.init(this);
        initViews();

        taskOrderRequests = new TaskOrderRequests();
        bindListeners();

        taskInfoReceiver = new TaskInfoReceiver();
        AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter("ACTION_GET_TASK_INFO"));
        imageSubmitReceiver = new ImageSubmitReceiver();
        AppUtils.registerAppReceiver(this, imageSubmitReceiver, new IntentFilter("ACTION_SUBMIT_IMAGE_ONLY"));
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        submitOrderReceiver = new SubmitOrderReceiver();
        AppUtils.registerAppReceiver(this, submitOrderReceiver, new IntentFilter("ACTION_SUBMIT_ORDER"));
        loadState(savedInstanceState);
        bindOrderDetail(orderDetail);


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_handle_task_copy_link:
                if (copyLinkEnabled) {
                    pasteLink(clipboardManager, copyLinkEdit);
                }
                break;
            case R.id.btn_handle_task_check_goal:
                checkGoalDetail();
                break;
            case R.id.chat_contact_custom_service:
                //打开客服
                AppUtils.openCustomerService(this);
                break;
            case R.id.btn_handle_task_submit_taskall:
                submitTask();
                break;
            case R.id.ibt_handle_task_chat_pic:
                takePhoto(7);
                break;
            case R.id.ibt_handle_task_pay_pic:
                takePhoto(8);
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
                AppUtils.showImagePopup(orderDetail.getProductPicPath(), this, contentScroll);
                break;
            case R.id.ibt_handle_task_search_result:
                takePhoto(0);
                break;
            case R.id.ibt_handle_task_product1:
                takePhoto(1);
                break;
            case R.id.ibt_handle_task_product2:
                takePhoto(2);
                break;
            case R.id.ibt_handle_task_product1_of_shop:
                takePhoto(3);
                break;
            case R.id.ibt_handle_task_product2_of_shop:
                takePhoto(4);
                break;
            case R.id.ibt_handle_task_product3_of_shop:
                takePhoto(5);
                break;
            case R.id.ibt_handle_task_product4_of_shop:
                takePhoto(6);
                break;
            case R.id.et_handle_task_input_tb_order:
                ClipData data = clipboardManager.getPrimaryClip();
                if (data != null && data.getItemCount() > 0 && !TextUtils.isEmpty(data.getItemAt(0).getText())) {
                    String copyedCode = data.getItemAt(0).getText().toString();
                    orderNoInput.setText(copyedCode);
                    verifyOrderNumber();
                } else {
                    AppUtils.showToast(this, "您还没有复制淘宝订单号");
                }
                break;
            case R.id.iv_sc_pic:
                takePhoto(9);
                break;
            case R.id.iv_jg_pic:
                takePhoto(10);
                break;
            default:
                break;
        }
    }

    private void verifyOrderNumber() {
        final String orderNo = orderNoInput.getText().toString();
        if (!TextUtils.isEmpty(orderNo) && Pattern.matches("^\\d{15,}$", orderNo)) { //订单号合法

            String orderCookie = TApplication.instance.getPreferencesUtil().getString("order_cookie", "");
            if (!TextUtils.isEmpty(orderCookie)) {
                if (orderCookie.contains("_m_h5_tk=")) {
                    String[] cookies = orderCookie.split(";");
                    String token = "";
                    for (int i = 0; i < cookies.length; i++) {
                        String force = cookies[i];
                        if (force.contains("_m_h5_tk=")) {
                            token = force.split("=")[1].split("_")[0];
                        }
                    }
                    MtopClient.getInstance().queryOrder(orderCookie, token, orderNo);
                    MtopClient.getInstance().setCallback(new MtopClient.MtopCallback() {
                        @Override
                        public void onResult(final String result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isSuccess = false;
                                    boolean isPayOrder = false;
                                    if (!TextUtils.isEmpty(result) && (result.contains("SUCCESS") || result.contains("调用成功"))) {
                                        isSuccess = true;
                                    }
                                    if (isSuccess) {
                                        String productUrl = taskInfo.getProduct_url();
                                        productId = AppUtils.extractId(productUrl);
                                        if (result.contains(productId)) {
                                            try {
                                                JSONObject mtopObject = new JSONObject(result).getJSONObject("data").getJSONObject("data");
                                                JSONArray mtopGroupObject = mtopObject.getJSONArray("group");
                                                if (mtopGroupObject.length() != 0) {
                                                    JSONArray firstArray = mtopGroupObject.getJSONObject(0).getJSONArray(orderNo);
                                                    int index = 0;
                                                    for (int i = 0; i < firstArray.length(); i++) {
                                                        JSONObject forceObject = firstArray.getJSONObject(i);
                                                        String cellType = forceObject.getString("cellType");
                                                        if (cellType.equals("pay")) {
                                                            index = i;
                                                            isPayOrder = true;
                                                            break;
                                                        }
                                                    }
                                                    if (isPayOrder) {
                                                        JSONArray cellDatas = firstArray.getJSONObject(index).getJSONArray("cellData");
                                                        String cellFee = cellDatas.getJSONObject(0).getJSONObject("fields").getJSONObject("actualFee").getString("value");
                                                        orderChecked = true;
                                                        orderNoInput.setEnabled(false);
                                                        payInput.setText(cellFee.replace("￥", "").replace("¥", ""));
                                                    } else {
                                                        enableManualPay();
                                                    }
                                                } else {
                                                    Toast.makeText(O_TaoBaoCaoZuoBuyPCActivity.this, R.string.error_order, Toast.LENGTH_SHORT).show();
                                                    payInput.setText("");
                                                }
                                            } catch (Exception e) {
                                                enableManualPay();
                                            }
                                        } else {
                                            enableManualPay();
                                            Toast.makeText(O_TaoBaoCaoZuoBuyPCActivity.this, R.string.error_order, Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (result.contains("Session过期") || result.contains("令牌过期")) {
                                        promptLogin();
                                    } else {
                                        enableManualPay();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            enableManualPay();
                        }
                    });
                } else {
                    promptLogin();
                }
            } else {
                promptLogin();
            }
        } else {
            AppUtils.showToast(this, "订单号不合法");
        }
    }

    private void promptLogin() {
        if (loginSuccess) {
            enableManualPay();
        } else {
            new ConfirmDialogBuilder(this)
                    .setMessage("授权已到期，请重新登录核对订单！如果选择不核对，请填写正确订单信息(订单号、金额)；若提交错误，平台将作出相应处罚")
                    .setPositiveButton("登录", new DialogClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(O_TaoBaoCaoZuoBuyPCActivity.this, OrderLoginActivity.class);
                            startActivityForResult(intent, 1555);
                        }
                    }).setNegativeButton("不核对", new NegativeClickListener() {
                @Override
                public void onClick(View view) {
                    enableManualPay();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            orderChecked = true;
                            payInput.setEnabled(true);
                        }
                    });
                }
            }).create().show();
        }

    }

    private void enableManualPay() {
        orderChecked = true; //没有核对订单号成功的标记，直接置为true
        payInput.setEnabled(true);  //允许手动输入订单金额
    }


    private void pasteLink(ClipboardManager clipboardManager, EditTextCustom copyLinkEdit) {

        ClipData clipData = clipboardManager.getPrimaryClip();

        if (clipData != null && !TextUtils.isEmpty(clipData.getItemAt(0).getText())) {
            String clipboardText = clipData.getItemAt(0).getText().toString();
            copyLinkEdit.setText(clipboardText);
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""));
            checkGoalDetail();
        }
    }

    private void takePhoto(final int index) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        onPermissionResult(granted);
                    }

                    public void onPermissionResult(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            File out = new File(AppUtils.getImagePath(orderDetail.getOrderId() + index + captureCounts[index], true, O_TaoBaoCaoZuoBuyPCActivity.this));
                            LogUtil.logInfo("out", out.getAbsolutePath());
                            captureUris[index] = Uri.fromFile(out);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUris[index]);
                            intent.putExtra("orientation", 0);
                            startActivityForResult(intent, captureRequestCodes[index]);
                            captureCounts[index]++;
                        } else {
                            AppUtils.showToast(O_TaoBaoCaoZuoBuyPCActivity.this, "请打开相机权限");
                        }
                    }
                });
    }


    private void copyKeyword() {
        ClipData clipData = ClipData.newPlainText("keyword_copy", taskInfo.getKey_word_info());
        clipboardManager.setPrimaryClip(clipData);
        AppUtils.showToast(this, "关键词已复制\n可以发送到电脑端去搜索了");
    }

    private void updatePayLabels() {
        moneyPayText.setText(AppUtils.formatMoney(String.valueOf(expectedPayAmount)) + "元+" +
                ("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
        noticeText.setText("应垫付金额参考" + AppUtils.formatMoney(expectedPayAmount) + "元(请按照实际垫付金额填写)");
    }

    private void submitTask() {
        final String payment = payInput.getText().toString();
        String errorMsg;
        if (!TextUtils.isEmpty(errorMsg = equalsAll(uploadedKeys))) { //有未上传的照片
            showUploadHint(errorMsg);
        } else if (!goalVerified) { //目标商品未核对
            AppUtils.showToast(this, "请先核对目标商品，核对无误后再提交！");
            AppUtils.showKeyboard(copyLinkEdit, this);
        } else if (TextUtils.isEmpty(orderNoInput.getText().toString())) { //未输入订单号

            AppUtils.showToast(this, "请输入淘宝订单号");
        } else if (!orderChecked) { //未核对订单号
            Toast.makeText(this, "请核对订单号", Toast.LENGTH_SHORT).show();

            if (confirmRetryCount > 3) {
                orderChecked = true;
                payInput.setEnabled(true);
            }
            confirmRetryCount++;
        } else if (TextUtils.isEmpty(payment)) {  //未输入支付金额
            AppUtils.showToast(this, "请输入实际支付金额");
            AppUtils.showKeyboard(payInput, this);
        } else if (!AppUtils.isMoneyFormat(payment) || "-".equals(String.valueOf(payment.charAt(0)))) {  //支付金额格式错误
            AppUtils.showToast(this, "您输入的金额格式有误，请重新输入");
            AppUtils.showKeyboard(payInput, this);
        } else if (AppUtils.isOverLimit(payment, orderDetail)) {
            AppUtils.showToast(this, "您输入的支付金额和商家设置的商品价格差距过大，不能提交任务，请联系商家或者平台客服！");
        } else {  //支付金额正确
            //如果支付价格不等于应垫付的金额，提醒用户
            if (!AppUtils.formatMoney(expectedPayAmount).equals(AppUtils.formatMoney(payment))) {
                LogUtil.logInfo("moneyPay", expectedPayAmount);
                LogUtil.logInfo("paymoneyInput", payment);
                new AlertDialog.Builder(O_TaoBaoCaoZuoBuyPCActivity.this)
                        .setMessage("您输入的金额与垫付金额不符，仍要继续提交吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                taskOrderRequests.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), payment, orderNoInput.getText().toString());
                                AppUtils.startRefresh(refreshLayout);
                                submitButton.setEnabled(false);
                            }
                        }).create().show();
            } else { //支付金额等于应垫付金额，直接提交
                taskOrderRequests.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), payment, orderNoInput.getText().toString());
                AppUtils.startRefresh(refreshLayout);
                submitButton.setEnabled(false);
            }

        }
    }


    private void showUploadHint(String text) {
        AppUtils.showToast(this, "请上传" + text + "图片");
    }

    public String equalsAll(List list) {
        if (taskInfo != null && !"0".equals(taskInfo.getIf_favorite())) {
            if (!list.contains("3-3")) {
                return "目标商品收藏";
            } else if (!list.contains("3-4")) {
                return "目标商加购";
            }
        }
        String[] texts = {"搜索结果", "货比商品一", "货比商品二", "目标商品头部",
                "目标商品尾部", "店内商品一", "店内商品二", "聊天", "下单支付"};
        String[] keys = {"1-1", "1-2", "1-3", "2-1", "2-2", "2-3", "2-4", "3-1", "3-2"};
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            String key = keys[i];
            if (!list.contains(key)) return texts[i];
        }
        return null;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        if (requestCode == 1555 && resultCode == 1666) {
            if (data != null) {
                loginSuccess = data.getBooleanExtra("login_success", false);
                if (loginSuccess) {
                    verifyOrderNumber();
                }
            }
        } else if (resultCode == -1) {
            switch (requestCode) {
                case 21:
                    uploadResult1_1.setText("");

                    group1Paths[0] = captureUris[0].getPath();
                    setBitmapOnViewAndCommit(searchResultImage, "1", "1", group1Paths[0]);
                    break;
                case 22:
                    uploadResult1_2.setText("");

                    group1Paths[1] = captureUris[1].getPath();
                    setBitmapOnViewAndCommit(product1Image, "1", "2", group1Paths[1]);
                    break;
                case 23:
                    uploadResult1_3.setText("");

                    group1Paths[2] = captureUris[2].getPath();
                    setBitmapOnViewAndCommit(product2Image, "1", "3", group1Paths[2]);
                    break;
                case 24:
                    uploadResult2_1.setText("");
                    group2Paths[0] = captureUris[3].getPath();
                    setBitmapOnViewAndCommit(product1OfShopImage, "2", "1", group2Paths[0]);
                    break;
                case 25:
                    uploadResult2_2.setText("");
                    group2Paths[1] = captureUris[4].getPath();
                    setBitmapOnViewAndCommit(product2OfShopImage, "2", "2", group2Paths[1]);
                    break;
                case 26:
                    uploadResult2_3.setText("");
                    group2Paths[2] = captureUris[5].getPath();
                    setBitmapOnViewAndCommit(product3OfShopImage, "2", "3", group2Paths[2]);
                    break;
                case 27:
                    uploadResult2_4.setText("");
                    group2Paths[3] = captureUris[6].getPath();
                    setBitmapOnViewAndCommit(product4OfShopImage, "2", "4", group2Paths[3]);
                    break;
                case 28:
                    uploadResult3_1.setText("");
                    group3Paths[0] = captureUris[7].getPath();
                    setBitmapOnViewAndCommit(chatPicImage, "3", "1", group3Paths[0]);
                    break;
                case 29:
                    uploadResult3_2.setText("");
                    group3Paths[1] = captureUris[8].getPath();
                    setBitmapOnViewAndCommit(payPicImage, "3", "2", group3Paths[1]);
                    break;
                case 30:
                    setBitmapOnViewAndCommit(scPicImage, "3", "3", captureUris[9].getPath());
                    break;
                case 31:
                    setBitmapOnViewAndCommit(jgPicImage, "3", "4", captureUris[10].getPath());
                    break;
                default:
                    break;
            }
        }
    }

    private boolean isGapValid(int index) {
        if (TextUtils.isEmpty(group2Paths[index - 1]) || TextUtils.isEmpty(group2Paths[index])) {
            return true;
        } else {
            return AppUtils.isOver3Minutes(AppUtils.getPhotoTime(group2Paths[index - 1]), AppUtils.getPhotoTime(group2Paths[index]));
        }
    }


    public void setBitmapOnViewAndCommit(ImageView imageView, String group, String item, String path) {
        if (uploadedKeys.contains(group + "-" + item)) {
            uploadedKeys.remove(group + "-" + item);
        }
        Glide.with(this)
                .load(Uri.fromFile(new File(path)))
                .into(imageView);
        imageView.setColorFilter(getResources().getColor(R.color.image_checked_bg));
        commitImage(group, item, path);
        pendingUploads++;
    }

    private void initViews() {
        AppUtils.clearAppCache(this);
        titleText = (TextView) findViewById(R.id.text_top_backbtn);
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        submitPic3Button = (Button) findViewById(R.id.btn_handle_task_submit_pic_3);
        submitPic3Button.setVisibility(View.GONE);
        submitPic4Button = (Button) findViewById(R.id.btn_handle_task_submit_pic_4);
        submitPic4Button.setVisibility(View.GONE);
        submitPic2Button = (Button) findViewById(R.id.btn_handle_task_submit_pic_2);
        submitPic2Button.setVisibility(View.GONE);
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
        reputationText = (TextView) findViewById(R.id.tv_handle_task_good_reputation_type);
        appendRequiresText = (TextView) findViewById(R.id.tv_handle_task_append_requires);
        orderNoInput = (TextView) findViewById(R.id.et_handle_task_input_tb_order);
        shopNameText = (TextView) findViewById(R.id.tv_handle_task_shop_name);
        showPriceText = (TextView) findViewById(R.id.tv_handle_task_show_price);
        uploadResult1_1 = (TextView) findViewById(R.id.tv_upload_result_1_1);
        uploadResult1_2 = (TextView) findViewById(R.id.tv_upload_result_1_2);
        uploadResult1_3 = (TextView) findViewById(R.id.tv_upload_result_1_3);
        uploadResult2_1 = (TextView) findViewById(R.id.tv_upload_result_2_1);
        uploadResult2_2 = (TextView) findViewById(R.id.tv_upload_result_2_2);
        uploadResult2_3 = (TextView) findViewById(R.id.tv_upload_result_2_3);
        uploadResult2_4 = (TextView) findViewById(R.id.tv_upload_result_2_4);
        uploadResult3_1 = (TextView) findViewById(R.id.tv_upload_result_3_1);
        uploadResult3_2 = (TextView) findViewById(R.id.tv_upload_result_3_2);
        checkGoalButton = (TextView) findViewById(R.id.btn_handle_task_check_goal);
        checkGoalButton.setEnabled(false);
        checkResultText = (TextView) findViewById(R.id.tv_handle_task_check_result);
        contactSellerButton = (Button) findViewById(R.id.btn_handle_task_contact_seller);
        submitButton = (Button) findViewById(R.id.btn_handle_task_submit_taskall);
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
        payInput = (EditText) findViewById(R.id.et_handle_task_input_pay);
        copyKeywordButton = (ImageButton) findViewById(R.id.ibt_handle_task_copy_keyword);
        copyKeywordButton.setEnabled(false);
        videoStep1Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step1);
        videoStep2Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step2);
        videoStep3Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step3);
        videoStep4Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step4);
        videoStep0Image = (ImageView) findViewById(R.id.ibt_handle_task_video_step0);

        contentScroll = (ScrollView) findViewById(R.id.scroll_caozuo_buy);


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_handle_task_buy);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setEnabled(false);
        parentLayout = (LinearLayout) findViewById(R.id.id_buy_caozuo_parent);
        noticeText = (TextView) findViewById(R.id.tv_handle_task_notice);
        payTypeText = (TextView) findViewById(R.id.tv_take_order_pay_type);
        scPicImage = (ImageView) findViewById(R.id.iv_sc_pic);
        jgPicImage = (ImageView) findViewById(R.id.iv_jg_pic);
        scPicImage.setOnClickListener(this);
        jgPicImage.setOnClickListener(this);
        scJgLayout = (LinearLayout) findViewById(R.id.ll_sc_jg);
        initImageArrays();
    }

    private void initImageArrays() {
        group2TextViews[0] = uploadResult2_1;
        group2TextViews[1] = uploadResult2_2;
        group2TextViews[2] = uploadResult2_3;
        group2TextViews[3] = uploadResult2_4;
        group2ImageViews[0] = product1OfShopImage;
        group2ImageViews[1] = product2OfShopImage;
        group2ImageViews[2] = product3OfShopImage;
        group2ImageViews[3] = product4OfShopImage;

    }

    private void bindListeners() {

        contactSellerButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        checkGoalButton.setOnClickListener(this);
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
        orderNoInput.setOnClickListener(this);

        TextView textCustom = (TextView) findViewById(R.id.chat_contact_custom_service);
        textCustom.setVisibility(View.VISIBLE);
        textCustom.setOnClickListener(this);
        appendRequiresText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipData clipData = ClipData.newPlainText("require_copy", appendRequiresText.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                AppUtils.showToast(O_TaoBaoCaoZuoBuyPCActivity.this, "已复制商家额外要求");
                return true;
            }
        });
        copyLinkEdit.setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_handle_task_search_result:
                if (uploadedKeys.contains("1-1")) {
                    AppUtils.showLocalImage(searchResultImage, this, parentLayout, group1Paths[0]);
                }
                break;
            case R.id.ibt_handle_task_product1:
                if (uploadedKeys.contains("1-2")) {
                    AppUtils.showLocalImage(product1Image, this, parentLayout, group1Paths[1]);

                }
                break;
            case R.id.ibt_handle_task_product2:
                if (uploadedKeys.contains("1-3")) {

                    AppUtils.showLocalImage(product2Image, this, parentLayout, group1Paths[2]);
                }
                break;
            case R.id.ibt_handle_task_product1_of_shop:
                if (uploadedKeys.contains("2-1")) {

                    AppUtils.showLocalImage(product1OfShopImage, this, parentLayout, group2Paths[0]);
                }
                break;
            case R.id.ibt_handle_task_product2_of_shop:
                if (uploadedKeys.contains("2-2")) {
                    AppUtils.showLocalImage(product2OfShopImage, this, parentLayout, group2Paths[1]);
                }
                break;

            case R.id.ibt_handle_task_product3_of_shop:
                if (uploadedKeys.contains("2-3")) {

                    AppUtils.showLocalImage(product3OfShopImage, this, parentLayout, group2Paths[2]);
                }
                break;
            case R.id.ibt_handle_task_product4_of_shop:
                if (uploadedKeys.contains("2-4")) {
                    AppUtils.showLocalImage(product4OfShopImage, this, parentLayout, group2Paths[3]);
                }
                break;
            case R.id.ibt_handle_task_chat_pic:
                if (uploadedKeys.contains("3-1")) {
                    AppUtils.showLocalImage(chatPicImage, this, parentLayout, group3Paths[0]);
                }
                break;
            case R.id.ibt_handle_task_pay_pic:
                if (uploadedKeys.contains("3-2")) {
                    AppUtils.showLocalImage(payPicImage, this, parentLayout, group3Paths[1]);
                }
                break;

            default:
                break;
        }
        return true;
    }


    public void checkImageTimestep1() {
        if (uploadedKeys.contains("1-2") && uploadedKeys.contains("1-3")) {
            if (!isStep1GapValid()) {
                AppUtils.showToast(O_TaoBaoCaoZuoBuyPCActivity.this, "图片间隔时间不足一分钟,请确保截图顺序正确及浏览时间充足");
                group1Paths[2] = null;
                uploadResult1_3.setText("");
                product2Image.setImageResource(R.drawable.icon_shangchuantupian);
                uploadedKeys.remove("1-3");
            }
        }
    }

    private boolean isStep1GapValid() {
        return AppUtils.isOver1Minute(AppUtils.getPhotoTime(group1Paths[1]),
                AppUtils.getPhotoTime(group1Paths[2]));
    }

    public void checkImageTimeBefore(int i) {
        if (uploadedKeys.contains(shopImageKeys[i - 1])) {
            if (!isGapValid(i)) {
                AppUtils.showToast(O_TaoBaoCaoZuoBuyPCActivity.this, "图片间隔时间不足三分钟,请确保截图顺序正确及浏览时间充足");
                group2Paths[i] = null;
                group2TextViews[i].setText("");
                group2ImageViews[i].setImageResource(R.drawable.icon_shangchuantupian);
                uploadedKeys.remove(shopImageKeys[i]);
            }
        }
    }

    public void checkImageTimeAfter(int i) {
        if (uploadedKeys.contains(shopImageKeys[i + 1])) {
            if (!isGapValid(i + 1)) {
                AppUtils.showToast(O_TaoBaoCaoZuoBuyPCActivity.this, "图片间隔时间不足三分钟,请确保截图顺序正确及浏览时间充足");
                group2Paths[i + 1] = null;
                group2TextViews[i + 1].setText("");
                group2ImageViews[i + 1].setImageResource(R.drawable.icon_shangchuantupian);
                uploadedKeys.remove(shopImageKeys[i + 1]);
            }
        }
    }

    public void checkImageSortBefore(int i) {
        if (uploadedKeys.contains(shopImageKeys[i - 1])) {
            if (!isSortValid(i)) {
                AppUtils.showToast(O_TaoBaoCaoZuoBuyPCActivity.this, "图片截取顺序有误,请确按文字提示依次顺序截图");
                group2Paths[i] = null;
                group2TextViews[i].setText("");
                group2ImageViews[i].setImageResource(R.drawable.icon_shangchuantupian);
                uploadedKeys.remove(shopImageKeys[i]);
            }
        }
    }

    public void checkImageSortAfter(int i) {
        if (uploadedKeys.contains(shopImageKeys[i + 1])) {
            if (!isSortValid(i + 1)) {
                AppUtils.showToast(O_TaoBaoCaoZuoBuyPCActivity.this, "图片截取顺序有误,请确按文字提示依次顺序截图");
                group2Paths[i + 1] = null;
                group2TextViews[i + 1].setText("");
                group2ImageViews[i + 1].setImageResource(R.drawable.icon_shangchuantupian);
                uploadedKeys.remove(shopImageKeys[i + 1]);
            }
        }
    }

    private boolean isSortValid(int i) {
        long pre = AppUtils.getPhotoTime(group2Paths[i - 1]);
        long next = AppUtils.getPhotoTime(group2Paths[i]);
        return pre < next;
    }


    private void bindTaskInfo(TaskInfoEntity taskInfo) {
        keyWordTypeText.setText(taskInfo.getKey_word_info());
        priceSectionText.setText(TaskDisplayUtil.formatPrice(taskInfo.getPrice_low(), taskInfo.getPrice_high()));
        productLocationText.setText(TaskDisplayUtil.formatRegion(taskInfo.getProduct_location()));
        sortOrderText.setText(TaskDisplayUtil.getSortName(taskInfo.getSort_order()));
        receiverCountsText.setText("约" + taskInfo.getReceiver_counts() + "人");
        orderMessageText.setText(TaskDisplayUtil.defaultIfEmpty(taskInfo.getOrder_message()));
        reputationText.setText(TaskDisplayUtil.getReputationLabel(taskInfo));
        appendRequiresText.setText(TaskDisplayUtil.trimOrNone(taskInfo.getTask_remark()));
        bindPayType(taskInfo);
        bindSpecification(taskInfo);
        if (!"0".equals(taskInfo.getIf_favorite())) { //需要收藏加购时显示收藏和加购截图
            scJgLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindPayType(TaskInfoEntity taskInfo) {
        String payType = taskInfo.getPayType();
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

    private void bindSpecification(TaskInfoEntity taskInfo) {

        LinearLayout specificationLayout = (LinearLayout) findViewById(R.id.linearlayout_specification);
        if ("2".equals(taskInfo.getGood_reputation_type())) {
            specificationLayout.setVisibility(View.VISIBLE);
            TextView specification = (TextView) findViewById(R.id.tv_take_order_specification);
            String text = TextUtils.isEmpty(taskInfo.getSpecification()) ? "规格不限" : "拍  " + taskInfo.getSpecification();
            specification.setText(text);
        }
    }

    private void bindOrderDetail(OrderDetailEntity orderDetailEntity) {
        titleText.setText(TaskDisplayUtil.getTaskTypeName(orderDetailEntity.getTaskType()));
        orderIdText.setText(AppUtils.formatZeroPadded(orderDetailEntity.getOrderId(), 10));
        shopNameTopText.setText(AppUtils.maskEveryOther(orderDetailEntity.getShopName()));
        transactionPriceText.setText(AppUtils.maskAmount(AppUtils.formatMoney(orderDetailEntity.getTransactionPrice())) + "元");
        showPriceText.setText(AppUtils.maskAmount(AppUtils.formatMoney(orderDetailEntity.getMoneyShow())) + "元");
        expectedPayAmount = String.valueOf(Float.parseFloat(orderDetailEntity.getTransactionPrice()) * Integer.parseInt(orderDetailEntity.getProductCountsPerTask()));

        //应垫付金额 = 单价 × 每单件数
        moneyPayText.setText(AppUtils.maskAmount(AppUtils.formatMoney(String.valueOf(expectedPayAmount))) +
                "元+" + ("0".equals(orderDetailEntity.getIfContainPostage()) ? "实付邮费" : "0元邮费"));

        productCountsTopText.setText("每单拍" + orderDetailEntity.getProductCountsPerTask() + "件");
        productCountsText.setText("每单拍" + orderDetailEntity.getProductCountsPerTask() + "件");
        shopNameText.setText(AppUtils.maskEveryOther(orderDetailEntity.getShopName()));
        noticeText.setText("应垫付金额参考" + AppUtils.maskAmount(AppUtils.formatMoney(expectedPayAmount)) + "元(请按照实际垫付金额填写)");
        String path = orderDetailEntity.getProductPicPath();
        LogUtil.logInfo("path", path);
        ImageLoader.getInstance().loadCropped(this, path, goalProductImage);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(submitOrderReceiver);
        unregisterReceiver(imageSubmitReceiver);
        unregisterReceiver(taskInfoReceiver);
        MtopClient.getInstance().setCallback(null);
        AppUtils.clearAppCache(this);
        ResponseParser.dismissDialog();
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
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    AlertDialog dialog;

    public View createDialogView(String message, boolean showFindButton, boolean isProductSearched) {
        View dialogView = View.inflate(this, R.layout.dialog_check, null);
        TextView tv_shop_name = (TextView) dialogView.findViewById(R.id.tv_shop_name);
        TextView tv_price = (TextView) dialogView.findViewById(R.id.tv_price);
        TextView tv_find = (TextView) dialogView.findViewById(R.id.tv_find);
        TextView tv_commit = (TextView) dialogView.findViewById(R.id.tv_commit);
        TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_dialog_message);
        LinearLayout ll_shop = (LinearLayout) dialogView.findViewById(R.id.ll_shop);
        LinearLayout ll_price = (LinearLayout) dialogView.findViewById(R.id.ll_price);
        if (!isProductSearched) {
            ll_price.setVisibility(View.GONE);
            ll_shop.setVisibility(View.GONE);
        }

        tv_shop_name.setText(orderDetail.getShopName());
        tv_price.setText(orderDetail.getTransactionPrice() + "元");
        tv_message.setText(message);
        if (showFindButton) {
            tv_find.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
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
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    updatePayLabels();
                    goalVerified = true;
                }
            }
        });


        return dialogView;
    }

    private void checkGoalDetail() {
        if (TextUtils.isEmpty(copyLinkEdit.getText())) {
            AppUtils.showToast(this, "请复制商品链接");
            checkResultText.setText("");
            return;
        }

        if (taskInfo == null || TextUtils.isEmpty(taskInfo.getProduct_url())) {
            AppUtils.showToast(this, "数据异常，请退出app重新登录");
            return;
        }
        productId = AppUtils.extractId(taskInfo.getProduct_url());
        String content = copyLinkEdit.getText().toString();
        if (content.contains(productId)) {
            onGoalFound();
            return;
        }
        if (content.contains("http")) {
            startCheckGoal(content, true);
        } else {
            new ShopSearchCheckTask().execute(new String[]{content});
        }
    }

    private void startCheckGoal(String content, final boolean isTaoKouLing) {
        checkPending = false;
        if (!isTaoKouLing) {
            goalVerified = false;
            checkResultText.setText("");
            dialog = new AlertDialog.Builder(this).setView(createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
            dialog.show();
        } else {
            //截取内容中的 http 链接部分再核对
            String checkStr = AppUtils.extractUrl(content);
            Toast.makeText(this, "核对中，请稍后", Toast.LENGTH_SHORT).show();
            new UploadedProductSearchTask().execute(new String[]{checkStr});
        }
    }

    private void onGoalFound() {
        AppUtils.showImportantRemind(this, goalVerified);
        goalVerified = true;
        checkResultText.setText("已找到目标商品");
        updatePayLabels();
        AppUtils.showToast(this, "已找到目标商品");
    }

    public void commitImage(String group, String item, final String path) {
        AppUtils.startRefresh(refreshLayout);

        final String image = AppUtils.buildOrderImageName(orderDetail, group, item);
        long orderTime = AppUtils.parseTime(orderDetail.getOrderTime());
        if (orderTime > 0) {
            ImageUploader.requestUploadTokenType0(image, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject obj = new ResponseParser(O_TaoBaoCaoZuoBuyPCActivity.this, result).parseObject();
                        if (obj != null) {
                            String token = obj.getString("token");
                            uploadWithToken(path, image, token);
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
            taskOrderRequests.uploadImage(orderDetail.getOrderId(), group, item,
                    AppUtils.encodeBitmapBase64(AppUtils.decodeSampledBitmap(path, 600)));
        }
    }


    private void uploadWithToken(String path, String key, String token) {
        ImageUploader.uploadCompressedFile(path, 600, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
                if (info.isOK()) {
                    String resultKey = "";
                    try {
                        resultKey = response.getString("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(resultKey)) {
                        String resultNo = resultKey.substring(resultKey.indexOf("_") + 1, resultKey.indexOf("."));
                        LogUtil.logInfo("resultNo", resultNo);
                        uploadedKeys.add(resultNo.replace("_", "-"));
                        checkResult(resultNo.replace("_", "-"));
                    }
                } else {
                    AppUtils.showToast(TApplication.instance, "上传失败");
                    LogUtil.logInfo("ResponseInfo", info.toString());
                }
            }
        });


    }

    public void checkResult(String key) {
        switch (key) {

            case "1-1":
                //1-1 搜索结果
                uploadResult1_1.setText("已上传");
                searchResultImage.setColorFilter(null);

                break;
            case "1-2":
                //1-2 货比商品一
                uploadResult1_2.setText("已上传");
                product1Image.setColorFilter(null);
                checkImageTimestep1();

                break;
            case "1-3":
                //1-3 货比商品二
                uploadResult1_3.setText("已上传");
                product2Image.setColorFilter(null);
                checkImageTimestep1();


                break;
            case "2-1":
                //2-1 目标商品头部
                uploadResult2_1.setText("已上传");
                product1OfShopImage.setColorFilter(null);
                checkImageTimeAfter(0);

                break;
            case "2-2":
                //2-2 目标商品尾部
                product2OfShopImage.setColorFilter(null);
                uploadResult2_2.setText("已上传");
                checkImageTimeBefore(1);
                if (!TextUtils.isEmpty(group2Paths[1])) {
                    checkImageSortAfter(1);
                }
                break;
            case "2-3":
                //2-3 店内商品
                uploadResult2_3.setText("已上传");
                product3OfShopImage.setColorFilter(null);
                checkImageSortBefore(2);
                if (!TextUtils.isEmpty(group2Paths[2])) {
                    checkImageTimeAfter(2);
                }
                break;
            case "2-4":
                //2-4 店内商品
                uploadResult2_4.setText("已上传");
                product4OfShopImage.setColorFilter(null);
                checkImageTimeBefore(3);

                break;
            case "3-1":
                //3-1 聊天
                uploadResult3_1.setText("已上传");
                chatPicImage.setColorFilter(null);

                break;
            case "3-2":
                uploadResult3_2.setText("已上传");
                payPicImage.setColorFilter(null);
                //3-2 下单支付
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.logInfo("getDataFromIntentOrSave", "+++++++++++++++onSaveInstanceState");
        outState.putSerializable("orderDetailEntity", orderDetail);
        outState.putSerializable("taskinfoEntity", taskInfo);
        outState.putStringArrayList("uploadresult", uploadedKeys);
        outState.putParcelableArray("captureUris", captureUris);
        super.onSaveInstanceState(outState);
    }

    private void loadState(Bundle savedInstanceState) {
        LogUtil.logInfo("getDataFromIntentOrSave", "-------------start");
        if (savedInstanceState != null) {
            orderDetail = (OrderDetailEntity) savedInstanceState.getSerializable("orderDetailEntity");
            taskInfo = (TaskInfoEntity) savedInstanceState.getSerializable("taskinfoEntity");
            uploadedKeys = savedInstanceState.getStringArrayList("uploadresult");
            Parcelable[] savedUris = savedInstanceState.getParcelableArray("captureUris");
            if (savedUris != null) {
                for (int i = 0; i < savedUris.length && i < captureUris.length; i++) {
                    captureUris[i] = (Uri) savedUris[i];
                }
            }
            LogUtil.logInfo("getDataFromIntentOrSave", "------------getDataFromSave" + (uploadedKeys != null ? uploadedKeys.toString() : "uploadresult"));
            if (taskInfo != null) {
                copyKeywordButton.setEnabled(true);
                checkGoalButton.setEnabled(true);
                bindTaskInfo(taskInfo);
            }
        }
        if (orderDetail == null) {
            LogUtil.logInfo("getDataFromIntentOrSave", "-------------getDataFromIntent");
            Intent intent = getIntent();
            orderDetail = (OrderDetailEntity) intent.getSerializableExtra("orderDetailEntity");
        }
        if (taskInfo == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    taskOrderRequests.getTaskInfo(orderDetail.getTaskId(), orderDetail.getKeyWordType(), orderDetail.getTaskType());
                }
            }, 1000);
            AppUtils.startRefresh(refreshLayout);
        }
    }


    class ImageSubmitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            int code = intent.getIntExtra("data", -1);
            if (100 != code && --pendingUploads == 0) refreshLayout.setRefreshing(false);
            if (100 == code) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        pendingUploads--;
                        if (pendingUploads == 0) {
                            refreshLayout.setRefreshing(false);
                        }
                        String resultText = intent.getStringExtra("value");
                        LogUtil.logInfo("CommitImageOfTaskReceiver", resultText);
                        if (resultText.contains("result")) {
                            String key = (String) GsonUtil.changeGsonToMaps(resultText).get("result");
                            if ("0-0".equals(key)) {
                                AppUtils.showToast(O_TaoBaoCaoZuoBuyPCActivity.this, "图片上传失败");
                            } else {
                                uploadedKeys.add(key);
                                checkResult(key);
                            }
                        }
                    }
                });
            }
        }
    }

    private class GoalDetailCheckTask extends AsyncTask {
        String url;

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetch((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        protected String fetch(String... urls) {

            url = urls[0];
            return TaoKouLingClient.decodeViaWebsite(url);
        }

        protected void showResult(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(result) && result.contains(productId)) {
                        onGoalFound();
                    } else if (!TextUtils.isEmpty(result) && !result.contains("\\u5173\\u95ed") && !result.contains("关闭") && !result.contains("PARS_ERROR")) {

                        goalVerified = false;
                        checkResultText.setText("");
                        dialog = new AlertDialog.Builder(O_TaoBaoCaoZuoBuyPCActivity.this)
                                .setView(createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
                        if (!isFinishing()) {
                            dialog.show();
                        }

                    } else {
                        updatePayLabels();
                        startCheckGoal(url, false);
                    }

                }
            });
        }

    }

    private class ShopSearchCheckTask extends AsyncTask {
        String url;

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetch((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        protected String fetch(String... urls) {
            url = urls[0];
            return TaoKouLingClient.decodeViaApi(url);
        }

        protected void showResult(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logInfo("CheckUtil.getResult3", result);
                    if (!TextUtils.isEmpty(result) && result.contains(productId)) {
                        onGoalFound();
                    } else {
                        new GoalDetailCheckTask().execute(new String[]{url});
                    }
                }
            });

        }

    }

    private class UploadedProductSearchTask extends AsyncTask {
        private String url;

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetch((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        protected String fetch(String... urls) {

            url = urls[0];


            return TaoKouLingClient.postToUrl(url);
        }

        protected void showResult(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(result) && result.contains(productId)) {
                        onGoalFound();
                    } else {
                        new ShopSearchCheckTask().execute(new String[]{copyLinkEdit.getText().toString()});
                    }
                }
            });

        }

    }


    class TaskInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            int code = intent.getIntExtra("data", -1);
            if (code == 100) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);

                        String taskResult = intent.getStringExtra("value");
                        boolean isSuccess = new ResponseParser(O_TaoBaoCaoZuoBuyPCActivity.this, taskResult).parseSuccess();
                        String taskInfoJson = "";
                        if (isSuccess) {
                            try {
                                JSONObject dataObj = new JSONObject(taskResult);
                                taskInfoJson = dataObj.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            taskInfo = TaskInfoParser.parseTaskInfo(taskInfoJson, orderDetail.getKeyWordType());
                            if (taskInfo != null) {
                                copyKeywordButton.setEnabled(true);
                                checkGoalButton.setEnabled(true);
                                bindTaskInfo(taskInfo);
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
            int code = intent.getIntExtra("data", -1);
            if (100 == code) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);

                        String result = intent.getStringExtra("value");
                        ResponseParser parser = new ResponseParser(O_TaoBaoCaoZuoBuyPCActivity.this, result);
                        boolean isSuccess = parser.parseSuccess();
                        if (isSuccess) {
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
}
