/*
 * Shows the details of one task handed over by the previous screen and lets the user accept it as
 * an order. onCreate reads the intent extras in bindViews, registers three receivers and asks
 * TaskOrderRequests for the task details. Results come back as broadcasts, not return values.
 * TaskInfoReceiver parses the details into taskInfo, fills the views through showTaskInfo, enables
 * the submit button and calls submitOrder itself when autoPlaceOrder is 1. submitOrder checks the
 * daily quota and calls acceptOrder; TakeOrderSubmitReceiver then records the accept time and
 * opens a detail screen chosen by taskType.
 */
package com.jaldania.buyerapp.activity.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.entity.NewTaskEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.TaskInfoParser;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.TaskDisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务下单页面,
 * 传入 autoPlaceOrder 为 1 时可以自动下单
 *
 */

public class TakeOrderActivity extends BaseActivity implements View.OnClickListener {

    Button backButton, submitButton; // 返回按钮，提交下单按钮
    TextView titleText;
	TextView taskIdText;// 任务ID
	TextView priceText;// 价格 或 垫付
	TextView priceSectionText;// 价格区间
	TextView commissionText;// 佣金
	TextView keywordText;// 关键字
	TextView locationText;// 所在地
	TextView sortOrderText;// 排序要求
	TextView productCountsText;// 每拍几件
	TextView messageText;// 留言
	TextView reputationTypeText;// 信用等级
	TextView receiverCountsText;// 已领取人数
	TextView remarkText;// 任务备注
    private TextView favoriteText;//是否收藏
    private TextView payTypeText;//支付方式
	
	private LinearLayout productCountsLayout, orderMessageLayout,
			reputationLayout, favoriteLayout,payTypeLayout;// 每拍几件、留言、信誉等级、是否收藏、支付方式

    private SwipeRefreshLayout refreshLayout;

    /**
     * Created in requestTaskInfo and reused by submitOrder for acceptOrder, so requestTaskInfo
     * must run before any submit.
     */
    private TaskOrderRequests taskOrderApi;

	TakeOrderSubmitReceiver takeOrderSubmitReceiver;// 下单回调
	TaskInfoReceiver taskInfoReceiver;// 任务信息查询回调
    private HasOrderReceiver hasOrderReceiver;//有未处理订单时的回调
	/**
	 * Read from the "currentTask" extra in bindViews and dereferenced there at once, so the caller
	 * must always supply it.
	 */
	private NewTaskEntity task;// 上一页面传入的任务对象
	private TaskInfoEntity taskInfo;// 任务详情对象
	/**
	 * String code from the "tasktype" extra. It picks the hidden rows, the price label, which
	 * daily count is checked and the screen opened after a successful order; submitOrder also
	 * requires it to equal task.getTask_type().
	 */
	private String taskType; // 任务类型

    /**
     * Stays -1 when the "autoPlaceOrder" extra is missing; only the value 1 makes TaskInfoReceiver
     * call submitOrder without a click.
     */
    private int autoPlaceOrder = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before bindViews, because every findViewById there looks inside
		// it.
		setContentView(R.layout.activity_o_taobao_jiedan);
		
		// 绑定控件和事件
		bindViews();// 绑定组件
		// Runs after bindViews because it attaches listeners to backButton and submitButton, which
		// bindViews assigns.
		bindListeners();// 绑定组件点击事件
		
		// 初始化回调
		taskInfoReceiver = new TaskInfoReceiver();
		// Receivers are registered before requestTaskInfo so that the reply broadcast already has
		// a listener when it is sent.
		registerAppReceiver(taskInfoReceiver, new IntentFilter(
				"ACTION_GET_TASK_INFO"));
		takeOrderSubmitReceiver = new TakeOrderSubmitReceiver();
		registerAppReceiver(takeOrderSubmitReceiver, new IntentFilter(
				"ACTION_TAKE_ORDER_SUBMIT"));
        hasOrderReceiver = new HasOrderReceiver();
        // Handles the "hasorder" broadcast, which may arrive after a submit and gives the button
        // back to the user.
        registerAppReceiver(hasOrderReceiver,new IntentFilter("hasorder"));
		// 获取任务信息
		requestTaskInfo();

