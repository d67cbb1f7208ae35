/*
 * Shows a paged, pull-to-refresh list of tasks of one type and opens a task's order screen on tap.
 * loadTasks requests a page through TaskOrderRequests, throttled to one request every three
 * seconds. NewTaskReceiver takes the reply, replaces or appends to tasks, moves pageNumber forward
 * or back, and redraws TaskAdapter, which holds the same list. StopRefreshReceiver and
 * HasOrderReceiver only end the refresh and load-more indicators. When autoOrderEnabled is true,
 * NewTaskReceiver opens the order screen with automatic ordering for tasks whose commission is at
 * least 4.0, cancels the timer and closes the list.
 */
package com.jaldania.buyerapp.activity.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.customview.XListView;
import com.jaldania.buyerapp.util.ActivityHandler;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.jaldania.buyerapp.entity.NewTaskEntity;
import com.jaldania.buyerapp.parser.NewTaskParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 挑选订单页面
 * 1.下拉刷新上拉加载更多
 */

public class TaskListActivity extends BaseActivity{
	
	
	/**
	 * Stops both XListView indicators 500 ms after the broadcast arrives.
	 */
	public class StopRefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}, 500);
			
		}
		
	}
	
	

	
	
	TextView titleView;
	Button backButton; // 返回
	XListView listView;
	/**
	 * The same list object is handed to TaskAdapter. Changes made here followed by
	 * notifyDataSetChanged update the view directly.
	 */
	List<NewTaskEntity> tasks = new ArrayList<NewTaskEntity>();
	/**
	 * The page the next request asks for. NewTaskReceiver increments it after each full page of
	 * 10.
	 */
	int pageNumber = 1; // 页码
	String sortType = "0"; // 排序类型
	int selectedPosition; // 用于保存listview的选中位置
	int defaultPosition = 0;
	private NewTaskReceiver newTaskReceiver;
	private HasOrderReceiver hasOrderReceiver;
	/**
	 * Timestamp of the last accepted tap, used for a one-second debounce.
	 */
	private long lastClickTime;
	TaskAdapter adapter;
	/**
	 * Cancelled and set to null in onDestroy and when automatic ordering opens a task.
	 */
	Timer refreshTimer = new Timer();
	TimerTask refreshTask;
	TaskOrderRequests requester;
	String taskType;
	
	/**
	 * When true, each successful list reply is scanned for a task to order automatically.
	 */
	boolean autoOrderEnabled = false;
	ActivityHandler handler = new ActivityHandler(this);
	/**
	 * Zero means no request has been sent yet, so the first loadTasks call always goes out.
	 */
	long lastRequestTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_xinrenwu);
		initViews();
		requester = new TaskOrderRequests();
		
		// 事件监听
		initListeners();
		// 注册请求返回广播
		newTaskReceiver = new NewTaskReceiver();
		AppUtils.registerAppReceiver(this, newTaskReceiver, new IntentFilter("ACTION_GET_NEW_TASK"));
		
		hasOrderReceiver = new HasOrderReceiver();
		AppUtils.registerAppReceiver(this, hasOrderReceiver, new IntentFilter("hasorder"));	
		
		stopRefreshReceiver = new StopRefreshReceiver();
		// All three receivers are removed again in onDestroy.
		AppUtils.registerAppReceiver(this, stopRefreshReceiver, new IntentFilter(AppConfig.stopRefreshAction));
		
		selectedPosition  = defaultPosition;
	}
	
	
	StopRefreshReceiver stopRefreshReceiver;

	/**
	 * 加载第page页任务，3秒内的重复请求只收起刷新状态，页码不变
	 */
	private void loadTasks(int page) {
		// The first call sends a request and records its time.
		if(lastRequestTime == 0){
			lastRequestTime = System.currentTimeMillis();
			pageNumber = page;
			requester.getTaskList(pageNumber, taskType, sortType); // 获取当前页的任务
		}
		else if(System.currentTimeMillis() - lastRequestTime > 3000){
			pageNumber = page;
			requester.getTaskList(pageNumber, taskType, sortType); // 获取当前页的任务
			lastRequestTime = System.currentTimeMillis();
		}
		else{
			if(handler != null){
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				}, 500);
			}
		}
	}

	/**
	 * 获取控件句柄，配置基础属性
	 */
	private void initViews() {
		// 获取ListView对象
		Intent i = getIntent();
		titleView = (TextView) findViewById(R.id.text_top_backbtn);
		// Note the key "taskType" here, while the order screens read "tasktype".
		taskType = i.getStringExtra("taskType");
		titleView.setText(TaskDisplayUtil.getTaskTypeName(taskType));
		backButton = (Button) findViewById(R.id.btn_back);
		listView = (XListView) findViewById(R.id.lv_renwuliebiao);
		adapter = new TaskAdapter(this, tasks);
		listView.setAdapter(adapter);
		
		
		// 右上角刷新按钮
		TextView customServiceBtn = (TextView) findViewById(R.id.chat_contact_custom_service);
		customServiceBtn.setVisibility(View.VISIBLE);
		// Reuses the customer-service button as a refresh button that reloads page 1.
		customServiceBtn.setText("刷新");
		customServiceBtn.setTextSize(16f);
		customServiceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadTasks(1);
			}
		});

	}

	/**
	 * 添加事件侦听
	 */
	private void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps less than 1000 ms after the previous accepted tap are ignored.
				if (System.currentTimeMillis() - lastClickTime >= 1000) {
					lastClickTime = System.currentTimeMillis();

					// Position 0 is skipped and the index is position - 1, so list position 1
					// opens tasks.get(0).
					if (position != 0) { // 非第一项
						Intent i = null;
						// Types "0", "1", "3", "6", "7", "8" and "9" open TakeOrderActivity. Any
						// other type, such as "2", "4" or "5", opens TakeOrderTklActivity.
						if ("0".equals(taskType) || "1".equals(taskType) || "6".equals(taskType) || "3".equals(taskType)
								||"7".equals(taskType)||"9".equals(taskType)||"8".equals(taskType)) {
							i = new Intent(TaskListActivity.this, TakeOrderActivity.class);
						} else {
							i = new Intent(TaskListActivity.this, TakeOrderTklActivity.class);
						}
						i.putExtra("currentTask", tasks.get(position - 1));
						i.putExtra("tasktype", taskType);
						startActivity(i);
					}

				}
			}
		});
		listView.setPullRefreshEnable(true); // 下拉刷新
		listView.setPullLoadEnable(true); // 上拉加载更多
		listView.setAutoLoadEnable(true); // 是否允许底部加载
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setXListViewListener(new XListView.RefreshListener() {

			@Override
			public void onRefresh() {
				// Scrolls to the top before reloading from page 1.
				if (adapter.items.size() > 0)
					listView.setSelection(0);
				loadTasks(1);
			}

			@Override
			public void onLoadMore() {
				// Asks for pageNumber, which NewTaskReceiver has already advanced after the last
				// full page.
				loadTasks(pageNumber);
				listView.setPullLoadEnable(true);
			}
		});

		// 返回按钮
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskListActivity.this.onBackPressed();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Unregisters the receivers and cancels the timer before super.onDestroy.
		unregisterReceiver(newTaskReceiver);
		unregisterReceiver(hasOrderReceiver);
		unregisterReceiver(stopRefreshReceiver);
		if(refreshTimer != null){
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if(refreshTask != null){
			refreshTask.cancel();
			refreshTask = null;
		}		
		ResponseParser.dismissDialog();
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			AppUtils.hideKeyboardOnTouchOutside(v, ev, TaskListActivity.this);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.logInfo("pageNumber", pageNumber);
		// Reloads only when at most one page of 10 is loaded. For example, with 25 loaded tasks,
		// returning here keeps the list and its scroll position.
		if(tasks != null && tasks.size() <= 10){
			listView.autoRefresh();			
			if(tasks.size() > 0) listView.setSelection(0);
		}
			
	}

	
	class NewTaskReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int resultCode = intent.getIntExtra("data", -1);
			// Only result code 100 is handled.
			if (100 == resultCode) {
				String json = intent.getStringExtra("value");
				ResponseParser respsoneParser = new ResponseParser(TaskListActivity.this, json);
				// The result of parseSuccess is not checked; the tasks are parsed from the same
				// JSON either way.
				respsoneParser.parseSuccess();
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setEnabled(true);
				//更新刷新时间
				DateFormat sf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
				listView.setRefreshTime(sf.format(new Date()));
				List<NewTaskEntity> newTasks = NewTaskParser.parseNewTasks(TaskListActivity.this, json);			
				
				// Page 1 replaces the whole list. An empty first page leaves the list empty and
				// shows a toast.
				if(pageNumber == 1){
					tasks.clear(); // 清空原有记录
					
					if(newTasks.size() == 0){
						AppUtils.showToast(TaskListActivity.this, "暂时没有可接任务啦");
					} else {
						tasks.addAll(newTasks);
					}
				} else {
					// An empty later page steps pageNumber back. For example, requesting page 2
					// and getting nothing sets it to 1, and the size check below also turns off
					// load-more.
					if(newTasks.size() == 0){
						pageNumber --;
						AppUtils.showToast(TaskListActivity.this, "没有更多任务了");
					} else {
						tasks.addAll(newTasks);
					}
				}				
				
				// A full page of 10 advances pageNumber so the next load-more asks for the
				// following page. For example, page 1 with 10 items sets it to 2, while 7 items
				// leave it at 1 and disable load-more.
				if(newTasks.size() < 10){
					listView.setPullLoadEnable(false); // 取消加载
				}
				else{
					listView.setPullLoadEnable(true);
					pageNumber ++;
				}
				
				adapter.notifyDataSetChanged(); // 更新
				
				// Nothing further happens when no tasks are loaded.
				if((tasks == null || tasks.size() == 0))
					return;
				
				// 如果自动下单
				if(autoOrderEnabled){
					
					Intent i = null;
					// In automatic ordering, only "0", "1", "6" and "3" use TakeOrderActivity;
					// every other type uses TakeOrderTklActivity.
					if ("0".equals(taskType) || "1".equals(taskType) || "6".equals(taskType) || "3".equals(taskType)) {
						i = new Intent(TaskListActivity.this, TakeOrderActivity.class);
					} else {
						i = new Intent(TaskListActivity.this, TakeOrderTklActivity.class);
					}
					
					for(NewTaskEntity task : tasks){
						// The commission must be numeric or parseFloat throws. For example, "4.50"
						// qualifies and "3.99" does not.
						float commission = Float.parseFloat(task.getBuyer_commission());						
						if( commission >= 4.0f){
							i.putExtra("currentTask", task);
							i.putExtra("tasktype", taskType);
							// Makes the order screen call submitOrder as soon as the task details
							// load.
							i.putExtra("autoPlaceOrder", 1);
							startActivity(i);
							// Stops the timer, turns automatic ordering off and closes this list,
							// so a later reply cannot trigger another round.
							if(refreshTimer != null){
								refreshTimer.cancel();
								refreshTimer = null;
							}
							if(refreshTask != null){
								refreshTask.cancel();
								refreshTask = null;
							}
							autoOrderEnabled = false;
							TaskListActivity.this.finish();
						}						
					}
				}
			}
		}
	}
	
	public class HasOrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ends both indicators and re-enables the list when the server reports an unfinished
			// order.
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setEnabled(true);
			AppUtils.showToast(context, "您还有待操作的任务，无法获取最新任务");
		}

	}
	
	class TaskAdapter extends BaseAdapter{
		List<NewTaskEntity> items;
		Context context;

		/**
		 * A null list is replaced by an empty one, so getCount never sees null.
		 */
		public TaskAdapter(Context context, List<NewTaskEntity> items) {
			if(items != null)
				this.items = items;
			else
				this.items = new ArrayList<NewTaskEntity>();
			
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused. Their views are cached in a ViewHolder stored as
			// the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.cell_kejierenwu, null);
				holder.taskIdView = (TextView) convertView.findViewById(R.id.tv_newtask_task_id);
				holder.priceSectionView = (TextView) convertView.findViewById(R.id.tv_newtask_price_section);
				holder.leftCountView = (TextView) convertView.findViewById(R.id.tv_newtask_left_task_counts);
				holder.commissionView = (TextView) convertView.findViewById(R.id.tv_newtask_commission);
				holder.returnTypeView = (TextView) convertView.findViewById(R.id.tv_return_money_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NewTaskEntity task = items.get(position);
			String taskId = task.getTask_id();
			holder.taskIdView.setText(taskId);
			// For example, a low of "10" and a high of "20" show as 10元-20元.
			String priceSection = task.getPrice_section_low() + "元" + "-" + task.getPrice_section_high() + "元";
			holder.priceSectionView.setText(priceSection);
			String leftCount = "剩" + task.getLeft_task_counts() + "单";
			holder.leftCountView.setText(leftCount);
			
			String buyerCommission = AppUtils.formatMoney(task.getBuyer_commission());	
			
			holder.commissionView.setText(buyerCommission);

			return convertView;
		}

	}	

	/**
	 * Holds the row views found at inflation so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView taskIdView;
		TextView priceSectionView;
		TextView leftCountView;
		TextView commissionView;		
		TextView returnTypeView;		
	}
}
