/*
 * Shows one order's detail screen. Each resume requests the order; the order broadcast then
 * triggers a task-info request, and that broadcast fills the labels, image slots, lists and button
 * states. Requests go through one TaskOrderRequests instance, and replies arrive on three
 * broadcast receivers that live from onCreate to onDestroy, so the order detail must be parsed
 * before task info can be shown. The numeric order state decides which buttons are enabled, the
 * status colour, and whether tapping a proof image opens a popup. Cancelling first collects a
 * choice from a separate screen, then sends a cancel request whose successful reply returns to the
 * main screen.
 */
package com.jaldania.buyerapp.activity.task;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.activity.main.My_MainActivity;
import com.jaldania.buyerapp.adapter.DabiaoDetailHbAdapter;
import com.jaldania.buyerapp.adapter.DabiaoDetailJpAdapter;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.entity.DaBiaoDetailHbJpEntity;
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.OrderKeyInfoEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.OrderDetailParser;
import com.jaldania.buyerapp.parser.TaskInfoParser;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.Base64Util;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.TaskDisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every button and image slot by view id, except the back button and the list
 * image clicks, which have their own listeners.
 */
public class O_NewDaBiaoDetailActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView hbRecyclerView;
    private RecyclerView jpRecyclerView;
    private DabiaoDetailHbAdapter hbAdapter;
    private DabiaoDetailJpAdapter jpAdapter;
    private NestedScrollView scrollView;
    private TextView orderIdText, shopNameText, transactionPriceText, productCountsText, payMoneyText, taskStateText,
            sellerRequiresText, taskIdText, buyerIdText, sellerMoneyText, goodReputationText, commissionText, gjcText, tbOrderIdText, htContentText;
    private ImageView productImage, task31Image, seeCommentImage, payImage, goodSearchImage, goodScImage, goodJgImage;
    private Button handleTaskButton, appealTaskButton, cancelTaskButton, makeReputationButton;
    /**
     * Sends the order, task-info and cancel requests; their replies come back only as broadcasts
     * to the receivers below.
     */
    private TaskOrderRequests orderPresenter;
    private OrderInfoReceiver orderInfoReceiver;
    private TaskInfoReceiver taskInfoReceiver;
    private OrderCancelReceiver orderCancelReceiver;
    /**
     * Read from the "orderid" extra; used for every order reload and for the cancel request.
     */
    private String orderId;
    /**
     * Set only when the "fromlist" extra is 1; otherwise it stays null and is passed that way to
     * the three-day check before reviewing.
     */
    private String orderTime;
    private String taskType;
    /**
     * Filled by OrderInfoReceiver and read afterwards by TaskInfoReceiver, onClick and
     * openOperate; it is null until the first order reply succeeds.
     */
    private OrderDetailEntity orderDetail;
    private TaskInfoEntity taskInfo;
    /**
     * Holds the task's keyword from getKeyWord(), not its remark; it is forwarded to the operate
     * screen.
     */
    private String taskRemark;
    /**
     * Parsed in showOrderDetail and left at 0 until then, so the image popups, which need a state
     * from 1 to 4, do nothing before the first detail arrives.
     */
    private int orderState;
    /**
     * Set only when the cancel screen returns option 4, so the onResume that follows skips one
     * reload; every onResume clears it again.
     */
    private boolean skipNextLoad = false;
    /**
     * The same list instance is handed to hbAdapter, so showOrderDetail clears and refills it in
     * place and then notifies the adapter instead of replacing it.
     */
    private List<DaBiaoDetailHbJpEntity> hbList = new ArrayList<>();
    private List<DaBiaoDetailHbJpEntity> jpList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o__new_da_biao_detail);
        // Runs before the receivers are registered; it also reads orderId and taskType from the
        // launching intent.
        initViews();

        orderPresenter = new TaskOrderRequests();
        orderInfoReceiver = new OrderInfoReceiver();
        // Registering all three receivers here means they are in place before onResume sends the
        // first getOrder, so the reply cannot arrive unheard.
        AppUtils.registerAppReceiver(this, orderInfoReceiver, new IntentFilter("ACTION_GET_ORDER_INFO"));
        taskInfoReceiver = new TaskInfoReceiver();
        AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter("ACTION_GET_TASK_INFO"));
        orderCancelReceiver = new OrderCancelReceiver();
        AppUtils.registerAppReceiver(this, orderCancelReceiver, new IntentFilter("ACTION_CANCLE_ORDER"));
    }

    private void initViews() {
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView titleText = (TextView) findViewById(R.id.text_top_backbtn);
        TextView customService = (TextView) findViewById(R.id.chat_contact_custom_service);
        customService.setVisibility(View.VISIBLE);
        customService.setOnClickListener(this);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderid");
        taskType = intent.getStringExtra("tasktype");
        titleText.setText(TaskDisplayUtil.getTaskTypeName(taskType));
        // The default of -1 means a missing "fromlist" extra leaves orderTime null.
        if (1 == intent.getIntExtra("fromlist", -1)) {
            orderTime = intent.getStringExtra("ordertime");
        }
        scrollView = (NestedScrollView) findViewById(R.id.scroll_detail);
        orderIdText = (TextView) findViewById(R.id.tv_order_detail_id);
        shopNameText = (TextView) findViewById(R.id.tv_order_detail_shop_name);
        productImage = (ImageView) findViewById(R.id.img_goal_product);
        transactionPriceText = (TextView) findViewById(R.id.tv_order_detail_transaction_price);
        productCountsText = (TextView) findViewById(R.id.tv_order_detail_product_counts);
        payMoneyText = (TextView) findViewById(R.id.tv_order_detail_pay_money);
        taskStateText = (TextView) findViewById(R.id.tv_order_detail_task_state);
        sellerRequiresText = (TextView) findViewById(R.id.tv_order_detail_seller_requires);
        goodReputationText = (TextView) findViewById(R.id.tv_order_detail_good_reputation_type);
        taskIdText = (TextView) findViewById(R.id.tv_order_detail_task_id);
        buyerIdText = (TextView) findViewById(R.id.tv_order_detail_buyer_id_buyer);
        sellerMoneyText = (TextView) findViewById(R.id.tv_order_detail_seller_money_buyer);
        commissionText = (TextView) findViewById(R.id.tv_order_detail_commission);
        handleTaskButton = (Button) findViewById(R.id.btn_order_detail_handle_task);
        appealTaskButton = (Button) findViewById(R.id.btn_order_detail_appeal_task);
        cancelTaskButton = (Button) findViewById(R.id.btn_order_detail_cancle_task);
        makeReputationButton = (Button) findViewById(R.id.btn_order_detail_make_reputation);
        task31Image = (ImageView) findViewById(R.id.img_task_3_1);
        gjcText = (TextView) findViewById(R.id.tv_order_ht_gjc);
        seeCommentImage = (ImageView) findViewById(R.id.img_task_see_comment);
        tbOrderIdText = (TextView) findViewById(R.id.tv_tb_order_id);
        payImage = (ImageView) findViewById(R.id.img_order_pay);
        htContentText = (TextView) findViewById(R.id.tv_ht_hp_content);
        payImage.setOnClickListener(this);
        seeCommentImage.setOnClickListener(this);
        goodSearchImage = (ImageView) findViewById(R.id.img_task_good_search);
        goodScImage = (ImageView) findViewById(R.id.img_task_good_sc);
        goodJgImage = (ImageView) findViewById(R.id.img_task_good_jg);
        goodSearchImage.setOnClickListener(this);
        goodScImage.setOnClickListener(this);
        goodJgImage.setOnClickListener(this);

        // All four action buttons start disabled; showOrderDetail and TaskInfoReceiver enable them
        // once the order state is known, and the appeal button is enabled for any state.
        handleTaskButton.setEnabled(false);
        appealTaskButton.setEnabled(false);
        cancelTaskButton.setEnabled(false);
        makeReputationButton.setEnabled(false);
        handleTaskButton.setOnClickListener(this);
        appealTaskButton.setOnClickListener(this);
        cancelTaskButton.setOnClickListener(this);
        makeReputationButton.setOnClickListener(this);
        productImage.setOnClickListener(this);
        task31Image.setOnClickListener(this);

        hbRecyclerView = (RecyclerView) findViewById(R.id.rv_detail_hb);
        hbRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Turning nested scrolling off lets both lists scroll with the outer NestedScrollView
        // instead of scrolling on their own.
        hbRecyclerView.setNestedScrollingEnabled(false);
        hbAdapter = new DabiaoDetailHbAdapter(this, hbList);
        hbRecyclerView.setAdapter(hbAdapter);

        jpRecyclerView = (RecyclerView) findViewById(R.id.rv_detail_jp);
        jpRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        jpRecyclerView.setNestedScrollingEnabled(false);
        jpAdapter = new DabiaoDetailJpAdapter(this, jpList);
        jpRecyclerView.setAdapter(jpAdapter);

        // Only the first list reports image taps; each tap opens a popup anchored on the scroll
        // view.
        hbAdapter.setListener(new DabiaoDetailHbAdapter.ImageClickListener() {
            @Override
            public void onImageClick(String imgUrl) {
                AppUtils.showImagePopup(imgUrl, O_NewDaBiaoDetailActivity.this, scrollView);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order reloads on every return to this screen, for example from the operate or review
        // screens, except once right after the cancel screen returns option 4.
        if (!skipNextLoad) {
            orderPresenter.getOrder(orderId);
        }
        skipNextLoad = false;
    }

    class OrderInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a "data" code of 100 is handled; any other code, including the missing-extra
            // default of -1, is ignored.
            int what = intent.getIntExtra("data", -1);
            if (what == 100) {
                String strJson = intent.getStringExtra("value");
                try {
                    // ResponseParser judges the server result; the detail is parsed and the
                    // task-info request chained only on success, and any exception in this block
                    // shows the error toast.
                    ResponseParser parser = new ResponseParser(O_NewDaBiaoDetailActivity.this, strJson);
                    if (parser.parseSuccess()) {
                        JSONObject obj = new JSONObject(strJson);
                        String dataJson = obj.getString("data");
                        orderDetail = OrderDetailParser.parseOrderDetail(dataJson);
                        // The task-info request needs the task id and keyword type from the order
                        // just parsed, which is why the two requests run in this order.
                        orderPresenter.getTaskInfo(orderDetail.getTaskId(), orderDetail.getKeyWordType(), taskType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(O_NewDaBiaoDetailActivity.this, "订单信息异常，请返回重试或重新登录");
                }
            }
        }
    }

    class TaskInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (100 == intent.getIntExtra("data", -1)) {
                String strJson = intent.getStringExtra("value");
                ResponseParser parser = new ResponseParser(O_NewDaBiaoDetailActivity.this, strJson);
                if (parser.parseSuccess()) {
                    // If the JSON cannot be read, the empty string is what gets passed on to
                    // parseTaskInfo.
                    String dataJson = "";
                    try {
                        JSONObject obj = new JSONObject(strJson);
                        dataJson = obj.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Uses the orderDetail stored by the order receiver, so this reply is
                    // meaningful only after the order reply has been handled.
                    taskInfo = TaskInfoParser.parseTaskInfo(dataJson, orderDetail.getKeyWordType());
                    if (taskInfo != null) {
                        goodReputationText.setText("此单为" + TaskDisplayUtil.getReputationLabel(taskInfo));
                        String sellerRequires = taskInfo.getTask_remark();
                        sellerRequiresText.setText(TaskDisplayUtil.trimOrNone(sellerRequires));
                        taskRemark = taskInfo.getKeyWord();
                        // The order detail is drawn only after task info parses to a non-null
                        // value, so the text, lists and buttons appear together.
                        showOrderDetail(orderDetail);
                        appealTaskButton.setEnabled(true);
                        // An empty state stops here, before any image is loaded; showOrderDetail
                        // has already shown the error toast for that case.
                        if (TextUtils.isEmpty(orderDetail.getOrderState())) {
                            return;
                        }
                        // In states 1 to 4 the search screenshot is loaded from the image host,
                        // with a file name built from the order id plus "_ss_1.jpg"; for order id
                        // 57 the name is "57_ss_1.jpg".
                        if (Integer.parseInt(orderDetail.getOrderState()) > 0 && Integer.parseInt(orderDetail.getOrderState()) < 5) {
                            ImageLoader.getInstance().loadPlain(O_NewDaBiaoDetailActivity.this, "http://img.orders.example/" + orderDetail.getOrderId() + "_ss_1.jpg", goodSearchImage);
                        }
                        // Any favourite flag other than "0" shows the two extra image slots, but
                        // their images load only in states 1 to 4.
                        if (!"0".equals(taskInfo.getIf_favorite())) {
                            goodScImage.setVisibility(View.VISIBLE);
                            goodJgImage.setVisibility(View.VISIBLE);
                            if (Integer.parseInt(orderDetail.getOrderState()) > 0 && Integer.parseInt(orderDetail.getOrderState()) < 5) {
                                ImageLoader.getInstance().loadPlain(O_NewDaBiaoDetailActivity.this, "http://img.orders.example/" + orderDetail.getOrderId() + "_sc_1.jpg", goodScImage);
                                ImageLoader.getInstance().loadPlain(O_NewDaBiaoDetailActivity.this, "http://img.orders.example/" + orderDetail.getOrderId() + "_jg_1.jpg", goodJgImage);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the status, money, id and shop fields from the order, sets the button states, and then
     * walks the order's key-info entries to fill the two lists and the proof images.
     */
    private void showOrderDetail(OrderDetailEntity order) {
        String orderState = order.getOrderState();
        if (TextUtils.isEmpty(orderState)) {
            AppUtils.showToast(this, "订单信息异常，请返回重试或重新登录");
            return;
        }
        this.orderState = Integer.parseInt(orderState);

        // Only state 0 lets the user handle or cancel the task; every other state disables both
        // buttons on each reload.
        if (this.orderState == 0) {
            handleTaskButton.setEnabled(true);
            cancelTaskButton.setEnabled(true);
        } else {
            handleTaskButton.setEnabled(false);
            cancelTaskButton.setEnabled(false);
        }
        // Colours are 0 blue, 1 to 4 and 12 red, 5 and 6 gray, 7 to 9 magenta, and any other value
        // keeps the current colour; state 2 enables the review button and state 3 disables and
        // relabels it, while other states leave it unchanged.
        switch (this.orderState) {
            case 0:
                taskStateText.setTextColor(Color.BLUE);
                break;
            case 1:
                taskStateText.setTextColor(Color.RED);
                break;
            case 2:
                makeReputationButton.setEnabled(true);
                taskStateText.setTextColor(Color.RED);
                break;
            case 3:
                makeReputationButton.setEnabled(false);
                makeReputationButton.setText("已收货");
                taskStateText.setTextColor(Color.RED);
                break;
            case 4:
                taskStateText.setTextColor(Color.RED);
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
        }
        String orderId = order.getOrderId();
        // Order and task ids are padded to width 10 by formatZeroPadded, and the buyer id to width
        // 6 further down.
        orderId = AppUtils.formatZeroPadded(orderId, 10);
        orderIdText.setText(orderId);
        String taskId = order.getTaskId();
        taskId = AppUtils.formatZeroPadded(taskId, 10);
        taskIdText.setText(taskId);
        shopNameText.setText(AppUtils.maskEveryOther(order.getShopName()));

        // 成交价格和本单垫付 格式化
        String transactionMoney = order.getTransactionPrice();
        String productCount = order.getProductCountsPerTask();
        String sellerMoney = order.getSellerMoney();
        // formatAmount also receives the raw state string, so how an amount is shown may depend on
        // the order state.
        transactionPriceText.setText(AppUtils.formatAmount(order.getOrderState(), transactionMoney) + "元");
        productCountsText.setText("每单拍" + productCount + "件");
        // Postage text is chosen by the flag: "0" gives "实付邮费", and any other value, including
        // null, gives "0元邮费".
        payMoneyText.setText(AppUtils.formatAmount(order.getOrderState(), sellerMoney) + "元+" + ("0".equals(order.getIfContainPostage()) ? "实付邮费" : "0元邮费"));

        // 讲订单的状态转为文字
        String state = AppUtils.getOrderStatusText(order.getOrderState());
        taskStateText.setText(state);

        String buyerId = order.getBuyerId();
        buyerId = AppUtils.formatZeroPadded(buyerId, 6);
        buyerIdText.setText(buyerId);
        sellerMoneyText.setText(AppUtils.formatAmount(order.getOrderState(), sellerMoney) + "元");
        commissionText.setText(AppUtils.formatMoney(order.getBuyerCommission()) + "元");
        ImageLoader.getInstance().loadPlain(this, order.getProductPicPath(), productImage);

        // Each key-info entry is handled by its step number from getRWBZXH(): 1 fills the first
        // list and one image, 2 fills the second list, 3 fills text and two images, 5 fills one
        // text, and any other number is ignored.
        int arrlen = order.getOrderKeyInfo().size();
        if(arrlen>0){
            for (int i=0;i<arrlen;i++){
                OrderKeyInfoEntity orderKeyInfo=order.getOrderKeyInfo().get(i);
                if (orderKeyInfo.getRWBZXH()==1){
                    // A path equal to the literal string "null" is treated the same as an empty
                    // one; every path check in this method uses this test except the one for step
                    // 5.
                    if (!("null".equals(orderKeyInfo.getWCNRTP1_Path())||TextUtils.isEmpty(orderKeyInfo.getWCNRTP1_Path()))){
                        // The first list is cleared only when path 1 has content, so a step-1
                        // entry without images leaves the earlier entries in place.
                        hbList.clear();
                        // Path 1 is a comma list of image paths, and each becomes one entry with
                        // the image host prefix; for example "a.jpg,b.jpg" gives two entries.
                        String[] s=orderKeyInfo.getWCNRTP1_Path().split(",");
                        for (int j=0;j<s.length;j++){
                            DaBiaoDetailHbJpEntity daBiaoDetailHbJpEntity=new DaBiaoDetailHbJpEntity();
                            daBiaoDetailHbJpEntity.setImgUrl("http://img.orders.example/"+s[j]);
                            hbList.add(daBiaoDetailHbJpEntity);
                        }
                        // Paths 2, 3 and 4 belong to entries 0, 1 and 2 in turn; each holds three
                        // comma-separated Base64 strings that are decoded into tkl1, tkl2 and
                        // tkl3.
                        if (!("null".equals(orderKeyInfo.getWCNRTP2_Path())||TextUtils.isEmpty(orderKeyInfo.getWCNRTP2_Path()))){//提口令
                            String[] parts=orderKeyInfo.getWCNRTP2_Path().split(",");
                            hbList.get(0).setTkl1(Base64Util.decode(parts[0]));
                            hbList.get(0).setTkl2(Base64Util.decode(parts[1]));
                            hbList.get(0).setTkl3(Base64Util.decode(parts[2]));
                        }
                        if (!("null".equals(orderKeyInfo.getWCNRTP3_Path())||TextUtils.isEmpty(orderKeyInfo.getWCNRTP3_Path()))){//提口令
                            String[] parts=orderKeyInfo.getWCNRTP3_Path().split(",");
                            hbList.get(1).setTkl1(Base64Util.decode(parts[0]));
                            hbList.get(1).setTkl2(Base64Util.decode(parts[1]));
                            hbList.get(1).setTkl3(Base64Util.decode(parts[2]));
                        }
                        if (!("null".equals(orderKeyInfo.getWCNRTP4_Path())||TextUtils.isEmpty(orderKeyInfo.getWCNRTP4_Path()))){//提口令
                            String[] parts=orderKeyInfo.getWCNRTP4_Path().split(",");
                            hbList.get(2).setTkl1(Base64Util.decode(parts[0]));
                            hbList.get(2).setTkl2(Base64Util.decode(parts[1]));
                            hbList.get(2).setTkl3(Base64Util.decode(parts[2]));
                        }
                        hbAdapter.notifyDataSetChanged();
                    }
                    // Path 5 is checked even when path 1 is empty; its image goes through
                    // getImageUrl with false, unlike the step-3 images, which pass true.
                    if (!("null".equals(orderKeyInfo.getWCNRTP5_Path())||TextUtils.isEmpty(orderKeyInfo.getWCNRTP5_Path()))){//db
                        ImageLoader.getInstance().loadPlain(this, AppUtils.getImageUrl(orderKeyInfo.getWCNRTP5_Path(), false), task31Image);
                    }
                }else if (orderKeyInfo.getRWBZXH()==2){
                    // The second list is cleared for every step-2 entry before rebuilding; each
                    // comma item of path 1 is Base64-decoded into one entry's jpTkl.
                    jpList.clear();
                    if (!("null".equals(orderKeyInfo.getWCNRTP1_Path())||TextUtils.isEmpty(orderKeyInfo.getWCNRTP1_Path()))){
                        String[] s=orderKeyInfo.getWCNRTP1_Path().split(",");
                        for (int j=0;j<s.length;j++){
                            DaBiaoDetailHbJpEntity d=new DaBiaoDetailHbJpEntity();
                            d.setJpTkl(Base64Util.decode(s[j]));
                            jpList.add(d);
                        }
                    }

                    // Paths 2, 3 and 4 each become a fresh image list attached to entries 0, 1 and
                    // 2, with every comma item prefixed by the image host.
                    if (!("null".equals(orderKeyInfo.getWCNRTP2_Path())||TextUtils.isEmpty(orderKeyInfo.getWCNRTP2_Path()))){
                        List<DaBiaoDetailHbJpEntity.JpImgsEntity> jpImgsEntities=new ArrayList<>();
                        String[] parts=orderKeyInfo.getWCNRTP2_Path().split(",");
                        for (int j=0;j<parts.length;j++){
                            DaBiaoDetailHbJpEntity.JpImgsEntity jpImgsEntity=new DaBiaoDetailHbJpEntity.JpImgsEntity();
                            jpImgsEntity.setImg("http://img.orders.example/"+parts[j]);
                            jpImgsEntities.add(jpImgsEntity);
                        }
                        jpList.get(0).setJpimgs(jpImgsEntities);
                    }
                    if (!("null".equals(orderKeyInfo.getWCNRTP3_Path())||TextUtils.isEmpty(orderKeyInfo.getWCNRTP3_Path()))){
                        List<DaBiaoDetailHbJpEntity.JpImgsEntity> jpImgsEntities=new ArrayList<>();
                        String[] parts=orderKeyInfo.getWCNRTP3_Path().split(",");
                        for (int j=0;j<parts.length;j++){
                            DaBiaoDetailHbJpEntity.JpImgsEntity jpImgsEntity=new DaBiaoDetailHbJpEntity.JpImgsEntity();
                            jpImgsEntity.setImg("http://img.orders.example/"+parts[j]);
                            jpImgsEntities.add(jpImgsEntity);
                        }
                        jpList.get(1).setJpimgs(jpImgsEntities);
                    }
                    if (!("null".equals(orderKeyInfo.getWCNRTP4_Path())||TextUtils.isEmpty(orderKeyInfo.getWCNRTP4_Path()))){
                        List<DaBiaoDetailHbJpEntity.JpImgsEntity> jpImgsEntities=new ArrayList<>();
                        String[] parts=orderKeyInfo.getWCNRTP4_Path().split(",");
                        for (int j=0;j<parts.length;j++){
                            DaBiaoDetailHbJpEntity.JpImgsEntity jpImgsEntity=new DaBiaoDetailHbJpEntity.JpImgsEntity();
                            jpImgsEntity.setImg("http://img.orders.example/"+parts[j]);
                            jpImgsEntities.add(jpImgsEntity);
                        }
                        jpList.get(2).setJpimgs(jpImgsEntities);
                    }
                    jpAdapter.notifyDataSetChanged();
                }else if (orderKeyInfo.getRWBZXH()==3){
                    if (!("null".equals(orderKeyInfo.getWCNRTP1_Path())||TextUtils.isEmpty(orderKeyInfo.getWCNRTP1_Path()))){
                        gjcText.setText(orderKeyInfo.getWCNRTP1_Path());
                    }
                    if (!("null".equals(orderKeyInfo.getWCNRTP2_Path())||TextUtils.isEmpty(orderKeyInfo.getWCNRTP2_Path()))){
                        ImageLoader.getInstance().loadPlain(this, AppUtils.getImageUrl(orderKeyInfo.getWCNRTP2_Path(), true), seeCommentImage);
                    }
                    if (!("null".equals(orderKeyInfo.getWCNRTP3_Path())||TextUtils.isEmpty(orderKeyInfo.getWCNRTP3_Path()))){
                      tbOrderIdText.setText(orderKeyInfo.getWCNRTP3_Path());
                    }
                    if (!("null".equals(orderKeyInfo.getWCNRTP5_Path())||TextUtils.isEmpty(orderKeyInfo.getWCNRTP5_Path()))){
                        ImageLoader.getInstance().loadPlain(O_NewDaBiaoDetailActivity.this, AppUtils.getImageUrl(orderKeyInfo.getWCNRTP5_Path(), true), payImage);
                    }
                } else if (orderKeyInfo.getRWBZXH()==5){
                    // The step-5 text is set directly, without the empty or "null" check the other
                    // steps use.
                    htContentText.setText(orderKeyInfo.getWCNRTP1_Path());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.chat_contact_custom_service:
                AppUtils.openCustomerService(O_NewDaBiaoDetailActivity.this);
                break;
            case R.id.btn_order_detail_handle_task:
                // A user level above 100 skips the warning dialog and opens the operate screen at
                // once; an empty level, or one of 100 or below, gets the dialog first.
                String userLevelString = TApplication.currentUser.getUser_Level();
                if (!TextUtils.isEmpty(userLevelString) && Integer.parseInt(userLevelString) > 100) {
                    openOperate();
                    break;
                }
                // The button stays disabled while the dialog is up; cancelling the dialog
                // re-enables it, and after the positive choice the reload on return re-enables it
                // if the state is still 0.
                handleTaskButton.setEnabled(false);
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage("请务必认真浏览，每个商品浏览时间不得低于三分钟，避免产生罚款")
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openOperate();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                handleTaskButton.setEnabled(true);
                            }
                        }).create();
                dialog.show();
                break;
            case R.id.btn_order_detail_appeal_task:
                if (orderDetail != null) {
                    AppUtils.openContactSeller(O_NewDaBiaoDetailActivity.this, orderDetail.getSellerId());
                }
                break;
            case R.id.btn_order_detail_cancle_task:
                // The button stays disabled until onActivityResult, the cancel reply, or a reload
                // of a state-0 order enables it again.
                cancelTaskButton.setEnabled(false);
                openCancelOrder();
                break;
            case R.id.btn_order_detail_make_reputation:
                // The check receives orderTime, which is null unless the screen was opened from
                // the list.
                if (!AppUtils.isOlderThan3Days(orderTime)) {
                    AppUtils.showToast(O_NewDaBiaoDetailActivity.this, "请在付款三天后评价");
                    return;
                }
                Intent intent = new Intent(this, O_TaoBaoMakeReputationActivity.class);
                intent.putExtra("orderDetailEntity", orderDetail);
                startActivity(intent);
                break;
            case R.id.img_goal_product:
                if (orderDetail != null) {
                    AppUtils.showImagePopup(orderDetail.getProductPicPath(), O_NewDaBiaoDetailActivity.this, scrollView);
                }
                break;
            case R.id.img_task_3_1:
                // Every proof-image popup below opens only in states 1 to 4, the same range in
                // which TaskInfoReceiver loads those images; the file name is the order id plus a
                // per-slot suffix.
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup("http://img.orders.example/" + orderDetail.getOrderId() + "_db_1.jpg", O_NewDaBiaoDetailActivity.this, scrollView);
                }
                break;
            case R.id.img_task_see_comment:
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup("http://img.orders.example/" + orderDetail.getOrderId() + "_pl_1.jpg", O_NewDaBiaoDetailActivity.this, scrollView);
                }
                break;
            case R.id.img_order_pay:
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup("http://img.orders.example/" + orderDetail.getOrderId() + "_zf_1.jpg", O_NewDaBiaoDetailActivity.this, scrollView);
                }
                break;
            case R.id.img_task_good_search:
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup("http://img.orders.example/" + orderDetail.getOrderId() + "_ss_1.jpg", O_NewDaBiaoDetailActivity.this, scrollView);
                }
                break;
            case R.id.img_task_good_sc:
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup("http://img.orders.example/" + orderDetail.getOrderId() + "_sc_1.jpg", O_NewDaBiaoDetailActivity.this, scrollView);
                }
                break;
            case R.id.img_task_good_jg:
                if (orderState > 0 && orderState < 5) {
                    AppUtils.showImagePopup("http://img.orders.example/" + orderDetail.getOrderId() + "_jg_1.jpg", O_NewDaBiaoDetailActivity.this, scrollView);
                }
                break;
        }
    }

    /**
     * Request code 100 is the one onActivityResult checks; the "start" extra is "db".
     */
    private void openCancelOrder() {
        Intent intent = new Intent(this, CancleOrderActivity.class);
        intent.putExtra("start", "db");
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "cancle" extra carries the chosen option: 4 keeps the order, re-enables the button
        // and skips the next reload; any other non-negative index is sent as the cancel reason
        // string; -1 (missing) does nothing here, and the normal reload on resume restores the
        // button.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            int index = data.getIntExtra("cancle", -1);
            if (index == 4) {
                skipNextLoad = true;
                cancelTaskButton.setEnabled(true);
            } else if (index != -1) {
                orderPresenter.cancelOrder(orderId, String.valueOf(index));
            }
        } else {
            cancelTaskButton.setEnabled(true);
        }
    }

    /**
     * Does nothing until both the order reply and the task-info reply have been parsed.
     */
    private void openOperate() {
        if (orderDetail != null && taskInfo != null) {
            Intent intent = new Intent(this, O_NewDaBiaoCaoZuoActivity.class);
            intent.putExtra("orderDetailEntity", orderDetail);
            intent.putExtra("taskinfoEntity", taskInfo);
            // The extra key is spelled "tastRemark", and the operate screen must read it under
            // that exact key.
            intent.putExtra("tastRemark", taskRemark);
            startActivity(intent);
        }
    }

    /**
     * Back always opens the main screen with fragid 101 and finishes this one, instead of
     * returning to whatever screen was open before.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(O_NewDaBiaoDetailActivity.this, My_MainActivity.class);
        intent.putExtra("fragid", 101);
        startActivity(intent);
        finish();
    }

    class OrderCancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cancel button is re-enabled for every reply; only a successful one leaves for
            // the main screen, the same way the back button does.
            cancelTaskButton.setEnabled(true);
            if (100 == intent.getIntExtra("data", -1)) {
                String strJson = intent.getStringExtra("value");
                ResponseParser parser = new ResponseParser(O_NewDaBiaoDetailActivity.this, strJson);
                if (parser.parseSuccess()) {
                    Intent intent1 = new Intent(O_NewDaBiaoDetailActivity.this, My_MainActivity.class);
                    intent1.putExtra("fragid", 101);
                    startActivity(intent1);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the three receivers registered in onCreate and closes any dialog ResponseParser
        // still holds before the activity is destroyed.
        unregisterReceiver(orderInfoReceiver);
        unregisterReceiver(orderCancelReceiver);
        unregisterReceiver(taskInfoReceiver);
        ResponseParser.dismissDialog();
        super.onDestroy();
    }
}
