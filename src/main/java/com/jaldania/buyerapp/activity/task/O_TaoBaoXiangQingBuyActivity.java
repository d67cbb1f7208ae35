/*
 * Shows one buyer order's details, its task screenshots and the actions allowed in its current
 * state. Each onResume asks TaskOrderRequests for the order, and OrderInfoReceiver parses the
 * broadcast reply into orderDetail and hands it to showOrderDetail. showOrderDetail sets
 * orderState and the button states; the receiver then requests task info, which TaskInfoReceiver
 * uses to fill the reputation type and seller remarks, load the favorite images and show a
 * one-time reminder dialog. Cancelling goes through CancleOrderActivity's result, then a
 * cancelOrder request whose reply reaches CancelOrderReceiver. All three receivers are registered
 * in onCreate and unregistered in onDestroy.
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

/**
 * 淘宝买手订单详情
 *
 */
public class O_TaoBaoXiangQingBuyActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The buyer-side and seller-side copies of the id and amount views are filled from the same
     * values in showOrderDetail.
     */
    private TextView buyerIdView;
    private TextView buyerMoneyView;
    private TextView sellerOrderIdView;
    private TextView sellerBuyerIdView;
    private TextView sellerMoneyView;
    private TextView taskStateView;
    private TextView commissionView;
    private TextView taskIdView;
    TextView titleView;

    private TextView orderIdView;
    private TextView shopNameView;
    private TextView transactionPriceView;
    private TextView productCountsView;
    private TextView sellerRequiresView;
    private TextView payMoneyView;
    private TextView reputationTypeView;
    private TextView applyMoneyView;

    /**
     * Thumbnails of the buyer's operation screenshots, named by row and column; row 4 holds the
     * images that AppUtils addresses as group "5".
     */
    private ImageView taskImage11;
    private ImageView taskImage12;
    private ImageView taskImage13;
    private ImageView taskImage21;
    private ImageView taskImage22;
    private ImageView taskImage23;
    private ImageView taskImage24;
    private ImageView taskImage31;
    private ImageView taskImage32;
    private ImageView taskImage33;
    private ImageView taskImage34;
    private ImageView taskImage41;
    private ImageView taskImage42;
    private ImageView goalProductImage;

    /**
     * Step indicator icons that showOrderDetail swaps to their reached-state drawables as
     * orderState advances.
     */
    private ImageView stepNumber2;
    private ImageView stepNumber3;
    private ImageView stepNumber4;
    private ImageView stepNumber5;

    private Button handleTaskButton;
    private Button appealTaskButton;
    private Button cancelTaskButton;
    private Button contactSellerButton;
    private Button makeReputationButton;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Registered in onCreate before the first request is sent, so each reply broadcast has a
     * listener.
     */
    TaskInfoReceiver taskInfoReceiver;
    OrderInfoReceiver orderInfoReceiver;
    CancelOrderReceiver cancelOrderReceiver;

    /**
     * Order id taken from the launching Intent's "orderid" extra; used for both the order fetch
     * and the cancel request.
     */
    String orderId;
    private String taskType;
    /**
     * Set only when the "fromlist" extra is 1 and stays null otherwise; it is the argument to the
     * three-day check before the reputation page opens.
     */
    private String orderTime;
    /**
     * Null until the first successful order reply; openTaskPage and TaskInfoReceiver read it
     * without a check, and both are reachable only after that reply has arrived.
     */
    private OrderDetailEntity orderDetail;
    ScrollView detailScrollView;
    /**
     * Keeps the reputation reminder to one showing per activity instance, although task info is
     * fetched again on every resume.
     */
    private boolean dialogShown;
    private TaskOrderRequests orderPresenter;
    /**
     * Seller remark from the task info, forwarded to the operation page.
     */
    private String taskRemark;
    /**
     * Set by onActivityResult when the cancel page returns code 4, so that the onResume right
     * after it skips the refetch.
     */
    private boolean cancelResultReceived = false;
    /**
     * Parsed from the order in showOrderDetail; it stays 0 until an order loads, and the image
     * click gates read it.
     */
    private int orderState;

    /*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound before setListeners and the receivers reference them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_taobao_xiangqing_buy);
        initViews();

        // Created before onResume, which uses it for the first getOrder call.
        orderPresenter = new TaskOrderRequests();

        orderInfoReceiver = new OrderInfoReceiver();
        AppUtils.registerAppReceiver(this, orderInfoReceiver, new IntentFilter(
                "ACTION_GET_ORDER_INFO"));

        cancelOrderReceiver = new CancelOrderReceiver();
        AppUtils.registerAppReceiver(this, cancelOrderReceiver, new IntentFilter(
                "ACTION_CANCLE_ORDER"));

        setListeners();

        // Task info is requested only from OrderInfoReceiver, so registering this receiver last
        // still comes before any task-info reply.
        taskInfoReceiver = new TaskInfoReceiver();
        AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter(
                "ACTION_GET_TASK_INFO"));
    }


    private void  initViews(){
        detailScrollView = (ScrollView) findViewById(R.id.scroll_detail);

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // "fromlist" defaults to -1, so orderTime is read only when the caller passes exactly 1.
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderid");
        taskType = intent.getStringExtra("tasktype");
        int from = intent.getIntExtra("fromlist",-1);
        if(from == 1) orderTime = intent.getStringExtra("ordertime");

        titleView = (TextView) findViewById(R.id.text_top_backbtn);
        // The title comes from the Intent's task type, which is available before the order loads.
        titleView.setText(TaskDisplayUtil.getTaskTypeName(taskType));

        orderIdView = (TextView) findViewById(R.id.tv_order_detail_id);
        taskIdView = (TextView) findViewById(R.id.tv_order_detail_task_id);
        shopNameView = (TextView) findViewById(R.id.tv_order_detail_shop_name);
        transactionPriceView = (TextView) findViewById(R.id.tv_order_detail_transaction_price);
        productCountsView = (TextView) findViewById(R.id.tv_order_detail_product_counts);
        taskStateView = (TextView) findViewById(R.id.tv_order_detail_task_state);
        sellerRequiresView = (TextView) findViewById(R.id.tv_order_detail_seller_requires);
        buyerIdView = (TextView) findViewById(R.id.tv_order_detail_buyer_id_buyer);
        buyerMoneyView = (TextView) findViewById(R.id.tv_order_detail_seller_money_buyer);
        sellerOrderIdView = (TextView) findViewById(R.id.tv_order_detail_order_id_seller);
        sellerBuyerIdView = (TextView) findViewById(R.id.tv_order_detail_buyer_id_seller);
        sellerMoneyView = (TextView) findViewById(R.id.tv_order_detail_seller_money_seller);
        reputationTypeView = (TextView) findViewById(R.id.tv_order_detail_good_reputation_type);
        commissionView = (TextView) findViewById(R.id.tv_order_detail_commission);
        payMoneyView = (TextView) findViewById(R.id.tv_order_detail_pay_money);
        applyMoneyView = (TextView) findViewById(R.id.tv_order_detail_shenqing_money);

        // Handling and cancelling start disabled; showOrderDetail enables both only when
        // orderState is 0.
        handleTaskButton = (Button) findViewById(R.id.btn_order_detail_handle_task);
        handleTaskButton.setEnabled(false);

        appealTaskButton = (Button) findViewById(R.id.btn_order_detail_appeal_task);
        // Appeal stays enabled, but its click does nothing until orderDetail is loaded.
        appealTaskButton.setEnabled(true);

        cancelTaskButton = (Button) findViewById(R.id.btn_order_detail_cancle_task);
        cancelTaskButton.setEnabled(false);

        makeReputationButton = (Button) findViewById(R.id.btn_order_detail_make_reputation);
        makeReputationButton.setEnabled(false);

        contactSellerButton = (Button) findViewById(R.id.btn_order_detail_contact_seller);

        taskImage11 = (ImageView) findViewById(R.id.img_task_1_1);
        taskImage12 = (ImageView) findViewById(R.id.img_task_1_2);
        taskImage13 = (ImageView) findViewById(R.id.img_task_1_3);
        taskImage21 = (ImageView) findViewById(R.id.img_task_2_1);
        taskImage22 = (ImageView) findViewById(R.id.img_task_2_2);
        taskImage23 = (ImageView) findViewById(R.id.img_task_2_3);
        taskImage24 = (ImageView) findViewById(R.id.img_task_2_4);
        taskImage31 = (ImageView) findViewById(R.id.img_task_3_1);
        taskImage32 = (ImageView) findViewById(R.id.img_task_3_2);
        taskImage41 = (ImageView) findViewById(R.id.img_task_4_1);
        taskImage42 = (ImageView) findViewById(R.id.img_task_4_2);

        stepNumber2 = (ImageView) findViewById(R.id.iv_order_detail_number2);
        stepNumber3 = (ImageView) findViewById(R.id.iv_order_detail_number3);
        stepNumber4 = (ImageView) findViewById(R.id.iv_order_detail_number4);
        stepNumber5 = (ImageView) findViewById(R.id.iv_order_detail_number5);

        goalProductImage = (ImageView) findViewById(R.id.img_goal_product);

        // These two thumbnails get their click listener here; the other task images get theirs in
        // setListeners. TaskInfoReceiver fills them only for favorite tasks.
        taskImage33 = (ImageView) findViewById(R.id.img_task_3_3);
        taskImage34 = (ImageView) findViewById(R.id.img_task_3_4);
        taskImage33.setOnClickListener(this);
        taskImage34.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_order_detail_buy);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Pull-to-refresh is turned off; the layout serves only as a loading indicator through
        // AppUtils.startRefresh and stopRefreshDelayed.
        swipeRefreshLayout.setEnabled(false);

        TextView service = (TextView) findViewById(R.id.chat_contact_custom_service);
        service.setVisibility(View.VISIBLE);
        service.setOnClickListener(this);
    }

    /**
     * Loads thumbnails for the order's current state. Groups "1" to "3" load for states above 0
     * other than 5, and group "5" loads into row 4 for states above 2 other than 5. For example,
     * state 2 loads nine thumbnails and state 3 loads eleven. Thumbnails 3_3 and 3_4 are loaded by
     * TaskInfoReceiver instead. A non-numeric state makes parseInt throw, and showOrderDetail
     * catches that around its call.
     */
    private void loadTaskImages(){
        int orderstate = Integer.parseInt(orderDetail.getOrderState());
        if(orderstate > 0 && orderstate != 5){
            ImageLoader.getInstance().loadPlain(this,
                    AppUtils.getOrderImageThumbUrl(orderDetail, "1", "1"), taskImage11);
            ImageLoader.getInstance().loadPlain(this,
                    AppUtils.getOrderImageThumbUrl(orderDetail, "1", "2"), taskImage12);
            ImageLoader.getInstance().loadPlain(this,
                    AppUtils.getOrderImageThumbUrl(orderDetail, "1", "3"), taskImage13);

            ImageLoader.getInstance().loadPlain(this,
                    AppUtils.getOrderImageThumbUrl(orderDetail, "2", "1"), taskImage21);
            ImageLoader.getInstance().loadPlain(this,
                    AppUtils.getOrderImageThumbUrl(orderDetail, "2", "2"), taskImage22);
            ImageLoader.getInstance().loadPlain(this,
                    AppUtils.getOrderImageThumbUrl(orderDetail, "2", "3"), taskImage23);
            ImageLoader.getInstance().loadPlain(this,
                    AppUtils.getOrderImageThumbUrl(orderDetail, "2", "4"), taskImage24);

            ImageLoader.getInstance().loadPlain(this,
                    AppUtils.getOrderImageThumbUrl(orderDetail, "3", "1"), taskImage31);
            ImageLoader.getInstance().loadPlain(this,
                    AppUtils.getOrderImageThumbUrl(orderDetail, "3", "2"), taskImage32);
        }
        if (orderstate > 2 && orderstate != 5) {
            ImageLoader.getInstance().loadPlain(this,
                    AppUtils.getOrderImageThumbUrl(orderDetail, "5", "1"), taskImage41);
            ImageLoader.getInstance().loadPlain(this,
                    AppUtils.getOrderImageThumbUrl(orderDetail, "5", "2"), taskImage42);
        }
    }

    /**
     * Wires all click handling to onClick, except the seller-requirements long press, which copies
     * the text.
     */
    private void setListeners(){
        // 联系商家
        contactSellerButton.setOnClickListener(this);
        // Stays disabled until OrderInfoReceiver has loaded an order, because the click needs the
        // seller id from orderDetail.
        contactSellerButton.setEnabled(false);

        // 给商家评价
        makeReputationButton.setOnClickListener(this);

        // 处理任务
        handleTaskButton.setOnClickListener(this);

        // 申诉任务
        appealTaskButton.setOnClickListener(this);

        // 取消订单
        cancelTaskButton.setOnClickListener(this);

        // 商品图片
        goalProductImage.setOnClickListener(this);

        // 操作图片
        taskImage11.setOnClickListener(this);
        taskImage12.setOnClickListener(this);
        taskImage13.setOnClickListener(this);
        taskImage21.setOnClickListener(this);
        taskImage22.setOnClickListener(this);
        taskImage23.setOnClickListener(this);
        taskImage24.setOnClickListener(this);
        taskImage31.setOnClickListener(this);
        taskImage32.setOnClickListener(this);
        taskImage41.setOnClickListener(this);
        taskImage42.setOnClickListener(this);

        sellerRequiresView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies whatever text is currently shown, including the placeholder that
                // trimOrNone may have produced.
                ClipData clip = ClipData.newPlainText("require_copy", sellerRequiresView.getText().toString());
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
                AppUtils.showToast(O_TaoBaoXiangQingBuyActivity.this, "已复制商家额外要求");
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Task type "3" selects the alternate image URL form in getOrderImageUrl; this value comes
        // from the Intent, while openTaskPage reads the type from orderDetail.
        boolean isNormal = !"3".equals(taskType);
        switch (v.getId()) {
            case R.id.chat_contact_custom_service:
                AppUtils.openCustomerService(this);
                break;
            case R.id.btn_order_detail_contact_seller:
            // Appeal shares the contact-seller action: both open the contact with the loaded
            // order's seller id.
            case R.id.btn_order_detail_appeal_task:
                if(orderDetail != null) AppUtils.openContactSeller(this, orderDetail.getSellerId());
                break;
            case R.id.btn_order_detail_handle_task:
                // Users with a numeric level above 100 go straight to the operation page; others
                // must first confirm the browsing reminder. A non-numeric, non-empty level makes
                // parseInt throw.
                String level = TApplication.currentUser.getUser_Level();
                if(!TextUtils.isEmpty(level) && Integer.parseInt(level) > 100){
                    openTaskPage();
                } else {
                    // The button is disabled while the dialog is up. Dismissing re-enables it,
                    // while confirming leaves it disabled until the next onResume reload runs
                    // showOrderDetail and sets it again from orderState.
                    handleTaskButton.setEnabled(false);
                    new AlertDialog.Builder(this)
                            .setMessage("请务必认真浏览，每个商品浏览时间不得低于三分钟，避免产生罚款")
                            .setPositiveButton("知道了",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openTaskPage();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    O_TaoBaoXiangQingBuyActivity.this.handleTaskButton.setEnabled(true);
                                }
                            })
                            .create().show();
                }
                break;
            case R.id.btn_order_detail_cancle_task:
                // Disabled against repeated taps; onActivityResult or CancelOrderReceiver enables
                // it again.
                cancelTaskButton.setEnabled(false);
                openCancelPage();
                break;
            case R.id.btn_order_detail_make_reputation:
                // The button is enabled only in state 2, and even then the reputation page opens
                // only when isOlderThan3Days(orderTime) returns true.
                if(AppUtils.isOlderThan3Days(orderTime)){
                    Intent intent = new Intent(this,O_TaoBaoMakeReputationActivity.class);
                    intent.putExtra("orderDetailEntity",orderDetail);
                    startActivity(intent);
                } else {
                    AppUtils.showToast(this,"请在付款三天后评价");
                }
                break;
            case R.id.img_goal_product:
                // Does nothing until the order has loaded.
                if(orderDetail != null)
                AppUtils.showImagePopup(orderDetail.getProductPicPath(),O_TaoBaoXiangQingBuyActivity.this,detailScrollView);
                break;
            case R.id.img_task_1_1:
                // Full-size images for groups "1" to "3" open only for states 1 to 4, a narrower
                // range than the thumbnail loading, which also covers states above 5.
                if(orderState > 0 && orderState < 5)
                AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail,"1", "1", isNormal), this,
                        detailScrollView);
                break;
            case R.id.img_task_1_2:
                if(orderState > 0 && orderState < 5)
                AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail,"1", "2", isNormal), this,
                        detailScrollView);
                break;
            case R.id.img_task_1_3:
                if(orderState > 0 && orderState < 5)
                AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail,"1", "3", isNormal), this,
                        detailScrollView);
                break;
            case R.id.img_task_2_1:
                if(orderState > 0 && orderState < 5)
                AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail,"2", "1", isNormal), this,
                        detailScrollView);
                break;
            case R.id.img_task_2_2:
                if(orderState > 0 && orderState < 5)
                AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail,"2", "2", isNormal), this,
                        detailScrollView);
                break;
            case R.id.img_task_2_3:
                if(orderState > 0 && orderState < 5)
                AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail,"2", "3", isNormal), this,
                        detailScrollView);
                break;
            case R.id.img_task_2_4:
                if(orderState > 0 && orderState < 5)
                AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail,"2", "4", isNormal), this,
                        detailScrollView);
                break;
            case R.id.img_task_3_1:
                if(orderState > 0 && orderState < 5)
                AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail,"3", "1", isNormal), this,
                        detailScrollView);
                break;
            case R.id.img_task_3_2:
                if(orderState > 0 && orderState < 5)
                AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail,"3", "2", isNormal), this,
                        detailScrollView);
                break;
            case R.id.img_task_3_3:
                if(orderState > 0 && orderState < 5)
                AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail,"3", "3", isNormal), this,
                        detailScrollView);
                break;
            case R.id.img_task_3_4:
                if(orderState > 0 && orderState < 5)
                AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail,"3", "4", isNormal), this,
                        detailScrollView);
                break;
            case R.id.img_task_4_1:
                // Row 4 maps to image group "5" and opens only in states 3 and 4, when
                // loadTaskImages has filled it.
                if(orderState > 2 && orderState < 5)
                AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail,"5", "1", isNormal), this,
                        detailScrollView);
                break;
            case R.id.img_task_4_2:
                if(orderState > 2 && orderState < 5)
                AppUtils.showImagePopup(AppUtils.getOrderImageUrl(orderDetail,"5", "2", isNormal), this,
                        detailScrollView);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the operation activity from the order's own task type, where "3" selects the PC
     * variant, and passes the whole order entity, which must therefore be a type that Intent
     * extras accept, along with the remark under the key "tastRemark".
     */
    private void openTaskPage(){
        Intent intent;
        if("3".equals(orderDetail.getTaskType())) {
            intent = new Intent(this, O_TaoBaoCaoZuoBuyPCActivity.class);
        } else {
            intent = new Intent(this, O_TaoBaoCaoZuoBuyActivity.class);
        }
        intent.putExtra("orderDetailEntity", orderDetail);
        intent.putExtra("tastRemark",taskRemark);
        startActivity(intent);
    }

    private void openCancelPage(){
        // Request code 100 is what onActivityResult matches; "start" = "buy" tells the cancel page
        // which side opened it.
        Intent cancleintent = new Intent(this, CancleOrderActivity.class);
        cancleintent.putExtra("start", "buy");
        startActivityForResult(cancleintent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before the onResume that follows it, so any flag set here affects
        // that resume.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            int ifcan = data.getIntExtra("cancle", -1);
            // Code 4 is treated as "no cancellation": no request is sent, the button comes back
            // and the next refetch is skipped.
            if (ifcan == 4) {
                cancelResultReceived = true;
                cancelTaskButton.setEnabled(true);
            } else if (ifcan != -1) {
                orderPresenter.cancelOrder(orderId, String.valueOf(ifcan));
                AppUtils.startRefresh(swipeRefreshLayout);
            }
        }else{
            // For a cancelled or non-100 result the button is re-enabled and onResume refetches as
            // usual. An OK result carrying -1 leaves it disabled until that refetch runs
            // showOrderDetail.
            cancelTaskButton.setEnabled(true);
        }
    }

    /**
     * Renders one parsed order. Exceptions from number parsing propagate to OrderInfoReceiver,
     * which shows the error toast; exceptions from image loading are caught here.
     */
    private void showOrderDetail(OrderDetailEntity detailEntity) {
        final String orderStateStr = detailEntity.getOrderState();
        // With no state the method returns early, leaving every view as it was.
        if (TextUtils.isEmpty(orderStateStr)) {
            AppUtils.showToast(this, "订单信息异常，请返回重试或重新登录");
            return;
        }

        orderState = Integer.parseInt(orderStateStr);

        // 判断处理任务、取消订单按钮是否可用
        if (orderState == 0) {
            handleTaskButton.setEnabled(true);
            cancelTaskButton.setEnabled(true);
        } else {
            handleTaskButton.setEnabled(false);
            cancelTaskButton.setEnabled(false);
        }

        // Step icons light up cumulatively: state 1 lights step 2, state 2 lights steps 2 and 3,
        // state 3 lights steps 2 to 4 and state 4 lights steps 2 to 5. States 10, 11 and any
        // unlisted value keep the previous text color.
        switch (orderState) {
            case 0:
                taskStateView.setTextColor(Color.BLUE);
                break;
            case 1:
                taskStateView.setTextColor(Color.RED);
                stepNumber2.setImageResource(R.drawable.icon_rwxq_2);
                break;
            case 2:
                // The reputation button is enabled only here, and only state 3 disables it again,
                // so other states keep whatever the earlier load left.
                makeReputationButton.setEnabled(true);
                taskStateView.setTextColor(Color.RED);
                stepNumber2.setImageResource(R.drawable.icon_rwxq_2);
                stepNumber3.setImageResource(R.drawable.icon_rwxq_3);
                break;
            case 3:
                makeReputationButton.setEnabled(false);
                makeReputationButton.setText("已收货");
                taskStateView.setTextColor(Color.RED);
                stepNumber2.setImageResource(R.drawable.icon_rwxq_2);
                stepNumber3.setImageResource(R.drawable.icon_rwxq_3);
                stepNumber4.setImageResource(R.drawable.icon_rwxq_4);
                break;
            case 4:
                taskStateView.setTextColor(Color.RED);
                stepNumber2.setImageResource(R.drawable.icon_rwxq_2);
                stepNumber3.setImageResource(R.drawable.icon_rwxq_3);
                stepNumber4.setImageResource(R.drawable.icon_rwxq_4);
                stepNumber5.setImageResource(R.drawable.icon_rwxq_5);
                break;
            case 5:
                taskStateView.setTextColor(Color.GRAY);
                break;
            case 6:
                taskStateView.setTextColor(Color.GRAY);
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

        String applyMoney = detailEntity.getBuyerBenjin();
        // An empty value shows nothing rather than a bare "元".
        applyMoneyView.setText(TextUtils.isEmpty(applyMoney) ? "" : applyMoney + "元");

        // This local shadows the orderId field; its padded form is reused for the seller-side
        // order id below.
        String orderId = AppUtils.formatZeroPadded(detailEntity.getOrderId(), 10);
        orderIdView.setText(orderId);

        String taskId = AppUtils.formatZeroPadded(detailEntity.getTaskId(), 10);
        taskIdView.setText(taskId);

        shopNameView.setText(AppUtils.maskEveryOther(detailEntity.getShopName()));

        String perProductPrice = detailEntity.getTransactionPrice();
        String countsPerTask = detailEntity.getProductCountsPerTask();
        // Total = unit price × count per order; for example, "12.5" and "2" give "25.0". A null or
        // non-numeric value throws here, before the later views are set.
        String tradeMoney = String.valueOf(Float.parseFloat(perProductPrice) *
                Integer.parseInt(countsPerTask));

        // formatAmount also receives the order state, so the shown amount can depend on it.
        transactionPriceView.setText(AppUtils.formatAmount(detailEntity.getOrderState(),perProductPrice) + "元");

        productCountsView.setText("每单拍" + countsPerTask + "件");

        // A postage flag of "0" appends the actual-postage wording; any other value appends
        // "0元邮费".
        payMoneyView.setText(AppUtils.formatAmount(detailEntity.getOrderState(),tradeMoney) + "元+"
                + ("0".equals(detailEntity.getIfContainPostage()) ? "实付邮费" : "0元邮费"));

        String orderStateText = AppUtils.getOrderStatusText(detailEntity.getOrderState());
        taskStateView.setText(orderStateText);

        // The buyer id is padded to width 6 and reused for the seller-side field.
        String buyerId = AppUtils.formatZeroPadded(detailEntity.getBuyerId(), 6);
        buyerIdView.setText(buyerId);

        buyerMoneyView.setText(AppUtils.formatAmount(detailEntity.getOrderState(),tradeMoney) + "元");

        sellerOrderIdView.setText(orderId);
        sellerBuyerIdView.setText(buyerId);
        sellerMoneyView.setText(AppUtils.formatAmount(detailEntity.getOrderState(),tradeMoney) + "元+"
                + ("0".equals(detailEntity.getIfContainPostage()) ? "实付邮费" : "0元邮费"));

        // Each image step is guarded so that a load failure does not skip the commission text or
        // the task thumbnails.
        try {
            ImageLoader.getInstance().loadPlain(this, detailEntity.getProductPicPath(), goalProductImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        commissionView.setText(AppUtils.formatMoney(detailEntity.getBuyerCommission()) + "元");
        try {
            // Runs last because it parses the state again and may throw; the text views are
            // already filled by then.
            loadTaskImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the three registrations from onCreate.
        unregisterReceiver(orderInfoReceiver);
        unregisterReceiver(cancelOrderReceiver);
        unregisterReceiver(taskInfoReceiver);
        // Closes the dialog that ResponseParser may still be showing, so it does not outlive the
        // activity.
        ResponseParser.dismissDialog();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down the keyboard helper runs first; the event is then dispatched
        // normally, so no touch is consumed.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtils.hideKeyboardOnTouchOutside(getCurrentFocus(), ev, O_TaoBaoXiangQingBuyActivity.this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetches the order on every return to the screen, so changes made in the operation,
        // reputation or cancel pages show up. The flag skips one refetch only and is cleared for
        // the next resume.
        if(!cancelResultReceived) {
            orderPresenter.getOrder(orderId);
            AppUtils.startRefresh(swipeRefreshLayout);
        }
        cancelResultReceived = false;
    }

    @Override
    public void onBackPressed() {
        // Back always opens the main screen with fragid 101 and finishes, instead of returning to
        // the previous screen; a successful cancel does the same.
        Intent myintent = new Intent(this,My_MainActivity.class);
        myintent.putExtra("fragid",101);
        startActivity(myintent);
        finish();
    }

    /**
     * Handles the order reply: on success it stores and renders the order, then chains the
     * task-info request.
     */
    class OrderInfoReceiver extends BroadcastReceiver {

        /*
         * (non-Javadoc)
         *
         * @see
         * android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context arg0, final Intent intent) {
            // Only status 100 is handled; other statuses are ignored, and this receiver does not
            // stop the refresh indicator for them.
            int state = intent.getIntExtra("data", -1);
            if (100 == state) {
                // All parsing runs inside the callback passed to stopRefreshDelayed, after the
                // indicator is stopped.
                AppUtils.stopRefreshDelayed(swipeRefreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        String responseValue = intent.getStringExtra("value");
                        try {
                            JSONObject jsonObject = null;
                            // When parseSuccess is false, nothing is rendered and no task info is
                            // requested.
                            if (new ResponseParser(O_TaoBaoXiangQingBuyActivity.this, responseValue)
                                    .parseSuccess()) {
                                jsonObject = new JSONObject(responseValue);
                                String data = jsonObject.getString("data");

                                // showOrderDetail runs before getTaskInfo so that orderState is
                                // current when TaskInfoReceiver checks it.
                                orderDetail = OrderDetailParser.parseOrderDetail(data);
                                showOrderDetail(orderDetail);
                                contactSellerButton.setEnabled(true);
                                orderPresenter.getTaskInfo(orderDetail.getTaskId(),orderDetail.getKeyWordType(),taskType);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showToast(O_TaoBaoXiangQingBuyActivity.this, "订单信息异常，请返回重试或重新登录");
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles the cancel reply; only a successful status-100 response leaves the screen.
     */
    class CancelOrderReceiver extends BroadcastReceiver {

        /*
         * (non-Javadoc)
         *
         * @see
         * android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Re-enabled whatever the outcome, so a failed cancel can be retried.
            cancelTaskButton.setEnabled(true);
            int state = intent.getIntExtra("data", -1);
            if (100 == state) {
                String responseValue = intent.getStringExtra("value");
                if (new ResponseParser(O_TaoBaoXiangQingBuyActivity.this, responseValue).parseSuccess()) {
                    Intent myintent = new Intent(O_TaoBaoXiangQingBuyActivity.this,My_MainActivity.class);
                    myintent.putExtra("fragid",101);
                    startActivity(myintent);
                    O_TaoBaoXiangQingBuyActivity.this.finish();
                }
            }
        }
    }

    class TaskInfoReceiver extends BroadcastReceiver {

        /*
         * (non-Javadoc)
         *
         * @see
         * android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context arg0, final Intent intent) {
            // As in OrderInfoReceiver, statuses other than 100 are ignored.
            int state = intent.getIntExtra("data", -1);
            if (100 == state) {
                AppUtils.stopRefreshDelayed(swipeRefreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        String responseValue = intent.getStringExtra("value");
                        if (new ResponseParser(O_TaoBaoXiangQingBuyActivity.this, responseValue).parseSuccess()) {
                            JSONObject jsonObject = null;
                            // If the response is not valid JSON, "" is passed to parseTaskInfo; a
                            // null result stops all task-info rendering.
                            String data = "";
                            try {
                                jsonObject = new JSONObject(responseValue);
                                data = jsonObject.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // orderDetail is set at this point, because the task-info request is
                            // sent only after an order reply has been parsed.
                            TaskInfoEntity infoEntity = TaskInfoParser.parseTaskInfo(data,orderDetail.getKeyWordType());
                            if (infoEntity == null) return;
                            String repuType = TaskDisplayUtil.getReputationLabel(infoEntity);
                            reputationTypeView.setText("此单为" + repuType);
                            sellerRequiresView.setText(TaskDisplayUtil.trimOrNone(infoEntity.getTask_remark()));
                            // Stored in full; the view above shows the trimOrNone form, while the
                            // operation page receives this value.
                            taskRemark = infoEntity.getTask_remark();
                            //收藏
                            if(!"0".equals(infoEntity.getIf_favorite())){
                                taskImage33.setBackgroundResource(R.drawable.icon_photo_default);
                                taskImage34.setBackgroundResource(R.drawable.icon_photo_default);
                                if(orderState > 0 && orderState < 5) {
                                    ImageLoader.getInstance().loadPlain(O_TaoBaoXiangQingBuyActivity.this,
                                            AppUtils.getOrderImageThumbUrl(orderDetail, "3", "3"), taskImage33);
                                    ImageLoader.getInstance().loadPlain(O_TaoBaoXiangQingBuyActivity.this,
                                            AppUtils.getOrderImageThumbUrl(orderDetail, "3", "4"), taskImage34);
                                }
                            }

                            //弹框提示
                            boolean showdialog = (orderState == 2
                                    || orderState == 0) &&
                                    !isFinishing() && !infoEntity.getGood_reputation_type().equals("0")
                                    && !dialogShown;
                            if (showdialog) {
                                final boolean gotocomment = orderState == 2;
                                String message = "本单为" + repuType + "，确认收货前请先复制评语/保存图片，按指定内容进行评价";
                                if(gotocomment) message += "，请点击去收货查看详细信息";
                                new ConfirmDialogBuilder(O_TaoBaoXiangQingBuyActivity.this).setMessage(message)
                                        .setShowNegativeButton(gotocomment).setCancelable(false).setPositiveButton(gotocomment ? "去收货" : "我知道了",
                                        new DialogClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //点击去收货
                                                if (gotocomment) {
                                                    // The same three-day check as the reputation button
                                                    // is applied before opening the reputation page.
                                                    if (AppUtils.isOlderThan3Days(orderTime)) {
                                                        Intent intent = new Intent(O_TaoBaoXiangQingBuyActivity.this, O_TaoBaoMakeReputationActivity.class);
                                                        intent.putExtra("orderDetailEntity", orderDetail);
                                                        startActivity(intent);
                                                    } else {
                                                        AppUtils.showToast(O_TaoBaoXiangQingBuyActivity.this,"请在付款三天后评价");
                                                    }
                                                }
                                            }
                                        }).create().show();
                                // Set right after show(), so task-info replies after later resumes
                                // do not repeat the dialog.
                                dialogShown = true;
                            }
                        }

                    }
                });
            }
        }
    }

}
