/*
 * Shows one of five binding forms (ID card, bank card, WeChat, QQ or Taobao receiver), picked by
 * an integer intent extra, and either creates a new binding or changes an existing one depending
 * on a "goal" extra. onCreate inflates the layout for that form and fills its fields.
 * bindClickListeners wires only the widgets that form has, and onClick sends each tap to a
 * validate-and-submit method or to the cascading province/city/county dialog. Requests go through
 * BindingRequests for new bindings and AccountModifyRequests for changes, and their results come
 * back through callbacks or through the two broadcast receivers. On success the receivers stop the
 * spinner, copy the edited values into TApplication.currentUser and finish. The ID card form must
 * run its steps in order: take a photo, fetch an upload token, upload the photo, then submit.
 */
package com.jaldania.buyerapp.activity.userinfo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.address.CityModel;
import com.jaldania.buyerapp.address.CountyModel;
import com.jaldania.buyerapp.address.ProvinceModel;
import com.jaldania.buyerapp.api.AccountModifyRequests;
import com.jaldania.buyerapp.api.BindingRequests;
import com.jaldania.buyerapp.cascade.activity.ChooseBankNameActivity;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.util.FileUriUtil;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.Validator;
import com.jaldania.buyerapp.util.ImageUploader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import rx.functions.Action1;

/**
 * Implements OnClickListener so that a single onClick switch handles every widget that
 * bindClickListeners registers for the current form.
 */
public class BindInfoDetailActivity extends BaseActivity implements View.OnClickListener {

    //证件信息
    Button backButton;
    /**
     * Assigned only for the ID card form, so bindClickListeners treats a non-null value here as
     * the sign that form 0 is showing.
     */
    private ImageView idPhotoView;
    private EditTextCustom nameInput;
    private EditTextCustom idNumberInput;
    private Button saveIdButton;
    /**
     * Space-stripped copies taken in submit_saveIDcard and read later by submitIdCard, which runs
     * from the upload callback after the fields may have changed.
     */
    private String realName, idNumber;

    //绑定银行卡
    private Button bankSubmitButton;  //提交请求或修改
    private EditTextCustom bankNumberInput;  //请输入银行卡号
    private EditTextCustom bankNumberConfirmInput;  //再次输入卡号
    private EditTextCustom bankFullNameInput;  //银行完整名称
    private TextView bankHolderView;    //开户姓名
    private TextView bankNameView;     //银行名称
    private LinearLayout bankBottomLayout;
    private Button verifyBankButton;
    private TextView provinceView;   //省份
    private TextView cityView;  //城市

    /**
     * Captured at submit time so ModifyInfoReceiver can copy exactly the values that were sent
     * into currentUser once the change succeeds.
     */
    private String bankNumber, bankName, bankFullName;
    /**
     * Updated by the confirmation field's focus listener: true while that field holds focus, false
     * once it loses it.
     */
    private boolean bankConfirmFocused;
    /**
     * Set to true only when the card lookup in verifyBankCard returns a bank code found in
     * bankCodes.
     */
    private boolean bankVerified;

    //支持的银行名称，与下方的银行代码一一对应
    private String[] bankNames = new String[]{"招商银行", "中国工商银行",
            "中国农业银行", "中国银行",
            "中国建设银行", "交通银行", "中信银行",
            "上海浦东发展银行", "中国民生银行",
            "光大银行", "兴业银行", "广发银行",
            "平安银行"};
    /**
     * Index-aligned with bankNames. handleResponse finds the position of the returned code and
     * shows the name at the same position, so "ICBC" at index 1 shows the second name. Both arrays
     * must keep the same length and order.
     */
    private String[] bankCodes = new String[]{"CMB", "ICBC", "ABC", "BOC", "CCB", "COMM", "CITIC", "SPDB", "CMBC", "CEB", "CIB", "GDB",
            "SPABANK"};

    private TextView countyView;    //区域

    //绑定微信
    private Button alipaySubmitButton;    //修改或提交请求
    private TextView payeeView;     //收款人
    private EditTextCustom alipayAccountInput;      //微信账号
    /**
     * Kept after submitAlipay so that ModifyInfoReceiver can store it in currentUser for bindType
     * 2.
     */
    private String alipayAccount;

    //绑定QQ
    private Button qqSubmitButton;   //添加或修改
    private EditTextCustom qqInput;    //账户名
    /**
     * Read by the updateQq callback after a successful response, so it must still hold the
     * submitted number when that callback runs.
     */
    private String qqNumber;

    //绑定淘宝信息
    private Button taobaoSubmitButton;   //添加或修改
    private TextView wangwangView;    //旺旺账号

    private EditTextCustom receiverNameInput;   //收货人真实姓名

    private EditTextCustom receiverPhoneInput;    //收货人联系电话

    private EditTextCustom receiverAddressInput;   //收货地址

    private RadioGroup genderGroup;

    private Spinner ageSpinner;

    private LinearLayout taobaoParentLayout;    //淘宝信息布局

    private TextView genderView;

    private TextView ageView;

    private TextView huabeiView;

    private SwipeRefreshLayout swipeRefresh;

    private RelativeLayout examplePanel;

    /**
     * Set to true for the bank form and false for the Taobao form; it keeps its default of false
     * for the other forms.
     */
    boolean isBankCard;
    /**
     * Loaded at the end of onCreate from shared preferences, with "0" when no value is stored;
     * submit_saveIDcard refuses to upload when it is empty or "0".
     */
    private String userId;
    private BindingRequests bindingApi;
    /**
     * Set to -1 when the extra is missing, and -1 matches no case of the form switch.
     */
    private int bindType;
    /**
     * Starts as "0" until the age spinner reports a selection; submitTaobao blanks it in modify
     * mode because the age is then shown read-only.
     */
    private String ageValue = "0";   //收货人年龄
    /**
     * Filled by the radio group listener, "0" for the man button and "1" for the woman button; it
     * stays empty if no button is ever checked.
     */
    private String genderValue = ""; //性别 0 男  1 女
    /**
     * Both this and taobaoWhether are set to "0" in onResume when the intent carries the "user
     * info obtained" result. Until then they are null when addTaoBaoAccount sends them.
     */
    private String huabeiFlag;
    private String taobaoWhether, xmlContent;
    AccountModifyRequests bindingEditApi;

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, so their lifetime
     * matches the activity's.
     */
    private SaveInfoReceiver saveInfoReceiver;
    private ModifyInfoReceiver modifyInfoReceiver;

