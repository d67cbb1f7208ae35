/*
 * Builds the home tab: a four-row entry list, commission and capital cards, a notice line and a
 * task-count line, all under a pull-to-refresh container. The list rows come from three parallel
 * arrays, and a tap on a row is routed by its position to a screen. Row 1 first checks the user's
 * bindings and task allowance. Card, notice and advance taps go through onClick by view id.
 * updateViews copies the shared TApplication.currentUser fields into the text views. refreshData
 * runs when the fragment resumes or is unhidden.
 */
package com.jaldania.buyerapp.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.NewTbDataActivity;
import com.jaldania.buyerapp.activity.account.B_SpreadActivity;
import com.jaldania.buyerapp.activity.account.MoneyListActivity;
import com.jaldania.buyerapp.activity.main.My_MainActivity;
import com.jaldania.buyerapp.activity.main.NoticeListActivity;
import com.jaldania.buyerapp.activity.shopping.MainWebViewActivity;
import com.jaldania.buyerapp.activity.task.TaskTypeActivity;
import com.jaldania.buyerapp.activity.userinfo.AdvanceActivity;
import com.jaldania.buyerapp.activity.userinfo.BindInfoActivity;
import com.jaldania.buyerapp.activity.userinfo.NewerTaskActivity;
import com.jaldania.buyerapp.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageFragment extends Fragment implements View.OnClickListener {

    /**
     * Package-private, unlike the other views. updateViews fills them.
     */
    TextView totalCapitalText, commissionText, noticeText;
    private LinearLayout commissionLayout, totalCapitalLayout, noticeLayout;
    private ListView listView;
    /**
     * Public, so it can be reached from outside this class, not just from the refresh listener set
     * in initViews.
     */
    public SwipeRefreshLayout swipeRefresh;
    private View rootView;
    private TextView taskNumText;

    /**
     * titles, details and icons are read together at the same index, so all three need the same
     * length as titles. Their order also fixes the positions that onItemClick switches on: 0
     * new-user task, 1 tasks, 2 promotion, 3 flash sale.
     */
    private String[] titles = new String[]{"新手任务", "任务赚金", "推广赚金", "疯抢购"};
    private String[] details = new String[]{"学习新手教程，领取新手奖励", "最稳定的收入，每天轻松赚零花钱", "邀请好友加入，月入2000 so easy", "超低折扣，疯狂抢购"};
    private int[] icons = new int[]{R.drawable.icon_main1, R.drawable.icon_main2, R.drawable.icon_main3, R.drawable.logo_maoqianggou};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_homepage, container,
                false);
        initViews();
        initListeners();
        // Sets the application-wide flag again each time this view is created.
        TApplication.showFrontImage = true;
        return rootView;
    }

    private void initViews() {
        commissionLayout = (LinearLayout) rootView.findViewById(R.id.btn_commission);
        totalCapitalLayout = (LinearLayout) rootView.findViewById(R.id.btn_benjinzongji);
        noticeLayout = (LinearLayout) rootView.findViewById(R.id.line_notice);
        commissionText = (TextView) rootView.findViewById(R.id.tv_hp_yongjinshouyi);
        totalCapitalText = (TextView) rootView.findViewById(R.id.tv_hp_benjinzongji);
        noticeText = (TextView) rootView.findViewById(R.id.tv_hp_notice);
        // The advance view keeps no field. Its taps reach onClick, which matches R.id.advance.
        rootView.findViewById(R.id.advance).setOnClickListener(this);
        taskNumText = (TextView) rootView.findViewById(R.id.task_num);

        // Each row map uses the keys title, detail and img, which the adapter binds in that order
        // to the two text views and the image. For i = 2, the row is "推广赚金", its detail text and
        // icon_main3.
        List<Map<String, Object>> listData = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> map = new HashMap<>(3);
            map.put("title", titles[i]);
            map.put("detail", details[i]);
            map.put("img", icons[i]);
            listData.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData, R.layout.cell_shouye,
                new String[]{"title", "detail", "img"},
                new int[]{R.id.id_tv1_cell_shouye, R.id.id_tv2_cell_shouye, R.id.id_imgbtn_cell_shouye});
        listView = (ListView) rootView.findViewById(R.id.lv_homepage);
        listView.setAdapter(adapter);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container_homepage);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // A pull runs AppUtils.resetState, then AppUtils.startRefresh with this same layout.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppUtils.resetState();
                AppUtils.startRefresh(swipeRefresh);
            }
        });
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent;
                // arg2 is the tapped row's position, and it matches the array index used to build
                // the row.
                switch (arg2) {
                    case 0://Do新手任务
                        intent = new Intent(getActivity(), NewerTaskActivity.class);
                        startActivity(intent);
                        break;
                    case 1://Do 接任务
                        // The task row is gated. If the bindings are not all complete, it shows a
                        // toast and opens BindInfoActivity. If they are complete but Tasks_Allow
                        // is null or empty, a dialog offers the rating update. Only otherwise does
                        // it open TaskTypeActivity.
                        if (AppUtils.allBound(AppUtils.getBindStatus())) {
                            if (TextUtils.isEmpty(TApplication.currentUser.getTasks_Allow())) {
                                // The "确定" label sits on the negative button, which opens
                                // NewTbDataActivity. The "取消" label sits on the positive button,
                                // whose empty handler just lets the dialog close.
                                new AlertDialog.Builder(getActivity()).setMessage("您还未更新购物评级，无法接受垫付任务，现在就去更新")
                                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(new Intent(getActivity(), NewTbDataActivity.class));
                                            }
                                        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create().show();
                            } else {
                                intent = new Intent(getActivity(), TaskTypeActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            AppUtils.showToast(getActivity(), "请先完成绑定任务！");
                            startActivity(new Intent(getActivity(), BindInfoActivity.class));
                        }
                        break;
                    case 2://推广赚金
                        intent = new Intent(getActivity(), B_SpreadActivity.class);
                        startActivity(intent);
                        break;
                    case 3:// 疯抢购 打开网页
                        intent = new Intent(getActivity(), MainWebViewActivity.class);
                        // Passes canback = 1 to the web view screen.
                        intent.putExtra("canback", 1);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        // All three layouts share this fragment as their click listener, so onClick must tell them
        // apart by id.
        commissionLayout.setOnClickListener(this);
        totalCapitalLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.advance:
                intent = new Intent(getActivity(), AdvanceActivity.class);
                startActivity(intent);
                break;
            case R.id.line_notice:
                // With no last notice (null or empty), the tap only shows a toast and returns
                // without opening the notice list.
                if (TextUtils.isEmpty(TApplication.currentUser.getNotice_last())) {
                    AppUtils.showToast(getActivity(), "暂时没有新的公告信息");
                    return;
                }
                startActivity(new Intent(getActivity(), NoticeListActivity.class));
                break;
            case R.id.btn_benjinzongji:
                // Both cards open the same MoneyListActivity. The type extra, "benjinzongji" here
                // or "commission" below, tells it which list to show.
                intent = new Intent(getActivity(), MoneyListActivity.class);
                intent.putExtra("type", "benjinzongji");
                startActivity(intent);
                break;
            case R.id.btn_commission:
                intent = new Intent(getActivity(), MoneyListActivity.class);
                intent.putExtra("type", "commission");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Reads every value from TApplication.currentUser. The two amounts go through String.valueOf,
     * then AppUtils.formatMoney. An empty notice shows "暂无公告". An empty Tasks_Allow shows "未更新"
     * after the count label.
     */
    public void updateViews() {
        commissionText.setText(AppUtils.formatMoney(String.valueOf(TApplication.currentUser.getYongjinjine())));
        totalCapitalText.setText(AppUtils.formatMoney(String.valueOf(TApplication.currentUser.getBenjinyue())));
        noticeText.setText(TextUtils.isEmpty(TApplication.currentUser.getNotice_last()) ? "暂无公告": TApplication.currentUser.getNotice_last());
        taskNumText.setText("可接任务数量：" + (TextUtils.isEmpty(TApplication.currentUser.getTasks_Allow()) ? "未更新" : TApplication.currentUser.getTasks_Allow()));
    }

    /**
     * hidden becomes false when a transaction shows this fragment again, and only that case
     * triggers a refresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Casts the host to My_MainActivity, so any other host throws ClassCastException here. The
        // refresh is skipped while the host's dialog2 exists and is showing.
        if (((My_MainActivity) getActivity()).dialog2 == null || !((My_MainActivity) getActivity()).dialog2.isShowing()) 
    		refreshData();
    	
    }

    /**
     * Only resets state through AppUtils. It does not call updateViews itself.
     */
    public void refreshData() {
        AppUtils.resetState();
    }
}
