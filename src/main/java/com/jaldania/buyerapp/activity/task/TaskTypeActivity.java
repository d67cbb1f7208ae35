/*
 * Shows a fixed menu of nine task categories, each with an icon, a title and a remaining-order
 * count, and opens the task list for the tapped category. Counts arrive asynchronously. On resume
 * or pull-to-refresh, requestRefresh asks TaskOrderRequests for them, with a throttle. Three
 * broadcast receivers registered in onCreate handle the outcome: one parses the counts into
 * taskNumbers and rebuilds taskItems, and the other two only stop the refresh spinner. icons,
 * titles and taskNumbers are parallel arrays indexed by list position, and the item click handler
 * maps that same position to a task type code. A task permission check runs at creation and again
 * before each navigation.
 */
package com.jaldania.buyerapp.activity.task;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.NewTbDataActivity;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.customview.ListViewForScrollView;
import com.jaldania.buyerapp.util.ActivityHandler;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskTypeActivity extends BaseActivity {

    /**
     * Row icons by position. The row loops run to icons.length, so titles and taskNumbers must
     * have at least as many entries, in the same order.
     */
    private int[] icons = {R.drawable.stks, R.drawable.phone_wjt,
            R.drawable.icon_phone_taobao,R.drawable.icon_phone_ll,
            R.drawable.icon_task_computer_taobao,R.drawable.icon_task_computer_borwse,
            R.drawable.icon_task_taokouling,R.drawable.icon_task_yushou,R.drawable.icon_task_huodong};

    /**
     * Row titles. Entry i belongs with icons[i], taskNumbers[i] and case i of the type switch in
     * the item click handler.
     */
    private String[] titles = new String[]{
            "手淘快速打标任务", "无截图关键词任务",
            "手机垫付任务","手机浏览任务",
            "电脑淘宝任务","电脑浏览任务",
            "淘口令、二维码任务","手机定时付款任务","活动任务"

    };


    ListView taskListView;
    TextView titleText;
    Button backButton;
    private TaskAdapter adapter;

    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing it.
     */
    private ArrayList<Map<String, Object>> taskItems;
    /**
     * Count labels per row. They stay null until the first successful count broadcast, so rows
     * first show no count and use the normal row type.
     */
    private String[] taskNumbers = new String[9];


    private LinearLayout autoOrderLayout;
    TaskNumberReceiver taskNumberReceiver;
    StopRefreshReceiver stopRefreshReceiver;
    private HasOrderReceiver hasOrderReceiver;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Used by requestRefresh to hide the spinner after a delay when a fetch is skipped.
     */
    ActivityHandler handler = new ActivityHandler(this);
    /**
     * Zero means no fetch has happened yet. Otherwise it holds the time of the last count request
     * in milliseconds.
     */
    long lastFetchTime=0;
    private TaskOrderRequests taskLoader;
    /**
     * Time of the last accepted row tap, used for the one-second tap debounce.
     */
    private long lastClickTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_renwufenlei);
        // Created before initViews, because the refresh listener installed there calls it.
        taskLoader = new TaskOrderRequests();
        initViews();
        // Must follow initViews, because it attaches listeners to views found there.
        bindListeners();
        taskNumberReceiver = new TaskNumberReceiver();
        // The receivers are registered here. The first count request is sent from onResume, which
        // runs after onCreate, so they are in place before any reply.
        AppUtils.registerAppReceiver(this, taskNumberReceiver, new IntentFilter("ACTION_GET_TASK_NUMBER"));
        hasOrderReceiver = new HasOrderReceiver();
        AppUtils.registerAppReceiver(this, hasOrderReceiver, new IntentFilter("hasorder"));
        stopRefreshReceiver = new StopRefreshReceiver();
        AppUtils.registerAppReceiver(this, stopRefreshReceiver, new IntentFilter(AppConfig.stopRefreshAction));
        // The result is ignored here. The call only shows the rating prompt early when the user
        // has no allowed tasks.
        checkTaskPermission();
    }

    /**
     * Throttles count requests. The first call always fetches, and later calls fetch only if more
     * than 3000 ms have passed since the last fetch. A skipped call gets no reply broadcast, so it
     * hides the spinner itself after 500 ms. Example: a fetch at t=0, then a pull at t=2000 ms is
     * skipped and the spinner hides at 2500 ms, while a pull at t=3500 ms fetches again.
     */
    private void requestRefresh(){
        if(lastFetchTime==0){
            lastFetchTime=System.currentTimeMillis();
            taskLoader.getTaskNum();
            return;
        }
        if(System.currentTimeMillis()- lastFetchTime >3000) {
            taskLoader.getTaskNum();
            lastFetchTime=System.currentTimeMillis();
        }else{
            if(handler!=null){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                },500);
            }
        }
    }


    private void initViews() {
        titleText = (TextView) findViewById(R.id.text_top_backbtn);
        titleText.setText("任务赚金");
        backButton = (Button) findViewById(R.id.btn_back);
        // The view is looked up as ListViewForScrollView because the list sits inside a
        // ScrollView.
        taskListView = (ListViewForScrollView) findViewById(R.id.lv_renwuzhuanjin);

        // Builds one map per row with keys image, biaoti and tasknumber. The adapter reads these
        // same keys.
        taskItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < icons.length; i++) {
            Map<String, Object> map = new HashMap<>(10);
            map.put("image", icons[i]);
            map.put("biaoti", titles[i]);
            map.put("tasknumber", taskNumbers[i]);
            taskItems.add(map);
        }

        adapter = new TaskAdapter(taskItems, this);
        taskListView.setAdapter(adapter);

        AppUtils.setListViewHeight(taskListView);

        ScrollView sclv = (ScrollView) findViewById(R.id.id_scrollview_renwuzhuanjin);
        sclv.smoothScrollTo(0, 0);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container_task_type);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Always shows the spinner. If requestRefresh skipped the fetch, its delayed task
                // turns the spinner off again.
                requestRefresh();
                AppUtils.startRefresh(swipeRefresh);
            }
        });
        autoOrderLayout=(LinearLayout) findViewById(R.id.ll_order_auto);
        autoOrderLayout.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes each of the three receivers registered in onCreate.
        unregisterReceiver(taskNumberReceiver);
        unregisterReceiver(hasOrderReceiver);
        unregisterReceiver(stopRefreshReceiver);
        ResponseParser.dismissDialog();
    }




    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskTypeActivity.this.onBackPressed();
            }
        });

        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a tap within 1000 ms of the last accepted tap. The timestamp is set
                // before the permission check, so a denied tap also starts the one-second window.
                if(System.currentTimeMillis() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                Intent intent = new Intent(TaskTypeActivity.this, TaskListActivity.class);
                String type = "";
                // Maps the row position to the taskType extra read by TaskListActivity. The codes
                // are not in row order: row 0 sends "9" and row 2 sends "0". The list has exactly
                // nine rows, so the default case, which would send an empty string, is not
                // reached.
                switch (position) {
                    case 0:
                        type = "9";
                        break;
                    case 1:
                        type = "7";
                        break;
                    case 2:
                        type = "0";
                        break;
                    case 3:
                        type = "1";
                        break;
                    case 4:
                        type = "3";
                        break;
                    case 5:
                        type = "6";
                        break;
                    case 6:
                        type = "2";
                        break;
                    case 7:
                        type = "4";
                        break;
                    case 8:
                        type = "5";
                        break;
                    default:
                        break;
                }
                intent.putExtra("taskType", type);
                // The intent is built first, but it is started only when the permission check
                // passes. Otherwise the rating dialog is shown instead.
                if (checkTaskPermission()) {
                    startActivity(intent);
                }
            }
        });


    }


    /**
     * 判断用户等级是否可以做任务，若等级为空，提示去更新购物评级
     *
     * @return false等级为空，否则true
     */
    private boolean checkTaskPermission() {
        // Returns right after showing the dialog, without waiting for a choice, so callers act on
        // false at once. The dialog cannot be cancelled, so the user must press one of its
        // buttons.
        boolean hasPermision = true;
        if (TextUtils.isEmpty(TApplication.currentUser.getTasks_Allow())) {
            new AlertDialog.Builder(this)
                    .setMessage("您还未更新购物评级，无法接受垫付任务，现在就去更新")
                    .setCancelable(false)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The button labelled 确定 opens NewTbDataActivity. The 取消 button has an
                            // empty handler and only closes the dialog.
                            startActivity(new Intent(TaskTypeActivity.this,
                                    NewTbDataActivity.class));
                        }
                    })
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
            hasPermision = false;
        }
        return hasPermision;

    }





    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the down event of a gesture is checked for hiding the keyboard. Every event is then
        // passed on, so normal touch handling is unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            AppUtils.hideKeyboardOnTouchOutside(view, event, this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the counts each time the screen returns, subject to the 3-second throttle in
        // requestRefresh.
        requestRefresh();
        AppUtils.startRefresh(swipeRefresh);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Renders the rows from the shared map list. The row type is chosen by whether the count label
     * reads zero.
     */
    class TaskAdapter extends BaseAdapter {

        final int normalViewType=0;
        final int highlightViewType=1;


        ArrayList<Map<String, Object>> items;
        Context context;

        TaskAdapter(ArrayList<Map<String, Object>> listItems, Context c) {
            // Only a non-empty list is kept by reference. The activity passes its nine-entry
            // taskItems, so later in-place updates to that list reach this adapter.
            if (listItems != null && listItems.size() > 0) {
                items = listItems;
            } else {
                items = new ArrayList<>();
            }
            this.context = c;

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
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // String.valueOf turns a null count into "null". A row without a count yet is
            // therefore the normal type, and only the exact label 剩余0单 selects the highlight type.
            String number = String.valueOf(items.get(position).get("tasknumber"));
            if( "剩余0单".equals(number)){
                return highlightViewType;
            }else{
                return normalViewType;
            }
        }

        @Override
        public View getView(final int location, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(location);

            convertView = View.inflate(context, R.layout.cell_renwuzhuangjin, null);
            ImageView img_item = (ImageView) convertView.findViewById(R.id.img_cell_renwuzhuanjin);
            TextView text_item = (TextView) convertView.findViewById(R.id.tv_cell_renwuzhuanjin);
            TextView number_item = (TextView) convertView.findViewById(R.id.tv_cell_task_number);

            Map<String, Object> map = items.get(location);

            // The image value must be an Integer resource id, as stored by the row-building loops.
            img_item.setImageResource((Integer) map.get("image"));

            text_item.setText((CharSequence) map.get("biaoti"));
            number_item.setText((CharSequence) map.get("tasknumber"));

            //剩余0单的任务标灰，其余标红
            if(viewType==0){
                number_item.setTextColor(getResources().getColor(R.color.red_dark));
            }else{
                number_item.setTextColor(getResources().getColor(R.color.gray_dark_bg));
            }

            return convertView;
        }

    }
    /**
     * Receives the broadcast named by AppConfig.stopRefreshAction and hides the spinner after a
     * 600 ms delay. The counts are left unchanged.
     */
    public class StopRefreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            }, 600);
        }
    }

    /**
     * Handles the "hasorder" broadcast. It stops the spinner at once and tells the user that
     * counts cannot be fetched while they still have pending tasks.
     */
    public class HasOrderReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            swipeRefresh.setRefreshing(false);
            AppUtils.showToast(context, "您还有待操作的任务，无法获取任务数量");
        }
    }
    class TaskNumberReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only code 100 is processed. Any other code, including -1 when the extra is missing,
            // is ignored and leaves the spinner to the other receivers.
            int code=intent.getIntExtra("data", -1);
            if(100==code){
                final String value=intent.getStringExtra("value");


                // The whole update runs inside the runnable passed to stopRefreshDelayed, which
                // first stops the spinner and then applies the data.
                AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {

                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        try {
                            // An empty body or an empty JSON array counts as a failure. The user
                            // gets a toast, and the previous labels stay.
                            if (TextUtils.isEmpty(value) || "[]".equals(value)) {
                                AppUtils.showToast(TaskTypeActivity.this, "获取任务数量失败");
                            } else {
                                ResponseParser parser=new ResponseParser(TaskTypeActivity.this,value);
                               JSONArray data = parser.parseArray();
                                // A null parse result ends the update quietly, keeping the old
                                // labels.
                                if (data == null) {
                                    return;
                                }
                                // Only the first object of the array is read. org.json's getString
                                // throws JSONException when a key is absent, and every read comes
                                // before any label is assigned. So if any key is missing, no label
                                // changes.
                                JSONObject jsontaskNum = data.getJSONObject(0);
                                assert jsontaskNum != null;
                                String taskNum= jsontaskNum.getString("TaskNum");
                                String ViewNum = jsontaskNum.getString("ViewNum");
                                String DndfNum = jsontaskNum.getString("DndfNum");
                                String DnllNum = jsontaskNum.getString("DnllNum");
                                String TklNum = jsontaskNum.getString("TklNum");
                                String DsfkNum = jsontaskNum.getString("DsfkNum");
                                String HdNum = jsontaskNum.getString("HdNum");
                                String KeyWordNum = jsontaskNum.getString("phoneKeyWordTaskNum");
                                jsontaskNum.getString("taskAfterBrowerNum");
                                String quickMarkNum=jsontaskNum.getString("markTaskNum");
                                // An empty value becomes "0". For example, markTaskNum "5" gives
                                // 剩余5单, while "" gives 剩余0单, which the adapter shows grey. The
                                // mapping of keys to indices follows the titles order, not the
                                // order of the reads.
                                taskNumbers[0] = "剩余"+(TextUtils.isEmpty(quickMarkNum)?"0":quickMarkNum)+"单";
                                taskNumbers[1] = "剩余"+(TextUtils.isEmpty(KeyWordNum)?"0":KeyWordNum)+"单";
                                taskNumbers[2] = "剩余"+(TextUtils.isEmpty(taskNum)?"0":taskNum)+"单";
                                taskNumbers[3] = "剩余"+(TextUtils.isEmpty(ViewNum)?"0":ViewNum)+"单";
                                taskNumbers[4] = "剩余"+(TextUtils.isEmpty(DndfNum)?"0":DndfNum)+"单";
                                taskNumbers[5] = "剩余"+(TextUtils.isEmpty(DnllNum)?"0":DnllNum)+"单";
                                taskNumbers[6] = "剩余"+(TextUtils.isEmpty(TklNum)?"0":TklNum)+"单";
                                taskNumbers[7] = "剩余"+(TextUtils.isEmpty(DsfkNum)?"0":DsfkNum)+"单";
                                taskNumbers[8] = "剩余"+(TextUtils.isEmpty(HdNum)?"0":HdNum)+"单";


                                // The same list instance is cleared and rebuilt rather than
                                // replaced, so notifyDataSetChanged redraws the adapter's rows
                                // with the new labels.
                                taskItems.clear();
                                for (int i = 0; i < icons.length; i++) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("image", icons[i]);
                                    map.put("biaoti", titles[i]);
                                    map.put("tasknumber", taskNumbers[i]);
                                    taskItems.add(map);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A parse error is only logged. No toast is shown, and the labels stay
                            // as they were.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

    }
}