    //地址选择数据
    private int provinceIndex, cityIndex;
    private List<ProvinceModel> provinceList;
    /**
     * Cleared when the chosen province or city has no children; onClick then skips opening the
     * city or county dialog instead of showing an empty list.
     */
    private boolean hasCities = true;
    private boolean hasCounties = true;

    //淘宝收货人资料
    String receiverName, receiverPhone, receiverAddress;

    /**
     * Prefix of the photo file name. Joined with photoIndex it gives "shenfenzheng0", then
     * "shenfenzheng1" for the next shot, so each capture writes to a new file.
     */
    private final String idCardType = "shenfenzheng";
    int photoIndex = 0;
    /**
     * Becomes true in onActivityResult once the camera returns RESULT_OK; validateIdCard rejects
     * any submission until then.
     */
    private boolean hasIdPhoto = false;
    boolean pendingFlag = true;

    /**
     * True only when the "goal" extra equals "binding"; any other value, including a missing
     * extra, puts the form in modify mode.
     */
    private boolean isBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取传递过来的值
        Intent intent = getIntent();
        // Both extras are read before the switch because the chosen layout and the bind/modify
        // titles depend on them.
        bindType = intent.getIntExtra("bangdingleibie", -1);
        isBinding = "binding".equals(intent.getStringExtra("goal"));
        //判断是绑定哪一个
        switch (bindType) {
            case 0:    //绑定身份证
                setContentView(R.layout.activity_d_bangding_shenfenzheng);
                setTitle2("绑定身份证");
                // When the account state is 2, the reason section is shown with the current user's
                // remark text.
                if (2 == TApplication.currentUser.getAccount_State()) {
                    LinearLayout showReasonSection = (LinearLayout) findViewById(R.id.section_show_reason_shenfenzheng);
                    TextView showReasonView = (TextView) findViewById(R.id.tv_show_reason_shenfenzheng);
                    showReasonSection.setVisibility(View.VISIBLE);
                    showReasonView.setText(TApplication.currentUser.getRemark());
                }
                // The refresh layout serves only as a busy indicator. Pull-to-refresh is disabled
                // after the switch, and AppUtils.startRefresh turns the spinner on during
                // submissions.
                swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container_shenfenzheng);
                swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                        android.R.color.holo_orange_light, android.R.color.holo_green_light);

                idPhotoView = (ImageView) findViewById(R.id.imgbtn_bangdingshenfenzheng_zhengmianzhao);
                nameInput = (EditTextCustom) findViewById(R.id.ev_shenfenzhengxinxi_zhenshixingming);
                idNumberInput = (EditTextCustom) findViewById(R.id.ev_shenfenzhengxinxi_shenfenzhenghao);
                saveIdButton = (Button) findViewById(R.id.btn_bangdingshenfenzheng_baocun);

                TextView lookExample = (TextView) findViewById(R.id.tv_look_example);
                examplePanel = (RelativeLayout) findViewById(R.id.iv_look_example);
                lookExample.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        examplePanel.setVisibility(View.VISIBLE);
                    }
                });
                // Dismissing the example panel also opens the camera when the panel was raised by
                // tapping the photo (cameraPending), so the example is always seen before a
                // capture.
                examplePanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        examplePanel.setVisibility(View.GONE);
                        if (cameraPending) {
                            requestCameraPermission();
                            cameraPending = false;
                        }
                    }
                });

                // Glide's memory cache is cleared on the main thread, but its disk cache must be
                // cleared off the main thread, hence the separate thread.
                AppUtils.clearAppCache(this);
                Glide.get(this).clearMemory();
                new Thread() {
                    @Override
                    public void run() {
                        Glide.get(BindInfoDetailActivity.this).clearDiskCache();
                    }
                }.start();

                break;
            case 1:    //绑定银行卡
                setContentView(R.layout.activity_d_bangding_yinhangka);
                swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container_shenfenzheng);
                swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                        android.R.color.holo_orange_light, android.R.color.holo_green_light);

                // The holder name comes from the verified ID card name and is displayed only, so
                // the card is bound to that name.
                bankHolderView = (TextView) findViewById(R.id.et_savebank_username);
                bankHolderView.setText(TApplication.currentUser.getID_Card_Name());
                bankNumberInput = (EditTextCustom) findViewById(R.id.et_savebank_number);
                // TYPE_CLASS_PHONE brings up a numeric keypad for the card digits; the same is
                // done for the confirmation field.
                bankNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
                bankNumberConfirmInput = (EditTextCustom) findViewById(R.id.et_savebank_number2);
                bankNumberConfirmInput.setInputType(InputType.TYPE_CLASS_PHONE);
                bankNameView = (TextView) findViewById(R.id.tv_savebank_bankname);
                bankFullNameInput = (EditTextCustom) findViewById(R.id.et_savebank_bankfullname);
                bankBottomLayout = (LinearLayout) findViewById(R.id.ll_bank_bottom);
                verifyBankButton = (Button) findViewById(R.id.btn_verify_bank_no);
                bankSubmitButton = (Button) findViewById(R.id.btn_savebank_submit);
                provinceView = (TextView) findViewById(R.id.btn_province);
                cityView = (TextView) findViewById(R.id.btn_city);
                countyView = (TextView) findViewById(R.id.btn_county);
                isBankCard = true;

                if (isBinding) {
                    setTitle2("绑定银行卡");
                }else{
                    setTitle2("修改银行卡");
                }
                // Any edit to the confirmation number undoes the previous lookup: it hides the
                // lower form, shows the verify button again and unlocks and clears both bank name
                // fields.
                bankNumberConfirmInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String number = editable.toString();
                        // 卡号变动后需要重新验证
                        bankBottomLayout.setVisibility(View.GONE);
                        verifyBankButton.setVisibility(View.VISIBLE);
                        bankNameView.setEnabled(true);
                        bankNameView.setText("");
                        bankFullNameInput.setText("");
                        bankFullNameInput.setEnabled(true);
                    }
                });
                bankNumberConfirmInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            bankConfirmFocused = true;
                        } else {
                            bankConfirmFocused = false;
                        }
                    }
                });

                break;
            case 2:     //绑定微信
                setContentView(R.layout.activity_d_bangding_zhifubao);
                swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container_shenfenzheng);
                swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                        android.R.color.holo_orange_light, android.R.color.holo_green_light);

                alipaySubmitButton = (Button) findViewById(R.id.btn_bangdingzhifubao_baocun);
                payeeView = (TextView) findViewById(R.id.ev_zhifubao_shoukuanren);
                payeeView.setText(TApplication.currentUser.getID_Card_Name());
                alipayAccountInput = (EditTextCustom) findViewById(R.id.ev_zhifubao_zhanghao);
                if (isBinding) {
                    setTitle2("绑定微信");
                }else{
                    setTitle2("修改微信");
                }
                break;
            case 3:    //绑定QQ
                setContentView(R.layout.activity_d_bangding_qq);
                if (isBinding) {
                    setTitle2("绑定QQ");
                }else{
                    setTitle2("修改QQ");
                }
                swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container_shenfenzheng);
                swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                        android.R.color.holo_orange_light, android.R.color.holo_green_light);

                qqInput = (EditTextCustom) findViewById(R.id.ev_userqq);
                qqInput.setInputType(InputType.TYPE_CLASS_PHONE);
                qqSubmitButton = (Button) findViewById(R.id.btn_submit_saveUserQQ);
                break;

            // The Taobao form shares the province/city/county picker views with the bank form.
            case 4: //淘宝账号绑定
                setContentView(R.layout.activity_d_bangding_taobao);
                swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container_shenfenzheng);
                swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                        android.R.color.holo_orange_light, android.R.color.holo_green_light);

                isBankCard = false;
                taobaoParentLayout = (LinearLayout) findViewById(R.id.ll_binding_parent_taobao);   //淘宝信息布局
                wangwangView = (TextView) findViewById(R.id.et_savetaobao_wangwangname);    //旺旺账号
                receiverNameInput = (EditTextCustom) findViewById(R.id.et_savetaobao_receivername);   //收货人真实姓名
                receiverPhoneInput = (EditTextCustom) findViewById(R.id.et_savetaobao_receiver_tel);    //收货人联系电话
                receiverPhoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
                receiverAddressInput = (EditTextCustom) findViewById(R.id.et_savetaobao_receiveraddress);   //收货地址
                genderGroup = (RadioGroup) findViewById(R.id.radio_savetaobao_gender);      //性别布局
                huabeiView = (TextView) findViewById(R.id.tv_savetaobao_huabei);           //是否开通花呗
                ageSpinner = (Spinner) findViewById(R.id.spin_savetaobao_age);
                taobaoSubmitButton = (Button) findViewById(R.id.btn_submit_savataobao);      //提交修改
                genderView = (TextView) findViewById(R.id.tv_show_binding_info_gender);
                ageView = (TextView) findViewById(R.id.tv_show_binding_info_age);
                provinceView = (TextView) findViewById(R.id.btn_province);
                cityView = (TextView) findViewById(R.id.btn_city);
                countyView = (TextView) findViewById(R.id.btn_county);
                if (isBinding) {
                    setTitle2("绑定淘宝账号");
                }else{
                    // In modify mode the stored Taobao values are shown read-only. Gender "0"
                    // shows 男 and anything else shows 女; huabei "0" shows 有 and anything else 没有.
                    // The gender and age inputs are hidden and text views take their place.
                    setTitle2("修改淘宝账号");
                    wangwangView.setText(TApplication.currentUser.getWangwang_ID());
                    genderGroup.setVisibility(View.GONE);
                    genderView.setText("0".equals(TApplication.currentUser.getReceiver_Gender()) ? "男" : "女");
                    genderView.setVisibility(View.VISIBLE);
                    ageSpinner.setVisibility(View.GONE);
                    ageView.setText(TApplication.currentUser.getReceiver_Age().trim());
                    ageView.setVisibility(View.VISIBLE);
                    huabeiView.setText("0".equals(TApplication.currentUser.getHuabei_whether()) ? "有" : "没有");
                }
                break;
        }

        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(false);
        }

        //点击事件
        initBackButton();
        bindClickListeners();

        // 接收提交结果
        saveInfoReceiver = new SaveInfoReceiver();
        // Results carried on these two broadcast actions are handled by SaveInfoReceiver and
        // ModifyInfoReceiver.
        IntentFilter filter = new IntentFilter("ACTION_SAVE_BINDING_INFO");
        AppUtils.registerAppReceiver(this, saveInfoReceiver, filter);

        // 接收修改结果
        modifyInfoReceiver = new ModifyInfoReceiver();
        IntentFilter filter2 = new IntentFilter("ACTION_MODIFY_BINDING_INFO");
        AppUtils.registerAppReceiver(this, modifyInfoReceiver, filter2);

        bindingApi = new BindingRequests();  //提交请求
        bindingEditApi = new AccountModifyRequests();

        //初始化数据
        initData();

        // The user id is read last; only submit_saveIDcard uses it.
        SharedPreferences preferences = this.getSharedPreferences("JALDANIA", MODE_PRIVATE);
        userId = preferences.getString("userid", "0");
    }

    private void setTitle2(String title_text) {
        TextView mTopTextV = (TextView) findViewById(R.id.text_top_backbtn);
        mTopTextV.setText(title_text);
    }

    //返回事件
    private void initBackButton() {
        backButton = (Button) findViewById(R.id.btn_back);
    }

    //点击事件
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        if (idPhotoView != null) {
            idPhotoView.setOnClickListener(this);
            saveIdButton.setOnClickListener(this);
        } else if (alipaySubmitButton != null) {
            alipaySubmitButton.setOnClickListener(this);
        } else if (bankSubmitButton != null) {
            bankSubmitButton.setOnClickListener(this);
            provinceView.setOnClickListener(this);
            cityView.setOnClickListener(this);
            bankNameView.setOnClickListener(this);
            verifyBankButton.setOnClickListener(this);
        } else if (qqSubmitButton != null) {
            qqSubmitButton.setOnClickListener(this);
        } else if (receiverNameInput != null) {
            taobaoSubmitButton.setOnClickListener(this);
            countyView.setOnClickListener(this);
            provinceView.setOnClickListener(this);
            cityView.setOnClickListener(this);
            if (isBinding) {
                genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        if (i == R.id.rbt_savetaobao_man) {
                            genderValue = "0";
                        } else if (i == R.id.rbt_savetaobao_women) {
                            genderValue = "1";
                        }
                    }
                });
                // The same ages array backs the spinner and the selection listener, so the
                // position i maps straight to the stored age string.
                String[] strings = getResources().getStringArray(R.array.ages);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strings);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ageSpinner.setAdapter(adapter);
                ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        //记录选择的年龄;i表示选择的位置
                        ageValue = getResources().getStringArray(R.array.ages)[i];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }
    }

    //监听事件
    @Override
    public void onClick(View v) {
        //隐藏软键盘
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.btn_savebank_submit:    //提交
                submitBankCard();
                break;
            case R.id.btn_back:    //返回
                onBackPressed();
                break;
            case R.id.imgbtn_bangdingshenfenzheng_zhengmianzhao:    //点击证件图片
                // The ID number is required before taking the photo because the upload path in
                // submit_saveIDcard is built from this field's text.
                if (TextUtils.isEmpty(idNumberInput.getText().toString())) {
                    Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The camera does not open here; cameraPending makes the example panel's dismiss
                // handler request permissions and start it.
                examplePanel.setVisibility(View.VISIBLE);
                cameraPending = true;
                break;
            case R.id.btn_bangdingshenfenzheng_baocun:      //保存身份证按钮
                submit_saveIDcard();
                break;
            case R.id.btn_submit_savataobao:        //提交淘宝收货地址
                submitTaobao();
                break;
            case R.id.btn_county:     //选择区
                // The county and city dialogs open only while the current selection has children,
                // as recorded in hasCounties and hasCities.
                if (hasCounties) {
                    createDialog(3);
                }
                break;
            case R.id.btn_province:    //选择省
                createDialog(1);
                break;
            case R.id.btn_city:      //选择城市
                if (hasCities) {
                    createDialog(2);
                }
                break;
            case R.id.btn_bangdingzhifubao_baocun:     //绑定微信
                submitAlipay();
                break;
            case R.id.btn_submit_saveUserQQ:           //绑定QQ
                submitQq();
                break;
            case R.id.btn_verify_bank_no:           //验证银行卡
                // Verification requires a non-empty number that passes Validator.isBankCardNumber
                // and matches the confirmation entry, and only then looks up the card.
                String number1 = bankNumberInput.getText().toString();
                String number2 = bankNumberConfirmInput.getText().toString();
                if (TextUtils.isEmpty(number1)) {
                    Toast.makeText(BindInfoDetailActivity.this, "请输入银行账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Validator.isBankCardNumber(number1)) {
                    Toast.makeText(BindInfoDetailActivity.this, "请输入正确的银行账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!number2.equals(number1)) {
                    Toast.makeText(BindInfoDetailActivity.this, "两次输入的银行账号不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                verifyBankCard(number2);
                break;
            case R.id.tv_savebank_bankname:           //选择银行
                Intent intent1 = new Intent(this, ChooseBankNameActivity.class);
                // Request code 14 is matched in onActivityResult, which copies the chosen bank
                // name into bankNameView.
                startActivityForResult(intent1, 14);
                break;
        }
    }

    // 查询卡号所属银行，只有支持的银行才能自动填写银行名称
    private void verifyBankCard(String number) {
        String url = System.getProperty("buyerapp.cardInfoHost", "https://ccdcapi.alipay.com") + "/validateAndCacheCardInfo.json?_input_charset=utf-8&cardNo=" + number + "&cardBinCheck=true";
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String o) {
                handleResponse(o);
            }

            public void handleResponse(String content) {
                Log.e("银行卡", content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // getBoolean throws JSONException if "validated" is absent. The exception is
                    // caught below and only printed, so the form stays as it was.
                    boolean validated = jsonObject.getBoolean("validated");
                    if (validated) {
                        String bankCode = jsonObject.getString("bank");
                        boolean supported = false;
                        // Linear search over bankCodes; for example a response code of "CCB" stops
                        // at i = 4 and leads to bankNames[4].
                        int index = 0;
                        for (int i = 0; i < bankCodes.length; i++) {
                            if (bankCode.equals(bankCodes[i])) {
                                supported = true;
                                index = i;
                                break;
                            }
                        }
                        if (supported) {
                            bankVerified = true;
                            bankNameView.setEnabled(false);
                            bankNameView.setText(bankNames[index]);
                            bankFullNameInput.setText(bankNames[index]);
                            bankFullNameInput.setEnabled(false);
                            bankBottomLayout.setVisibility(View.VISIBLE);
                            verifyBankButton.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(BindInfoDetailActivity.this, "不支持当前卡号", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The service did not validate the card, so the user is let through to
                        // choose the bank manually instead of being blocked.
                        bankBottomLayout.setVisibility(View.VISIBLE);
                        verifyBankButton.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A request failure behaves like an unvalidated card: the lower form is shown for
                // manual entry.
                bankBottomLayout.setVisibility(View.VISIBLE);
                verifyBankButton.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Set when the photo view is tapped and cleared by the example panel once it has started the
     * permission request.
     */
    private boolean cameraPending;

    /**
     * RxPermissions.request emits a single Boolean that is true only if the camera, write-storage
     * and read-storage permissions are all granted; only then is the camera started.
     */
    private void requestCameraPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onPermissionResult((Boolean) o);
                    }

                    public void onPermissionResult(Boolean b) {
                        if (b) {
                            takePhotoNoCompress();
                        } else {
                            Toast.makeText(BindInfoDetailActivity.this, "请在设置中开启相机和存储权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Does nothing when no app can handle the capture intent. Otherwise it points the camera at a
     * new file, records its path in photoPath and uses request code 11. photoIndex is increased so
     * the next capture gets a different file name.
     */
    public void takePhotoNoCompress() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            String fileName = idCardType + photoIndex;
            File photoFile = new File(AppUtils.getImagePath(fileName, true, this));
            photoPath = photoFile.getAbsolutePath();
            // EXTRA_OUTPUT makes the camera write the full-size image to this URI instead of
            // returning a thumbnail, and onActivityResult loads it from photoPath.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getUriForPath(this, photoPath));
            takePictureIntent.putExtra("orientation", 0);
            startActivityForResult(takePictureIntent, 11);
            photoIndex++;
        }
    }

    /**
     * Set before the camera starts and read both by onActivityResult to preview the image and by
     * the upload step.
     */
    private String photoPath;

    //淘宝收货人信息绑定
    private void submitTaobao() {
        String address = provinceView.getText().toString() + "," + cityView.getText().toString() + "," + countyView.getText().toString();
        try {
            if (!isBinding) {
                genderValue = "";
                ageValue = "";
            }
            // 1.验证收货人信息
            String bindingId = wangwangView.getText().toString();
            receiverName = receiverNameInput.getText().toString();
            receiverPhone = receiverPhoneInput.getText().toString();
            receiverAddress = receiverAddressInput.getText().toString();
            String errorMsg2 = validateTaobao(receiverName, receiverPhone, receiverAddress);
            // An empty VIP level is replaced by "0" on currentUser itself before it is sent with
            // the binding.
            if (TextUtils.isEmpty(TApplication.currentUser.getVip_level())) {
                TApplication.currentUser.setVip_level("0");
            }
            if (TextUtils.isEmpty(bindingId)) {
                AppUtils.showToast(this, "淘宝账号不能为空");
            } else if (errorMsg2 == null) {
                if (isBinding) {
                    bindingApi.addTaoBaoAccount(bindingId, receiverName,
                            receiverAddress, receiverPhone, provinceView.getText().toString(),
                            cityView.getText().toString(), countyView.getText().toString(),
                            genderValue,
                            ageValue, huabeiFlag, taobaoWhether,
                            TApplication.currentUser.getVip_level());
                    AppUtils.startRefresh(swipeRefresh);
                } else {
                    bindingEditApi.modifyTaoBaoAccount(
                            receiverName, receiverAddress, receiverPhone,
                            provinceView.getText().toString(),
                            cityView.getText().toString(), countyView.getText().toString());
                }
            } else {
                AppUtils.showToast(this, errorMsg2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first rule that fails, or null when all pass, and opens the keyboard on the
     * field at fault. A picker still showing its placeholder text 选择省, 选择市 or 选择区县 fails. A picker
     * blanked because its parent has no children holds "" and passes.
     */
    private String validateTaobao(String receiverName, String receiverPhone, String receiverAddress) {
        String errorMsg2 = null;
        if (TextUtils.isEmpty(receiverName)) {
            AppUtils.showKeyboard(receiverNameInput, this);
            errorMsg2 = "请输入收货人姓名！";
        } else if (TextUtils.isEmpty(receiverPhone)) {
            AppUtils.showKeyboard(receiverPhoneInput, this);
            errorMsg2 = "请输入收货人手机号码！";
        } else if (!Validator.isPhoneNumber(receiverPhone)) {
            AppUtils.showKeyboard(receiverPhoneInput, this);
            errorMsg2 = "请输入正确的手机号码";
        } else if ("选择省".equals(provinceView.getText().toString()) || "选择市".equals(cityView.getText().toString())
                || "选择区县".equals(countyView.getText().toString())) {
            errorMsg2 = "请选择省市区";
        } else if (TextUtils.isEmpty(receiverAddress)) {
            AppUtils.showKeyboard(receiverAddressInput, this);
            errorMsg2 = "请输入收货地址！";
        } else if (!Validator.isValidAddress(receiverAddress)) {
            AppUtils.showKeyboard(receiverAddressInput, this);
            errorMsg2 = "请不要输入中文、数字、字母以外的字符";
        }
        return errorMsg2;
    }

    /**
     * A new QQ binding is sent through addQq with no callback. A change goes through updateQq,
     * whose callback stores the number in currentUser and finishes only when ResponseParser
     * reports success.
     */
    private void submitQq() {
        try {
            qqNumber = qqInput.getText().toString();
            String validateResult = validateQq(qqNumber);
            if (validateResult != null) {
                AppUtils.showToast(this, validateResult);
            } else {
                if (isBinding) {
                    bindingApi.addQq(qqNumber);
                } else {
                    bindingEditApi.updateQq(qqNumber, new ResultCallback() {
                        @Override
                        public void onResult(String result) {
                            ResponseParser parser = new ResponseParser(BindInfoDetailActivity.this, result);
                            if (parser.parseSuccess()) {
                                TApplication.currentUser.setUser_QQ(qqNumber);
                                finish();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only rule is that the number is not empty; no format is checked here.
     */
    private String validateQq(String qqNumber) {
        String errorMsg = null;
        if (TextUtils.isEmpty(qqNumber)) {
            AppUtils.showKeyboard(qqInput, this);
            errorMsg = "请输入QQ号码";
        }
        return errorMsg;
    }

    /**
     * Sends the payee name, taken from the ID card name, and the entered account through
     * addWeChat.
     */
    private void submitAlipay() {
        try {
            String payee = payeeView.getText().toString();
            alipayAccount = alipayAccountInput.getText().toString();
            String validateResult = validateAlipay(alipayAccount);
            if (validateResult != null) {
                AppUtils.showToast(this, validateResult);
            } else {
                bindingApi.addWeChat(payee, alipayAccount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String validateAlipay(String alipayAccount) {
        String errorMsg = null;
        if (TextUtils.isEmpty(alipayAccount)) {
            AppUtils.showKeyboard(alipayAccountInput, this);
            errorMsg = "请输入微信账号";
        }
        return errorMsg;
    }

    /**
     * When the full-name field is left empty the short bank name is used instead; for example,
     * choosing 中国银行 and leaving the full name blank sends 中国银行 for both. Only the new-binding
     * request includes the holder name.
     */
    private void submitBankCard() {
        try {
            String holderName = bankHolderView.getText().toString();
            bankNumber = bankNumberInput.getText().toString();
            String confrimBankNumber = bankNumberConfirmInput.getText().toString();
            bankName = bankNameView.getText().toString();
            String validateResult = validateBankCard(bankNumber, confrimBankNumber, bankName);
            if (validateResult != null) {
                AppUtils.showToast(this, validateResult);
            } else {
                bankFullName = bankFullNameInput.getText().toString();
                if (TextUtils.isEmpty(bankFullName)) {
                    bankFullName = bankName;
                }
                if (isBinding) {
                    bindingApi.addBankCard(holderName, bankNumber, bankName,
                            provinceView.getText().toString(),
                            cityView.getText().toString(), bankFullName);
                } else {
                    bindingEditApi.modifyBankCard(bankNumber, bankName,
                            provinceView.getText().toString(),
                            cityView.getText().toString(), bankFullName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in this order: card number present and valid, confirmation present and matching,
     * bank chosen, then the province and city pickers moved off their placeholders. The first
     * failure is returned.
     */
    private String validateBankCard(String bankNumber, String confrimBankNumber, String bankName) {
        String errorMsg = null;
        if (TextUtils.isEmpty(bankNumber)) {
            AppUtils.showKeyboard(bankNumberInput, this);
            errorMsg = "请输入银行账号";
        } else if (!Validator.isBankCardNumber(bankNumber)) {
            AppUtils.showKeyboard(bankNumberInput, this);
            errorMsg = "请输入正确的银行账号";
        } else if (TextUtils.isEmpty(confrimBankNumber)) {
            bankNumberConfirmInput.requestFocus();
            AppUtils.showKeyboard(bankNumberConfirmInput, this);
            errorMsg = "请再次输入银行账号";
        } else if (!confrimBankNumber.equals(bankNumber)) {
            AppUtils.showKeyboard(bankNumberConfirmInput, this);
            errorMsg = "两次输入的银行账号不一致";
        } else if (TextUtils.isEmpty(bankName)) {
            errorMsg = "请选择银行名称";
        } else if ("选择省".equals(provinceView.getText().toString()) || "选择市".equals(cityView.getText().toString())) {
            errorMsg = "请选择开户银行所在地";
        }
        return errorMsg;
    }

    /**
     * Strips spaces, validates, checks that a user id is stored, then starts the spinner and asks
     * ImageUploader for an upload token for the storage key. For user id U and ID number N the key
     * is "buyer/U/Basic/N.jpg". uploadIdPhoto and then submitIdCard continue the chain from the
     * callbacks.
     */
    public void submit_saveIDcard() {
        try {
            realName = nameInput.getText().toString().replace(" ", "");
            idNumber = idNumberInput.getText().toString().replace(" ", "");
            // 2.验证提交参数
            String errorMsg = validateIdCard(realName, idNumber);
            if (errorMsg == null) {
                if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
                    AppUtils.showToast(this, "登录状态异常，请退出应用重新登录");
                } else {

                    AppUtils.startRefresh(swipeRefresh);

                    final String path = "buyer/" + TApplication.currentUser.getUser_ID()
                            + "/Basic/" + idNumberInput.getText().toString() + ".jpg";
                    ImageUploader.requestUploadTokenType1(path, "", new ResultCallback() {
                        @Override
                        public void onResult(String result) {
                            try {
                                ResponseParser parser = new ResponseParser(BindInfoDetailActivity.this, result);
                                JSONObject data = parser.parseObject();
                                // A non-null data object leads to the upload and an early return.
                                // A null object, or a missing "token" that throws, falls through
                                // to the failure toast and the spinner stop.
                                if (data != null) {
                                    String qiniuToken = data.getString("token");
                                    uploadIdPhoto(photoPath, path, qiniuToken);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AppUtils.showToast(TApplication.instance, "上传失败");
                            AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                                @Override
                                public void run() {
                                    if (swipeRefresh.isRefreshing()) {
                                        swipeRefresh.setRefreshing(false);
                                    }
                                }
                            });
                        }
                    });
                }
            } else {
                AppUtils.showToast(this, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes 720 as the size argument to ImageUploader.uploadCompressedFile. The completion
     * callback's own path parameter hides the outer one, so submitIdCard receives the key reported
     * by the upload.
     */
    private void uploadIdPhoto(String photoPath, final String path, String qiniuToken) {
        ImageUploader.uploadCompressedFile(photoPath, 720, path, qiniuToken, new UpCompletionHandler() {
            @Override
            public void complete(String path, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    submitIdCard(path);
                } else {
                    AppUtils.showToast(TApplication.instance, "上传失败");
                    AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                        @Override
                        public void run() {
                            saveIdButton.setEnabled(true);
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The save button stays disabled until SubmitCallback re-enables it on result, error or
     * cancel, which blocks a second submission while one is in flight.
     */
    private void submitIdCard(final String path) {
        bindingApi.addIdentityCard(idNumber, realName, path, new SubmitCallback());
        saveIdButton.setEnabled(false);
    }

    boolean submitting = false;
    boolean uploading = false;

    /**
     * Every outcome stops the spinner after a delay. Result re-enables the button immediately,
     * error and cancel re-enable it inside the delayed runnable, and only a successful parse on
     * result finishes the activity.
     */
    class SubmitCallback extends ResultCallback {

        @Override
        public void onResult(final String result) {
            submitting = false;
            uploading = false;
            saveIdButton.setEnabled(true);
            AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                @Override
                public void run() {
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    ResponseParser parser = new ResponseParser(BindInfoDetailActivity.this, result);
                    if (parser.parseSuccess()) {
                        finish();
                    }
                }
            });
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            LogUtil.logInfo("onError", throwable.getMessage());
            AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                @Override
                public void run() {
                    saveIdButton.setEnabled(true);
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    AppUtils.showToast(BindInfoDetailActivity.this, "提交失败,请检查网络状态");
                }
            });
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                @Override
                public void run() {
                    saveIdButton.setEnabled(true);
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * The checks need a photo, a name, a valid ID number and a name that differs from the number.
     * After those, the age must be from 18 to 40 inclusive. The age compares only years: a birth
     * year 17 years before the current year gives 17 and fails, 40 years passes and 41 fails.
     */
    private String validateIdCard(String realName, String idNumber) {
        String errorMsg = null;
        if (!hasIdPhoto) {
            errorMsg = "请上传身份证正面照";
        } else if (TextUtils.isEmpty(realName)) {
            AppUtils.showKeyboard(nameInput, this);
            errorMsg = "请输入姓名";
        } else if (TextUtils.isEmpty(idNumber)) {
            AppUtils.showKeyboard(idNumberInput, this);
            errorMsg = "请输入身份证号";
        } else if (!Validator.isIdCardNumber(idNumber)) {
            AppUtils.showKeyboard(idNumberInput, this);
            errorMsg = "请输入正确的身份证号";
        } else if (realName.equals(idNumber)) {
            AppUtils.showKeyboard(idNumberInput, this);
            errorMsg = "请检查姓名或身份证号是否有误";
        } else {
            // 获取完整的出生日期
            String birthdayStr = idNumber.substring(6, 14);
            String birthYear = birthdayStr.substring(0, 4);
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = sdf.format(date);
            String year = dateStr.substring(0, 4);
            int age = Integer.parseInt(year) - Integer.parseInt(birthYear);
            if (age < 18 || age > 40) {
                AppUtils.showKeyboard(idNumberInput, this);
                errorMsg = "年龄不符合";
            }
        }
        return errorMsg;
    }

    /**
     * Glide's caches are cleared on every result so the new capture, which reuses the ID card file
     * naming, is not shown from a cached copy. Exceptions from either branch are caught and only
     * printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Glide.get(this).clearMemory();
        new Thread() {
            @Override
            public void run() {
                Glide.get(BindInfoDetailActivity.this).clearDiskCache();
            }
        }.start();
        try {
            // The preview is loaded from the file at 600 by 800 with disk caching off, and
            // hasIdPhoto is set so that validateIdCard accepts the form.
            if (requestCode == 11 && resultCode == RESULT_OK) {
                Glide.with(this)
                        .load(photoPath)
                        .apply(new RequestOptions()
                                .override(600, 800)
                                .placeholder(R.drawable.icon_shangchuantupian)
                                .error(R.drawable.icon_shangchuantupian)
                                .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(idPhotoView);
                hasIdPhoto = true;
            }
            // Request code 14 is the bank name chooser; a null data intent, as on cancel, leaves
            // the name unchanged.
            if (data != null && requestCode == 14) {  //银行的名称
                String bankName = data.getStringExtra("mCurrentBankName");
                bankNameView.setText(bankName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "data" extra selects the case. 100 means a response arrived: its "value" text is parsed,
     * and the activity finishes on success after stopping the spinner. 200 means the request
     * failed, and a network-failure toast is shown. Any other value is ignored.
     */
    class SaveInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            int flag = intent.getIntExtra("data", -1);
            if (flag == 100) {//绑定返回值
                AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                    @Override
                    public void run() {
                        String result = intent.getStringExtra("value");
                        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                        ResponseParser parser = new ResponseParser(BindInfoDetailActivity.this, result);
                        if (parser.parseSuccess()) {  //提交信息
                            finish();
                        } else {
                            AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                                @Override
                                public void run() {
                                    if (swipeRefresh.isRefreshing()) {
                                        swipeRefresh.setRefreshing(false);
                                    }
                                }
                            });
                        }
                    }
                });
            }
            if (flag == 200) {//绑定失败
                AppUtils.stopRefreshDelayed(swipeRefresh, new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast(context, "提交失败,请检查网络状态");
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles only code 100. On a successful parse it writes the values captured at submit time
     * into currentUser for bindType 1 (bank), 2 (WeChat) or 4 (Taobao receiver) and finishes.
     * Other bind types and failed parses leave the screen open. This receiver does not stop the
     * spinner.
     */
    class ModifyInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("data", -1);
            if (flag == 100) {
                String result = intent.getStringExtra("value");
                ResponseParser parser = new ResponseParser(BindInfoDetailActivity.this, result);
                if (parser.parseSuccess()) {
                    if (bindType == 1) {  //银行
                        TApplication.currentUser.setBank_Account_No(bankNumber);
                        TApplication.currentUser.setBank_Name(bankName);
                        TApplication.currentUser.setBank_Province(provinceView.getText().toString());
                        TApplication.currentUser.setBank_City(cityView.getText().toString());
                        TApplication.currentUser.setBank_Full_Name(bankFullName);
                        finish();
                    } else if (bindType == 2) {  //微信
                        TApplication.currentUser.setAlipay_Account_No(alipayAccount);
                        finish();
                    } else if (bindType == 4) {
                        TApplication.currentUser.setReceiver_Name(receiverName);
                        TApplication.currentUser.setReceiver_Phonenumber(receiverPhone);
                        TApplication.currentUser.setReceiver_Province(provinceView.getText().toString());
                        TApplication.currentUser.setReceiver_City(cityView.getText().toString());
                        TApplication.currentUser.setReceiver_Country(countyView.getText().toString());
                        TApplication.currentUser.setReceiver_Address(receiverAddress);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Unregisters both receivers and clears the caches again, with the disk cache cleared on a
     * background thread. ResponseParser.dismissDialog is called both before and after
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(saveInfoReceiver);
        unregisterReceiver(modifyInfoReceiver);
        AppUtils.clearAppCache(this);
        Glide.get(this).clearMemory();
        new Thread() {
            @Override
            public void run() {
                Glide.get(BindInfoDetailActivity.this).clearDiskCache();
            }
        }.start();
        ResponseParser.dismissDialog();
        super.onDestroy();
        ResponseParser.dismissDialog();
    }

    /**
     * On each touch-down the focused view is handed to AppUtils.hideKeyboardOnTouchOutside before
     * the normal dispatch continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtils.hideKeyboardOnTouchOutside(getCurrentFocus(), ev, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Re-reads the "getdataresult" extra on every resume. The exact text 已获得用户信息 fills the Taobao
     * account from currentUser and sets both flags to "0"; any other non-empty text is shown in a
     * reminder dialog. Exceptions are caught and only printed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Intent intent = getIntent();
            String result = intent.getStringExtra("getdataresult");
            if (!TextUtils.isEmpty(result)) {
                if ("已获得用户信息".equals(result)) {
                    // 淘宝收货
                    wangwangView.setText(TApplication.currentUser.getWangwang_ID());
                    huabeiView.setText("有");
                    taobaoWhether = "0";
                    huabeiFlag = "0";
                } else {
                    AlertDialog addr_dialog = new AlertDialog.Builder(BindInfoDetailActivity.this)
                            .setTitle("提醒")
                            .setMessage(result)
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create();
                    addr_dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 读取并解析地址数据
     */

    public void initData() {
        xmlContent = AppUtils.readAddressFile(this).toString();
        try {
            analysisXML(xmlContent);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        provinceIndex = 0;
        cityIndex = 0;
    }

    /**
     * 解析XML
     */

    public void analysisXML(String content) throws XmlPullParserException {

        try {
            ByteArrayInputStream input = new ByteArrayInputStream(content.getBytes("UTF-8"));
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(input, "utf-8");
            int eventType = parser.getEventType();

            ProvinceModel province = null;
            CityModel city = null;
            CountyModel county = null;
            List<CityModel> cities = null;
            List<CountyModel> counties = null;

            // parser.next() at the end of the loop moves forward one event at a time until
            // END_DOCUMENT.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                // 获取节点类型
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:// 判断该节点是否为省、市、区节点，是则新建对象并获取属性值
                        if ("root".equals(nodeName)) {
                            provinceList = new ArrayList<ProvinceModel>();
                        } else if ("province".equals(nodeName)) {
                            String provinceName = parser.getAttributeValue(0);
                            province = new ProvinceModel();
                            province.setProvince(provinceName);
                            cities = new ArrayList<CityModel>();
                        } else if ("city".equals(nodeName)) {
                            String cityName = parser.getAttributeValue(0);
                            city = new CityModel();
                            city.setCity(cityName);
                            counties = new ArrayList<CountyModel>();
                        } else if ("area".equals(nodeName)) {
                            String countyName = parser.getAttributeValue(0);
                            county = new CountyModel();
                            county.setCounty(countyName);
                        }
                        break;
                    case XmlPullParser.END_TAG:// 省、市、区节点结束，添加到所在父节点对应的子list里
                        if ("root".equals(nodeName)) {

                        } else if ("province".equals(nodeName)) {
                            province.setCityList(cities);
                            provinceList.add(province);
                        } else if ("city".equals(nodeName)) {
                            city.setCountyList(counties);
                            cities.add(city);
                        } else if ("area".equals(nodeName)) {
                            counties.add(county);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException parserE) {
            parserE.printStackTrace();
        } catch (IOException ioE) {
            ioE.printStackTrace();
        }
    }


    /**
     * 地址选择功能
     */

    public void createDialog(final int Type) {
        ListView listv = new ListView(BindInfoDetailActivity.this);
        final Dialog addr_dialog = new Dialog(BindInfoDetailActivity.this);
        if (Type == 1) {
            ProvinceAdapter provinceAdapter = new ProvinceAdapter(provinceList);
            addr_dialog.setTitle("请选择省");
            listv.setAdapter(provinceAdapter);
        } else if (Type == 2) {
            CityAdapter cityAdapter = new CityAdapter(provinceList.get(provinceIndex).getCityList());
            addr_dialog.setTitle("请选择市");
            listv.setAdapter(cityAdapter);
        } else if (Type == 3) {
            AreaAdapter areaAdapter = new AreaAdapter(provinceList.get(provinceIndex).getCityList().get(cityIndex).getCountyList());
            addr_dialog.setTitle("请选择区县");
            listv.setAdapter(areaAdapter);
        }
        listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Type == 1) {
                    provinceIndex = position;
                    provinceView.setText(provinceList.get(position).getProvince());
                    // A province with no cities blanks both lower pickers and disables them
                    // through the has flags, so onClick will not open an empty dialog.
                    if (provinceList.get(position).getCityList().size() < 1) {
                        cityView.setText("");
                        countyView.setText("");
                        hasCities = false;
                        hasCounties = false;
                    } else {
                        hasCities = true;
                        cityView.setText(provinceList.get(position).getCityList().get(0).getCity());
                        cityIndex = 0;
                        if (provinceList.get(position).getCityList().get(0).getCountyList().size() < 1) {
                            countyView.setText("");
                            hasCounties = false;
                        } else {
                            hasCounties = true;
                            countyView.setText(provinceList.get(position).getCityList().get(0).getCountyList().get(0).getCounty());
                        }
                    }
                } else if (Type == 2) {
                    cityIndex = position;
                    cityView.setText(provinceList.get(provinceIndex).getCityList().get(position).getCity());
                    if (provinceList.get(provinceIndex).getCityList().get(position).getCountyList().size() < 1) {
                        countyView.setText("");
                        hasCounties = false;
                    } else {
                        hasCounties = true;
                        countyView.setText(provinceList.get(provinceIndex).getCityList().get(cityIndex).getCountyList().get(0).getCounty());
                    }
                } else if (Type == 3) {
                    countyView.setText(provinceList.get(provinceIndex).getCityList().get(cityIndex).getCountyList().get(position).getCounty());
                }
                addr_dialog.dismiss();
            }
        });
        addr_dialog.setContentView(listv);
        addr_dialog.show();
    }

    /**
     * 定义省份的适配器
     *
     */
    class ProvinceAdapter extends BaseAdapter {
        public List<ProvinceModel> items;

        public ProvinceAdapter(List<ProvinceModel> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView iview = new TextView(BindInfoDetailActivity.this);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iview.setLayoutParams(lp);
            iview.setPadding(20, 20, 20, 20);
            iview.setTextSize(18);
            iview.setText(items.get(position).getProvince());
            return iview;
        }
    }

    /**
     * 定义城市的适配器
     */
    class CityAdapter extends BaseAdapter {
        public List<CityModel> items;

        public CityAdapter(List<CityModel> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView iview = new TextView(BindInfoDetailActivity.this);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iview.setLayoutParams(lp);
            iview.setPadding(20, 20, 20, 20);
            iview.setTextSize(18);
            iview.setText(items.get(position).getCity());
            return iview;
        }
    }

    /**
     * 定义区县的适配器
     */
    class AreaAdapter extends BaseAdapter {
        public List<CountyModel> items;

        public AreaAdapter(List<CountyModel> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView iview = new TextView(BindInfoDetailActivity.this);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iview.setLayoutParams(lp);
            iview.setPadding(20, 20, 20, 20);
            iview.setTextSize(18);
            iview.setText(items.get(position).getCounty());
            return iview;
        }
    }

}
