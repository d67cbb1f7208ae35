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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.activity.main.My_MainActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.util.Base64Util;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.OrderDetailParser;
import com.jaldania.buyerapp.parser.TaskInfoParser;

import org.json.JSONException;
import org.json.JSONObject;

public class O_TaoBaoXiangQingBuyKeyActivity extends BaseActivity implements View.OnClickListener {

    private OrderInfoReceiver orderInfoReceiver;//订单数据接收者
    private CancelOrderReceiver cancelOrderReceiver;//放弃任务的数据接收者
    private TaskInfoReceiver taskInfoReceiver;//任务数据接收者
    private TaskOrderRequests orderRequest;
    private ImageView img_alipay, img_goal_product, key_sc_icon, key_jg_icon, img_number2, img_number3, img_number4, img_number5;
    private Button btn_contact_seller, btn_handle_task, btn_appeal_task, btn_cancle_task, btn_make_reputation;
    private TextView tv_order_detail_task_state,//任務狀態
            tv_order_detail_shenqing_money,//買家本金
            tv_order_detail_id,//單號
            tv_order_detail_task_id,//任務單號
            tv_order_detail_shop_name,//店鋪名稱
            tv_order_detail_transaction_price,//商品交易價格
            tv_order_detail_product_counts,//每單拍幾件
            tv_order_detail_seller_requires,//商家額外要求
            tv_order_detail_buyer_id_buyer,//雇主ID
            tv_order_detail_seller_money_buyer,//商家付款
            tv_order_detail_order_id_seller,//雇主單號
            tv_order_detail_buyer_id_seller,//雇主ID
            tv_order_detail_seller_money_seller,//商家付款
            tv_ht_tkl1,//淘口令1
            tv_ht_tkl2,//淘口令2
            tv_ht_gjc,//關鍵詞
            tv_ht_hp_content,//好評内容
            tv_ht_tb_order,//淘寶訂單
            tv_ht_dp_tkl1,//店内商品1淘口令
            tv_ht_dp_tkl2,//店内商品2淘口令
            tv_order_detail_good_reputation_type, //好评类型
            tv_order_detail_commission, //佣金
            tv_order_detail_pay_money;//卖家实付商品金额+邮费

    private String orderId;
    private String orderTime;
    private String taskType;
    private int orderState;
    private NestedScrollView scroll_detail;
    private String keyWord;

    private OrderDetailEntity orderDetail;//单个订单的数据，携带的对象

