/*
 * Shows the detail page of one buyer order for a browse-type task and leads the buyer into doing,
 * cancelling or appealing it. Requests go out through TaskOrderRequests and their answers come
 * back as broadcasts. onResume asks for the order, and OrderInfoReceiver stores it in orderDetail,
 * binds it, then asks for task info. TaskInfoReceiver fills in the seller requirements and the
 * optional favorite screenshots. Cancelling runs through CancleOrderActivity, onActivityResult and
 * CancelOrderReceiver. orderDetail and orderState are shared by the receivers, the click handler
 * and the binding code, and stay null and 0 until the first successful order response.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.activity.main.My_MainActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.OrderDetailParser;
import com.jaldania.buyerapp.parser.TaskInfoParser;

import org.json.JSONException;
import org.json.JSONObject;

public class O_TaoBaoXiangQingScanActivity extends BaseActivity implements View.OnClickListener {

    TextView titleView;
    /**
     * Order id from the "orderid" extra; it is sent unchanged with every order reload and with the
     * cancel request.
     */
    String orderId;
    ScrollView detailScroll;

    /**
     * Task type from the "tasktype" extra: "1" opens the phone task page and any other value opens
     * the PC one. "3" turns off the isScan flag used to build screenshot URLs.
     */
    private String taskType;
    /**
     * Seller requirement text from the latest task info answer. It stays null until
     * TaskInfoReceiver fills it, and it is forwarded to the task page as is.
     */
    private String taskRemark;

    private TextView orderIdView;
    private TextView taskIdView;
    private TextView shopNameView;
    private TextView transactionPriceView;
    private TextView showPriceView;
    private TextView taskStateView;
    private TextView commissionView;
    private TextView sellerRequireView;
    private TextView buyerIdView;
    private TextView sellerMoneyView;
    private ImageView productImageView;

    private ImageView taskImageView1;
    private ImageView taskImageView2;
    private ImageView taskImageView3;
    private ImageView numberImageView2;
    private ImageView numberImageView3;


    private Button handleButton;
    private Button appealButton;
    private Button cancelButton;
    private Button contactSellerButton;

    private TaskOrderRequests orderManager;
    /**
     * Parsed order, null until OrderInfoReceiver gets a successful response. The screenshot clicks
     * rely on orderState staying 0 until then; the other click paths check for null.
     */
    private OrderDetailEntity orderDetail;
    private OrderInfoReceiver orderInfoReceiver;
    private CancelOrderReceiver cancelOrderReceiver;

    private TaskInfoReceiver taskInfoReceiver;

    /**
     * Numeric order state, 0 until an order arrives. bindOrderDetail, refreshTaskImages and
     * TaskInfoReceiver parse it again from orderDetail, and onClick reads it to decide whether
     * screenshots may be opened.
     */
    private int orderState;

    /**
     * Set when the cancel page returns reason 4, so the onResume that follows the result skips one
     * order reload.
     */
    private boolean cancelledFlag = false;

    /**
     * Serves only as a progress indicator. initViews disables its swipe gesture, requests start it
     * from code, and the receivers stop it.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Registering the receivers here keeps them registered while the page is paused, until
     * onDestroy removes all three. bindListeners must run after initViews because it uses the
     * views looked up there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_taobao_xiangqing_scan);
        initViews();

        orderManager = new TaskOrderRequests();
        orderInfoReceiver = new OrderInfoReceiver();
        AppUtils.registerAppReceiver(this, orderInfoReceiver, new IntentFilter("ACTION_GET_ORDER_INFO"));

        cancelOrderReceiver = new CancelOrderReceiver();
        AppUtils.registerAppReceiver(this, cancelOrderReceiver, new IntentFilter("ACTION_CANCLE_ORDER"));

        bindListeners();

        taskInfoReceiver = new TaskInfoReceiver();
        AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter("ACTION_GET_TASK_INFO"));
    }

    /**
     * Reads both intent extras and looks up the views. Handle and cancel start disabled until
     * bindOrderDetail sees state 0, while appeal starts enabled.
     */
    private void initViews() {
        Intent orderInfo = getIntent();
        detailScroll = (ScrollView) findViewById(R.id.scroll_detail_scan);

        titleView = (TextView) findViewById(R.id.text_top_backbtn);
        // 任务类型
        taskType = orderInfo.getStringExtra("tasktype");
        titleView.setText(TaskDisplayUtil.getTaskTypeName(taskType));
        Button backButton = (Button) findViewById(R.id.btn_back);
        // The title bar's back button goes through onBackPressed, so it also opens My_MainActivity
        // instead of just closing the page.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        orderId = orderInfo.getStringExtra("orderid");
        orderIdView = (TextView) findViewById(R.id.tv_order_detail_id_scan);
        taskIdView = (TextView) findViewById(R.id.tv_order_detail_task_id_scan);
        shopNameView = (TextView) findViewById(R.id.tv_order_detail_shop_name_scan);
        transactionPriceView = (TextView) findViewById(R.id.tv_order_detail_transaction_price_scan);
        showPriceView = (TextView) findViewById(R.id.tv_order_detail_show_price_scan);
        taskStateView = (TextView) findViewById(R.id.tv_order_detail_task_state_scan);
        sellerRequireView = (TextView) findViewById(R.id.tv_order_detail_seller_requires_scan);
        buyerIdView = (TextView) findViewById(R.id.tv_order_detail_buyer_id_buyer_scan);
        sellerMoneyView = (TextView) findViewById(R.id.tv_order_detail_seller_money_buyer_scan);
        commissionView = (TextView) findViewById(R.id.tv_order_detail_commission_scan);
        handleButton = (Button) findViewById(R.id.btn_order_detail_handle_task_scan);
        handleButton.setEnabled(false);
        appealButton = (Button) findViewById(R.id.btn_order_detail_appeal_task_scan);
        appealButton.setEnabled(true);
        cancelButton = (Button) findViewById(R.id.btn_order_detail_cancle_task_scan);
        cancelButton.setEnabled(false);
        contactSellerButton = (Button) findViewById(R.id.btn_order_detail_contact_seller_scan);

        taskImageView1 = (ImageView) findViewById(R.id.img_task_1_1_scan);
        taskImageView2 = (ImageView) findViewById(R.id.img_task_1_2_scan);
        taskImageView3 = (ImageView) findViewById(R.id.img_task_1_3_scan);

        numberImageView2 = (ImageView) findViewById(R.id.iv_order_detail_number2_scan);
        numberImageView3 = (ImageView) findViewById(R.id.iv_order_detail_number3_scan);

        productImageView = (ImageView) findViewById(R.id.img_goal_product_scan);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_order_detail_scan);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Disabling the layout blocks pull-to-refresh by the user, so the spinner is driven only
        // by code around each request.
        refreshLayout.setEnabled(false);

        // 在线客服
        TextView contactCustomService = (TextView) findViewById(R.id.chat_contact_custom_service);
        // The customer service entry is forced visible here, and its tap reaches
        // AppUtils.openCustomerService through onClick.
        contactCustomService.setVisibility(View.VISIBLE);
        contactCustomService.setOnClickListener(this);
    }

    /**
     * 刷新任务截图
     */
    private void refreshTaskImages() {
        // Parses the state again from orderDetail. A null or non-numeric state throws
        // NumberFormatException, which the try around the call in bindOrderDetail catches.
        orderState = Integer.parseInt(orderDetail.getOrderState());
        // Thumbnails for slots 1 to 3 load for any state above 0 except 5. State 3 loads them;
        // states 0 and 5 leave the images as they were.
        if (orderState > 0 && orderState != 5) {
            ImageLoader.getInstance().loadPlain(this, AppUtils.getOrderImageThumbUrl(
                            orderDetail, "2", "1"),
                    taskImageView1);
            ImageLoader.getInstance().loadPlain(this, AppUtils.getOrderImageThumbUrl(
                            orderDetail, "2", "2"),
                    taskImageView2);
            ImageLoader.getInstance().loadPlain(this, AppUtils.getOrderImageThumbUrl(
                            orderDetail, "2", "3"),
                    taskImageView3);
        }
    }

    /**
     * Wires clicks for the buttons and screenshot slots 1 to 3. Slots 4 and 5 get a listener only
     * when TaskInfoReceiver shows the favorite section. Contact seller stays disabled until
     * OrderInfoReceiver enables it after a successful load.
     */
    private void bindListeners() {
        contactSellerButton.setOnClickListener(this);
        contactSellerButton.setEnabled(false);
        handleButton.setOnClickListener(this);
        appealButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        productImageView.setOnClickListener(this);

        taskImageView1.setOnClickListener(this);
        taskImageView2.setOnClickListener(this);
        taskImageView3.setOnClickListener(this);

        // 商家额外要求长按复制
        sellerRequireView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipData clipData = ClipData.newPlainText("require_copy",
                        sellerRequireView.getText().toString());
                ClipboardManager cmb = (ClipboardManager) O_TaoBaoXiangQingScanActivity.this.getSystemService(CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(clipData);
                AppUtils.showToast(O_TaoBaoXiangQingScanActivity.this, "已复制商家额外要求");
                // Returning true marks the long press as handled after the requirement text is
                // copied and the toast shown.
                return true;
            }
        });
    }

    public void onClick(View v) {
        // Screenshot URLs are built with isScan false only for task type "3". Any other value,
        // including null, gives true.
        boolean isScan = !"3".equals(taskType);
        switch (v.getId()) {
            case R.id.img_task_1_1_scan:
                // Full-size screenshots open only for states 1 to 4, which is narrower than the
                // thumbnail rule in refreshTaskImages. For example, state 6 shows thumbnails but
                // ignores taps, and state 0 before the order loads does nothing.
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup(AppUtils.getOrderImageUrl(
                            orderDetail, "2", "1", isScan),
                            O_TaoBaoXiangQingScanActivity.this, detailScroll);
                }
                break;
            case R.id.img_task_1_2_scan:
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup(AppUtils.getOrderImageUrl(
                            orderDetail, "2", "2", isScan),
                            O_TaoBaoXiangQingScanActivity.this, detailScroll);
                }
                break;
            case R.id.img_task_1_3_scan:
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup(AppUtils.getOrderImageUrl(
                            orderDetail, "2", "3", isScan),
                            O_TaoBaoXiangQingScanActivity.this, detailScroll);
                }
                break;
            // Slots 4 and 5 reach this switch only after TaskInfoReceiver has registered their
            // listener for a favorite task.
            case R.id.img_task_1_4_scan:
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup(AppUtils.getOrderImageUrl(
                            orderDetail, "2", "4", isScan),
                            O_TaoBaoXiangQingScanActivity.this, detailScroll);
                }
                break;
            case R.id.img_task_1_5_scan:
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup(AppUtils.getOrderImageUrl(
                            orderDetail, "2", "5", isScan),
                            O_TaoBaoXiangQingScanActivity.this, detailScroll);
                }
                break;
            case R.id.img_goal_product_scan:
                // 订单详情加载完成前不处理
                if (orderDetail != null) {
                    String productPic = orderDetail.getProductPicPath();
                    AppUtils.showImagePopup(productPic, O_TaoBaoXiangQingScanActivity.this, detailScroll);
                }
                break;
            case R.id.btn_order_detail_handle_task_scan:
                String userLevel = TApplication.currentUser.getUser_Level();
                // An empty level or a level up to 100 gets a warning dialog first. For example,
                // level "100" shows it, while "101" opens the task page directly.
                if(TextUtils.isEmpty(userLevel) || Integer.parseInt(userLevel) <= 100){
                    // The button is disabled while the dialog is up. Only cancelling the dialog
                    // re-enables it; the positive button opens the task page and leaves it
                    // disabled.
                    handleButton.setEnabled(false);
                    final AlertDialog dlg = new AlertDialog.Builder(O_TaoBaoXiangQingScanActivity.this)
                            .setMessage("请务必认真浏览，每个商品浏览时间不得低于三分钟，避免产生罚款")
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openTaskActivity();
                                }

                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handleButton.setEnabled(true);
                        }
                    }).create();
                    dlg.show();
                }else {
                    openTaskActivity();
                }
                break;
            case R.id.chat_contact_custom_service:
                AppUtils.openCustomerService(this);
                break;
            // Contact seller and appeal share one handler that opens the seller contact with the
            // order's seller id. Both do nothing before the order loads.
            case R.id.btn_order_detail_contact_seller_scan:
            case R.id.btn_order_detail_appeal_task_scan:
                if(orderDetail != null){
                    AppUtils.openContactSeller(this, this.orderDetail.getSellerId());
                }
                break;
            case R.id.btn_order_detail_cancle_task_scan:
                openCancelOrder();
                break;
        }
    }

    /**
     * Picks the task page from taskType and hands it the whole order and the remark. The remark is
     * null if task info has not arrived yet.
     */
    private void openTaskActivity() {
        // 打开做任务页面
        Intent taskIntent = null;
        // Only "1" opens O_TaoBaoCaoZuoScanActivity; every other value, including null, opens the
        // PC variant.
        if("1".equals(taskType)){
            taskIntent = new Intent(O_TaoBaoXiangQingScanActivity.this,
                    O_TaoBaoCaoZuoScanActivity.class);
        }else{
            taskIntent = new Intent(O_TaoBaoXiangQingScanActivity.this,
                    O_TaoBaoCaoZuoScanPCActivity.class);
        }
        taskIntent.putExtra("orderDetailEntity", orderDetail);
        // Extras are looked up by exact key, so the task page has to read the remark under
        // "tastRemark" exactly as written here.
        taskIntent.putExtra("tastRemark", taskRemark);
        startActivity(taskIntent);
    }

    /**
     * Opens the cancel reason page with start set to "scan". Its answer returns to
     * onActivityResult under request code 100.
     */
    private void openCancelOrder() {
        Intent cancelOrderIntent = new Intent(this, CancleOrderActivity.class);
        cancelOrderIntent.putExtra("start", "scan");
        startActivityForResult(cancelOrderIntent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 with RESULT_OK is examined. Anything else, such as leaving the reason
        // page without a result, re-enables the cancel button.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            int reason = data.getIntExtra("cancle", -1);
            // Reason 4 sends no cancel request. It re-enables the button and sets cancelledFlag,
            // so the onResume that Android runs after this callback skips its reload.
            if (reason == 4) {
                cancelledFlag = true;
                cancelButton.setEnabled(true);
            } else if (reason != -1) {
                orderManager.cancelOrder(orderId, String.valueOf(reason));
                AppUtils.startRefresh(refreshLayout);
            }
        }else {
            cancelButton.setEnabled(true);
        }
    }

    /**
     * Called from OrderInfoReceiver inside its try block. An exception thrown here stops the
     * remaining binding, and the receiver shows its error toast instead.
     */
    private void bindOrderDetail(OrderDetailEntity orderDetail) {

        String state = orderDetail.getOrderState();
        // An empty or null state skips all binding and only shows an error toast.
        if (!TextUtils.isEmpty(state)) {
            orderState = Integer.parseInt(state);
            // Only state 0 lets the buyer start or cancel the task; every other state disables
            // both buttons.
            if (orderState == 0) {
                handleButton.setEnabled(true);
                cancelButton.setEnabled(true);
            } else {
                handleButton.setEnabled(false);
                cancelButton.setEnabled(false);
            }
            // Colors the state text, and states without a case keep the current color. State 3
            // sets numberImageView2 to icon_rwxq_2; state 4 also sets numberImageView3 to
            // icon_rwxq_3.
            switch (orderState) {
                case 0:
                    taskStateView.setTextColor(Color.GREEN);
                    break;
                case 3:

                    taskStateView.setTextColor(Color.RED);
                    numberImageView2.setImageResource(R.drawable.icon_rwxq_2);

                    break;
                case 4:
                    taskStateView.setTextColor(Color.RED);
                    numberImageView2.setImageResource(R.drawable.icon_rwxq_2);
                    numberImageView3.setImageResource(R.drawable.icon_rwxq_3);

                    break;
                case 5:
                    taskStateView.setTextColor(Color.GRAY);
                    break;
                // State 6 is the only state that turns the appeal button off. Later loads with
                // other states never turn it back on.
                case 6:
                    taskStateView.setTextColor(Color.GRAY);
                    appealButton.setEnabled(false);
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
                case 12:
                    taskStateView.setTextColor(Color.RED);
                    break;
            }
            // 订单编号
            String orderId = AppUtils.formatZeroPadded(orderDetail.getOrderId(), 10);
            // Order and task ids go through formatZeroPadded with 10 as the length argument; the
            // buyer id below uses 6.
            orderIdView.setText(orderId);
            // 任务编号
            String taskId = AppUtils.formatZeroPadded(orderDetail.getTaskId(), 10);
            taskIdView.setText(taskId);
            // 店铺名称
            shopNameView.setText(AppUtils.maskEveryOther(orderDetail.getShopName()));
            // 成交价格
            transactionPriceView.setText(AppUtils.formatAmount(orderDetail.getOrderState(), orderDetail.getTransactionPrice()) + "元");
            // 展示价格
            showPriceView.setText(AppUtils.formatAmount(orderDetail.getOrderState(), orderDetail.getMoneyShow()) + "元");
            // 任务状态
            String stateStr = AppUtils.getOrderStatusText(orderDetail.getOrderState());
            taskStateView.setText(stateStr);
            // 买手编号
            String userCode = AppUtils.formatZeroPadded(orderDetail.getBuyerId(), 6);
            buyerIdView.setText(userCode);
            // 卖家返款
            float transactionPrice = Float.parseFloat(orderDetail.getTransactionPrice());
            // The price is parsed as a float before formatting, so "12" becomes "12.0" before
            // formatMoney and maskAmount run. A null or non-numeric price throws here and leaves
            // the image, commission and screenshots unbound.
            sellerMoneyView.setText(AppUtils.maskAmount(AppUtils.formatMoney(String.valueOf(transactionPrice))) + "元");
            // 商品ICON
            try {
                // Catching here keeps a failed product image load from stopping the commission and
                // screenshot steps below.
                ImageLoader.getInstance().loadPlain(this, orderDetail.getProductPicPath(), productImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 佣金
            commissionView.setText(AppUtils.formatMoney(orderDetail.getBuyerCommission()) + "元");

            // The try keeps an exception while loading screenshots to a printed stack trace,
            // instead of reaching OrderInfoReceiver's error toast.
            try {
                refreshTaskImages();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showToast(this, "订单信息异常，请返回重试或重新登录");
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the three receivers registered in onCreate, so later broadcasts no longer touch
        // this page's views. ResponseParser's dialog is dismissed as well.
        super.onDestroy();

        unregisterReceiver(orderInfoReceiver);
        unregisterReceiver(cancelOrderReceiver);
        unregisterReceiver(taskInfoReceiver);
        ResponseParser.dismissDialog();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first touch of each gesture is passed on to hide the keyboard. The event is
        // then always dispatched normally, so views still receive it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            AppUtils.hideKeyboardOnTouchOutside(v, event, this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cancelledFlag 为 true 时跳过本次刷新
        if (!cancelledFlag) {
            orderManager.getOrder(orderId);
            AppUtils.startRefresh(refreshLayout);
        }
        // The flag is cleared on every resume, so one reason-4 result skips exactly one reload.
        cancelledFlag = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * 点击返回监听事件
     */

    @Override
    public void onBackPressed() {
        // Back never just closes the page. It opens My_MainActivity with fragid 101 and finishes
        // this one, the same target a successful cancel uses.
        Intent intent = new Intent(O_TaoBaoXiangQingScanActivity.this, My_MainActivity.class);
        intent.putExtra("fragid", 101);
        startActivity(intent);
        finish();
    }

    /**
     * Handles the task info answer. That request is sent only after OrderInfoReceiver has set
     * orderDetail, which this receiver reads for the keyword type and the screenshot URLs.
     */
    class TaskInfoReceiver extends BroadcastReceiver {
        public void onReceive(Context context, final Intent b) {
            // Only a "data" extra of 100 is processed. Other values, or a missing extra (-1), are
            // ignored and the spinner keeps running.
            int action = b.getIntExtra("data", -1);
            if (100 == action) {
                // The UI work runs inside the runnable given to stopRefreshDelayed, and that
                // runnable also stops the spinner itself.
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);

                        String result = b.getStringExtra("value");
                        LogUtil.logInfo("result111111", result);

                        ResponseParser parser = new ResponseParser(O_TaoBaoXiangQingScanActivity.this, result);
                        boolean success = parser.parseSuccess();
                        if (success == true) {
                            // If the response has no "data" string, the error is printed and the
                            // empty string is passed on to TaskInfoParser.
                            String data = "";
                            try {
                                JSONObject json = new JSONObject(result);
                                data = json.getString("data");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            TaskInfoEntity taskinfoEntity = TaskInfoParser.parseTaskInfo(
                                    data, orderDetail.getKeyWordType());
                            LogUtil.logInfo("taskinfoEntity", taskinfoEntity);
                            if (taskinfoEntity != null) {
                                sellerRequireView.setText(TaskDisplayUtil.trimOrNone(taskinfoEntity.getTask_remark()));
                                // 任务详情
                                taskRemark = taskinfoEntity.getTask_remark();
                            }
                            // The favorite section shows when the entity exists and its flag is
                            // anything but "0", including null. For example, "1" shows it, while
                            // "0" or a missing entity hides it.
                            int if_favorite = taskinfoEntity != null && !"0".equals(taskinfoEntity.getIf_favorite()) ? 1 : 0;

                            LinearLayout collectLinearLayout = (LinearLayout) findViewById(R.id.ll_xiangqing_scan_collect_section);
                            if (if_favorite != 0) {
                                ImageView collectImageView = (ImageView) findViewById(R.id.iv_xiangqing_scan_collect_section_divider);
                                collectImageView.setVisibility(View.VISIBLE);
                                collectLinearLayout.setVisibility(View.VISIBLE);
                                // 收藏截图 4、5
                                ImageView collect4 = (ImageView) findViewById(R.id.img_task_1_4_scan);
                                collect4.setOnClickListener(O_TaoBaoXiangQingScanActivity.this);
                                ImageView collect5 = (ImageView) findViewById(R.id.img_task_1_5_scan);
                                collect5.setOnClickListener(O_TaoBaoXiangQingScanActivity.this);

                                // The state is read again from the order. Slots 4 and 5 then
                                // follow the same rule as slots 1 to 3: above 0 and not 5.
                                if (orderDetail != null) {
                                    orderState = Integer.parseInt(orderDetail.getOrderState());
                                }
                                boolean isScan = !"3".equals(taskType);
                                // These two slots load the full getOrderImageUrl images with
                                // isScan, the same URLs their popups open, rather than thumbnails.
                                if (orderState > 0 && orderState != 5) {
                                    ImageLoader.getInstance().loadPlain(getApplicationContext(), AppUtils.getOrderImageUrl(
                                                    orderDetail, "2", "4", isScan),
                                            collect4);
                                    ImageLoader.getInstance().loadPlain(getApplicationContext(), AppUtils.getOrderImageUrl(
                                                    orderDetail, "2", "5", isScan),
                                            collect5);
                                }
                            } else {
                                // Without the favorite flag the section is hidden, and slots 4 and
                                // 5 get no click listener from this path.
                                collectLinearLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles the order answer. On success it stores and binds the order, enables contact seller
     * and requests task info with the order's task id, keyword type and taskType. Any exception on
     * the way, including one from bindOrderDetail, shows the error toast.
     */
    class OrderInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent a) {
            int action = a.getIntExtra("data", -1);
            if (100 == action) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        String result = a.getStringExtra("value");
                        try {
                            ResponseParser parser = new ResponseParser(O_TaoBaoXiangQingScanActivity.this, result);
                            boolean success = parser.parseSuccess();
                            if (success == true) {
                                JSONObject json = new JSONObject(result);
                                String data = json.getString("data");
                                // orderDetail is replaced on each successful reload, so later
                                // clicks and the task page get the newest order.
                                orderDetail = OrderDetailParser.parseOrderDetail(data);
                                bindOrderDetail(orderDetail);
                                // Contact seller is enabled and task info is requested only after
                                // binding finishes without an exception.
                                contactSellerButton.setEnabled(true);
                                // 获取任务详情
                                orderManager.getTaskInfo(orderDetail.getTaskId(),
                                        orderDetail.getKeyWordType(), taskType);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showToast(O_TaoBaoXiangQingScanActivity.this, "订单信息异常，请返回重试或重新登录");
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles the cancel answer. The cancel button is re-enabled for every broadcast on this
     * action, before the result is checked.
     */
    class CancelOrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent a) {
            cancelButton.setEnabled(true);
            int action = a.getIntExtra("data", -1);
            if (100 == action) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        String result = a.getStringExtra("value");
                        ResponseParser parser = new ResponseParser(O_TaoBaoXiangQingScanActivity.this, result);
                        boolean success = parser.parseSuccess();
                        // Only a successful cancel leaves the page, for My_MainActivity with
                        // fragid 101 like onBackPressed. Otherwise the page stays open.
                        if (success == true) {
                            Intent intent = new Intent(O_TaoBaoXiangQingScanActivity.this,
                                    My_MainActivity.class);
                            intent.putExtra("fragid", 101);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        }
    }
}
