/*
 * Runs one task screen. It shows an order's details, fetches the task's info, checks that a link
 * the user pastes points at the task's target product, takes screenshots picked in
 * PhotoWallActivity and uploads them, then submits the order. Picker results come back as intents
 * whose extra "code" is 100, read in onCreate or onNewIntent. Server replies arrive as broadcasts
 * handled by three receivers registered in onCreate: task info, image upload and order submit.
 * Shared state: uploadresult holds the "2-n" keys of confirmed uploads, path holds local files by
 * slot n-1, count tracks pending upload replies for the refresh spinner, and ifreal records
 * whether the product check passed. Submitting needs both the required keys and ifreal.
 */
package com.jaldania.buyerapp.activity.task;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.apppickimagev3.util.ImagePickerHelper;
import com.jaldania.buyerapp.apppickimagev3.ui.PhotoWallActivity;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.GsonUtil;
import com.jaldania.buyerapp.parser.TaskInfoParser;
import com.jaldania.buyerapp.util.ActivityHandler;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.ImageUploader;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.TaoKouLingClient;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class O_TaoBaoCaoZuoScanActivity extends BaseActivity implements OnClickListener, OnLongClickListener {
    private LinearLayout parentLayout;
    EditTextCustom et_link_copy;
    private ImageView ibt_goal_product, ibt_search_result, ibt_product1, ibt_product2
            , ibt_video_step0, ibt_video_step1, ibt_video_step2, ibt_video_step3;
    private ImageButton ibt_copy_keyword;

    private TextView tv_top_backbtn, tv_key_word_type, tv_price_section, tv_product_location,
            tv_sort_order, tv_receiver_counts, tv_order_id,
            tv_require_append, tv_transaction_price,
            tv_show_price, tv_check_failed_video, tv_shop_name, tv_shop_name_able, tv_check_order_result;
    private TextView tv_upload_result_1, tv_upload_result_2, tv_upload_result_3,
            tv_upload_result_4, tv_upload_result_5;
    private Button btn_chat, btn_upload_3, btn_upload_all, btn_upload_2;
    private TextView btn_check_goal_scan;
    private SwipeRefreshLayout swipeRefreshLayout;
    OrderDetailEntity orderDetail;
    private TaskInfoEntity taskInfo;
    /**
     * Holds keys "2-1" to "2-5" of screenshots whose upload has been confirmed. A key is removed
     * when its slot is re-picked, so a replaced image counts as missing until its new upload is
     * confirmed. equalsAll reads it before submitting, onLongClick reads it before previewing, and
     * onSaveInstanceState keeps it.
     */
    ArrayList<String> uploadresult = new ArrayList<String>();    //保存上传结果
    /**
     * Local file paths by slot: index n-1 belongs to key "2-n" (search result, product head,
     * product tail, favorite, cart). Only uploadresult is saved in onSaveInstanceState, so these
     * paths are empty after the activity is recreated.
     */
    String[] path = new String[5];
    private TextView tv_favorit;
    private TaskInfoReceiver taskInfoReceiver;
    private ImageView ibt_collect, ibt_shopping_cart;
    private ClipboardManager cmb;
    /**
     * Becomes true when doCheck succeeds or when the commit button of a check dialog is tapped.
     * showNotTargetDialog and a failing verifyLink reset it. submitTask refuses to send while it
     * is false.
     */
    boolean ifreal = false;
    SubmitOrderReceiver submitOrderReceiver;
    /**
     * The product id taken from the task's product URL in checkGoalProduct. The three background
     * check tasks look for it inside whatever text they decode.
     */
    private String targetLink;
    /**
     * The check dialog shown most recently. Buttons built in createDialogView cancel whatever this
     * field points to when they are tapped.
     */
    AlertDialog dialog;

    ImageUploadReceiver imageUploadReceiver;
    /**
     * Reused for every batch pick. Its size tells the batch methods which slots to use: 3 views
     * means slots 1 to 3, 2 views means slots 4 and 5.
     */
    List<ImageView> multUploadViews = new ArrayList<ImageView>();
    private TaskOrderRequests taskInfoPresent = new TaskOrderRequests();
    /**
     * Number of upload replies still expected. setBitmapOnViewAndCommit and
     * setBitmapOnMultipleView raise it, ImageUploadReceiver lowers it, and the spinner hides when
     * it reaches zero.
     */
    int count = 0;
    /**
     * Set from the flag passed to verifyLink.
     */
    private boolean isneedcAvoid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_taobao_caozuo_scan);
        // Initialised before any picker can be opened from this screen.
        ImagePickerHelper.init(this);
        initView();
        regListener();
        // All three receivers are registered before recoverSomeInfo can post the delayed task-info
        // request, so they are in place before any reply arrives.
        taskInfoReceiver = new TaskInfoReceiver();
        IntentFilter filter = new IntentFilter("ACTION_GET_TASK_INFO");
        registerAppReceiver(taskInfoReceiver, filter);
        imageUploadReceiver = new ImageUploadReceiver();
        IntentFilter commitImageFilter = new IntentFilter("ACTION_SUBMIT_IMAGE_ONLY");
        registerAppReceiver(imageUploadReceiver, commitImageFilter);
        cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        submitOrderReceiver = new SubmitOrderReceiver();
        IntentFilter orderFiler = new IntentFilter("ACTION_SUBMIT_ORDER");
        registerAppReceiver(submitOrderReceiver, orderFiler);
        // Must run before getDataFromIntent and setOrderDetailData, because it fills orderDetail
        // from the saved bundle or the launch intent, and both of those read it.
        recoverSomeInfo(savedInstanceState);
        //取出传递的参数
        try {
            // Does nothing unless the intent's "code" extra is 100. Exceptions, such as a code-100
            // intent with no "paths" list, are printed and ignored so the screen still opens.
            getDataFromIntent(getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // orderDetail must be non-null at this point; setOrderDetailData dereferences it with no
        // check.
        setOrderDetailData(orderDetail);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registration goes through AppUtils, while onDestroy unregisters with the activity's own
        // unregisterReceiver.
        AppUtils.registerAppReceiver(this, receiver, filter);
    }

    private void initView() {
        tv_top_backbtn = (TextView) findViewById(R.id.text_top_backbtn);
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_order_id = (TextView) findViewById(R.id.tv_handle_task_order_id_scan);
        tv_shop_name = (TextView) findViewById(R.id.tv_handle_task_shop_name_top_scan);
        tv_transaction_price = (TextView) findViewById(R.id.tv_handle_task_transaction_price_scan);
        tv_show_price = (TextView) findViewById(R.id.tv_handle_task_show_price_scan);
        tv_key_word_type = (TextView) findViewById(R.id.tv_handle_task_key_word_type_scan);
        tv_price_section = (TextView) findViewById(R.id.tv_handle_task_price_section_scan);
        tv_product_location = (TextView) findViewById(R.id.tv_handle_task_product_location_scan);
        tv_sort_order = (TextView) findViewById(R.id.tv_handle_task_sort_order_scan);
        tv_receiver_counts = (TextView) findViewById(R.id.tv_handle_task_receiver_counts_scan);
        tv_require_append = (TextView) findViewById(R.id.tv_handle_task_append_requires_scan);
        btn_chat = (Button) findViewById(R.id.btn_handle_task_contact_seller_scan);
        btn_upload_3 = (Button) findViewById(R.id.btn_handle_task_submit_pic_3_scan);
        btn_upload_all = (Button) findViewById(R.id.btn_handle_task_submit_taskall_scan);
        // Enabled once task info arrives or is restored; submitTask reads taskInfo through
        // equalsAll.
        btn_upload_all.setEnabled(false);
        ibt_goal_product = (ImageView) findViewById(R.id.ibt_handle_task_goal_product_scan);
        ibt_search_result = (ImageView) findViewById(R.id.ibt_handle_task_search_result_scan);
        ibt_product1 = (ImageView) findViewById(R.id.ibt_handle_task_product1_scan);
        ibt_product2 = (ImageView) findViewById(R.id.ibt_handle_task_product2_scan);
        ibt_copy_keyword = (ImageButton) findViewById(R.id.ibt_handle_task_copy_keyword_scan);
        // Stays disabled until task info arrives, because copyKeywordOrder reads taskInfo with no
        // null check.
        ibt_copy_keyword.setEnabled(false);
        ibt_video_step1 = (ImageView) findViewById(R.id.ibt_handle_task_video_step1_scan);
        ibt_video_step0 = (ImageView) findViewById(R.id.ibt_handle_task_video_step0_scan);
        tv_upload_result_1 = (TextView) findViewById(R.id.tv_upload_result_4_1);
        tv_upload_result_2 = (TextView) findViewById(R.id.tv_upload_result_4_2);
        tv_upload_result_3 = (TextView) findViewById(R.id.tv_upload_result_4_3);
        tv_upload_result_4 = (TextView) findViewById(R.id.tv_upload_result_4_4);
        tv_upload_result_5 = (TextView) findViewById(R.id.tv_upload_result_4_5);
        ibt_video_step2 = (ImageView) findViewById(R.id.ibt_handle_task_video_step2_scan);
        tv_check_order_result = (TextView) findViewById(R.id.tv_handle_task_check_result_scan);
        tv_shop_name_able = (TextView) findViewById(R.id.tv_handle_task_shop_name_scan);
        btn_check_goal_scan = (TextView) findViewById(R.id.btn_handle_task_check_goal_scan);
        // Enabled together with the keyword and submit buttons once taskInfo is set.
        btn_check_goal_scan.setEnabled(false);
        et_link_copy = (EditTextCustom) findViewById(R.id.et_handle_task_copy_link_scan);
        // Not focusable, so a tap reaches the click listener, which pastes from the clipboard,
        // instead of opening the keyboard.
        et_link_copy.setFocusable(false);
        parentLayout = (LinearLayout) findViewById(R.id.id_scan_caozuo_parent);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_handle_task_scan);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The pull gesture is turned off; the layout only shows progress through startRefresh and
        // setRefreshing.
        swipeRefreshLayout.setEnabled(false);
        TextView contact_customer_service = (TextView) findViewById(R.id.chat_contact_custom_service);
        contact_customer_service.setVisibility(View.VISIBLE);
        contact_customer_service.setOnClickListener(this);   //联系客服
        tv_favorit = (TextView) findViewById(R.id.tv_take_order_favorite_scan);   //是否收藏

        //重新加载图片观看教程
        tv_check_failed_video = (TextView) findViewById(R.id.tv_handle_task_check_failed_video_scan);
        ibt_video_step3 = (ImageView) findViewById(R.id.ibt_handle_task_video_step3_scan);

        ibt_collect = (ImageView) findViewById(R.id.ibt_handle_task_collect);
        ibt_shopping_cart = (ImageView) findViewById(R.id.ibt_handle_task_shopping_cart);
        btn_upload_2 = (Button) findViewById(R.id.btn_handle_task_submit_pic_2_scan);  //两张图
    }

    @Override
    public void onClick(View view) {
        // Request codes 50 to 54 pick one screenshot for slots 1 to 5. For example, tapping
        // product1 sends 51, and when the result comes back with requestCode 51 the image is
        // uploaded as "2-2" and stored in path[1].
        switch (view.getId()) {
            case R.id.btn_handle_task_submit_pic_3_scan:   //上传所有截屏
                choosePhotosmultiple(3);
                break;
            case R.id.btn_handle_task_submit_taskall_scan:   //下单

                submitTask();
                break;
            case R.id.ibt_handle_task_goal_product_scan:    //目标商品查看大图
                // Reads orderDetail, which onCreate has already filled.
                AppUtils.showImagePopup(orderDetail.getProductPicPath(), this, parentLayout);
                break;
            case R.id.chat_contact_custom_service:      //联系客服
                AppUtils.openCustomerService(this);
                break;
            case R.id.ibt_handle_task_product1_scan:   //上传商品截图
                startPhotoWall(51);
                break;
            case R.id.ibt_handle_task_product2_scan:
                startPhotoWall(52);
                break;
            case R.id.ibt_handle_task_copy_keyword_scan:
                copyKeywordOrder();
                break;
            case R.id.et_handle_task_copy_link_scan:  //点击粘贴链接框
                pasteLink(cmb, et_link_copy);
                break;
            case R.id.btn_handle_task_check_goal_scan:    //检测目标商品

                checkGoalProduct();
                break;
            case R.id.ibt_handle_task_collect:      //收藏截图
                startPhotoWall(53);
                break;
            case R.id.btn_handle_task_submit_pic_2_scan:  //上传2张截图
                choosePhotosmultiple(2);
                break;

            case R.id.ibt_handle_task_search_result_scan:    //上传搜索结果与综合排序
                startPhotoWall(50);
                break;
            case R.id.ibt_handle_task_video_step1_scan://操作步骤视频
                // Each video button passes its own number (0, 1 or 4) to AppUtils.
                AppUtils.showVideoDisabled(1);
                break;
            case R.id.ibt_handle_task_video_step0_scan:
                AppUtils.showVideoDisabled(0);
                break;
            case R.id.tv_handle_task_check_failed_video_scan:  //商品没有找到
                AppUtils.openGuidePage(this);
                break;
            case R.id.ibt_handle_task_video_step3_scan:
                AppUtils.showVideoDisabled(4);
                break;
            case R.id.ibt_handle_task_video_step2_scan: //查看图解教程
                AppUtils.openGuidePage(this);
                break;
            case R.id.ibt_handle_task_shopping_cart: //添加到购物车
                startPhotoWall(54);
                break;
        }
    }

    //粘贴链接
    private void pasteLink(ClipboardManager cmb, EditTextCustom et_link_copy) {
        // Reads the primary clip from the system clipboard.
        ClipData clipdata = cmb.getPrimaryClip();
        // No clip, or no text in it, means nothing was copied. Only the first item's text is used.
        if (clipdata == null || clipdata.getItemAt(0).getText() == null) {
            AppUtils.showToast(this, "您还没有复制商品分享链接！");
            return;
        }
        ClipData.Item item = clipdata.getItemAt(0);
        String result = item.getText().toString();
        // The pasted text replaces the whole box.
        et_link_copy.setText(result);
        //粘贴完成后，清空剪切板，防止下一次粘贴结果没有刷新
        ClipData data = ClipData.newPlainText(null, "");
        cmb.setPrimaryClip(data);
        // The check starts as soon as the text is pasted, with no extra tap.
        checkGoalProduct();
    }

    //复制关键词，准备进行淘宝搜索
    private void copyKeywordOrder() {
        // Needs taskInfo. This button is enabled only once taskInfo is set.
        ClipData clipData = ClipData.newPlainText("keyword_copy", taskInfo.getKey_word_info());
        // Puts the task's keyword on the clipboard so it can be pasted into a search.
        cmb.setPrimaryClip(clipData);
        Toast.makeText(this, R.string.copy_key_open_tb, Toast.LENGTH_SHORT).show();
    }

    /**
     * @Title: submitTask
     * @Description:提交订单信息
     */
    private void submitTask() {
        // Returns the label of the first missing screenshot, or null when all are present. Missing
        // screenshots are reported before the product check. Example: on a favorite task with
        // "2-1" to "2-4" uploaded, the result is "加入购物车" and the toast reads "请上传加入购物车图片".
        String result = equalsAll(uploadresult);
        if (!TextUtils.isEmpty(result)){
            showDialogQutuproduct(result);
            return;
        } else if (!ifreal) {
            AppUtils.showToast(this, "请先核对目标商品，核对无误后再提交！");
            AppUtils.showKeyboard(et_link_copy, this);
            return;
        }

        // Sends the order id and task type with fixed arguments "0" and "". The reply is handled
        // by SubmitOrderReceiver.
        taskInfoPresent.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), "0", "");
        AppUtils.startRefresh(swipeRefreshLayout);
        // Disabled until SubmitOrderReceiver re-enables it, so repeated taps cannot send the order
        // twice while a request is pending.
        btn_upload_all.setEnabled(false);

    }

    //两次上传图片时间间隔判断
    private boolean ifTimeOut() {
        // When either product screenshot path is missing, this returns true, so markUploaded never
        // clears slot 3 because of timing.
        if (TextUtils.isEmpty(path[1]) || TextUtils.isEmpty(path[2])) {
            return true;
        } else {

            long time1 = AppUtils.getPhotoTime(path[1]);
            long time2 = AppUtils.getPhotoTime(path[2]);

            // Compares the photo times of the product-head and product-tail files. markUploaded
            // clears the tail slot when this returns false.
            return AppUtils.isOver3Minutes(time1, time2);
        }
    }

    //仅仅toast提醒商品截图
    private void showDialogQutuproduct(String extra) {
        AppUtils.showToast(this, "请上传"+extra +"图片");
    }

    //判断上传图片是否完整
    public String equalsAll(List list) {
        // An if_favorite value of "0" needs three screenshots. Any other value, null included,
        // needs five, adding favorite and cart. taskInfo must be set; the submit button is enabled
        // only after it is.
        boolean noFavorite = "0".equals(taskInfo.getIf_favorite());
        String[] countTo3 = getStringArrayFalseForApproveUpload(noFavorite);
        String[] tips = getStringArrayFalseUpLoadTips(noFavorite);
        int taskSize = countTo3.length;
        // The two arrays are parallel, so the first key missing from the list picks the tip at the
        // same index.
        for (int i = 0; i < taskSize; i++) {
            String s = countTo3[i];
            if (!list.contains(s)) {
                return tips[i];
            }
        }
        return null;
    }

    private String[] getStringArrayFalseUpLoadTips(boolean noFavorite) {
        // Tips in the same order as the keys of getStringArrayFalseForApproveUpload; index i of
        // one names index i of the other.
        return noFavorite ? new String[]{"搜索结果", "目标商品头部", "目标商品尾部"} : new String[]{"搜索结果", "目标商品头部", "目标商品尾部", "收藏商品", "加入购物车"};

    }

    private String[] getStringArrayFalseForApproveUpload(boolean noFavorite) {
        // Keys use the "flag-slot" format that setBitmapOnViewAndCommit and the upload callbacks
        // add to uploadresult.
        return noFavorite ? new String[]{"2-1", "2-2", "2-3"} : new String[]{"2-1", "2-2", "2-3", "2-4", "2-5"};

    }

    /**
     * @Title: setBitmapOnViewAndCommit
     * @Description: 显示并上传图片
     */
    public void setBitmapOnViewAndCommit(ImageView commitview, String commitflag, String commitcount, String imgpath) {
        // The key is built as commitflag + "-" + commitcount, so ("2", "3") gives "2-3". It is
        // removed so the slot counts as missing until this new upload is confirmed.
        if (uploadresult.contains(commitflag + "-" + commitcount)) {
            uploadresult.remove(commitflag + "-" + commitcount);
        }

        // Shows the local file at once, with the checked tint over it. markUploaded removes the
        // tint when the server confirms the upload.
        Glide.with(this).load(Uri.fromFile(new File(imgpath))).into(commitview);
        commitview.setColorFilter(getResources().getColor(R.color.image_checked_bg));
        commitImage(commitflag, commitcount, imgpath);
        // One more reply outstanding for ImageUploadReceiver's counter.
        count++;
    }

    //选择多张截图
    public void choosePhotosmultiple(int pictotal) {
        // No requestCode is sent. The picker's result returns with picCounts 2 or 3, and
        // getDataFromIntent spreads its paths over the favorite/cart views or the first three
        // views.
        Intent chooseIntent = new Intent(this, PhotoWallActivity.class);
        chooseIntent.putExtra("picCounts", pictotal);
        chooseIntent.putExtra("orderDetailEntity", orderDetail);
        // Passes on the remark extra from whichever intent this activity currently holds.
        chooseIntent.putExtra("tastRemark", getIntent().getStringExtra("tastRemark"));
        chooseIntent.putExtra("start", "scan");
        startActivity(chooseIntent);
    }

    /**
     * The request code goes as an extra rather than through startActivityForResult.
     * getDataFromIntent reads it back from the returning intent to choose the slot.
     */
    private void startPhotoWall(int requestCode) {
        Intent chooseIntent = new Intent(this, PhotoWallActivity.class);
        chooseIntent.putExtra("orderDetailEntity", orderDetail);
        chooseIntent.putExtra("picCounts", 1);
        chooseIntent.putExtra("requestCode", requestCode);
        chooseIntent.putExtra("tastRemark", getIntent().getStringExtra("tastRemark"));
        chooseIntent.putExtra("start", "scan");
        startActivity(chooseIntent);
    }


    private void regListener() {
        //联系商家
        btn_chat.setOnClickListener(this);
        // Every listener below goes to this activity's onClick or onLongClick, except the
        // anonymous remark-copy listener.
        btn_upload_3.setOnClickListener(this);
        btn_upload_all.setOnClickListener(this);
        ibt_search_result.setOnClickListener(this);
        ibt_product1.setOnClickListener(this);
        ibt_product2.setOnClickListener(this);
        ibt_video_step0.setOnClickListener(this);
        ibt_video_step1.setOnClickListener(this);
        ibt_video_step2.setOnClickListener(this);
        ibt_copy_keyword.setOnClickListener(this);
        //长摁操作
        ibt_search_result.setOnLongClickListener(this);
        ibt_product1.setOnLongClickListener(this);
        ibt_product2.setOnLongClickListener(this);

        //核对商品
        btn_check_goal_scan.setOnClickListener(this);
        //查看目标商品
        ibt_goal_product.setOnClickListener(this);

        // 重新加载图片视频
        tv_check_failed_video.setOnClickListener(this);
        //复制卖家额外要求
        tv_require_append.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the remark text exactly as shown, including whatever trimOrNone put
                // there.
                ClipData clipData = ClipData.newPlainText("require_copy", tv_require_append.getText().toString());
                cmb.setPrimaryClip(clipData);
                AppUtils.showToast(O_TaoBaoCaoZuoScanActivity.this, "已复制商家额外要求");
                return true;
            }
        });
        ibt_video_step3.setOnClickListener(this);
        //收藏
        ibt_collect.setOnClickListener(this);
        //加入购物车
        ibt_shopping_cart.setOnClickListener(this);
        btn_upload_2.setOnClickListener(this);
        // Taps on the non-focusable link box run pasteLink.
        et_link_copy.setOnClickListener(this);   //添加监听事件
    }

    //在activity实例存在状态下多次启动时调用
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls (such as the remark extra read by
        // the picker methods) see this one.
        setIntent(intent);   //设置新传的intent
        try {
            getDataFromIntent(getIntent());   //得到该新传的intent
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getDataFromIntent(Intent intent) {
        // 100 marks an intent carrying picked image paths. Any other value, or a missing extra,
        // leaves the screen unchanged.
        int code = intent.getIntExtra("code", -1);
        if (code == 100) {
            // 1 means a single slot chosen by requestCode; 2 and 3 are batch picks. Other counts
            // are ignored.
            int pictotal = intent.getIntExtra("picCounts", -1);
            switch (pictotal) {
                case 1:

                    ArrayList<String> resultstring1 = intent.getStringArrayListExtra("paths");
                    // Only the first path is used. A missing list throws, and the exception is
                    // caught by the callers.
                    String onepath = resultstring1.get(0);
                    // Echoes the code sent by startPhotoWall. -1 or a value outside 50 to 54 skips
                    // the upload.
                    int viewcoord = intent.getIntExtra("requestCode", -1);
                    if (viewcoord != -1) {
                        switch (viewcoord) {
                            case 50:
                                // Slot 1: shown on the search-result view, uploaded as "2-1" and
                                // stored in path[0]. The status text is cleared until the upload
                                // is confirmed.
                                setBitmapOnViewAndCommit(ibt_search_result, "2", "1", onepath);
                                tv_upload_result_1.setText("");
                                path[0] = onepath;
                                break;
                            case 51:
                                setBitmapOnViewAndCommit(ibt_product1, "2", "2", onepath);
                                tv_upload_result_2.setText("");
                                path[1] = onepath;
                                break;
                            case 52:
                                setBitmapOnViewAndCommit(ibt_product2, "2", "3", onepath);
                                tv_upload_result_3.setText("");
                                path[2] = onepath;
                                break;
                            case 53:
                                setBitmapOnViewAndCommit(ibt_collect, "2", "4", onepath);
                                tv_upload_result_4.setText("");
                                path[3] = onepath;
                                break;
                            case 54:
                                setBitmapOnViewAndCommit(ibt_shopping_cart, "2", "5", onepath);
                                tv_upload_result_5.setText("");
                                path[4] = onepath;
                                break;
                        }
                    }
                    break;
                case 2:
                    // The order the views are added in matters: view i receives path i of the
                    // returned list.
                    multUploadViews.clear();
                    multUploadViews.add(ibt_collect);
                    multUploadViews.add(ibt_shopping_cart);
                    // Favorite and cart share one pick; with two views their paths go to path[3]
                    // and path[4], uploaded as "2-4" and "2-5".
                    setBitmapOnMultipleView(multUploadViews, intent, "2", path);//上传收藏和加购物车一块的
                    tv_upload_result_4.setText("");
                    tv_upload_result_5.setText("");
                    break;
                case 3:
                    multUploadViews.clear();
                    multUploadViews.add(ibt_search_result);
                    multUploadViews.add(ibt_product1);
                    multUploadViews.add(ibt_product2);
                    // Search result, product head and product tail: paths go to path[0] to
                    // path[2], uploaded as "2-1" to "2-3".
                    setBitmapOnMultipleView(multUploadViews, intent, "2", path);//上传3张图片的
                    tv_upload_result_1.setText("");
                    tv_upload_result_2.setText("");
                    tv_upload_result_3.setText("");
                    break;
            }
        }
    }

    //批量显示并上传图片
    public void setBitmapOnMultipleView(final List<ImageView> devview, Intent intent, final String imgpreflag, final String[] imgpaths) {

        // count is raised by the number of returned paths before the local count below hides the
        // field. Each path produces one upload and, later, one reply.
        ArrayList<String> resultstring = intent.getStringArrayListExtra("paths");
        this.count += resultstring.size();
        final int count = resultstring.size();

        // Nothing is picked, so no view changes and nothing is uploaded.
        if (count == 0) return;    //哪一个视图都不显示
        for (int j = 0; j < count; j++) {
            // The slot offset depends on the batch: with two views, path j goes to index j+3
            // (paths 0 and 1 go to path[3] and path[4]); with three views it goes to index j.
            imgpaths[devview.size() == 2 ? j + 3 : j] = resultstring.get(j);
        }

        // A single-thread executor runs the uploads one at a time in view order.
        ExecutorService threadPool = Executors.newSingleThreadExecutor();
        for (int i = 0; i < devview.size(); i++) {
            /*解决重复上传问题*/
            if (uploadresult.contains(imgpreflag + "-" + String.valueOf(i + 1)) && devview.size() == 3) {/*首先判断是否是3张图*/
                uploadresult.remove(imgpreflag + "-" + String.valueOf(i + 1));
            } else if (uploadresult.contains(imgpreflag + "-" + String.valueOf(i + 4)) && devview.size() == 2) {/*是2张图*/
                uploadresult.remove(imgpreflag + "-" + String.valueOf(i + 4));
            }
            // Views with a returned path show it with the checked tint; the rest go back to the
            // upload placeholder icon.
            if (count > i) {
                Glide.with(this).load(Uri.fromFile(new File(imgpaths[devview.size() == 2 ? i + 3 : i]))).into(devview.get(i));
                devview.get(i).setColorFilter(getResources().getColor(R.color.image_checked_bg));
            } else {
                devview.get(i).setImageResource(R.drawable.icon_shangchuantupian);    //还原图片
            }
            final int position = i;
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Only positions that received a path upload anything. The sleep of position ×
                    // 50 ms spreads the starts: 0, 50 and 100 ms for three images.
                    if (count > position) {
                        try {
                            Thread.sleep(position * 50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (devview.size() == 3) {
                            // Runs on the executor's thread, not the UI thread. The slot number is
                            // position + 1 here and position + 4 in the two-view branch.
                            commitImage(imgpreflag, String.valueOf(position + 1), imgpaths[position]);   //为1 2 3
                        } else {
                            commitImage(imgpreflag, String.valueOf(position + 4), imgpaths[position + 3]);    //为4 5
                        }
                    }
                }
            });
        }
        // Lets the queued uploads finish and accepts no more, so each batch uses its own executor.
        threadPool.shutdown();

    }

    @Override
    public boolean onLongClick(View view) {
        // A preview opens only after the slot's key is confirmed in uploadresult. It shows the
        // local file kept in path.
        switch (view.getId()) {
            case R.id.ibt_handle_task_product1_scan:
                if (uploadresult.contains("2-2"))
                    AppUtils.showLocalImage(ibt_product1, this, parentLayout, path[1]);
                break;
            case R.id.ibt_handle_task_product2_scan:
                if (uploadresult.contains("2-3"))
                    AppUtils.showLocalImage(ibt_product2, this, parentLayout, path[2]);
                break;
            case R.id.ibt_handle_task_search_result_scan:
                if (uploadresult.contains("2-1"))
                    AppUtils.showLocalImage(ibt_search_result, this, parentLayout, path[0]);
                break;
            case R.id.ibt_handle_task_collect:
                if (uploadresult.contains("2-4"))
                    AppUtils.showLocalImage(ibt_collect, this, parentLayout, path[3]);
                break;
            case R.id.ibt_handle_task_shopping_cart:
                if (uploadresult.contains("2-5"))
                    AppUtils.showLocalImage(ibt_shopping_cart, this, parentLayout, path[4]);
                break;
        }
        // Returns true for every view, so a long press is always consumed and no click follows.
        return true;
    }

    /**
     * @Title: setViewdata
     * @Description: 初始化数据
     */
    private void setViewdata(TaskInfoEntity taskinfo) {
        // Fills the task section from the parsed task info. Both the receiver and recoverSomeInfo
        // call this once taskInfo is non-null.
        tv_key_word_type.setText(taskinfo.getKey_word_info());
        tv_price_section.setText(TaskDisplayUtil.formatPrice(taskinfo.getPrice_low(), taskinfo.getPrice_high()));
        tv_product_location.setText(TaskDisplayUtil.formatRegion(taskinfo.getProduct_location()));
        tv_sort_order.setText(TaskDisplayUtil.getSortName(taskinfo.getSort_order()));
        tv_receiver_counts.setText("约" + taskinfo.getReceiver_counts() + "人");
        // true means the task needs no favorite: "0" hides the favorite/cart section. Any other
        // value shows it and renames the step heading.
        boolean flag = "0".equals(taskinfo.getIf_favorite());
        tv_favorit.setText(!flag ? " 收藏" : "不收藏");  //是否收藏
        tv_require_append.setText(TaskDisplayUtil.trimOrNone(taskinfo.getTask_remark()));  //商家额外要求
        //是否收藏的话进行处理

        LinearLayout handle_task_collect_section = (LinearLayout) findViewById(R.id.handle_task_collect_section);
        if (!flag) {
            handle_task_collect_section.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_handle_task_step_2or3)).setText("第三步 核对目标商品");
        } else {
            handle_task_collect_section.setVisibility(View.GONE);
        }
    }

    /**
     * @Title: setOrderDetailData
     * @Description: 设置orderDetailEntity中的对应字段
     */
    private void setOrderDetailData(OrderDetailEntity orderdetail) {
        tv_top_backbtn.setText(TaskDisplayUtil.getTaskTypeName(orderdetail.getTaskType())); /*显示订单类型*/
        // The order id is shown zero-padded to 10 digits.
        tv_order_id.setText(AppUtils.formatZeroPadded(orderdetail.getOrderId(), 10));
        // Both shop-name views get the masked form, not the raw name.
        tv_shop_name.setText(AppUtils.maskEveryOther(orderdetail.getShopName()));
        tv_shop_name_able.setText(AppUtils.maskEveryOther(orderdetail.getShopName()));
        tv_transaction_price.setText(AppUtils.maskAmount(orderdetail.getTransactionPrice()) + "元");
        tv_show_price.setText(AppUtils.maskAmount(orderdetail.getMoneyShow()) + "元");
        String path = orderdetail.getProductPicPath();
        LogUtil.logInfo("path", path);
        try {
            // Exceptions from the image loader are printed so a bad picture path does not stop the
            // screen.
            ImageLoader.getInstance().loadCropped(this, path, ibt_goal_product);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters each of the three receivers registered in onCreate.
        unregisterReceiver(submitOrderReceiver);
        unregisterReceiver(imageUploadReceiver);
        unregisterReceiver(taskInfoReceiver);
        // Closes any dialog that ResponseParser may still be showing, so it does not outlive the
        // activity.
        ResponseParser.dismissDialog();
    }

    // 触摸之外隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every touch down, the focused view and the event go to AppUtils to hide the keyboard;
        // the event is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            AppUtils.hideKeyboardOnTouchOutside(v, ev, this);// 隐藏键盘
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    //接收任务提交给服务器的结果
    class SubmitOrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a data value of 100 is handled; any other value leaves the spinner and the
            // disabled submit button as they are.
            if (100 == (intent.getIntExtra("data", -1))) {
                AppUtils.stopRefreshDelayed(swipeRefreshLayout,
                        new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                // The submit button is re-enabled whether or not the server
                                // accepted the order, so a rejected order can be sent again.
                                btn_upload_all.setEnabled(true);
                                String submitResult = intent.getStringExtra("value");
                                // On success the screen closes after 600 ms; on failure it stays
                                // open.
                                if (new ResponseParser(O_TaoBaoCaoZuoScanActivity.this, submitResult).parseSuccess()) {

                                    new ActivityHandler(O_TaoBaoCaoZuoScanActivity.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 600);
                                }
                            }
                        });
            }

        }

    }

    /**
     * One stage of the link check. The text is decoded through an API call. A match calls doCheck;
     * otherwise the same text goes on to ProductCheckTask.
     */
    private class LinkCheckTask extends AsyncTask {   //获取商品id与复制的文本口令进行对比
        String s;

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask receives Object[], which is cast back to the String[] built by the
            // callers.
            String result = getResult((String[]) params);

            return result;
        }


        @Override
        protected void onPostExecute(Object result) {
            displayResult((String) result);
        }

        protected String getResult(String... params) {
            // Keeps the input so displayResult can pass the same text to the next stage.
            s = params[0];
            String r = TaoKouLingClient.decodeViaApi(s);
            return r;
        }

        protected void displayResult(final String result) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once.
            O_TaoBaoCaoZuoScanActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logInfo("CheckUtil.getResult3", result);
                    // A null or empty result, or one without targetLink, does not count as a
                    // match.
                    if (!TextUtils.isEmpty(result) && result.contains(targetLink)) {
                        doCheck();

                    } else {
                       new ProductCheckTask().execute(new String[]{s});   //商品链接比对
                    }
                }
            });
        }
    }

    /**
     * Next stage of the link check, after LinkCheckTask finds no match: the text is decoded
     * through a website.
     */
    private class ProductCheckTask extends AsyncTask {
        String link;

        @Override
        protected Object doInBackground(Object[] params) {

            String result = getResult((String[]) params);
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            displayResult((String) o);
        }

        protected String getResult(String... params) {
            link = params[0];
            // link is stored for verifyLink in case this stage cannot decide.
            return TaoKouLingClient.decodeViaWebsite(link);
        }

        protected void displayResult(final String result) {
            O_TaoBaoCaoZuoScanActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Three outcomes: the result contains targetLink, so the check succeeds; the
                    // result is readable but names another product, so the not-target dialog
                    // appears; or the result is empty or holds one of the listed markers, so
                    // verifyLink shows the failure dialog.
                    if (!TextUtils.isEmpty(result) && result.contains(targetLink)) {
                        doCheck();
                    } else if (!TextUtils.isEmpty(result) && !result.contains("\\u5173\\u95ed") && !result.contains("关闭")
                            && !result.contains("PARS_ERROR")) {

                        showNotTargetDialog();//进行比较的弹出框
                    } else {
                        // With false, verifyLink clears ifreal and shows the same not-target
                        // dialog.
                        verifyLink(link, false);
                    }
                }
            });
        }
    }

    private void verifyLink(String url, boolean flag) {
        // Stores the flag, then branches on it: false reports failure, true starts an online URL
        // check.
        isneedcAvoid = flag;
        if (!flag) {
            ifreal = false;
            tv_check_order_result.setText("");
            // A failure dialog with the find button shown and the shop/price rows hidden.
            dialog = new AlertDialog.Builder(this).setView(createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
            dialog.show();
        } else { //得到的是纯口令避免到第二次才弹出口令
            // Pulls the URL out of the pasted text before posting it, so surrounding share text is
            // left out.
            url = AppUtils.extractUrl(url);
            Toast.makeText(this, "核对中，请稍后", Toast.LENGTH_SHORT).show();
            // Starts the chain TaobaoCheckTask, then LinkCheckTask, then ProductCheckTask; each
            // runs only when the one before finds no match.
            new TaobaoCheckTask().execute(new String[]{url});
        }
    }


    private class TaobaoCheckTask extends AsyncTask {  //判断口令链接
        private String url;

        @Override
        protected Object doInBackground(Object[] params) {

            String result = getResult((String[]) params);
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            displayResult((String) o);
        }

        protected String getResult(String... params) {
            url = params[0];
            // Returns whatever TaoKouLingClient gives back for the URL; a null or empty result
            // sends the check on to the next stage.
            return TaoKouLingClient.postToUrl(url);

        }

        protected void displayResult(final String result) {
            LogUtil.logInfo("CheckUtil.getResult3", result);
            O_TaoBaoCaoZuoScanActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(result) && result.contains(targetLink)) {
                        doCheck();
                    } else {
                        // The next stage reads the full text in the link box again, not the URL
                        // extracted in verifyLink.
                        new LinkCheckTask().execute(new String[]{et_link_copy.getText().toString()});
                    }
                }
            });
        }
    }
    private void showNotTargetDialog() {
        // Clears any earlier success, so submitTask blocks again until another check passes or the
        // dialog's commit button is tapped.
        ifreal = false;
        tv_check_order_result.setText("");
        dialog = new AlertDialog.Builder(this)
                .setView(createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
        // Not shown while the activity is finishing, since a background check can end after the
        // user has left.
        if (!isFinishing()) dialog.show();
    }
    /**
     * isneedfindother shows the find button, which closes the dialog; without it the find button
     * is hidden and the commit button is relabelled. ifpriceneedgone true shows the shop and price
     * rows; every call in this class passes false.
     */
    public View createDialogView(String s, boolean isneedfindother, boolean ifpriceneedgone) {
        View dialogView = View.inflate(this, R.layout.dialog_check, null);

        TextView tv_shop_name = (TextView) dialogView.findViewById(R.id.tv_shop_name);
        TextView tv_price = (TextView) dialogView.findViewById(R.id.tv_price);
        TextView tv_find = (TextView) dialogView.findViewById(R.id.tv_find);
        TextView tv_commit = (TextView) dialogView.findViewById(R.id.tv_commit);
        TextView tv_dialog_message = (TextView) dialogView.findViewById(R.id.tv_dialog_message);
        LinearLayout ll_shop = (LinearLayout) dialogView.findViewById(R.id.ll_shop);
        LinearLayout ll_price = (LinearLayout) dialogView.findViewById(R.id.ll_price);
        //不需要时直接隐藏店铺和价格
        if (!ifpriceneedgone) {
            ll_price.setVisibility(View.GONE);
            ll_shop.setVisibility(View.GONE);
        }
        //店铺名称
        tv_shop_name.setText(orderDetail.getShopName());
        //价格
        tv_price.setText(orderDetail.getTransactionPrice() + "元");
        //提示语
        tv_dialog_message.setText(s);
        if (isneedfindother) {
            tv_find.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                        //找其他商品
                    }
                }
            });
        } else {
            // INVISIBLE keeps the button's space so the layout does not shift.
            tv_find.setVisibility(View.INVISIBLE);   //状态为隐藏，即不可见，但是占据屏幕空间
            tv_find.setOnClickListener(null);
            tv_commit.setText("朕知道了\n(取消限制)");
        }
        // Tapping commit while the dialog is showing sets ifreal, which lets the order be
        // submitted even after a failed check.
        tv_commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    ifreal = true;
                }

            }
        });
        return dialogView;
    }


    private void checkGoalProduct() {
        // An empty link box stops here and clears any earlier result text, but ifreal is left
        // unchanged.
        if (TextUtils.isEmpty(et_link_copy.getText())) {
            AppUtils.showToast(this, "请复制商品链接");
            tv_check_order_result.setText("");
            return;
        }
        // Needs taskInfo with a product URL. Before task info arrives, only the "数据异常" toast is
        // shown.
        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.getProduct_url())) {
            targetLink = AppUtils.extractId(taskInfo.getProduct_url());
            // No id could be extracted from the task's URL. The dialog has no find button and its
            // commit button is relabelled; tapping it sets ifreal.
            if (TextUtils.isEmpty(targetLink)) {
                dialog = new AlertDialog.Builder(this).setView(createDialogView("任务信息有误，请取消任务选择找不到商品", false, false)).create();
                dialog.show();
                return;
            }
            String s = et_link_copy.getText().toString();
            // When the pasted text already holds the target id, the check passes with no network
            // call.
            if (s.contains(targetLink)) {
                doCheck();
            } else if (s.contains("http")){//是否是标准链接
                verifyLink(s, true);
            } else {
                LinkCheckTask checkTask = new LinkCheckTask();
                checkTask.execute(new String[]{s});
            }
        } else
            AppUtils.showToast(this, "数据异常，请退出app重新登录");
    }

    private void doCheck() {
        // AppUtils receives the value ifreal had before this check, then it is set to true.
        AppUtils.showImportantRemind(this, ifreal);
        ifreal = true;
        tv_check_order_result.setText("已找到目标商品");
        AppUtils.showToast(this, "已找到目标商品");
    }

    /*整个页面的所有提交截图*/
    public void commitImage(final String head, final String tail, final String path) {
        // Shows the spinner for this upload. The reply handlers hide it again: uploadImage on each
        // completion, ImageUploadReceiver when count reaches zero.
        AppUtils.startRefresh(swipeRefreshLayout);
        // uploadImage later recovers the "head-tail" key from the stored name's text between the
        // first "_" and the first ".".
        final String name = AppUtils.buildOrderImageName(orderDetail, head, tail);
        // A positive parsed order time sends the file through a token upload. Otherwise the image
        // is downscaled with 300, Base64-encoded and sent through TaskOrderRequests, whose reply
        // goes to ImageUploadReceiver.
        if (AppUtils.parseTime(orderDetail.getOrderTime()) > 0) {
            ImageUploader.requestUploadTokenType0(name, new ResultCallback() {
                @Override
                public void onResult(String data) {
                    LogUtil.logInfo("getToken", data);
                    try {
                        JSONObject json = new ResponseParser(O_TaoBaoCaoZuoScanActivity.this, data).parseObject();
                        // A null parse result means no token, so nothing is uploaded for this
                        // image.
                        if (json != null) {
                            String token = json.getString("token");
                            uploadImage(path, name, token);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            String imgarray = AppUtils.encodeBitmapBase64(AppUtils.decodeSampledBitmap(path, 300));
            taskInfoPresent.uploadImage(orderDetail.getOrderId(), head, tail, imgarray);
        }
    }


    //上传完可以接触视图啦
    private void markUploaded(String s) {

        // Marks a confirmed slot: its status text becomes "已上传" and the checked tint is removed.
        switch (s) {
            case "2-1":
                tv_upload_result_1.setText("已上传");
                ibt_search_result.setColorFilter(null);
                break;
            case "2-2":
                ibt_product1.setColorFilter(null);
                tv_upload_result_2.setText("已上传");

                // Once both product screenshots are confirmed and their times are less than three
                // minutes apart, the tail slot (slot 3) is cleared and must be uploaded again.
                if (uploadresult.contains("2-3") && !ifTimeOut()) {       //清空
                    AppUtils.showToast(O_TaoBaoCaoZuoScanActivity.this, "图片间隔时间不足三分钟,请确保截图顺序正确及浏览时间充足");
                    path[2] = null;
                    tv_upload_result_3.setText("");
                    ibt_product2.setImageResource(R.drawable.icon_shangchuantupian);
                    uploadresult.remove("2-3");
                }
                break;
            case "2-3":
                ibt_product2.setColorFilter(null);
                tv_upload_result_3.setText("已上传");
                // The same rule as for "2-2": whichever product screenshot is confirmed second,
                // slot 3 is the one cleared.
                if (uploadresult.contains("2-2") && !ifTimeOut()) {
                    AppUtils.showToast(O_TaoBaoCaoZuoScanActivity.this, "图片间隔时间不足三分钟,请确保截图顺序正确及浏览时间充足");
                    path[2] = null;
                    tv_upload_result_3.setText("");
                    ibt_product2.setImageResource(R.drawable.icon_shangchuantupian);
                    uploadresult.remove("2-3");
                }
                break;
            case "2-4":
                tv_upload_result_4.setText("已上传");
                ibt_collect.setColorFilter(null);
                break;
            case "2-5":
                tv_upload_result_5.setText("已上传");
                ibt_shopping_cart.setColorFilter(null);
                break;

            // Unknown keys, including anything the parsers produce outside "2-1" to "2-5", change
            // nothing.
            default:
                break;
        }
    }

    /*图片上传处理*/
    private void uploadImage(String path, String name, String token) {

        // The completion runs on each upload result, whether it succeeded or failed.
        ImageUploader.uploadFile(path, name, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // Stops the spinner on each token upload completion, without looking at count.
                AppUtils.stopRefreshDelayed(swipeRefreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                if (info.isOK()) {
                    String resultkey = "";
                    try {
                        // A missing key leaves resultkey empty, so nothing is recorded.
                        resultkey = res.getString("key");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(resultkey)) {
                        // Takes the text between the first "_" and the first "." and turns
                        // underscores into dashes. For example, a key "x_2_3.jpg" gives "2_3" and
                        // then "2-3".
                        String resultstr = resultkey.substring(resultkey.indexOf("_") + 1, resultkey.indexOf("."));
                        uploadresult.add(resultstr.replace("_", "-"));
                        markUploaded(resultstr.replace("_", "-"));
                    }
                } else {
                    // Uses the application instance, so the toast still works if this activity has
                    // gone.
                    AppUtils.showToast(TApplication.instance, "上传失败");

                }
            }
        });
    }

    //第一步保存数据
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.logInfo("getDataFromIntentOrSave", "+++++++++++++++onSaveInstanceState");
        // Saves orderDetail, taskInfo and uploadresult. path and count are not saved, so local
        // previews and pending-reply counts do not survive recreation.
        outState.putSerializable("orderDetailEntity", orderDetail);
        outState.putSerializable("taskinfoEntity", taskInfo);
        outState.putStringArrayList("uploadresult", uploadresult);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void recoverSomeInfo(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            orderDetail = (OrderDetailEntity) savedInstanceState.getSerializable("orderDetailEntity");
            taskInfo = (TaskInfoEntity) savedInstanceState.getSerializable("taskinfoEntity");
            // Replaces the field's initial empty list with the saved one.
            uploadresult = savedInstanceState.getStringArrayList("uploadresult");
            // Restored task info enables the same three buttons as TaskInfoReceiver and fills the
            // task section, so no new request is needed.
            if (taskInfo != null) {
                btn_check_goal_scan.setEnabled(true);
                ibt_copy_keyword.setEnabled(true);
                btn_upload_all.setEnabled(true);
                setViewdata(taskInfo);
            }
        }
        // When nothing was restored, orderDetail comes from the launch intent. Without task info,
        // it is requested after 1000 ms, with the refresh indicator shown until TaskInfoReceiver
        // stops it.
        if (orderDetail == null) {
            orderDetail = (OrderDetailEntity) getIntent().getSerializableExtra("orderDetailEntity");
        }
        if (taskInfo == null) {
            // The Handler posts on the main thread's looper; the request goes out 1000 ms after
            // onCreate.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses orderDetail, filled from the bundle or the launch intent by the time
                    // this runs.
                    taskInfoPresent.getTaskInfo(orderDetail.getTaskId(), orderDetail.getKeyWordType(), orderDetail.getTaskType());
                }
            }, 1000);
            AppUtils.startRefresh(swipeRefreshLayout);
        }
    }


    class ImageUploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A data value of 100 handles the reply after the spinner's delay; any other value
            // just counts one reply as finished.
            if (100 == (intent.getIntExtra("data", -1))) {
                AppUtils.stopRefreshDelayed(swipeRefreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        // count goes up by 1 in setBitmapOnViewAndCommit and by the number of
                        // picked paths in setBitmapOnMultipleView. The indicator is hidden only
                        // when this reply brings it to zero.
                        count--;
                        if (count == 0)
                            swipeRefreshLayout.setRefreshing(false);
                        String value = intent.getStringExtra("value");
                        // A reply without "result" still counts against count, but marks nothing.
                        if (TextUtils.isEmpty(value) || !value.contains("result")) return;
                        // The "result" value is read from the JSON text converted to a map and
                        // used as the "2-n" key.
                        Map m = GsonUtil.changeGsonToMaps(value);
                        String val = m.get("result").toString();
                        LogUtil.logInfo("commitimage", val);
                        // "0-0" means the upload failed; the slot stays missing and its checked
                        // tint stays on.
                        if ("0-0".equals(val)) {
                            AppUtils.showToast(O_TaoBaoCaoZuoScanActivity.this, "图片上传失败");
                        } else {
                            uploadresult.add(val);
                            markUploaded(val);
                        }
                    }
                });
            } else if (--count == 0) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    class TaskInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a data value of 100 is handled; otherwise the spinner keeps running and the
            // buttons stay disabled.
            if ((intent.getIntExtra("data", -1)) == 100) {
                AppUtils.stopRefreshDelayed(swipeRefreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        String taskinfo = intent.getStringExtra("value");
                        // ResponseParser decides whether the reply counts as a success before the
                        // "data" field is read.
                        ResponseParser parser = new ResponseParser(O_TaoBaoCaoZuoScanActivity.this, taskinfo);
                        if (parser.parseSuccess()) {
                            String data = "";
                            try {
                                data = new JSONObject(taskinfo).getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // taskInfo is set here or restored. The check, keyword-copy and submit
                            // buttons, disabled in initView, are enabled once task data parses.
                            // If "data" cannot be read, an empty string is parsed.
                            taskInfo = TaskInfoParser.parseTaskInfo(data, orderDetail.getKeyWordType());
                            // A null parse result leaves the buttons disabled and the task section
                            // empty.
                            if (taskInfo != null) {
                                btn_check_goal_scan.setEnabled(true);
                                ibt_copy_keyword.setEnabled(true);
                                btn_upload_all.setEnabled(true);
                                setViewdata(taskInfo);
                            }
                        }
                    }
                });
            }
        }
    }
}
