/*
 * Shows the buyer's five account-binding tasks as a list with their current status. Each row opens
 * a binding form, a read-only view or a warning, depending on the account state and on which
 * details are already filled in. Once every item is bound, the buyer can claim a one-time reward.
 * Two broadcast receivers bring in server results. One records the claimed reward in
 * SharedPreferences and then opens the task list. The other re-parses user info and refreshes the
 * rows. The icon, title and status arrays are parallel, indexed by list position, and that
 * position is passed on as the "bangdingleibie" extra.
 */
package com.jaldania.buyerapp.activity.userinfo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.activity.task.TaskTypeActivity;
import com.jaldania.buyerapp.api.NoticeMoneyRequests;
import com.jaldania.buyerapp.customview.ListViewForScrollView;
import com.jaldania.buyerapp.parser.UserInfoParser;
import com.jaldania.buyerapp.util.ActivityHandler;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindInfoActivity extends BaseActivity {

    private Button backbutton;
    private ListViewForScrollView listView;
    private Button lingqujiangli;

    /**
     * Row icons, in the same order as userInfoStatusTitle and userInfoStatus. Adding a row means
     * adding an entry to all three arrays at the same index.
     */
    private int[] userInfoStatusIcon = new int[]
            {
                    R.drawable.icon_user_shenfenzheng,
                    R.drawable.icon_user_yinhangka,
                    R.drawable.icon_user_zhifubao,
                    R.drawable.icon_user_qq,
                    R.drawable.icon_user_taobao
            };

    private String[] userInfoStatusTitle = new String[]
            {"绑定身份证", "绑定银行卡",
                    "绑定微信号",
                    "绑定腾讯号",
                    "绑定淘宝号"};

    /**
     * These defaults are replaced by AppUtils.getBindStatus the first time getStatusList runs. The
     * replacement must have at least as many entries as there are titles, or the loop that indexes
     * into it will throw.
     */
    private String[] userInfoStatus = new String[]
            {"未绑定", "未绑定",
                    "未绑定",
                    "未绑定",
                    "未绑定"};

    /**
     * Map keys shared by getStatusList, which fills each row map, and BindingAdapter.getView,
     * which reads them back.
     */
    private final String titlekey = "USERINFOTITLE";
    private final String statuskey = "USERINFOSTATUS";
    private final String iconkey = "USERINFOICON";

    private List<Map<String, Object>> list = new ArrayList<>();
    private BindingAdapter adapter;
    private SharedPreferences prefs;
    /**
     * Cached copy of the "getencourage" preference. MoneyProcessReceiver sets it to true at the
     * same time as it writes the preference, so repeated taps are refused without reading storage
     * again.
     */
    private boolean getEncourage;
    private InitDataReceiver initDataReceiver;
    MoneyProcessReceiver moneyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_bangdingrenwu);

        // initViews must run before onClicks, because onClicks attaches listeners to the views
        // that initViews looks up.
        initViews();
        onClicks();

        moneyReceiver = new MoneyProcessReceiver();
        registerAppReceiver(moneyReceiver, new IntentFilter("ACTION_MONEY_PROCESS"));

        initDataReceiver = new InitDataReceiver();
        registerAppReceiver(initDataReceiver, new IntentFilter("ACTION_INITDATA"));

        // The reward flag is stored in SharedPreferences, so a claimed reward is still refused
        // after the screen or the app restarts.
        prefs = getSharedPreferences("JALDANIA", Context.MODE_PRIVATE);
        getEncourage = prefs.getBoolean("getencourage", false);

    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        AppUtils.registerAppReceiver(this, receiver, filter);
    }

    private void onClicks() {
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindInfoActivity.this.onBackPressed();
            }
        });

        lingqujiangli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Claiming goes through three checks in order: a reward already taken, then
                // whether every item is bound, then the request itself. moneyProcess takes no
                // callback, so this screen reacts to the outcome only through
                // MoneyProcessReceiver, which listens for ACTION_MONEY_PROCESS.
                if (getEncourage) {
                    AppUtils.showToast(BindInfoActivity.this, "奖励已经领取！");
                } else {
                    if (AppUtils.allBound(userInfoStatus)) {
                        new NoticeMoneyRequests().moneyProcess("0.5", "9");
                    } else {
                        AppUtils.showToast(BindInfoActivity.this, "完成全部绑定任务后才能领取奖励！");
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The account state read here decides each row's route. For example, state 0 on
                // row 1 shows the "bind ID card first" toast, while state 3 on row 1 with an empty
                // bank account number opens the binding form.
                int state = TApplication.currentUser.getAccount_State();
                switch (position) {
                    case 0:
                        // Row 0 is the ID card. States -1 and 2 open the editable form with goal
                        // "binding"; every other state opens the read-only view.
                        if (state == -1 || state == 2) {
                            Intent intent = new Intent(BindInfoActivity.this, BindInfoDetailActivity.class);
                            intent.putExtra("goal", "binding");
                            intent.putExtra("bangdingleibie", position);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(BindInfoActivity.this, BindInfoShowActivity.class);
                            intent.putExtra("bangdingleibie", position);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        // Rows 1 to 3 require state 1, 3, 4 or 5 first. Within those states, an
                        // empty stored value (bank account, Alipay account, or QQ for row 3) leads
                        // to the form, and a filled value leads to the read-only view.
                        if (state == 1 || state == 3 || state == 4 || state == 5) {

                            if (TextUtils.isEmpty(TApplication.currentUser.getBank_Account_No())) {
                                Intent intent = new Intent(BindInfoActivity.this, BindInfoDetailActivity.class);
                                intent.putExtra("bangdingleibie", position);
                                intent.putExtra("goal", "binding");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(BindInfoActivity.this, BindInfoShowActivity.class);
                                intent.putExtra("bangdingleibie", position);
                                startActivity(intent);
                            }
                        } else {
                            AppUtils.showToast(BindInfoActivity.this, "请先绑定身份证！");
                        }
                        break;
                    case 2:
                        if (state == 1 || state == 3 || state == 4 || state == 5) {

                            if (TextUtils.isEmpty(TApplication.currentUser.getAlipay_Account_No())) {

                                Intent intent = new Intent(BindInfoActivity.this, BindInfoDetailActivity.class);
                                intent.putExtra("bangdingleibie", position);
                                intent.putExtra("goal", "binding");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(BindInfoActivity.this, BindInfoShowActivity.class);
                                intent.putExtra("bangdingleibie", position);
                                startActivity(intent);
                            }
                        } else {
                            AppUtils.showToast(BindInfoActivity.this, "请先绑定身份证！");
                        }
                        break;
                    case 3:
                        if (state == 1 || state == 3 || state == 4 || state == 5) {

                            if (TextUtils.isEmpty(TApplication.currentUser.getUser_QQ())) {

                                Intent intent = new Intent(BindInfoActivity.this, BindInfoDetailActivity.class);
                                intent.putExtra("bangdingleibie", position);
                                intent.putExtra("goal", "binding");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(BindInfoActivity.this, BindInfoShowActivity.class);
                                intent.putExtra("bangdingleibie", position);
                                startActivity(intent);
                            }
                        } else {
                            AppUtils.showToast(BindInfoActivity.this, "请先绑定身份证！");
                        }
                        break;
                    case 4:
                        // Row 4 has three outcomes. States 1 and 5 open BindTbActivity. States 3
                        // and 4 open the read-only view. Any other state, for example -1, only
                        // shows a toast.
                        if (state == 1 || state == 5) {
                            Intent intent = new Intent(BindInfoActivity.this, BindTbActivity.class);
                            intent.putExtra("bangdingleibie", position);
                            startActivity(intent);
                        } else if (state != 3 && state != 4) {
                            AppUtils.showToast(BindInfoActivity.this, "请在身份证审核通过后再绑定淘宝！");
                        } else {
                            Intent intent = new Intent(BindInfoActivity.this, BindInfoShowActivity.class);
                            intent.putExtra("bangdingleibie", position);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }

    private void initViews() {
        // The adapter is built from getStatusList before the ListView is looked up. This makes the
        // adapter hold the same list object that later refreshes clear and refill.
        adapter = new BindingAdapter(getStatusList(), this);
        listView = (ListViewForScrollView) findViewById(R.id.lv_bangdingrenwu);
        TextView toptext = (TextView) findViewById(R.id.text_top_backbtn);
        toptext.setText("绑定任务");
        listView.setAdapter(adapter);
        // The height is set after the adapter is attached, so it can take the rows into account.
        // The ListView sits inside a ScrollView.
        AppUtils.setListViewHeight(listView);
        ScrollView scrollview = (ScrollView) findViewById(R.id.id_scrollview_bngdingrenwu);
        // Scrolls back to the top so the screen opens at the header rather than wherever the
        // scroll view would otherwise start.
        scrollview.smoothScrollTo(0, 0);
        lingqujiangli = (Button) findViewById(R.id.btn_bangdingrenwu_lingqujiangli);
        backbutton = (Button) findViewById(R.id.btn_back);
    }

    /**
     * Rebuilds the rows from the latest statuses. It clears and refills the single list field
     * instead of making a new one, so every call returns the same instance. Each row map holds a
     * title, a status and an icon resource id.
     */
    public List<Map<String, Object>> getStatusList() {
        userInfoStatus = AppUtils.getBindStatus();
        list.clear();
        for (int i = 0; i < userInfoStatusTitle.length; i++) {
            Map<String, Object> map = new HashMap<>(3);
            map.put(titlekey, userInfoStatusTitle[i]);
            map.put(statuskey, userInfoStatus[i]);
            map.put(iconkey, userInfoStatusIcon[i]);
            list.add(map);
        }
        return list;
    }

    public void updateBindingState() {
        // Because getStatusList refills the list the adapter already holds, this call mainly
        // serves to trigger notifyDataSetChanged so the rows are redrawn.
        adapter.setItems(getStatusList());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are released here.
        unregisterReceiver(initDataReceiver);
        unregisterReceiver(moneyReceiver);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, to hide the keyboard when the touch falls outside
        // the focused view. The event is always passed on to super, so normal touch handling still
        // runs.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            AppUtils.hideKeyboardOnTouchOutside(v, ev, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.resetState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        try {
            // A message is shown only when hasdata is set and getdataresult is not empty. hasdata
            // is then set back to -1 on the stored intent, so handling the same intent again does
            // not show the dialog twice.
            int hasdata = getIntent().getIntExtra("hasdata", -1);
            if (hasdata != -1) {
                String getdataresult = getIntent().getStringExtra("getdataresult");

                if (!TextUtils.isEmpty(getdataresult)) {
                    getIntent().putExtra("hasdata", -1);
                    new AlertDialog.Builder(this)
                            .setTitle("提醒").setMessage(getdataresult)
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the row maps built by getStatusList. The items list is never null: null input to the
     * constructor gives an empty list, and setItems ignores null.
     */
    class BindingAdapter extends BaseAdapter {

        List<Map<String, Object>> items;
        Context context;

        public BindingAdapter(List<Map<String, Object>> data, Context context) {
            if (data != null) {
                this.items = data;
            } else {
                this.items = new ArrayList<>();
            }
            this.context = context;
        }

        public void setItems(List<Map<String, Object>> items) {
            if (items != null) {
                this.items = items;
                notifyDataSetChanged();
            }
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder = null;
            try {
                if (v != null) {
                    holder = (ViewHolder) v.getTag();
                } else {
                    v = View.inflate(context, R.layout.cell_zhanghuxinxi, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) v.findViewById(R.id.tv_title_userinfo);
                    holder.icon = (ImageView) v.findViewById(R.id.iv_icon_userinfo);
                    holder.status = (TextView) v.findViewById(R.id.tv_status_userinfo);
                    v.setTag(holder);
                }
                Map<String, Object> item = items.get(position);
                holder.title.setText(item.get(titlekey).toString());
                // The icon entry is stored as an Integer resource id, so this cast depends on
                // getStatusList filling iconkey with a value from userInfoStatusIcon.
                holder.icon.setImageResource((Integer) item.get(iconkey));
                String s = item.get(statuskey).toString();
                holder.status.setText(s);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return v;
        }

        class ViewHolder {
            TextView title;
            TextView status;
            ImageView icon;
        }
    }

    /**
     * Runs when a claim response arrives. A data value of 100 marks a result that is ready to
     * parse, and only a response the parser reports as successful marks the reward as claimed.
     */
    class MoneyProcessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (100 == intent.getIntExtra("data", -1)) {
                String respString = intent.getStringExtra("value");
                ResponseParser parser = new ResponseParser(BindInfoActivity.this, respString);
                boolean success = parser.parseSuccess();
                if (success) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("getencourage", true);
                    // commit writes the flag synchronously before the toast and the navigation.
                    // The flag is therefore already saved even if the activity is left right away.
                    editor.commit();
                    getEncourage = true;
                    AppUtils.showToast(BindInfoActivity.this, "成功领取奖励，快去做任务吧！");
                    ActivityHandler handler = new ActivityHandler(BindInfoActivity.this);
                    // Waiting 1200 ms gives the success toast time to be seen before
                    // TaskTypeActivity opens.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(BindInfoActivity.this, TaskTypeActivity.class));
                        }
                    }, 1200);
                }
            }
        }
    }

    /**
     * Runs when refreshed account data arrives. On success it updates the stored user info and
     * then redraws the status rows from it.
     */
    class InitDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (100 == intent.getIntExtra("data", -1)) {

                String respString = intent.getStringExtra("value");
                ResponseParser parser = new ResponseParser(BindInfoActivity.this, respString);

                boolean success = parser.parseSuccess();
                if (success) {
                    String result = "";
                    try {
                        JSONObject jsonObject = new JSONObject(respString);
                        // If the "data" field is missing or the JSON cannot be parsed, result
                        // stays an empty string and is still handed to parseUserInfo.
                        result = jsonObject.getString("data");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    UserInfoParser.parseUserInfo(result);
                    // This must follow parseUserInfo, because getStatusList reads the statuses
                    // through AppUtils.getBindStatus after the user info has been updated.
                    updateBindingState();
                }
            }
        }
    }
}
