/*
 * Runs the screen where a buyer confirms receipt and leaves a review for an order, in one of two
 * modes. Task types "7" and "9" use the pasted-review mode: the user pastes review text and
 * submits it with the task's favorite flag. All other types use the screenshot mode: the user
 * uploads a review screenshot and a logistics screenshot, then submits the order. onCreate reads
 * the order from the intent and schedules a task-info request. The broadcast receivers then fill
 * the views, record finished uploads in uploadedTags and close the screen after a successful
 * submit. Photos come back from PhotoWallActivity as a new intent with code 100, and handleIntent
 * starts their uploads through commitImage.
 */
package com.jaldania.buyerapp.activity.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.BaseActivity;
import com.jaldania.buyerapp.api.TaskOrderRequests;
import com.jaldania.buyerapp.apppickimagev3.ui.PhotoWallActivity;
import com.jaldania.buyerapp.apppickimagev3.util.ImagePickerHelper;
import com.jaldania.buyerapp.customview.EditTextCustom;
import com.jaldania.buyerapp.entity.OrderDetailEntity;
import com.jaldania.buyerapp.entity.TaskInfoEntity;
import com.jaldania.buyerapp.parser.TaskInfoParser;
import com.jaldania.buyerapp.util.ActivityHandler;
import com.jaldania.buyerapp.util.AppUtils;
import com.jaldania.buyerapp.util.ImageLoader;
import com.jaldania.buyerapp.util.ImageUploader;
import com.jaldania.buyerapp.util.LogUtil;
import com.jaldania.buyerapp.util.ResponseParser;
import com.jaldania.buyerapp.util.ResultCallback;
import com.jaldania.buyerapp.util.TaskDisplayUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class O_TaoBaoMakeReputationActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Tags of screenshots whose upload succeeded, such as "5-1" for the review shot and "5-2" for
     * the logistics shot. They are added by uploadToQiniu or CommitImageReceiver and removed when
     * a slot gets a new image. submitReputation submits only when both tags are present and the
     * list holds exactly two entries.
     */
    List<String> uploadedTags = new ArrayList<String>();
    private LinearLayout normalLayout;//普通评价区
    private LinearLayout keyLayout;//指引标评价区
    private EditTextCustom goodReputationEdit;//好评内容
    private Button verifyGoodButton;//验证好评内容
    private Button backButton;
    private PopupWindow popup1;
    /**
     * Reference image URLs taken from task info when the review type is "2". They stay null when
     * the task has no image in that slot, and they feed both the full-size popup and the
     * long-press save.
     */
    private String image1Url;
    private String image2Url;
    private String image3Url;
    private SwipeRefreshLayout swipeContainer;
    private PopupWindow popup2;
    private PopupWindow popup3;
    private ImageView img1View;
    private ImageView img2View;
    private ImageView img3View;
    private TextView keywordText;
    private TextView keywordCopyBtn;
    private TextView saveImgsText;

    private Button submitButton;
    private LinearLayout parentLayout;
    private ClipboardManager clipboard;
    private TaskOrderRequests taskRequester;
    private ImageView reputationImg41View;
    private ImageView transportImg42View;
    private TextView logisticsUploadText2;
    private TextView reputationUploadText1;
    private TaskInfoEntity taskInfo;
    private OrderDetailEntity orderDetail;
    private LinearLayout imagesLayout;
    private LinearLayout noImageLayout;
    /**
     * Becomes true after the first tap on the save-images text, so later taps go through the
     * interval check and the confirmation dialog instead of saving at once.
     */
    private boolean saveClicked = false;
    private Button submitPicBtn2;
    /**
     * Appended to the order id to name saved gallery files. The index is the image's position in
     * imageUrls, which is why saveImages caps the loop at three.
     */
    String[] fileSuffixes = {"_reputation_1", "_reputation_2", "_reputation_3"};
    /**
     * Time of the most recent tap on the save-images text. It is updated on every tap, even
     * ignored ones, so the 1500 ms gap is always measured from the previous tap.
     */
    private long lastSaveTime = 0;
    /**
     * Number of screenshot uploads still in flight. It is raised when handleIntent or
     * setBitmapOnMultipleView starts uploads and lowered in CommitImageReceiver; the spinner is
     * stopped there when it reaches zero.
     */
    int pendingUploadCount = 0;
    /**
     * Reused target list for the two-image pick. Its order decides which picked path goes to which
     * slot and tag number.
     */
    List<ImageView> imageViewList = new ArrayList<ImageView>();
    private TextView reputationTypeText;

    /**
     * All three receivers are registered in onCreate and unregistered in onDestroy, and each one
     * reacts only when the broadcast's "data" extra is 100.
     */
    TaskInfoReceiver taskInfoReceiver;
    SubmitOrderReceiver submitOrderReceiver;
    CommitImageReceiver commitImageReceiver;
    private ImageView videoStep5Button;
    /**
     * Local file paths of the picked screenshots: index 0 for the review shot (tag 5-1) and index
     * 1 for the logistics shot (tag 5-2).
     */
    String[] localPaths = new String[2];

    /**
     * The order of steps matters. initViews must run first because it reads orderDetail, which
     * requestTaskInfo and the upload code use. The task-info request is delayed by one second, so
     * the receivers registered below are in place before the response can arrive. handleIntent
     * runs last so that a launch intent already carrying picker results is processed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_taobao_make_reputation);
        initViews();
        // 选择图片插件初始化
        ImagePickerHelper.init(this);
        bindListeners();

        taskRequester = new TaskOrderRequests();

        // Fires the request after a one-second delay; the answer comes back as an
        // ACTION_GET_TASK_INFO broadcast handled by TaskInfoReceiver, which calls
        // fillReputationViews.
        requestTaskInfo(orderDetail);
        AppUtils.startRefresh(swipeContainer);

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        taskInfoReceiver = new TaskInfoReceiver();
        AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter("ACTION_GET_TASK_INFO"));
        submitOrderReceiver = new SubmitOrderReceiver();
        AppUtils.registerAppReceiver(this, submitOrderReceiver, new IntentFilter("ACTION_SUBMIT_ORDER"));
        commitImageReceiver = new CommitImageReceiver();
        AppUtils.registerAppReceiver(this, commitImageReceiver, new IntentFilter("ACTION_SUBMIT_IMAGE_ONLY"));

        // Any exception from reading the intent, such as a missing paths list, is printed and
        // ignored so the screen still opens.
        try {
            handleIntent(getIntent()); // 处理意图
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up every view and reads the order from the "orderDetailEntity" extra. The order must
     * be present, because getTaskType is called on it right away.
     */
    private void initViews(){
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.text_top_backbtn)).setText("确认收货并好评");
        orderDetail = (OrderDetailEntity) intent.getSerializableExtra("orderDetailEntity");
        reputationTypeText = (TextView) findViewById(R.id.reputation_type);
        keywordText = (TextView) findViewById(R.id.tv_make_reputation_keyword_content);
        keywordCopyBtn = (TextView) findViewById(R.id.tx_make_reputation_keyword_btn);
        saveImgsText = (TextView) findViewById(R.id.tv_make_reputation_save_imgs);
        submitButton = (Button) findViewById(R.id.tv_make_reputation_submit);
        imagesLayout = (LinearLayout) findViewById(R.id.layout_make_reputation_imgs);
        noImageLayout = (LinearLayout) findViewById(R.id.layout_make_reputation_no_img);
        normalLayout = (LinearLayout)findViewById(R.id.ll_normal);
        keyLayout = (LinearLayout)findViewById(R.id.ll_key);
        goodReputationEdit = (EditTextCustom)findViewById(R.id.et_good_reputation);
        verifyGoodButton = (Button)findViewById(R.id.btn_verify_good);
        img1View = (ImageView) findViewById(R.id.iv_make_reputation_img1);
        img2View = (ImageView) findViewById(R.id.iv_make_reputation_img2);
        img3View = (ImageView) findViewById(R.id.iv_make_reputation_img3);
        reputationUploadText1 = (TextView) findViewById(R.id.tv_make_reputation_4_1);
        logisticsUploadText2 = (TextView) findViewById(R.id.tv_make_reputation_4_2);
        reputationImg41View = ((ImageView) findViewById(R.id.iv_make_reputation_reputation_4_1));
        transportImg42View = ((ImageView) findViewById(R.id.iv_make_reputation_transport_4_2));

        backButton = (Button) findViewById(R.id.btn_back);
        submitPicBtn2 = (Button) findViewById(R.id.btn_reputation_submit_pic_2);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container_make_reputation);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Pull-to-refresh is turned off. The layout only serves as a busy indicator through
        // startRefresh and setRefreshing.
        swipeContainer.setEnabled(false);
        videoStep5Button = (ImageView) findViewById(R.id.ibt_handle_task_video_step5);
        parentLayout = (LinearLayout) findViewById(R.id.parent_reputation);
        // Uses the same task-type check as submitReputation: types "7" and "9" swap the screenshot
        // area for the paste-review area.
        if(orderDetail.getTaskType().equals("7")||orderDetail.getTaskType().equals("9")){
            keyLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
        }
        verifyGoodButton.setOnClickListener(this);

    }
    /**
     * Sends every tappable view to onClick. The customer-service entry is hidden by default in the
     * layout and is shown here.
     */
    private void bindListeners() {
        keywordCopyBtn.setOnClickListener(this);
        saveImgsText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        img1View.setOnClickListener(this);
        img2View.setOnClickListener(this);
        img3View.setOnClickListener(this);
        reputationImg41View.setOnClickListener(this);
        transportImg42View.setOnClickListener(this);
        backButton.setOnClickListener(this);
        submitPicBtn2.setOnClickListener(this);
        videoStep5Button.setOnClickListener(this);
        TextView contactService = (TextView) findViewById(R.id.chat_contact_custom_service);
        contactService.setVisibility(View.VISIBLE);
        contactService.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id, so every view registered in bindListeners and initViews needs a
        // case here to have any effect.
        switch (view.getId()) {
            case R.id.tv_make_reputation_submit:
                submitReputation();
                break;
            case R.id.tx_make_reputation_keyword_btn:
                copyKeyword();
                break;
            case R.id.iv_make_reputation_img1:
                // Shows the reference image full-size. A long press on the popup offers to save it
                // under the matching suffix, and the listener is attached only when a popup was
                // returned and is showing.
                popup1 = AppUtils.showImagePopup(image1Url, this, parentLayout);
                if (popup1 != null && popup1.isShowing()) {
                    popup1.getContentView().setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {
                            showSaveImageDialog(image1Url, fileSuffixes[0]);
                            return true;
                        }
                    });
                }
                break;
            case R.id.iv_make_reputation_img2:
                popup2 = AppUtils.showImagePopup(image2Url, this, parentLayout);
                if (popup2 != null && popup2.isShowing()) {
                    popup2.getContentView().setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {
                            showSaveImageDialog(image2Url, fileSuffixes[1]);
                            return true;
                        }
                    });
                }
                break;
            case R.id.iv_make_reputation_img3:
                popup3 = AppUtils.showImagePopup(image3Url, this, parentLayout);
                if (popup3 != null && popup3.isShowing()) {
                    popup3.getContentView().setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {
                            showSaveImageDialog(image3Url, fileSuffixes[2]);
                            return true;
                        }
                    });
                }
                break;
            case R.id.iv_make_reputation_reputation_4_1:
                // 50 and 51 are echoed back by the picker in the "requestCode" extra. handleIntent
                // maps 50 to the review slot (tag 5-1) and 51 to the logistics slot (tag 5-2).
                openPhotoWall(50);
                break;
            case R.id.iv_make_reputation_transport_4_2:
                openPhotoWall(51);
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_make_reputation_save_imgs:
                // The first tap saves at once. Each later tap is compared with the previous tap.
                // For example, with taps at 0, 1000 and 3000 ms, the second is ignored because the
                // gap is 1000 ms, and the third shows the confirmation dialog because the gap is
                // 2000 ms, which is more than 1500.
                if (!saveClicked) {
                    lastSaveTime = System.currentTimeMillis();
                    saveImages();
                    saveClicked = true;
                } else {
                    long interval = System.currentTimeMillis() - lastSaveTime;
                    lastSaveTime = System.currentTimeMillis();
                    if (interval > 1500) {
                        AlertDialog saveImageTipsDialog = new AlertDialog.Builder(this)
                                .setTitle("提醒")
                                .setMessage("已保存到相册，确定还要保存吗？")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                saveImages();
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).create();
                        saveImageTipsDialog.show();
                    }

                }
                break;
            case R.id.btn_reputation_submit_pic_2:
                // Lets the user pick up to two images in one go. The result returns with picCounts
                // 2 and no request code, so handleIntent fills both slots in order.
                choosePhotosmultiple(2);
                break;
            case R.id.btn_verify_good:
                // Copies the first clipboard item into the review field. coerceToText turns
                // non-text clips such as URIs into text; an empty clipboard (null clip) only shows
                // a toast.
                ClipData clip = clipboard.getPrimaryClip();
                if(clip==null){
                    AppUtils.showToast(this, "您还没有复制好评内容");
                }else {
                    ClipData.Item item = clip.getItemAt(0);
                    String getReputation = item.coerceToText(this).toString();
                    goodReputationEdit.setText(getReputation);
                }
                break;
            case R.id.chat_contact_custom_service:
                AppUtils.openCustomerService(this);
                break;
        }

    }

    /**
     * Builds a no-title dialog with save and cancel choices. Saving starts a SaveImageTask that
     * names the file as order id plus suffix, and either choice cancels the dialog.
     */
    private void showSaveImageDialog(final String imageUrl, final String fileName) {
        final Dialog dialog = new Dialog(this);
        // 去除标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // 对话框的布局
        final View view = View.inflate(this, R.layout.item_listview_reputation, null);
        TextView saveTv = (TextView) view
                .findViewById(R.id.item_listview_reputation_save);
        TextView cancleTv = (TextView) view
                .findViewById(R.id.item_listview_reputation_cancle);
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new SaveImageTask().execute(new String[]{imageUrl, orderDetail.getOrderId() + fileName});
                dialog.cancel();
            }
        });
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setContentView(view);
    }

    /**
     * Starts the picker for several images without a request code. Its results are read by
     * handleIntent from the intent delivered back to this activity.
     */
    public void choosePhotosmultiple(int multiple) {
        Intent intent = new Intent(this, PhotoWallActivity.class);
        intent.putExtra("picCounts", multiple);
        intent.putExtra("start", "reputation");
        intent.putExtra("orderDetailEntity", orderDetail);
        startActivity(intent);
        onPause();
    }

    /**
     * Starts the picker for a single image. The request code tells handleIntent which slot the
     * returned path belongs to, and the order and remark extras are passed through to the picker.
     */
    private void openPhotoWall(int requestCode) {
        Intent intent = new Intent(this, PhotoWallActivity.class);
        intent.putExtra("orderDetailEntity", orderDetail);
        intent.putExtra("picCounts", 1);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("tastRemark", getIntent().getStringExtra("tastRemark"));
        intent.putExtra("start", "reputation");
        startActivity(intent);
    }

    /**
     * Validates and submits, depending on the task type. Types 7 and 9 need pasted text and loaded
     * task info. Other types need both screenshot tags. Each successful path disables the submit
     * button until SubmitOrderReceiver re-enables it.
     */
    private void submitReputation() {
        if(orderDetail.getTaskType().equals("7")||orderDetail.getTaskType().equals("9")){
            if(TextUtils.isEmpty(goodReputationEdit.getText().toString())){
                Toast.makeText(this, "请粘贴好评内容", Toast.LENGTH_SHORT).show();
            }else if (taskInfo == null) {
                AppUtils.showToast(this, "任务信息获取中，请稍后再试");
            }else {
                // Type 7 and type 9 call different request methods with fixed positional
                // arguments. Only the order id, the "0" flag, the pasted review text and
                // taskInfo's favorite flag carry values; the other positions are empty strings.
                if(orderDetail.getTaskType().equals("7")){
                    taskRequester.commitKeyWordTaskOrder(orderDetail.getOrderId(), "0", "", "", "", "", goodReputationEdit.getText().toString(), "", "", taskInfo.getIf_favorite());
                }else if(orderDetail.getTaskType().equals("9")){
                    taskRequester.commitMarkTask(orderDetail.getOrderId(), "", "", "", "", "", "", "", "", "", "", "", "", "0", "", goodReputationEdit.getText().toString(), "", taskInfo.getIf_favorite());
                }
                AppUtils.startRefresh(swipeContainer);
                submitButton.setEnabled(false);
            }
        }else{
            if (!uploadedTags.contains("5-1")) {
                AppUtils.showToast(this, "您还未上传评价截图！");
            }else if (!uploadedTags.contains("5-2")) {
                AppUtils.showToast(this, "您还未上传物流截图！");
            }else{
                // Submits only when exactly two tags are present. The checks above already
                // guarantee that 5-1 and 5-2 are among them.
                if(uploadedTags.size() ==2){
                    taskRequester.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), "0", "");
                    AppUtils.startRefresh(swipeContainer);
                    submitButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Puts the displayed review keyword on the clipboard under the label "keyword_copy". It
     * refuses when the text is empty, which happens before task info has filled it.
     */
    private void copyKeyword() {
        String keyword = keywordText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            AppUtils.showToast(this, "评语获取异常，请返回重试");
            return;
        }
        ClipData clip = ClipData.newPlainText("keyword_copy", keyword);
        clipboard.setPrimaryClip(clip);
        AppUtils.showToast(this, "已复制评语");
    }

    /**
     * Uploads one screenshot by one of two routes. If the order time parses to a positive
     * timestamp, the code fetches an upload token and sends the file to Qiniu storage, and success
     * is recorded in uploadToQiniu. Otherwise it decodes the file through decodeSampledBitmap with
     * 300 as the size argument, Base64-encodes it and sends it through taskRequester, whose answer
     * arrives at CommitImageReceiver. resultTag and resultNo together form the slot tag, such as
     * "5" and "1".
     */
    public void commitImage(final String resultTag,String resultNo,final String path) {
        AppUtils.startRefresh(swipeContainer);
        final String name = AppUtils.buildOrderImageName(orderDetail, resultTag, resultNo);
        Log.e("qiniu文件名",name);
        long timestamp = AppUtils.parseTime(orderDetail.getOrderTime());
        if (timestamp > 0) {
            ImageUploader.requestUploadTokenType0(name, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jsonObj = new ResponseParser(O_TaoBaoMakeReputationActivity.this, result)
                                .parseObject();
                        // A null parse result or a missing token falls through to the failure
                        // handling below. The return skips that handling only after the upload has
                        // been started.
                        if (jsonObj != null) {
                            String uploadToken = jsonObj.getString("token");
                            uploadToQiniu(path, name, uploadToken);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    swipeContainer.setRefreshing(false);
                    AppUtils.showToast(TApplication.instance, "上传失败");

                }
            });
        } else {
            String base64 = AppUtils
                    .encodeBitmapBase64(AppUtils.decodeSampledBitmap(path, 300));
            taskRequester.uploadImage(orderDetail.getOrderId(),
                    resultTag, resultNo, base64);
        }
    }

    /**
     * On completion the spinner is stopped after a delay. On success the slot tag is derived from
     * the stored key's text between the first underscore and the first dot. For example, a key
     * such as "123_5_1.jpg" yields "5_1", which becomes "5-1" and is recorded.
     */
    private void uploadToQiniu(String path, String name, String token) {
        ImageUploader.uploadFile(path,name, token, new UpCompletionHandler() {

                    @Override
                    public void complete(String arg0, ResponseInfo info, JSONObject object) {
                        AppUtils.stopRefreshDelayed(swipeContainer, new Runnable() {
                            @Override
                            public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        });
                        Log.e("上传七牛",info.toString());
                        if (info.isOK()) {
                            String resultNo = "";
                            try {
                                resultNo=object.getString("key");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(!TextUtils.isEmpty(resultNo)){
                                String resultNos = resultNo.substring(resultNo.indexOf("_")+1, resultNo.indexOf("."));
                                LogUtil.logInfo("resultNo",resultNos);
                                uploadedTags.add(resultNos.replace("_", "-"));
                                markUploaded(resultNos.replace("_", "-"));
                            }
                        } else {
                            AppUtils.showToast(TApplication.instance,"上传失败");
                            LogUtil.logInfo("ResponseInfo", info.toString());
                        }
                    }
                });
    }
    /**
     * Shows the slot as uploaded and removes the gray tint that handleIntent applied while the
     * upload was pending. Tags other than 5-1 and 5-2 change nothing here.
     */
    private void markUploaded(String tag) {
        if ("5-1".equals(tag)) {
            reputationUploadText1.setText("已上传");
            reputationImg41View.setColorFilter(null);
        } else if ("5-2".equals(tag)) {
            logisticsUploadText2.setText("已上传");
            transportImg42View.setColorFilter(null);
        }
    }

    /**
     * Fills the instruction area according to taskInfo's review type. Type "0" has no keyword and
     * no images. Type "1" shows a single keyword chosen by the order's keyword type. Type "2"
     * shows keyword 1 and up to three reference images. Any other value leaves the views as they
     * are.
     */
    private void fillReputationViews() {
        String goodReputationType = taskInfo.getGood_reputation_type();
        reputationTypeText.setText("好评类型: " + TaskDisplayUtil.getReputationLabel(taskInfo));
        switch (goodReputationType) {
            case "0":
                keywordText.setText("无");
                keywordCopyBtn.setEnabled(false);
                saveImgsText.setEnabled(false);
                imagesLayout.setVisibility(View.GONE);
                noImageLayout.setVisibility(View.VISIBLE);
                break;
            case "1":
                // Maps the order's keyword type "1" to "5" onto indexes 0 to 4. For example, "3"
                // becomes 2 and selects getKey_word_reputation_3. Any other value leaves -1, so
                // the default keyword 1 set above is kept.
                int keywordType = -1;
                String keyword = taskInfo.getKey_word_reputation_1();
                switch (orderDetail.getKeyWordType()) {
                    case "1":
                        keywordType = 0;
                        break;
                    case "2":
                        keywordType = 1;
                        break;
                    case "3":
                        keywordType = 2;
                        break;
                    case "4":
                        keywordType = 3;
                        break;
                    case "5":
                        keywordType = 4;
                        break;
                }
                switch (keywordType) {
                    case 0:
                        keyword = taskInfo.getKey_word_reputation_1();
                        break;
                    case 1:
                        keyword = taskInfo.getKey_word_reputation_2();
                        break;
                    case 2:
                        keyword = taskInfo.getKey_word_reputation_3();
                        break;
                    case 3:
                        keyword = taskInfo.getKey_word_reputation_4();
                        break;
                    case 4:
                        keyword = taskInfo.getKey_word_reputation_5();
                        break;
                }
                LogUtil.logInfo("Key_word_reputatiossn", keyword + "-" + orderDetail.getKeyWordType());
                keywordText.setText(keyword);
                saveImgsText.setEnabled(false);
                keywordCopyBtn.setEnabled(true);
                keywordCopyBtn.setBackgroundResource(R.color.bg_color);
                imagesLayout.setVisibility(View.GONE);
                noImageLayout.setVisibility(View.VISIBLE);
                break;
            case "2":
                String keyword1 = taskInfo.getKey_word_reputation_1();
                if (TextUtils.isEmpty(keyword1)) {
                    keyword1 = "无";
                }
                keywordText.setText(keyword1);
                keywordCopyBtn.setEnabled(true);
                saveImgsText.setEnabled(true);
                keywordCopyBtn.setBackgroundResource(R.color.bg_color);
                saveImgsText.setBackgroundResource(R.color.bg_color);
                String image_url_1 = taskInfo.getImage_url_reputation_1();
                String image_url_2 = taskInfo.getImage_url_reputation_2();
                String image_url_3 = taskInfo.getImage_url_reputation_3();
                // Only non-empty URLs are appended, so imageUrls skips gaps. If image 1 is empty
                // but images 2 and 3 are present, imageUrls is [url2, url3] and saveImages names
                // them with suffixes _reputation_1 and _reputation_2.
                if (!TextUtils.isEmpty(image_url_1)) {
                    image1Url = image_url_1;
                    imageUrls.add(image1Url);
                    LogUtil.logInfo("url1",image1Url);
                }
                if (!TextUtils.isEmpty(image_url_2)) {
                    image2Url = image_url_2;
                    imageUrls.add(image2Url);
                    LogUtil.logInfo("url2",image2Url);
                }
                if (!TextUtils.isEmpty(image_url_3)) {
                    image3Url = image_url_3;
                    imageUrls.add(image3Url);
                    LogUtil.logInfo("url3",image3Url);
                }

                // Loads a cropped thumbnail only for slots whose URL has text, leaving the others
                // with their layout image.
                if (image_url_1.length() > 0) {
                    ImageLoader.getInstance().loadCropped(this, image1Url, img1View);
                    img1View.setOnClickListener(this);
                }

                if (image_url_2.length() > 0) {
                    ImageLoader.getInstance().loadCropped(this, image2Url, img2View);
                    img2View.setOnClickListener(this);
                }

                if (image_url_3.length() > 0) {
                    ImageLoader.getInstance().loadCropped(this, image3Url, img3View);
                    img3View.setOnClickListener(this);
                }

                break;
        }
    }

    // ------------------------接口请求---------------------------

    private void requestTaskInfo(final OrderDetailEntity orderDetail) {
        // The Handler is created on the main thread in onCreate, so the delayed request runs on
        // the main looper one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                taskRequester.getTaskInfo(orderDetail.getTaskId(),orderDetail.getKeyWordType(),orderDetail.getTaskType());
            }
        }, 1000);
    }

    /**
     * Removes the three receivers registered in onCreate and closes any dialog left open by
     * ResponseParser.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(submitOrderReceiver);
        unregisterReceiver(commitImageReceiver);
        this.unregisterReceiver(taskInfoReceiver);
        ResponseParser.dismissDialog();
    }

    /**
     * setIntent makes later getIntent calls return the picker's result intent, and handleIntent
     * then reads its paths and codes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        try {
            handleIntent(getIntent()); // 处理意图
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------广播接收---------------------------

    class TaskInfoReceiver extends BroadcastReceiver {
        /**
         * Handles the task-info response. Only a data value of 100 is processed; the parsing runs
         * after the spinner's delayed stop.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (100 == intent.getIntExtra(
                    "data", -1)) {
                AppUtils.stopRefreshDelayed(swipeContainer, new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                        String jsonStr = intent
                                .getStringExtra("value");
                        LogUtil.logInfo("TaskInfoReceiver", jsonStr);
                        ResponseParser parser = new ResponseParser(
                                O_TaoBaoMakeReputationActivity.this, jsonStr);
                        boolean success = parser.parseSuccess();
                        if (success) {
                            String taskJson = "";
                            try {
                                // The task itself sits under "data". If extraction fails, an empty
                                // string is passed to the parser.
                                taskJson = new JSONObject(jsonStr).getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // From here on taskInfo is non-null only if parsing succeeded.
                            // submitReputation for types 7 and 9 refuses to submit until then.
                            taskInfo = TaskInfoParser.parseTaskInfo(taskJson,orderDetail.getKeyWordType());
                            if (taskInfo != null) {
                                fillReputationViews();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles the submit response. The submit button is enabled again whatever the outcome, and on
     * success the screen finishes after 600 ms.
     */
    class SubmitOrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (100 == intent.getIntExtra(
                    "data", -1)) {
                AppUtils.stopRefreshDelayed(swipeContainer, new Runnable() {
                    @Override
                    public void run() {
                        submitButton.setEnabled(true);
                        swipeContainer.setRefreshing(false);
                        String json = intent.getStringExtra("value");
                        ResponseParser parser = new ResponseParser(
                                O_TaoBaoMakeReputationActivity.this, json);
                        boolean success = parser.parseSuccess();
                        if (success) {
                            ActivityHandler handler = new ActivityHandler(
                                    O_TaoBaoMakeReputationActivity.this);
                            handler.postDelayed(new Runnable() {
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
     * Handles responses to the Base64 upload route. Each response lowers pendingUploadCount. A
     * result of "0-0" means the upload failed; any other result is used as the slot tag and
     * recorded.
     */
    class CommitImageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (100 == intent.getIntExtra(
                    "data", -1)) {
                AppUtils.stopRefreshDelayed(swipeContainer, new Runnable() {
                    @Override
                    public void run() {
                        pendingUploadCount = pendingUploadCount - 1;
                        if(pendingUploadCount == 0) {
                            swipeContainer.setRefreshing(false);
                            swipeContainer.setEnabled(false);
                        }
                        String result = intent
                                .getStringExtra("value");
                        if(!TextUtils.isEmpty(result)){
                            try {
                                result = new JSONObject(result).getString("result");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            LogUtil.logInfo("commitimage",result);
                            if ("0-0".equals(result)) {
                                AppUtils.showToast(O_TaoBaoMakeReputationActivity.this, "图片上传失败");
                            } else {
                                uploadedTags.add(result);
                                markUploaded(result);
                            }
                        }
                    }
                });
            } else if (--pendingUploadCount == 0) {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    /**
     * Downloads a reference image off the main thread and saves it to the gallery on the main
     * thread. loadBitmap hands the bitmap and the file name over in a map.
     */
    class SaveImageTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            saveBitmap((Map<String, Object>) result);
        }

        protected Map<String, Object> loadBitmap(String... params) {
            String url = params[0];
            String filename = params[1];
            Bitmap myBitmap = null;
            try {
                // Blocks the background thread until Glide returns the bitmap, untransformed and
                // at its original size. An interrupt or load failure leaves the bitmap null.
                myBitmap = (Bitmap) Glide.with(getApplicationContext()).asBitmap().load(url).apply(new RequestOptions().dontTransform()).submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            Map<String, Object> imageMap = new HashMap<String, Object>();
            imageMap.put("myBitmap", myBitmap);
            imageMap.put("filename", filename);

            return imageMap;
        }

        protected void saveBitmap(Map<String, Object> params) {
            Bitmap myBitmap = (Bitmap) params.get("myBitmap");
            // A null bitmap from a failed load skips the save without any message.
            if (myBitmap != null) {
                AppUtils.saveImageToGallery(myBitmap,
                        (String) params.get("filename"),
                        O_TaoBaoMakeReputationActivity.this);
            }
        }
    }

    /**
     * Starts one save task for each of at most three images, matching the three suffixes. The
     * tasks run asynchronously, so the text is enabled again before any save finishes.
     */
    private void saveImages() {
        saveImgsText.setEnabled(false);
        int images = imageUrls.size() > 3 ? 3 : imageUrls.size();
        for(int i=0; i<images; i++){
            new SaveImageTask().execute(new String[]{imageUrls.get(i), orderDetail.getOrderId() + fileSuffixes[i]});
        }
        saveImgsText.setEnabled(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every press, the helper gets the focused view and the event to decide whether to hide
        // the keyboard, and the event is always passed on normally.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            AppUtils.hideKeyboardOnTouchOutside(getCurrentFocus(), ev, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reference image URLs in slot order with empty slots skipped. fillReputationViews fills the
     * list and saveImages reads it.
     */
    List<String> imageUrls = new ArrayList<String>();
    private void handleIntent(Intent intent) { //处理意图
        // A code of 100 marks an intent returned by the photo picker. picCounts 1 fills the single
        // slot named by the request code, and picCounts 2 fills both slots in order.
        if (intent.getIntExtra("code", -1) == 100) { //是从图片墙返回的
            int picCounts = intent.getIntExtra("picCounts", -1); // 根据上传图片的数量判断
            ArrayList<String> paths;
            String path;
            int requestCode;
            switch (picCounts){
                case 1:
                    paths = intent.getStringArrayListExtra("paths");
                    path = paths.get(0);
                    requestCode = intent.getIntExtra("requestCode",-1);
                    if(requestCode!=-1){
                        switch (requestCode){
                            case 50:
                                Glide.with(this).load(path).into(reputationImg41View);
                                // The tint marks the slot as pending until markUploaded clears it
                                // after a successful upload.
                                reputationImg41View.setColorFilter(getResources().getColor(R.color.image_checked_bg));
                                reputationUploadText1.setText("");
                                localPaths[0] = path;
                                // The old tag is removed so that a replaced screenshot must finish
                                // its new upload before submitReputation accepts it.
                                commitImage("5", "1", path); ;
                                pendingUploadCount++;
                                if (uploadedTags.contains("5-1")) {
                                    uploadedTags.remove("5-1");
                                }
                                break;
                            case 51:
                                Glide.with(this).load(path).into(transportImg42View);
                                transportImg42View.setColorFilter(getResources().getColor(R.color.image_checked_bg));
                                logisticsUploadText2.setText("");
                                localPaths[1] = path;
                                commitImage("5", "2", path);
                                pendingUploadCount++;
                                if (uploadedTags.contains("5-2")) {
                                    uploadedTags.remove("5-2");
                                }
                                break;
                        }
                    }

                    break;
                case 2:
                    // The first picked path goes to the review slot (tag 5-1) and the second to
                    // the logistics slot (tag 5-2).
                    imageViewList.clear();
                    //注意这里的图片顺序
                    imageViewList.add(reputationImg41View);
                    imageViewList.add(transportImg42View);
                    setBitmapOnMultipleView(imageViewList,intent,"5",localPaths);
                    reputationUploadText1.setText("");
                    logisticsUploadText2.setText("");
                    break;
            }
        }
    }

    /**
     * Shows and uploads several picked images. It adds the path count to pendingUploadCount,
     * copies the paths into localPaths and clears each slot's old tag. For each view it either
     * loads a preview and queues an upload, or resets the view to the upload placeholder when no
     * path is left for it. The single-thread executor runs the uploads in order. Each task sleeps
     * pos*50 ms, so with two paths slot 1 uploads at once and slot 2 after a further 50 ms.
     * shutdown lets queued tasks finish but accepts no new ones.
     */
    public void setBitmapOnMultipleView(List<ImageView> imageViews,Intent intent,String resultTag,String[] localPaths){
        ArrayList<String> paths = intent.getStringArrayListExtra("paths");
        pendingUploadCount += paths.size();
        ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
        if (paths.size() != 0) {
            for (int m = 0; m < paths.size(); m++) {
                localPaths[m] = paths.get(m);
            }
            for (int i = 0; i < imageViews.size(); i++) {
                if (uploadedTags.contains(resultTag + "-" + String.valueOf(i + 1))) {
                    uploadedTags.remove(resultTag + "-" + String.valueOf(i + 1));
                }
                if (paths.size() > i) {
                    Glide.with(this).load(Uri.fromFile(new File(localPaths[i]))).into(imageViews.get(i));
                    final int pos = i;
                    singleExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(pos * 50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            commitImage(resultTag,String.valueOf(pos+1), localPaths[pos]);
                        }
                    });
                    imageViews.get(i).setColorFilter(getResources().getColor(R.color.image_checked_bg));
                }else{
                    imageViews.get(i).setImageResource(R.drawable.icon_shangchuantupian);
                }
            }
        }
        singleExecutor.shutdown();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only delegates to the superclass; choosePhotosmultiple also calls it directly after starting
     * the picker.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