    private boolean skipRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_tao_bao_xiang_qing_buy_key);

        initViews();
        orderRequest = new TaskOrderRequests();

        // 初始化所有数据接收者
        orderInfoReceiver = new OrderInfoReceiver();
        AppUtils.registerAppReceiver(this, orderInfoReceiver, new IntentFilter("ACTION_GET_ORDER_INFO"));

        taskInfoReceiver = new TaskInfoReceiver();
        AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter("ACTION_GET_TASK_INFO"));

        cancelOrderReceiver = new CancelOrderReceiver();
        AppUtils.registerAppReceiver(this, cancelOrderReceiver, new IntentFilter("ACTION_CANCLE_ORDER"));

        bindListeners();


    }

    private void initViews() {
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView btn_title = findViewById(R.id.text_top_backbtn);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderid");
        taskType = intent.getStringExtra("tasktype");
        btn_title.setText(TaskDisplayUtil.getTaskTypeName(taskType));
        int requestCode = intent.getIntExtra("fromlist", -1);
        if (1 == requestCode) {
            orderTime = intent.getStringExtra("ordertime");
        }



        scroll_detail = findViewById(R.id.scroll_detail);

        btn_contact_seller = findViewById(R.id.btn_order_detail_contact_seller);
        btn_handle_task = findViewById(R.id.btn_order_detail_handle_task);
        btn_handle_task.setEnabled(false);
        btn_appeal_task = findViewById(R.id.btn_order_detail_appeal_task);
        btn_appeal_task.setEnabled(true);
        btn_cancle_task = findViewById(R.id.btn_order_detail_cancle_task);
        btn_cancle_task.setEnabled(false);
        btn_make_reputation = findViewById(R.id.btn_order_detail_make_reputation);
        btn_make_reputation.setEnabled(false);

        //任务状态
        tv_order_detail_task_state = findViewById(R.id.tv_order_detail_task_state);
        //买家本金
        tv_order_detail_shenqing_money = findViewById(R.id.tv_order_detail_shenqing_money);
        //单号
        tv_order_detail_id = findViewById(R.id.tv_order_detail_id);
        //任务单号
        tv_order_detail_task_id = findViewById(R.id.tv_order_detail_task_id);
        //店铺名称
        tv_order_detail_shop_name = findViewById(R.id.tv_order_detail_shop_name);
        //商品交易价格
        tv_order_detail_transaction_price = findViewById(R.id.tv_order_detail_transaction_price);
        //每单拍几件
        tv_order_detail_product_counts = findViewById(R.id.tv_order_detail_product_counts);
        //商家附加要求
        tv_order_detail_seller_requires = findViewById(R.id.tv_order_detail_seller_requires);
        //雇主ID
        tv_order_detail_buyer_id_buyer = findViewById(R.id.tv_order_detail_buyer_id_buyer);
        //商家付款
        tv_order_detail_seller_money_buyer = findViewById(R.id.tv_order_detail_seller_money_buyer);
        //商家单号
        tv_order_detail_order_id_seller = findViewById(R.id.tv_order_detail_order_id_seller);
        //雇主ID
        tv_order_detail_buyer_id_seller = findViewById(R.id.tv_order_detail_buyer_id_seller);
        //商家付款
        tv_order_detail_seller_money_seller = findViewById(R.id.tv_order_detail_seller_money_seller);
        //好评类型
        tv_order_detail_good_reputation_type = findViewById(R.id.tv_order_detail_good_reputation_type);
        //佣金
        tv_order_detail_commission = findViewById(R.id.tv_order_detail_commission);
        //卖家实付商品金额+邮费
        tv_order_detail_pay_money = findViewById(R.id.tv_order_detail_pay_money);


        tv_ht_tkl1 = findViewById(R.id.tv_ht_tkl1);
        //淘口令2
        tv_ht_tkl2 = findViewById(R.id.tv_ht_tkl2);
        //关键词
        tv_ht_gjc = findViewById(R.id.tv_ht_gjc);
        tv_ht_tb_order = findViewById(R.id.tv_ht_tb_order);
        tv_ht_dp_tkl1 = findViewById(R.id.tv_ht_dp_tkl1);
        tv_ht_dp_tkl2 = findViewById(R.id.tv_ht_dp_tkl2);

        //好评
        tv_ht_hp_content = findViewById(R.id.tv_ht_hp_content);
        img_number2 = findViewById(R.id.iv_order_detail_number2);
        img_number3 = findViewById(R.id.iv_order_detail_number3);
        img_number4 = findViewById(R.id.iv_order_detail_number4);
        img_number5 = findViewById(R.id.iv_order_detail_number5);
        img_alipay = findViewById(R.id.img_zfb);
        img_goal_product = findViewById(R.id.img_goal_product);

        key_sc_icon = findViewById(R.id.img_key_sc);
        key_jg_icon = findViewById(R.id.img_key_jg);

        key_sc_icon.setOnClickListener(this);
        key_jg_icon.setOnClickListener(this);

    }

    private void bindListeners() {
        btn_contact_seller.setOnClickListener(this);
        btn_contact_seller.setEnabled(false);

        btn_make_reputation.setOnClickListener(this);
        btn_handle_task.setOnClickListener(this);
        btn_appeal_task.setOnClickListener(this);
        btn_cancle_task.setOnClickListener(this);
        img_goal_product.setOnClickListener(this);
        img_alipay.setOnClickListener(this);
        tv_order_detail_seller_requires.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipData clip = ClipData.newPlainText("require_copy", tv_order_detail_seller_requires.getText().toString());
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(clip);
                AppUtils.showToast(O_TaoBaoXiangQingBuyKeyActivity.this, "已复制商家额外要求");
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!skipRefresh) {
            orderRequest.getOrder(orderId);
        }
        skipRefresh = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order_detail_handle_task:
                String userLevel = TApplication.currentUser.getUser_Level();
                if (!TextUtils.isEmpty(userLevel) && Integer.parseInt(userLevel) > 100) {
                    openTaskOperation();
                    return;
                }
                btn_handle_task.setEnabled(false);
                new AlertDialog.Builder(this)
                        .setMessage("请务必认真浏览，每个商品浏览时间不得低于三分钟，避免产生罚款")
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openTaskOperation();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                btn_handle_task.setEnabled(true);
                            }
                        })
                        .create().show();
                break;
            case R.id.btn_order_detail_contact_seller:
            case R.id.btn_order_detail_appeal_task:
                if (orderDetail != null) AppUtils.openContactSeller(this, orderDetail.getSellerId());
                break;
            case R.id.btn_order_detail_cancle_task://废弃该任务
                btn_cancle_task.setEnabled(false);
                openCancelOrder();
                break;
            case R.id.img_goal_product:
                if (orderDetail != null) AppUtils.showImagePopup(orderDetail.getProductPicPath(), this, scroll_detail);
                break;
            case R.id.chat_contact_custom_service:
                AppUtils.openCustomerService(this);
                break;

            case R.id.img_key_sc:
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "3", "3", true), this, scroll_detail);
                }
                break;
            case R.id.img_key_jg:
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "3", "4", true), this, scroll_detail);
                }
                break;


            case R.id.img_zfb:
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail, "3", "2", true), this, scroll_detail);
                }
                break;
            case R.id.btn_order_detail_make_reputation:
                if (!AppUtils.isOlderThan3Days(orderTime)) {
                    AppUtils.showToast(this, "请在付款三天后评价");
                    return;
                }
                Intent intent = new Intent(this, O_TaoBaoMakeReputationActivity.class);
                intent.putExtra("orderDetailEntity", orderDetail);
                startActivity(intent);
                break;
        }
    }

    private void openTaskOperation() {
        Intent intent = new Intent(this, O_TaoBaoCaoZuoBuyKeyActivity.class);
        intent.putExtra("orderDetailEntity", orderDetail);
        intent.putExtra("tastRemark", keyWord);
        startActivity(intent);
    }

    private void openCancelOrder() {
        Intent intent = new Intent(this, CancleOrderActivity.class);
        intent.putExtra("start", "key");
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            int id = data.getIntExtra("cancle", -1);
            if (id == 4) {
                skipRefresh = true;
                btn_cancle_task.setEnabled(true);
            } else if (id != -1) {
                orderRequest.cancelOrder(orderId, String.valueOf(id));
            }
        } else {
            btn_cancle_task.setEnabled(true);
        }
    }

    /**
     * 显示订单的具体详情内容
     *
     * @param orderDetail 每个订单的具体详情内容
     */
    private void showOrderDetail(OrderDetailEntity orderDetail) {

        String orderState = orderDetail.getOrderState();
        if (TextUtils.isEmpty(orderState)) {
            AppUtils.showToast(this, "订单信息异常，请返回重试或重新登录");
        } else {
            this.orderState = Integer.parseInt(orderState);
            if (this.orderState == 0) {
                btn_handle_task.setEnabled(true);
                btn_cancle_task.setEnabled(true);
            } else {
                btn_handle_task.setEnabled(false);
                btn_cancle_task.setEnabled(false);
            }
            switch (this.orderState) {
                case 0:
                    tv_order_detail_task_state.setTextColor(Color.BLUE);
                    break;
                case 1:
                    tv_order_detail_task_state.setTextColor(Color.RED);
                    img_number2.setImageResource(R.drawable.icon_rwxq_2);
                    break;
                case 2:
                    btn_make_reputation.setEnabled(true);
                    tv_order_detail_task_state.setTextColor(Color.RED);
                    img_number2.setImageResource(R.drawable.icon_rwxq_2);
                    img_number3.setImageResource(R.drawable.icon_rwxq_3);
                    break;
                case 3:
                    btn_make_reputation.setEnabled(false);
                    btn_make_reputation.setText("已收货");
                    tv_order_detail_task_state.setTextColor(Color.RED);
                    img_number2.setImageResource(R.drawable.icon_rwxq_2);
                    img_number3.setImageResource(R.drawable.icon_rwxq_3);
                    img_number4.setImageResource(R.drawable.icon_rwxq_4);
                    break;
                case 4:
                    tv_order_detail_task_state.setTextColor(Color.RED);
                    img_number2.setImageResource(R.drawable.icon_rwxq_2);
                    img_number3.setImageResource(R.drawable.icon_rwxq_3);
                    img_number4.setImageResource(R.drawable.icon_rwxq_4);
                    img_number5.setImageResource(R.drawable.icon_rwxq_5);
                    break;
                case 5:
                    tv_order_detail_task_state.setTextColor(Color.GRAY);
                    break;
                case 6:
                    tv_order_detail_task_state.setTextColor(Color.GRAY);
                    break;
                case 7:
                    tv_order_detail_task_state.setTextColor(Color.MAGENTA);
                    break;
                case 8:
                    tv_order_detail_task_state.setTextColor(Color.MAGENTA);
                    break;
                case 9:
                    tv_order_detail_task_state.setTextColor(Color.MAGENTA);
                    break;
                case 12:
                    tv_order_detail_task_state.setTextColor(Color.RED);
                    break;

            }
            String hopeMoney = orderDetail.getBuyerBenjin();
            tv_order_detail_shenqing_money.setText(TextUtils.isEmpty(hopeMoney) ? "" : hopeMoney + "元");
            String orderId = AppUtils.formatZeroPadded(orderDetail.getOrderId(), 10);
            tv_order_detail_id.setText(orderId);
            String taskId = AppUtils.formatZeroPadded(orderDetail.getTaskId(), 10);
            tv_order_detail_task_id.setText(taskId);
            tv_order_detail_shop_name.setText(AppUtils.maskEveryOther(orderDetail.getShopName()));
            String price = orderDetail.getTransactionPrice();
            String number = orderDetail.getProductCountsPerTask();
            String sellerTotal = String.valueOf(Float.parseFloat(price) * Integer.parseInt(number));
            tv_order_detail_transaction_price.setText(AppUtils.formatAmount(orderDetail.getOrderState(), price) + "元");
            tv_order_detail_product_counts.setText("每单拍" + number + "件");
            tv_order_detail_pay_money.setText(AppUtils.formatAmount(orderDetail.getOrderState(), sellerTotal) + "元+" + ("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费" : "0元邮费"));
            String taskState = AppUtils.getOrderStatusText(orderDetail.getOrderState());
            tv_order_detail_task_state.setText(taskState);
            String buyerId = AppUtils.formatZeroPadded(orderDetail.getBuyerId(), 6);
            tv_order_detail_buyer_id_buyer.setText(buyerId);
            tv_order_detail_seller_money_buyer.setText(AppUtils.formatAmount(orderDetail.getOrderState(), sellerTotal) + "元");
            tv_order_detail_order_id_seller.setText(orderId);
            tv_order_detail_buyer_id_seller.setText(buyerId);
            tv_order_detail_seller_money_seller.setText(AppUtils.formatAmount(orderDetail.getOrderState(), sellerTotal) + "元+" + ("0".equals(orderDetail.getIfContainPostage()) ? "实付邮费" : "0元邮费"));

            if (orderDetail.getOrderKeyInfo().size() > 0) {

                for (int i = 0; i < orderDetail.getOrderKeyInfo().size(); i++) {
                    if (orderDetail.getOrderKeyInfo().get(i).getRWBZXH() == 1) {
                        tv_ht_tkl1.setText("回填商品1淘口令：" + Base64Util.decode(orderDetail.getOrderKeyInfo().get(i).getWCNRTP1_Path()));
                        tv_ht_tkl2.setText("回填商品2淘口令：" + Base64Util.decode(orderDetail.getOrderKeyInfo().get(i).getWCNRTP2_Path()));
                    } else if (orderDetail.getOrderKeyInfo().get(i).getRWBZXH() == 2) {
                        tv_ht_gjc.setText(orderDetail.getOrderKeyInfo().get(i).getWCNRTP1_Path());

                        tv_ht_dp_tkl1.setText("回填店内商品1淘口令：" + Base64Util.decode(orderDetail.getOrderKeyInfo().get(i).getWCNRTP2_Path()));
                        tv_ht_dp_tkl2.setText("回填店内商品2淘口令：" + Base64Util.decode(orderDetail.getOrderKeyInfo().get(i).getWCNRTP3_Path()));

                    } else if (orderDetail.getOrderKeyInfo().get(i).getRWBZXH() == 3) {
                        tv_ht_tb_order.setText(orderDetail.getOrderKeyInfo().get(i).getWCNRTP1_Path());
                    } else if (orderDetail.getOrderKeyInfo().get(i).getRWBZXH() == 5) {
                        tv_ht_hp_content.setText(orderDetail.getOrderKeyInfo().get(i).getWCNRTP1_Path());
                    }
                }
                ImageLoader.getInstance().loadPlain(this, AppUtils.getOrderImageThumbUrl(orderDetail, "3", "2"), img_alipay);
            }
            try {
                ImageLoader.getInstance().loadPlain(this, orderDetail.getProductPicPath(), img_goal_product);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String orderCommission = orderDetail.getBuyerCommission();
            tv_order_detail_commission.setText(AppUtils.formatMoney(orderCommission) + "元");
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, My_MainActivity.class);
        intent.putExtra("fragid", 101);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(orderInfoReceiver);
        unregisterReceiver(cancelOrderReceiver);
        unregisterReceiver(taskInfoReceiver);
        ResponseParser.dismissDialog();
        super.onDestroy();
    }

    class TaskInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (100 == intent.getIntExtra("data", -1)) {
                String bodyString = intent.getStringExtra("value");
                ResponseParser parser = new ResponseParser(O_TaoBaoXiangQingBuyKeyActivity.this, bodyString);
                if (parser.parseSuccess()) {
                    JSONObject messageObj;
                    String data = "";

                    try {
                        messageObj = new JSONObject(bodyString);
                        data = messageObj.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TaskInfoEntity taskInfo = TaskInfoParser.parseTaskInfo(data, orderDetail.getKeyWordType());
                    if (taskInfo != null) {
                        tv_order_detail_good_reputation_type.setText("此单为" + TaskDisplayUtil.getReputationLabel(taskInfo));
                        tv_order_detail_seller_requires.setText(TaskDisplayUtil.trimOrNone(taskInfo.getTask_remark()));
                        keyWord = taskInfo.getKeyWord();
                        if (!"0".equals(taskInfo.getIf_favorite())) {
                            key_sc_icon.setVisibility(View.VISIBLE);
                            key_jg_icon.setVisibility(View.VISIBLE);

                            if (orderState > 0 && orderState < 5) {
                                ImageLoader.getInstance().loadPlain(O_TaoBaoXiangQingBuyKeyActivity.this, AppUtils.getOrderImageThumbUrl(orderDetail, "3", "3"), key_sc_icon);
                                ImageLoader.getInstance().loadPlain(O_TaoBaoXiangQingBuyKeyActivity.this, AppUtils.getOrderImageThumbUrl(orderDetail, "3", "4"), key_jg_icon);
                            }
                        }

                    }
                }
            }
        }
    }

    class OrderInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int key = intent.getIntExtra("data", -1);
            if (key == 100) {
                String bodyString = intent.getStringExtra("value");
                try {
                    ResponseParser parser = new ResponseParser(O_TaoBaoXiangQingBuyKeyActivity.this, bodyString);
                    if (parser.parseSuccess()) {
                        JSONObject messageObj = new JSONObject(bodyString);
                        String data = messageObj.getString("data");
                        orderDetail = OrderDetailParser.parseOrderDetail(data);
                        showOrderDetail(orderDetail);
                        btn_contact_seller.setEnabled(true);
                        orderRequest.getTaskInfo(orderDetail.getTaskId(), orderDetail.getKeyWordType(), taskType);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(O_TaoBaoXiangQingBuyKeyActivity.this, "订单信息异常，请返回重试或重新登录");
                }
            }
        }
    }

    class CancelOrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            btn_cancle_task.setEnabled(true);
            if (100 == intent.getIntExtra("data", -1)) {
                String bodyString = intent.getStringExtra("value");
                ResponseParser parser = new ResponseParser(O_TaoBaoXiangQingBuyKeyActivity.this, bodyString);
                if (parser.parseSuccess()) {
                    Intent intent1 = new Intent(O_TaoBaoXiangQingBuyKeyActivity.this, My_MainActivity.class);
                    intent1.putExtra("fragid", 101);
                    startActivity(intent1);
                    finish();
                }
            }
        }
    }
}
