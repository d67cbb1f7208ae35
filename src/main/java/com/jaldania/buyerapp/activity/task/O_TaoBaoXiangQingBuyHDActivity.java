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
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.OrderDetailParser;
import com.jaldania.buyerapp.parser.TaskInfoParser;
import com.jaldania.buyerapp.widget.dialogs.dialog.ConfirmDialogBuilder;
import com.jaldania.buyerapp.widget.dialogs.dialog.DialogClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class O_TaoBaoXiangQingBuyHDActivity extends BaseActivity implements View.OnClickListener {

    String orderId;
    OrderInfoReceiver orderInfoReceiver;
    CancelOrderReceiver cancelOrderReceiver;
    private TaskInfoReceiver taskInfoReceiver;

    private TaskOrderRequests taskPresenter;
    private SwipeRefreshLayout refreshLayout;

    ScrollView scrollDetail;

    private TextView orderIdText;
    private TextView taskIdText;
    private TextView shopNameText;
    private TextView priceText;
    private TextView productCountText;
    private TextView taskStateText;
    private TextView applyMoneyText;
    private TextView payMoneyText;
    private TextView sellerRequiresText;
    private TextView buyerIdText;
    private TextView buyerMoneyText;
    private TextView sellerOrderIdText;
    private TextView sellerBuyerIdText;
    private TextView sellerMoneyText;
    private TextView reputationTypeText;
    private TextView commissionText;
    //操作按钮
    private Button handleTaskButton;
    private Button appealTaskButton;
    private Button cancelTaskButton;
    private Button makeReputationButton;
    private Button contactSellerButton;

    private ImageView goalProductImage;
    private ImageView imgTask21;
    private ImageView imgTask22;
    private ImageView imgTask31;
    private ImageView imgTask32;
    private ImageView imgTask33;
    private ImageView imgTask34;
    private ImageView imgTask41;
    private ImageView imgTask42;
    private ImageView numberImage2;
    private ImageView numberImage3;
    private ImageView numberImage4;
    private ImageView numberImage5;

    TextView titleText;

    // 后台获取到的订单详情
    private OrderDetailEntity orderDetail;

    private boolean skipRefresh = false;

    // 订单时间字符串
    private String orderTime;
    //做单备注
    private String taskRemark;

    // 订单完成情况状态码
    private int orderStateCode;

    private boolean reputationDialogShown;

    //任务类型
    private String taskType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_taobao_xiangqing_buy_hd);
        initViews();
        taskPresenter = new TaskOrderRequests();
        orderInfoReceiver = new OrderInfoReceiver();
        AppUtils.registerAppReceiver(this, orderInfoReceiver, new IntentFilter("ACTION_GET_ORDER_INFO"));
        cancelOrderReceiver = new CancelOrderReceiver();
        AppUtils.registerAppReceiver(this, cancelOrderReceiver, new IntentFilter("ACTION_CANCLE_ORDER"));

        bindListeners();
        taskInfoReceiver = new TaskInfoReceiver();
        AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter("ACTION_GET_TASK_INFO"));
    }

    private void initViews() {
        scrollDetail = (ScrollView) findViewById(R.id.scroll_detail);

        Button back = (Button) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent i = getIntent();
        orderId = i.getStringExtra("orderid");
        taskType = i.getStringExtra("tasktype");
        if (1 == i.getIntExtra("fromlist", -1)) {
            // 为列表传过来的
            orderTime = i.getStringExtra("ordertime");//订单时间
        }

        titleText = (TextView) findViewById(R.id.text_top_backbtn);//标题

        //订单详情
        orderIdText = (TextView) findViewById(R.id.tv_order_detail_id);//订单ID
        taskIdText = (TextView) findViewById(R.id.tv_order_detail_task_id);//任务ID
        shopNameText = (TextView) findViewById(R.id.tv_order_detail_shop_name);//店铺名;
        priceText = (TextView) findViewById(R.id.tv_order_detail_transaction_price);//商品成交价
        productCountText = (TextView) findViewById(R.id.tv_order_detail_product_counts);//商品下单数量
        taskStateText = (TextView) findViewById(R.id.tv_order_detail_task_state);//任务状态
        sellerRequiresText = (TextView) findViewById(R.id.tv_order_detail_seller_requires);//商家额外要求
        buyerIdText = (TextView) findViewById(R.id.tv_order_detail_buyer_id_buyer);//买家卖家ID (买手专用)
        buyerMoneyText = (TextView) findViewById(R.id.tv_order_detail_seller_money_buyer);//卖家支付金额信息(买手专用)
        sellerOrderIdText = (TextView) findViewById(R.id.tv_order_detail_order_id_seller);//订单ID (卖家专用)
        sellerBuyerIdText = (TextView) findViewById(R.id.tv_order_detail_buyer_id_seller);//买家卖家ID (卖家专用)
        sellerMoneyText = (TextView) findViewById(R.id.tv_order_detail_seller_money_seller);//卖家打款金额(卖家专用)
        reputationTypeText = (TextView) findViewById(R.id.tv_order_detail_good_reputation_type);//好评类型信息
        commissionText = (TextView) findViewById(R.id.tv_order_detail_commission);//佣金信息
        payMoneyText = (TextView) findViewById(R.id.tv_order_detail_pay_money);//实拍金额+是否包邮
        applyMoneyText = (TextView) findViewById(R.id.tv_order_detail_shenqing_money);//申请金额

        handleTaskButton = (Button) findViewById(R.id.btn_order_detail_handle_task);//做单按钮
        handleTaskButton.setEnabled(false);
        appealTaskButton = (Button) findViewById(R.id.btn_order_detail_appeal_task);//申述任务按钮
        appealTaskButton.setEnabled(true);
        cancelTaskButton = (Button) findViewById(R.id.btn_order_detail_cancle_task);//取消任务按钮
        cancelTaskButton.setEnabled(false);
        makeReputationButton = (Button) findViewById(R.id.btn_order_detail_make_reputation);//操作评价按钮
        makeReputationButton.setEnabled(false);
        contactSellerButton = (Button) findViewById(R.id.btn_order_detail_contact_seller);//联系商家按钮

        imgTask21 = (ImageView) findViewById(R.id.img_task_2_1);
        imgTask22 = (ImageView) findViewById(R.id.img_task_2_2);
        imgTask31 = (ImageView) findViewById(R.id.img_task_3_1);
        imgTask32 = (ImageView) findViewById(R.id.img_task_3_2);
        imgTask41 = (ImageView) findViewById(R.id.img_task_4_1);
        imgTask42 = (ImageView) findViewById(R.id.img_task_4_2);
        numberImage2 = (ImageView) findViewById(R.id.iv_order_detail_number2);//任务进度标签图片2
        numberImage3 = (ImageView) findViewById(R.id.iv_order_detail_number3);//任务进度标签图片3
        numberImage4 = (ImageView) findViewById(R.id.iv_order_detail_number4);//任务进度标签图片4
        numberImage5 = (ImageView) findViewById(R.id.iv_order_detail_number5);//任务进度标签图片5
        goalProductImage = (ImageView) findViewById(R.id.img_goal_product);//宝贝图
        imgTask33 = (ImageView) findViewById(R.id.img_task_3_3);
        imgTask34 = (ImageView) findViewById(R.id.img_task_3_4);
        imgTask33.setOnClickListener(this);
        imgTask34.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_order_detail_buy);
        //设置刷新进度颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setEnabled(false);

        // 客服
        TextView contactCustomService = (TextView) findViewById(R.id.chat_contact_custom_service);
        contactCustomService.setVisibility(View.VISIBLE);
        contactCustomService.setOnClickListener(this);

    }

    // 加载订单中的截图
    private void loadOrderImages() {
        int orderStateCode = Integer.parseInt(orderDetail.getOrderState());
        // 按订单状态加载截图
        if (orderStateCode > 0 && orderStateCode != 5) {
            ImageLoader.getInstance().loadPlain(this, AppUtils.getOrderImageThumbUrl(orderDetail, "2", "1"), imgTask21);
            ImageLoader.getInstance().loadPlain(this, AppUtils.getOrderImageThumbUrl(orderDetail, "2", "2"), imgTask22);
            ImageLoader.getInstance().loadPlain(this, AppUtils.getOrderImageThumbUrl(orderDetail, "3", "1"), imgTask31);
            ImageLoader.getInstance().loadPlain(this, AppUtils.getOrderImageThumbUrl(orderDetail, "3", "2"), imgTask32);
        }
        if (orderStateCode > 2 && orderStateCode != 5) {
            ImageLoader.getInstance().loadPlain(this, AppUtils.getOrderImageThumbUrl(orderDetail, "5", "1"), imgTask41);
            ImageLoader.getInstance().loadPlain(this, AppUtils.getOrderImageThumbUrl(orderDetail, "5", "2"), imgTask42);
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
        imgTask21.setOnClickListener(this);
        imgTask22.setOnClickListener(this);
        imgTask31.setOnClickListener(this);
        imgTask32.setOnClickListener(this);
        imgTask41.setOnClickListener(this);
        imgTask42.setOnClickListener(this);
        sellerRequiresText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipData data = ClipData.newPlainText("require_copy", sellerRequiresText.getText().toString());
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setPrimaryClip(data);
                AppUtils.showToast(O_TaoBaoXiangQingBuyHDActivity.this, "已复制商家额外要求");
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order_detail_make_reputation:
                // 付款三天内不允许评价
                if (!AppUtils.isOlderThan3Days(orderTime)) {
                    AppUtils.showToast(this, "请在付款三天后评价");
                } else {
                    Intent i = new Intent(this, O_TaoBaoMakeReputationActivity.class);
                    i.putExtra("orderDetailEntity", orderDetail);
                    startActivity(i);
                }
                break;
            case R.id.btn_order_detail_handle_task:
                String manageLevel= TApplication.currentUser.getUser_Level();
                int mLevel=0;
                if(!TextUtils.isEmpty(manageLevel)){
                    mLevel=Integer.parseInt(manageLevel);
                }
                if(mLevel>100){
                    openTaskActivity();
                }else {
                    handleTaskButton.setEnabled(false);
                    new AlertDialog.Builder(this)
                            .setMessage("请务必认真浏览，每个商品浏览时间不得低于三分钟，避免产生罚款")
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    openTaskActivity();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            handleTaskButton.setEnabled(true);
                        }
                    }).create().show();
                }
                break;
            case R.id.btn_order_detail_appeal_task:
            case R.id.btn_order_detail_contact_seller:
                if (orderDetail != null)
                    AppUtils.openContactSeller(this, orderDetail.getSellerId());
                break;
            case R.id.btn_order_detail_cancle_task:
                cancelTaskButton.setEnabled(false);
                openCancelOrder();
                break;
            case R.id.img_goal_product:
                if (orderDetail != null)
                    AppUtils.showImagePopup(orderDetail.getProductPicPath(), this, scrollDetail);
                break;
            case R.id.img_task_2_1:
                if (orderStateCode > 0 && orderStateCode < 5)
                    AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(orderDetail, "2", "1"), this, scrollDetail);
                break;
            case R.id.img_task_2_2:
                if (orderStateCode > 0 && orderStateCode < 5)
                    AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(orderDetail, "2", "2"), this, scrollDetail);
                break;
            case R.id.img_task_3_1:
                if (orderStateCode > 0 && orderStateCode < 5)
                    AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(orderDetail, "3", "1"), this, scrollDetail);
                break;
            case R.id.img_task_3_2:
                if (orderStateCode > 0 && orderStateCode < 5)
                    AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(orderDetail, "3", "2"), this, scrollDetail);
                break;
            case R.id.img_task_3_3:
                if (orderStateCode > 0 && orderStateCode < 5)
                    AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(orderDetail, "3", "3"), this, scrollDetail);
                break;
            case R.id.img_task_3_4:
                if (orderStateCode > 0 && orderStateCode < 5)
                    AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(orderDetail, "3", "4"), this, scrollDetail);
                break;
            case R.id.img_task_4_1:
                if (orderStateCode > 2 && orderStateCode < 5)
                    AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(orderDetail, "5", "1"), this, scrollDetail);
                break;
            case R.id.img_task_4_2:
                if (orderStateCode > 2 && orderStateCode < 5)
                    AppUtils.showImagePopup(AppUtils.getOrderImageThumbUrl(orderDetail, "5", "2"), this, scrollDetail);
                break;
            case R.id.chat_contact_custom_service:
                // 联系客服
                AppUtils.openCustomerService(this);
                break;
            default:
                break;
        }
    }

    private void openTaskActivity() {
        Intent i = new Intent(this, O_TaoBaoCaoZuoBuyHDActivity.class);
        i.putExtra("orderDetailEntity", orderDetail);
        i.putExtra("tastRemark", taskRemark);
        startActivity(i);
    }

    private void openCancelOrder() {
        Intent i = new Intent(this, CancleOrderActivity.class);
        i.putExtra("start", "huodong");
        startActivityForResult(i, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            int cancle = data.getIntExtra("cancle", -1);
            if (cancle == 4) {
                skipRefresh = true;
                cancelTaskButton.setEnabled(true);
            } else if (-1 != cancle) {
                taskPresenter.cancelOrder(orderId, String.valueOf(cancle));
                AppUtils.startRefresh(refreshLayout);
            }
        } else {
            cancelTaskButton.setEnabled(true);
        }
    }

    // 填充UI控件
    private void showOrderDetail(OrderDetailEntity orderDetail) {

        String orderState=orderDetail.getOrderState();
        if(TextUtils.isEmpty(orderState)){
            AppUtils.showToast(this, "订单信息异常，请返回重试或重新登录");
            return;
        }
        orderStateCode = Integer.parseInt(orderState);

        if (orderStateCode == 0) {
            handleTaskButton.setEnabled(true);
            cancelTaskButton.setEnabled(true);
        } else {
            handleTaskButton.setEnabled(false);
            cancelTaskButton.setEnabled(false);
        }
        switch (orderStateCode) {
            case 0:
                taskStateText.setTextColor(Color.BLUE);
                break;
            case 1:
                taskStateText.setTextColor(Color.RED);
                numberImage2.setImageResource(R.drawable.icon_rwxq_2);
                break;
            case 2:
                makeReputationButton.setEnabled(true);
                taskStateText.setTextColor(Color.RED);
                numberImage2.setImageResource(R.drawable.icon_rwxq_2);
                numberImage3.setImageResource(R.drawable.icon_rwxq_3);
                break;
            case 3:
                makeReputationButton.setEnabled(false);
                makeReputationButton.setText("已收货");
                taskStateText.setTextColor(Color.RED);
                numberImage2.setImageResource(R.drawable.icon_rwxq_2);
                numberImage3.setImageResource(R.drawable.icon_rwxq_3);
                numberImage4.setImageResource(R.drawable.icon_rwxq_4);
                break;
            case 4:
                taskStateText.setTextColor(Color.RED);
                numberImage2.setImageResource(R.drawable.icon_rwxq_2);
                numberImage3.setImageResource(R.drawable.icon_rwxq_3);
                numberImage4.setImageResource(R.drawable.icon_rwxq_4);
                numberImage5.setImageResource(R.drawable.icon_rwxq_5);
                break;
            case 5:
                taskStateText.setTextColor(Color.GRAY);
                break;
            case 6:
                taskStateText.setTextColor(Color.GRAY);
                break;
            case 7:
                taskStateText.setTextColor(Color.MAGENTA);
                break;
            case 8:
                taskStateText.setTextColor(Color.MAGENTA);
                break;
            case 9:
                taskStateText.setTextColor(Color.MAGENTA);
                break;
            case 12:
                taskStateText.setTextColor(Color.RED);
                break;
            default:
                break;
        }

        applyMoneyText.setText(TextUtils.isEmpty(orderDetail.getBuyerBenjin()) ? "" : orderDetail.getBuyerBenjin() + "元");
        String orderIdStr = AppUtils.formatZeroPadded(orderDetail.getOrderId(), 10);
        orderIdText.setText(orderIdStr);//订单ID
        String taskIdStr = AppUtils.formatZeroPadded(orderDetail.getTaskId(), 10);
        taskIdText.setText(taskIdStr);//任务ID
        shopNameText.setText(AppUtils.maskEveryOther(orderDetail.getShopName()));//店铺名
        String pricePerOne = orderDetail.getTransactionPrice();//每份商品价格
        String countsPerTask = orderDetail.getProductCountsPerTask();//下单数量
        float moneyPer = Float.parseFloat(pricePerOne);
        int moneyPer2 = Integer.parseInt(countsPerTask);
        String money = String.valueOf(moneyPer * moneyPer2);
        priceText.setText(AppUtils.formatAmount(orderDetail.getOrderState(), pricePerOne) + "元");//商品成交价
        productCountText.setText("每单拍" + countsPerTask + "件");//商品下单数量
        payMoneyText.setText(AppUtils.formatAmount(orderDetail.getOrderState(), money) + "元+" + ("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费" : "0元邮费"));//实拍金额+是否包邮
        taskStateText.setText(AppUtils.getOrderStatusText(orderDetail.getOrderState()));//任务状态
        String buyerIdStr = AppUtils.formatZeroPadded(orderDetail.getBuyerId(), 6);
        buyerIdText.setText(buyerIdStr);//买家卖家ID (买手专用)
        float price=Float.parseFloat(orderDetail.getTransactionPrice())*Integer.parseInt(orderDetail.getProductCountsPerTask());
        buyerMoneyText.setText(AppUtils.formatAmount(orderDetail.getOrderState(), money) + "元");//卖家支付金额信息(买手专用)
        sellerOrderIdText.setText(orderIdStr);//订单ID (卖家专用)
        sellerBuyerIdText.setText(buyerIdStr);//买家卖家ID (卖家专用)
        sellerMoneyText.setText(AppUtils.formatAmount(orderDetail.getOrderState(), money) + "元+" + ("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费" : "0元邮费"));//卖家打款金额(卖家专用)

        try {
            ImageLoader.getInstance().loadPlain(this, orderDetail.getProductPicPath(), goalProductImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        commissionText.setText(AppUtils.formatMoney(orderDetail.getBuyerCommission()) + "元");

        try {
            loadOrderImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 按活动类型设置标题
        String[] titles = {"淘客秒拍任务", "聚划算任务", "淘金币任务", "天天特价任务", "淘抢购任务", "其他渠道任务"};
        titleText.setText(titles[Integer.valueOf(orderDetail.getHuodongType())]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(orderInfoReceiver);
        unregisterReceiver(cancelOrderReceiver);
        unregisterReceiver(taskInfoReceiver);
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
    protected void onResume() {
        super.onResume();
        if (!skipRefresh) {
            taskPresenter.getOrder(orderId);
            AppUtils.startRefresh(refreshLayout);
        }
        skipRefresh = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, My_MainActivity.class);
        intent.putExtra("fragid", 101);
        startActivity(intent);
        finish();
    }

    class OrderInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            int restCode = intent.getIntExtra("data", -1);
            if (100 == restCode) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        String params = intent.getStringExtra("value");
                        try {
                            ResponseParser parser = new ResponseParser(O_TaoBaoXiangQingBuyHDActivity.this, params);
                            if (parser.parseSuccess()) {
                                JSONObject result = new JSONObject(params);
                                String d = result.getString("data");
                                orderDetail = OrderDetailParser.parseOrderDetail(d);
                                showOrderDetail(orderDetail);
                                contactSellerButton.setEnabled(true);
                                taskPresenter.getTaskInfo(orderDetail.getTaskId(),orderDetail.getKeyWordType(),taskType);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showToast(O_TaoBaoXiangQingBuyHDActivity.this, "订单信息异常，请返回重试或重新登录");
                        }
                    }
                });
            }
        }

    }

    // 取消任务回传广播接收者
    class CancelOrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            cancelTaskButton.setEnabled(true);
            int code = intent.getIntExtra("data", -1);
            if (100 == code) {
                String params = intent.getStringExtra("value");
                ResponseParser parser = new ResponseParser(O_TaoBaoXiangQingBuyHDActivity.this, params);
                if (parser.parseSuccess()) {
                    Intent i = new Intent(O_TaoBaoXiangQingBuyHDActivity.this, My_MainActivity.class);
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
            int restCode = intent.getIntExtra("data", -1);
            if (100 == restCode) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        String params = intent.getStringExtra("value");
                        ResponseParser parser = new ResponseParser(O_TaoBaoXiangQingBuyHDActivity.this, params);
                        if (parser.parseSuccess()) {
                            String data = "";
                            try {
                                JSONObject jsonObject = new JSONObject(params);
                                data = jsonObject.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            TaskInfoEntity taskInfoEntity = TaskInfoParser.parseTaskInfo(data,orderDetail.getKeyWordType());
                            if(taskInfoEntity==null)
                                return;
                            // 评价要求
                            reputationTypeText.setText("此单为" + TaskDisplayUtil.getReputationLabel(taskInfoEntity));
                            // 商家额外要求
                            sellerRequiresText.setText(TaskDisplayUtil.trimOrNone(taskInfoEntity.getTask_remark()));
                            taskRemark=taskInfoEntity.getTask_remark();
                            if (!"0".equals(taskInfoEntity.getIf_favorite())) {
                                imgTask33.setBackgroundResource(R.drawable.icon_photo_default);
                                imgTask34.setBackgroundResource(R.drawable.icon_photo_default);

                                if (orderStateCode > 0 && orderStateCode != 5) {

                                    ImageLoader.getInstance().loadPlain(O_TaoBaoXiangQingBuyHDActivity.this, AppUtils.getOrderImageThumbUrl(orderDetail, "3", "3"), imgTask33);
                                    ImageLoader.getInstance().loadPlain(O_TaoBaoXiangQingBuyHDActivity.this, AppUtils.getOrderImageThumbUrl(orderDetail, "3", "4"), imgTask34);

                                }
                            }
                            boolean needShowReputationDialog = (orderStateCode == 0 || orderStateCode == 2)
                                    && !isFinishing() && !taskInfoEntity.getGood_reputation_type().equals("0") && !reputationDialogShown;
                            if (needShowReputationDialog) {
                                final boolean forReceipt = orderStateCode == 2;
                                String message = forReceipt ? "本单为" + TaskDisplayUtil.getReputationLabel(taskInfoEntity) + "，确认收货前请先复制评语/保存图片，按指定内容进行评价，请点击去收货查看详细信息" :
                                        "本单为" + TaskDisplayUtil.getReputationLabel(taskInfoEntity) + "，确认收货前请先复制评语/保存图片，按指定内容进行评价";
                                new ConfirmDialogBuilder(O_TaoBaoXiangQingBuyHDActivity.this)
                                        .setMessage(message)
                                        .setShowNegativeButton(forReceipt)
                                        .setCancelable(false)
                                        .setPositiveButton(forReceipt?"去收货":"我知道了", new DialogClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (forReceipt) {
                                                    // 付款三天内不允许评价
                                                    if (!AppUtils.isOlderThan3Days(orderTime)) {
                                                        AppUtils.showToast(O_TaoBaoXiangQingBuyHDActivity.this, "请在付款三天后评价");
                                                    } else {
                                                        Intent i = new Intent(O_TaoBaoXiangQingBuyHDActivity.this, O_TaoBaoMakeReputationActivity.class);
                                                        i.putExtra("orderDetailEntity", orderDetail);
                                                        startActivity(i);
                                                    }
                                                }
                                            }
                                        }).create().show();
                                reputationDialogShown = true;
                            }
                        }
                    }
                });
            }
        }

    }
}
