/*
 * Shows the list of buyer notices in a pull-to-refresh list and opens a notice in NoticeWebView
 * when it is tapped. Each onResume scrolls to the top and starts a refresh, which sends the notice
 * request. The data comes back as an "ACTION_GET_NOTICE" broadcast, which NoticeReceiver parses
 * into the notices list. It then rebuilds the title and time rows that back the SimpleAdapter.
 * Tapping a row maps the list position back to a notice, allowing for the list header.
 */
package com.jaldania.buyerapp.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.api.NoticeMoneyRequests;
import com.jaldania.buyerapp.customview.XListView;
import com.jaldania.buyerapp.entity.NoticeEntity;
import com.jaldania.buyerapp.parser.NoticeParser;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ResponseParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NoticeListActivity extends BaseActivity {
    private NoticeReceiver receiver;

    private SimpleAdapter adapter;
    private XListView noticeListView; // 公告List列表
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
     * keeps the same list object and only needs notifyDataSetChanged.
     */
    private List<Map<String, String>> noticeItems = new ArrayList<>();
    /**
     * Stays null until the first broadcast has been parsed. Indexes match noticeItems, one row per
     * notice.
     */
    private List<NoticeEntity> notices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_lists);

        // 初始化广播接收者，以获取公告信息
        receiver = new NoticeReceiver();
        IntentFilter filter = new IntentFilter("ACTION_GET_NOTICE");
        AppUtils.registerAppReceiver(this, receiver, filter);

        initViews();
        bindListeners();

        adapter = new SimpleAdapter(this, noticeItems, R.layout.item_notice_list,
                new String[]{"title", "time"}, new int[]{R.id.tv_notice_title, R.id.tv_notice_time});
        noticeListView.setAdapter(adapter);
    }

    private void bindListeners() {
        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the list header, so the notice at position p is notices.get(p -
                // 1).
                if (position == 0) return;

                // Opening the first notice stores its title under "noticed" in the "JALDANIA"
                // preferences, the same file used for the device UUID.
                if (position == 1) {
                    SharedPreferences sp = getSharedPreferences("JALDANIA", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("noticed", notices.get(0).getTitle());
                    editor.apply();
                }
                Intent intent = new Intent(NoticeListActivity.this, NoticeWebView.class);
                // The notice id travels under the "url" extra, which NoticeWebView reads back as
                // an int.
                intent.putExtra("url", notices.get(position - 1).getId());
                startActivity(intent);
            }
        });

        // Only pull-down refresh is enabled; onLoadMore is left empty because there is no paging.
        noticeListView.setPullRefreshEnable(true);
        noticeListView.setPullLoadEnable(false);
        noticeListView.setFooterDividersEnabled(false);
        // 设置列表不显示分割线
        noticeListView.setHeaderDividersEnabled(false);

        noticeListView.setXListViewListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Stands for pull-down and for the autoRefresh call in onResume. The answer
                // arrives asynchronously through NoticeReceiver.
                loadNotices();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    // 加载公告数据
    private void loadNotices() {
        NoticeMoneyRequests api = new NoticeMoneyRequests();
        api.getBuyerNotice();
    }

    // 初始化界面控件
    private void initViews() {
        noticeListView = (XListView) findViewById(R.id.lv_notice_list);
        View topbar = findViewById(R.id.notice_list_top);
        ((TextView) topbar.findViewById(R.id.text_top_backbtn)).setText("公告");
        Button back = (Button) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void fillNoticeItems(List<NoticeEntity> notices) {
        noticeItems.clear();
        for (int i = 0; i < notices.size(); i++) {
            Map<String, String> item = new HashMap<>();
            item.put("title", notices.get(i).getTitle());
            item.put("time", notices.get(i).getPublishTime());
            noticeItems.add(item);
        }
    }

    // 接收服务器返回的公告信息
    class NoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only code 100 carries notice data; with any other code the refresh indicator is not
            // stopped here.
            if (100 == intent.getIntExtra("data", -1)) {
                String data = intent.getStringExtra("value");

                noticeListView.stopRefresh();
                noticeListView.stopLoadMore();
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
                // Stamps the header with the local time of this refresh in month-day hour:minute
                // form.
                noticeListView.setRefreshTime(df.format(new Date()));

                // Replaces the whole notice list on each refresh, so positions always match the
                // rows just drawn.
                notices = NoticeParser.parseNotices(NoticeListActivity.this, data);
                fillNoticeItems(notices);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Any dialog left open by ResponseParser is
        // dismissed as well.
        unregisterReceiver(receiver);
        ResponseParser.dismissDialog();
    }

    // 点击空白收起输入法键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            AppUtils.hideKeyboardOnTouchOutside(v, ev, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        noticeListView.setSelection(0);
        // Starts a refresh on every return to the screen, so the list is reloaded even after
        // coming back from a notice.
        noticeListView.autoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