        // 显示进度条
        AppUtils.startRefresh(refreshLayout);
	}

	// 注册仅接收本应用广播的回调
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// All three receivers go through this wrapper; onDestroy unregisters each of them.
		AppUtils.registerAppReceiver(this, receiver, filter);
	}

	// 查询任务细节信息
	private void requestTaskInfo() {
		// A fresh request object is stored in the field here, and submitOrder later uses that same
		// instance.
		taskOrderApi = new TaskOrderRequests();
		taskOrderApi.getTaskInfo(task.getTask_id(), task.getKey_word_type(), taskType);
	}

	// 绑定组件id
	private void bindViews() {
        Intent intent = getIntent();

        titleText = (TextView) findViewById(R.id.text_top_backbtn);
        task = ((NewTaskEntity) intent.getSerializableExtra("currentTask"));
        taskType = intent.getStringExtra("tasktype");
        autoPlaceOrder = intent.getIntExtra("autoPlaceOrder", -1);

        titleText.setText(TaskDisplayUtil.getTaskTypeName(task.getTask_type()));

        this.backButton = ((Button) findViewById(R.id.btn_back));
        submitButton = ((Button) findViewById(R.id.btn_take_order_submit));

		taskIdText = ((TextView) findViewById(R.id.tv_take_order_taskid));
		priceText = ((TextView) findViewById(R.id.tv_take_order_price));
        // Placeholder until showTaskInfo replaces it. Types "1" and "6" use the 价格 label and every
        // other type uses 垫付, the same split that showTaskInfo applies.
        priceText.setText("1".equals(taskType) || "6".equals(taskType) ? "价格:加载中...":"垫付:加载中...");
		commissionText = ((TextView) findViewById(R.id.tv_take_order_commission));
		keywordText = ((TextView) findViewById(R.id.tv_take_order_keyword));
		priceSectionText = ((TextView) findViewById(R.id.tv_take_order_price_section));
		locationText = ((TextView) findViewById(R.id.tv_take_order_location));
		productCountsText = ((TextView) findViewById(R.id.tv_take_order_product_counts));
		sortOrderText = ((TextView) findViewById(R.id.tv_take_order_sort_order));
		receiverCountsText = ((TextView) findViewById(R.id.tv_take_order_receiver_counts));
		messageText = ((TextView) findViewById(R.id.tv_take_order_message));
		reputationTypeText = ((TextView) findViewById(R.id.tv_take_order_good_reputation_type));
        remarkText = ((TextView) findViewById(R.id.tv_take_order_task_remark));
        favoriteText = ((TextView) findViewById(R.id.tv_take_order_favorite));

		productCountsLayout = ((LinearLayout) findViewById(R.id.linearlayout_product_counts));
		orderMessageLayout = ((LinearLayout) findViewById(R.id.linearlayout_order_message));
		reputationLayout = ((LinearLayout) findViewById(R.id.linearlayout_good_reputation_type));
		favoriteLayout = ((LinearLayout) findViewById(R.id.linearlayout_favorite));
        payTypeLayout = ((LinearLayout) findViewById(R.id.linearlayout_pay_type));
        payTypeText = ((TextView) findViewById(R.id.tv_take_order_pay_type));

		// 根据任务类型不同，某些组件不显示
		if ("0".equals(taskType) || "3".equals(taskType)) {
            // 是否收藏不需要显示
			favoriteLayout.setVisibility(View.GONE);
		} else if ("1".equals(taskType) || "6".equals(taskType)) {
            // 每拍几件、留言、信誉等级、支付方式都不需要显示
			productCountsLayout.setVisibility(View.GONE);
			// For types "1" and "6" these rows are hidden, and showTaskInfo never fills their text
			// for those types.
			orderMessageLayout.setVisibility(View.GONE);
			reputationLayout.setVisibility(View.GONE);
            payTypeLayout.setVisibility(View.GONE);
		} 
		
		// 设置进度条
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_take_order);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// Pull-to-refresh is switched off; the layout serves only as a spinner, started and
		// stopped in code through AppUtils.
		refreshLayout.setEnabled(false);
		// 设置Task ID
		taskIdText.setText("任务ID:" + AppUtils.formatZeroPadded(task.getTask_id(), 10));
	}

	// 绑定事件
	private void bindListeners() {
		final TextView customServiceTV = (TextView) findViewById(R.id.chat_contact_custom_service);
        customServiceTV.setVisibility(View.VISIBLE);
		customServiceTV.setOnClickListener(this);
        
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

        // The button stays disabled until TaskInfoReceiver has stored taskInfo, which submitOrder
        // reads.
        submitButton.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		// The custom service view shares this listener, so it is dispatched here by id with the
		// two buttons.
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			onBackPressed();
			break;
		case R.id.btn_take_order_submit:// 提交立即下单
			submitOrder();
			break;
        case R.id.chat_contact_custom_service://联系客服
            AppUtils.openCustomerService(this);
            break;
		}

	}

    // 提交订单
    private void submitOrder() {
        // 任务类型异常
        if (!task.getTask_type().equals(taskType)) {
            // Blocks the order when the task's own type differs from the "tasktype" extra, because
            // the later checks and routing key off taskType.
            Toast.makeText(TakeOrderActivity.this, "任务类型异常，请退出后重试",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 判断用户是否已经提交过更新购物评级
        String taskCount;
        // Types "6" and "1" are limited by the flow count field; every other type uses the task
        // count field.
        if ("6".equals(taskType) || "1".equals(taskType)) {
            taskCount = taskInfo.getFlow_counts_aday();
        } else {
            taskCount = taskInfo.getTask_counts_aday();
        }

        // An empty count is taken as a missing shopping rating; the screen closes instead of
        // letting the user retry.
        if (TextUtils.isEmpty(taskCount)) {
            AppUtils.showToast(this, "您还未更新购物评级，不能接单");
            finish();
            return;
        }

        // 判断用户是否超出每日可接任务单
        if (Integer.parseInt(taskCount) <= 0) {
            // The count is parsed as an integer: "3" lets the order go on, while "0" or a negative
            // value stops here with the button still enabled.
            AppUtils.showToast(this, "今天的任务已经做完了，明天再来吧");
            return;
        }

        // 确定下单关键词
        String keyword = task.getKey_word_type();

        // 下单信息
        taskOrderApi.acceptOrder(task.getTask_id(), keyword, task.getTask_type());
        // Disabled while the accept request is pending so it cannot be sent twice; the failure
        // paths in TakeOrderSubmitReceiver and HasOrderReceiver enable it again.
        submitButton.setEnabled(false);
        submitButton.setBackgroundColor(this.getResources().getColor(R.color.gray_bg));

        // 显示进度条
        AppUtils.startRefresh(refreshLayout);
    }

    /**
     * Handles the "hasorder" broadcast. It stops the spinner, shows a message and re-enables the
     * submit button.
     */
    public class HasOrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLayout.setRefreshing(false);
            // Stops the spinner and re-enables submit so the user can try again after dealing with
            // the pending task.
            submitButton.setEnabled(true);
            AppUtils.showToast(context,"您还有待操作的任务，无法进行下单操作");
        }
    }

	// 任务下单回调
	class TakeOrderSubmitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, final Intent intent) {
            // 回调状态不对
            if (intent.getIntExtra("data", -1) != 100) {
                // Only broadcasts whose "data" extra equals 100 are handled; a missing extra reads
                // as -1 and is ignored.
                return;
            }

            // Raw server response as JSON text; on success its "data" field holds the new order
            // id.
            final String value = intent.getStringExtra("value");

            // The whole success or failure handling runs inside the runnable given to
            // stopRefreshDelayed.
            AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);

                    try {
                        // 服务器返回错误码，下单失败
                        if (!new ResponseParser(TakeOrderActivity.this, value).parseSuccess()) {
                            // On an error reply the button is enabled again so the user can
                            // resubmit; the screen stays open.
                            submitButton.setEnabled(true);
                            return;
                        }

                        // 获取订单ID
                        String orderId = new JSONObject(value).getString("data");

                        // 记录接单时间
                        SharedPreferences.Editor sharedPreferences = getSharedPreferences("JALDANIA", Context.MODE_PRIVATE).edit();
                        // Stored as epoch milliseconds under "receiveTime" in the "JALDANIA"
                        // preferences. apply() writes asynchronously.
                        sharedPreferences.putLong("receiveTime", System.currentTimeMillis());
                        sharedPreferences.apply();

                        AppUtils.showToast(TakeOrderActivity.this, "下单成功！");

                        // Types "8", "0", "3" and any unlisted value open the same buy detail
                        // screen; "1" and "6" open the scan screen, "7" the key screen and "9" its
                        // own detail screen.
                        Intent newIntent;
                        //根据任务类型不同，跳转不同的接单后的详情界面
                        switch (taskType) {
                            case "8":
                                newIntent = new Intent(TakeOrderActivity.this,
                                        O_TaoBaoXiangQingBuyActivity.class);
                                break;
                            case "0":
                            case "3":
                                newIntent = new Intent(TakeOrderActivity.this,
                                        O_TaoBaoXiangQingBuyActivity.class);
                                break;
                            case "1":
                            case "6":
                                newIntent = new Intent(
                                        TakeOrderActivity.this,
                                        O_TaoBaoXiangQingScanActivity.class);
                                break;
                            case "7":
                                newIntent = new Intent(TakeOrderActivity.this,
                                        O_TaoBaoXiangQingBuyKeyActivity.class);
                                break;
                            case "9":
                                newIntent = new Intent(
                                        TakeOrderActivity.this,
                                        O_NewDaBiaoDetailActivity.class);
                                break;
                            default:
                                newIntent = new Intent(TakeOrderActivity.this, O_TaoBaoXiangQingBuyActivity.class);
                                break;
                        }

                        // 传递任务对象
                        newIntent.putExtra("taskinfoEntity", taskInfo);
                        // 传递订单ID到任务详情
                        newIntent.putExtra("orderid",orderId);
                        // The next screen gets the taskInfo parsed earlier, the order id taken
                        // from the reply and taskType.
                        newIntent.putExtra("tasktype", taskType);

                        startActivity(newIntent);
                        // Finished after starting the detail screen so that going back does not
                        // return to an order that is already placed.
                        TakeOrderActivity.this.finish();
                    } catch (Exception e) {
                        // Any exception here, for example a reply without a "data" field,
                        // re-enables the button and shows a failure toast.
                        e.printStackTrace();
                        submitButton.setEnabled(true);
                        AppUtils.showToast(TakeOrderActivity.this, "下单失败");
                    }
                }
            });

		}

	}

	// 任务信息查询回调
	class TaskInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, final Intent intent) {
            // 回调状态不对
            if (intent.getIntExtra("data", -1) != 100) {
                // Uses the same status filter as the order callback: only a "data" extra of 100
                // goes on.
                return;
            }

			AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
				@Override
				public void run() {
                    refreshLayout.setRefreshing(false);

                    // The extra is read inside the runnable, which is why the intent parameter is
                    // final.
                    String value = intent.getStringExtra("value");

            		// 回调状态错误
            		if (!new ResponseParser(TakeOrderActivity.this, value).parseSuccess()) {
            			// On an error reply the button stays disabled, since taskInfo was never
            			// filled.
            			return;
            		}
            		
            		// 获取data字段内容
            		String taskinfoString = "";
            		// If "data" cannot be read, taskinfoString stays empty and is still passed to
            		// the parser.
            		try {
            			taskinfoString = new JSONObject(value).getString("data");
            		} catch (JSONException e) {
            			e.printStackTrace();
            		}
            		
            		// 解析任务详情
            		taskInfo = TaskInfoParser.parseTaskInfo(taskinfoString, task.getKey_word_type());
            		
            		// A null parse result leaves the views on their placeholders and submit
            		// disabled, so auto-order does not run either.
            		if (null == taskInfo) {
                        return;
                    }

                    // 显示任务内容
                    showTaskInfo(taskInfo);

                    // 按钮可用
                    submitButton.setEnabled(true);

                    // 如果设置自动接单，则自动下单
                    if (autoPlaceOrder != 1) {
                        // submitOrder is not skipped on auto-order; it runs the same type and
                        // quota checks as a manual click.
                        return;
                    }

                    // 自动下单
                    submitOrder();
                }
            });
		}
	}

	// 显示服务器返回的任务详情信息
	private void showTaskInfo(TaskInfoEntity taskInfo) {
        // Stays 0 when parsing fails. Otherwise price is multiplied by the per-order count, with
        // an empty count taken as 1: price "12.5" with count "2" gives 25.0.
        float transPrice = 0f;
        try {
            float price = Float.parseFloat(taskInfo.getTransaction_price());
            int productCount = Integer.parseInt(TextUtils.isEmpty(taskInfo.getProduct_counts()) ? "1" : taskInfo.getProduct_counts());

            transPrice = price * productCount;
        } catch (Exception e) {
        }

		// 价格 或 垫付
		priceText.setText(("1".equals(taskType) || "6".equals(taskType)?"价格:":"垫付:") + AppUtils.maskAmount(AppUtils.formatMoney(String.valueOf(transPrice))) + "元");
		// 佣金
		commissionText.setText(AppUtils.formatMoney(task.getBuyer_commission()));
		// 关键字
		keywordText.setText(taskInfo.getKey_word_info());
		// 价格区间
		priceSectionText.setText(TaskDisplayUtil.formatPrice(taskInfo.getPrice_low(), taskInfo.getPrice_high()));
		// 所在地
		locationText.setText(TaskDisplayUtil.formatRegion(taskInfo.getProduct_location()));
		// 排序要求
		sortOrderText.setText(TaskDisplayUtil.getSortName(taskInfo.getSort_order()));
		// 已领取人数
		receiverCountsText.setText(taskInfo.getReceiver_counts() + "人");
		// 任务备注
		remarkText.setText(TaskDisplayUtil.trimOrNone(taskInfo.getTask_remark()));
		// 是否收藏该店铺
		favoriteText.setText("0".equals(taskInfo.getIf_favorite()) ? "不收藏" : "收藏");

		// 根据任务类型不同赋不同值
		// 垫付
		if ("0".equals(taskType) || "3".equals(taskType) || "7".equals(taskType) || "9".equals(taskType) || "8".equals(taskType)) {
			// 每单拍几件
			productCountsText.setText("每单拍" + taskInfo.getProduct_counts() + "件");
			// 留言内容
			messageText.setText(TextUtils.isEmpty(taskInfo.getOrder_message()) ? "无" : taskInfo.getOrder_message());
			// 信用等级
			String keyWord = TaskDisplayUtil.getReputationLabel(taskInfo);
			// Filled only for the advance-payment types listed above; for "1" and "6" this row is
			// hidden in bindViews.
			reputationTypeText.setText(keyWord);
			// 提交立即下单按钮
			submitButton.setText(TApplication.currentUser.getWangwang_ID() + "(今日可接" + taskInfo.getTask_counts_aday() + "单)");
            // 支付方式
            switch (taskInfo.getPayType()) {
                // Pay type "1" shows the second label in red; "0" and any other value show the
                // first label.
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
		} else if ("1".equals(taskType) || "6".equals(taskType)) {
			// For types "1" and "6" the button shows the flow count, the same field submitOrder
			// checks for these types; other unlisted types keep the button's existing text.
			submitButton.setText(TApplication.currentUser.getWangwang_ID() + "(今日可接" + taskInfo.getFlow_counts_aday() + "单)");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each ACTION_DOWN the focused view is passed to AppUtils, which decides whether to
		// hide the keyboard; super is still called so the touch reaches the views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			AppUtils.hideKeyboardOnTouchOutside(v, ev, this);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// The three receivers registered in onCreate are unregistered here so that later
		// broadcasts do not touch this destroyed activity's views.
		super.onDestroy();
		unregisterReceiver(taskInfoReceiver);
		unregisterReceiver(takeOrderSubmitReceiver);
        unregisterReceiver(hasOrderReceiver);

        // Also dismisses any dialog left open through ResponseParser's static dismissDialog, since
        // both callbacks create ResponseParser instances with this activity.
        ResponseParser.dismissDialog();
	}
	
	@Override
	protected void onResume() {
		// Only delegates to the base class; no state in this screen depends on resuming.
		super.onResume();

	}

	@Override
	public void onPause() {
		// Only delegates to the base class; pending requests and receivers stay active while
		// paused.
		super.onPause();
	}

}
