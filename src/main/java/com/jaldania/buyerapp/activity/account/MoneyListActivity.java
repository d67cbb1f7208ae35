/*
 * Shows a paged list of money records for one of two account kinds, chosen by the "type" extra,
 * and lets the user open a record or start a withdrawal. Requests go out through getMoneyDetail,
 * and the replies come back later as broadcasts. MoneyDetailReceiver parses each page into
 * details, rebuilds rows from it and notifies the adapter, while StopRefreshReceiver only ends the
 * list's refresh indicators. The page field is shared: the refresh listener resets it, and the
 * receiver advances it after a full page.
 */
package com.jaldania.buyerapp.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.NoticeMoneyRequests;
import com.jaldania.buyerapp.customview.XListView;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.entity.MoneyDetailEntity;
import com.jaldania.buyerapp.parser.MoneyDetailParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyListActivity extends BaseActivity {

    Button backButton;
    TextView titleText;
    private TextView withdrawView;
    private SimpleAdapter adapter;
    private XListView listView;

    MoneyDetailReceiver detailReceiver;
    StopRefreshReceiver refreshReceiver;

    NoticeMoneyRequests moneyApi;

    /**
     * Next page number to request. It is reset to 1 on refresh, and MoneyDetailReceiver moves it
     * forward only after a reply of 10 or more entries, so onLoadMore asks for the page after the
     * last full one.
     */
    int page = 1;

    private String type; //commission or benjinzongji

    /**
     * Parsed entries in display order; the item click handler indexes into it, and rows is rebuilt
     * from it after each successful reply.
     */
    private List<MoneyDetailEntity> details = new ArrayList<>();
    /**
     * Adapter data: one map per entry, keyed by the names given to the SimpleAdapter in initViews.
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    List<Map<String, Object>> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_zijinmingxi);
        moneyApi = new NoticeMoneyRequests();
        detailReceiver = new MoneyDetailReceiver();
        // Both receivers are registered before the first load is triggered below, so the reply has
        // a listener; onDestroy unregisters them.
        AppUtils.registerAppReceiver(this, detailReceiver, new IntentFilter("ACTION_GET_MONEY_DETAIL"));
        refreshReceiver = new StopRefreshReceiver();
        AppUtils.registerAppReceiver(this, refreshReceiver, new IntentFilter(AppConfig.stopRefreshAction));
        initViews();
        bindListeners();

        // Starting from page 1 means the first successful reply clears details instead of
        // appending to it.
        page = 1;
        listView.setSelection(0);
        listView.autoRefresh();
        listView.setPullLoadEnable(false);
    }

    private void loadData() {
        // The list kind is sent as a code: "0" when type is "commission", and "1" for any other
        // value, null included.
        moneyApi.getMoneyDetail(page, "commission".equals(type) ? "0" : "1");
    }

    private void initViews() {
        Intent intent = getIntent();
        titleText = (TextView) findViewById(R.id.text_top_backbtn_zijinmingxi);
        // A null or unknown type gets the second title, which matches the "1" code used in
        // loadData.
        type = intent.getStringExtra("type");
        titleText.setText("commission".equals(type) ? "奖励收益" : "本金总计");
        backButton = (Button) findViewById(R.id.btn_back);
        listView = (XListView) findViewById(R.id.lv_zijinmingxi);
        // Each key in the from array fills the view with the same index, so fillRows must put
        // exactly these five keys.
        adapter = new SimpleAdapter(this,
                rows,
                R.layout.cell_zijinmingxi,
                new String[] { "userType", "state", "currentMoney", "time", "moneyLeft" },
                new int[] { R.id.tv_cell_zijinmingxi_biaoti,
                        R.id.tv_cell_zijinmingxi_zhuangtai, R.id.tv_cell_zijinmingxi_jine,
                        R.id.tv_cell_zijinmingxi_shijian, R.id.tv_cell_zijinmingxi_yue });
        listView.setAdapter(adapter);
        withdrawView = (TextView)findViewById(R.id.tv_zijinmingxi_tixian);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // List positions are shifted by one: position 0 is ignored, and position n opens
               // details entry n - 1, so position 3 opens the third entry.
               if (position != 0) {
                   Intent intent = new Intent(MoneyListActivity.this,MoneyDetailActivity.class);
                   intent.putExtra("moneyDetailEntity", details.get(position - 1));
                   startActivity(intent);
               }
           }
       });
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(true);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);

        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal is refused until allBound accepts the current bind status; after
                // that, the balance for the current type must be above zero.
                if (!AppUtils.allBound(AppUtils.getBindStatus())) {
                    AppUtils.showToast(MoneyListActivity.this, "您还未完成全部绑定任务，不能提现");
                    return;
                }
                // Only the two named types can reach MoneyProcessActivity; a null or other type
                // always ends at the insufficient-balance toast.
                if ("commission".equals(type) && TApplication.currentUser.getYongjinjine() > 0 //佣金提现
                        ||"benjinzongji".equals(type) && TApplication.currentUser.getBenjinyue() > 0) { //本金提现
                    Intent intent = new Intent(MoneyListActivity.this, MoneyProcessActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                } else {
                    AppUtils.showToast(MoneyListActivity.this, "余额不足了");
                }
            }
        });

        listView.setXListViewListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh restarts at page 1 so the reply replaces the list; onLoadMore
                // keeps page as the receiver left it.
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });
    }

    private void fillRows (List<MoneyDetailEntity> details) {
        // Appends without clearing; the caller clears rows first so entries are not duplicated.
        for (int i = 0 ; i < details.size();i++) {
            MoneyDetailEntity entity = details.get(i);
            Map<String, Object> item = new HashMap<>(5);
            item.put("userType", entity.getUseType()); //资金明细名字
            item.put("time", entity.getHappentime()); //资金明细日期
            item.put("currentMoney", entity.getCurrentmoney());
            item.put("state", "(" + entity.getState() + ")");
            item.put("moneyLeft", "余额:" + AppUtils.formatMoney(entity.getMoneyleft()));
            rows.add(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(detailReceiver);
        unregisterReceiver(refreshReceiver);
        ResponseParser.dismissDialog();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            AppUtils.hideKeyboardOnTouchOutside(getCurrentFocus(), event, this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public class StopRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ends both the pull-down and load-more indicators 500 ms after the broadcast, using a
            // Handler tied to the looper of the thread running onReceive.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }, 500);

        }
    }

    class MoneyDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only result code 100 is handled; any other code, including a missing extra read as
            // -1, leaves the list and its indicators untouched.
            int result = intent.getIntExtra("data", -1);
            if (100 != result) return;
            String resultValue = intent.getStringExtra("value");
            LogUtil.logInfo("task", resultValue);
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                    .format(new Date()));
            listView.setEnabled(true);
            ResponseParser parser = new ResponseParser(MoneyListActivity.this, resultValue);
            boolean success = parser.parseSuccess();
            if (success) {
                String data = "";
                try {
                    // If the body cannot be parsed or has no "data" string, data stays empty and
                    // is passed to the parser as it is.
                    JSONObject json = new JSONObject(resultValue);
                    data = json.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                List<MoneyDetailEntity> tempDatas = MoneyDetailParser.parseMoneyDetails(data, type);
                // On the first page details is cleared even when the reply is empty, so a refresh
                // that finds no records empties the list.
                if (page == 1) { //第一页
                    details.clear();
                    if (tempDatas.size() == 0) {
                        AppUtils.showToast(MoneyListActivity.this, "暂时没有数据");
                    } else {
                        details.addAll(tempDatas);
                    }
                } else { //以后的页
                    if (tempDatas.size() == 0) {
                        // An empty later page leaves details as it was and steps page back by one,
                        // so page 3 becomes 2.
                        page--;
                        AppUtils.showToast(MoneyListActivity.this, "没有更多的明细了");
                    } else {
                        details.addAll(tempDatas);
                    }
                }

                // Fewer than 10 entries counts as the last page: load-more is turned off and page
                // stays put. A full page turns load-more on and advances page. For example, 10
                // entries on page 1 make the next onLoadMore request page 2; if page 2 returns 4
                // entries, they are appended and loading stops.
                if (tempDatas.size() < 10) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                    page++;
                }



                // Rows are rebuilt from the whole details list instead of adding only the new
                // page, which keeps row i aligned with details entry i for the click handler.
                rows.clear();
                fillRows(details);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
