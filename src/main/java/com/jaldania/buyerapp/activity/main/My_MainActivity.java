package com.jaldania.buyerapp.activity.main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.fragment.HomePageFragment;
import com.jaldania.buyerapp.fragment.MoreFragment;
import com.jaldania.buyerapp.fragment.TaskFragment;
import com.jaldania.buyerapp.fragment.UserInfoFragment;
import com.jaldania.buyerapp.parser.ItemOrderParser;
import com.jaldania.buyerapp.parser.UserInfoParser;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后的主界面：首页、任务、账户、更多四个页面
 */
public class My_MainActivity extends BaseActivity implements View.OnClickListener {

    /** 主界面是否在运行(商城页、登录页关闭时据此决定是否退出客服账号) */
    public static boolean isRunning = false;

    /** 退出确认的对话框，显示时首页不刷新 */
    public AlertDialog dialog2;

    HomePageFragment homePageFragment;
    TaskFragment taskFragment;
    UserInfoFragment userInfoFragment;
    MoreFragment moreFragment;
    Fragment[] fragments;
    Button[] tabButtons = new Button[4];
    int currentTab;

    InitDataReceiver initDataReceiver;
    OrderListReceiver orderListReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_main);
        isRunning = true;
        tabButtons[0] = (Button) findViewById(R.id.btn_main_home);
        tabButtons[1] = (Button) findViewById(R.id.btn_main_task);
        tabButtons[2] = (Button) findViewById(R.id.btn_main_userinfo);
        tabButtons[3] = (Button) findViewById(R.id.btn_main_more);
        for (Button button : tabButtons) {
            button.setOnClickListener(this);
        }

        homePageFragment = new HomePageFragment();
        taskFragment = new TaskFragment();
        userInfoFragment = new UserInfoFragment();
        moreFragment = new MoreFragment();
        fragments = new Fragment[]{homePageFragment, taskFragment, userInfoFragment, moreFragment};

        // 四个页面一次加入，只显示选中的那个(fragid为101时显示任务页)
        currentTab = getIntent().getIntExtra("fragid", -1) == 101 ? 1 : 0;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            ft.add(R.id.fl_main_content, fragments[i]);
            if (i != currentTab) {
                ft.hide(fragments[i]);
            }
        }
        ft.commit();
        updateTabButtons();

        initDataReceiver = new InitDataReceiver();
        AppUtils.registerAppReceiver(this, initDataReceiver, new IntentFilter("ACTION_INITDATA"));
        orderListReceiver = new OrderListReceiver();
        AppUtils.registerAppReceiver(this, orderListReceiver, new IntentFilter("ACTION_GET_ORDER_LIST"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getIntExtra("fragid", -1) == 101) {
            selectTab(1);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabButtons.length; i++) {
            if (v == tabButtons[i]) {
                selectTab(i);
            }
        }
    }

    /**
     * 切换页面，隐藏与显示会回调各页面的onHiddenChanged
     */
    private void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        getFragmentManager().beginTransaction().hide(fragments[currentTab]).show(fragments[index]).commit();
        currentTab = index;
        updateTabButtons();
    }

    private void updateTabButtons() {
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setSelected(i == currentTab);
            tabButtons[i].setTextColor(i == currentTab ? 0xFFFF5000 : 0xFF666666);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 账户页选择的头像
        if (requestCode == 80 && resultCode == RESULT_OK && data != null) {
            userInfoFragment.handleAvatarResult(data);
        }
    }

    @Override
    public void onBackPressed() {
        dialog2 = new AlertDialog.Builder(this).setMessage("您确定要退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("取消", null).create();
        dialog2.show();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(initDataReceiver);
        unregisterReceiver(orderListReceiver);
        ResponseParser.dismissDialog();
        isRunning = false;
        super.onDestroy();
    }

    /**
     * 用户信息重新载入(AppUtils.resetState)的结果：更新首页与账户页，停止它们的刷新
     */
    class InitDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            homePageFragment.swipeRefresh.setRefreshing(false);
            userInfoFragment.refreshLayout.setRefreshing(false);
            if (100 == intent.getIntExtra("data", -1)) {
                String respString = intent.getStringExtra("value");
                if (new ResponseParser(My_MainActivity.this, respString).parseSuccess()) {
                    String result = "";
                    try {
                        result = new JSONObject(respString).getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserInfoParser.parseUserInfo(result);
                    homePageFragment.updateViews();
                    userInfoFragment.refreshUserInfo();
                }
            }
        }
    }

    /**
     * 任务页请求的订单列表(TaskOrderRequests.getOrderList)
     */
    class OrderListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (100 == intent.getIntExtra("data", -1)) {
                taskFragment.onOrdersLoaded(ItemOrderParser.parseItemOrders(My_MainActivity.this, intent.getStringExtra("value")));
            } else {
                taskFragment.listView.stopRefresh();
                taskFragment.listView.stopLoadMore();
            }
        }
    }
}
