/*
 * Drives one search-and-browse task for an order: it shows the order and task details, checks a
 * pasted product link against the task's product id, collects up to five step screenshots, and
 * submits the order once the required screenshots and the check are both done. onCreate registers
 * three broadcast receivers, restores or loads the order, and requests task info after a
 * one-second delay; TaskInfoReceiver then binds the task and enables the check, copy and submit
 * buttons. A photo goes takePhoto, onActivityResult, setBitmapOnViewAndCommit, commitImage, then
 * ends in either uploadImage's completion handler or UploadResultReceiver, and both record a step
 * code such as "2-1" in uploadedResults. A link check runs inline or through a chain of AsyncTasks
 * that compare each lookup result with targetProductUrl and end in markGoalFound or a dialog.
 * submitTask reads uploadedResults and goalFound, and the receivers, tasks and click handlers all
 * share them on the main thread.
 */
package com.jaldania.buyerapp.activity.task;

import android.Manifest;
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
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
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
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Implements both listener interfaces so that one onClick and one onLongClick switch on the view
 * id serve every registered view; a view reacts only if bindListeners attached this activity to
 * it.
 */
public class O_TaoBaoCaoZuoScanPCActivity extends BaseActivity implements OnClickListener, OnLongClickListener {

    private TextView taskTypeText;
    private TextView orderIdText;
    private TextView shopNameTopText;
    private TextView transactionPriceText;
    private TextView showPriceText;
    private TextView keyWordTypeText;
    private TextView priceSectionText;
    private TextView productLocationText;
    private TextView sortOrderText;
    private TextView receiverCountsText;
    private TextView requireText;
    private TextView favoriteText;
    private Button contactSellerButton;
    private Button submitAllButton;
    private ImageView goalProductImage;
    private ImageView searchResultImage;
    private ImageView product1Image;
    private ImageView product2Image;
    private ImageView videoStep0Image;
    private TextView checkGoalButton;
    private ImageButton copyKeywordButton;
    private LinearLayout parentLayout;
    private TextView checkResultText;
    private TextView shopNameText;
    private ImageView videoStep1Image;
    private ImageView videoStep2Image;

    /**
     * Status labels for slots 0 to 2 (step codes 2-1 to 2-3). onActivityResult blanks a label when
     * a new photo is taken, and updateUploadState writes the uploaded text once the server
     * confirms that code.
     */
    private TextView uploadResult1Text;
    private TextView uploadResult2Text;
    private TextView uploadResult3Text;

    /**
     * Status labels for the collect (2-4) and shopping-cart (2-5) slots, which count only when the
     * task's if_favorite value is not "0".
     */
    private TextView uploadResult4Text;
    private TextView uploadResult5Text;

    private ClipboardManager clipboardManager;
    private EditTextCustom linkEditText;
    private TaskOrderRequests taskRequester;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Null until it is restored from saved state or parsed by TaskInfoReceiver. checkGoal tests it
     * for null, while copyKeyword and equalsAll dereference it and rely on their buttons staying
     * disabled until it is set.
     */
    private TaskInfoEntity taskInfo;
    private Button submitPic3Button;
    private TextView checkFailedVideoText;
    private ImageView videoStep3Image;
    private ImageView collectImage;
    private ImageView shoppingCartImage;
    /**
     * Three receivers registered in onCreate and unregistered in onDestroy. Each one acts on the
     * "data" extra 100 only, apart from the pending-upload countdown in UploadResultReceiver.
     */
    UploadResultReceiver uploadResultReceiver;
    private TaskInfoReceiver taskInfoReceiver;
    SubmitOrderReceiver submitOrderReceiver;
    /**
     * Comes from saved state or, failing that, the "orderDetailEntity" intent extra.
     * bindOrderDetail, takePhoto, commitImage and submitTask dereference it without a null check.
     */
    OrderDetailEntity orderDetail;
    /**
     * Set by markGoalFound or by the commit button of a check dialog, and cleared when a lookup
     * decides the link is not the target. submitTask refuses to commit while it is false.
     * onSaveInstanceState does not store it, so after recreation it starts false again.
     */
    boolean goalFound = false;
    /**
     * Step codes confirmed by the server, e.g. "2-1" to "2-5". Entries are added on a successful
     * upload, removed when a slot is retaken, and removed for 2-3 when the screenshot-interval
     * check fails.
     */
    ArrayList<String> uploadedResults = new ArrayList<String>();
    /**
     * Local file path per slot, indexed like photoUris. Slots 1 and 2 feed imageIntervalOk, and
     * long-click previews read them.
     */
    String[] imagePaths = new String[5];

    /**
     * Incremented by setBitmapOnViewAndCommit and decremented by UploadResultReceiver. The spinner
     * stops only when it reaches 0.
     */
    int pendingUploads = 0;
    /**
     * Holds the most recently built check dialog. The buttons in createDialogView cancel whatever
     * this field holds at click time, not necessarily the dialog that contains them.
     */
    AlertDialog dialog;
    /**
     * Product id taken from taskInfo's product URL by checkGoal. Every async lookup compares its
     * result with this value by substring.
     */
    private String targetProductUrl;
    private Button submitPic2Button;
    /**
     * Per-slot counter, passed with the order id and slot index into AppUtils.getImagePath and
     * increased after each camera launch, so retaking a slot asks for a different file name.
     */
    int[] pictureCounts = {0, 0, 0, 0, 0};
    /**
     * Where the camera writes each slot's photo. onActivityResult reads the path back from here,
     * so the array is saved and restored so that it survives activity recreation while the camera
     * is open.
     */
    Uri[] photoUris = new Uri[5];
    /**
     * Slot index i maps to request code 91 + i; onActivityResult switches on these literal values,
     * so the two must stay in step.
     */
    int[] requestCodes = {91, 92, 93, 94, 95};

    ClipData emptyClip = ClipData.newPlainText("", "");
    /**
     * Checked before pasting from the clipboard when the link field is tapped; it starts as true.
     */
    private boolean linkPasteEnabled = true;
    private boolean goalCheckStarted = false;

    /**
     * The order of steps matters. Views must exist before bindListeners, the receivers are
     * registered before loadSavedData posts the delayed task-info request whose answer arrives as
     * a broadcast, and bindOrderDetail runs last because it needs the orderDetail that
     * loadSavedData sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_taobao_caozuo_scan);
        ImagePickerHelper.init(this);

        initViews();
        taskRequester = new TaskOrderRequests();
        bindListeners();
        taskInfoReceiver = new TaskInfoReceiver();
        AppUtils.registerAppReceiver(this, taskInfoReceiver, new IntentFilter("ACTION_GET_TASK_INFO"));
        uploadResultReceiver = new UploadResultReceiver();
        AppUtils.registerAppReceiver(this, uploadResultReceiver, new IntentFilter("ACTION_SUBMIT_IMAGE_ONLY"));
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        submitOrderReceiver = new SubmitOrderReceiver();
        AppUtils.registerAppReceiver(this, submitOrderReceiver, new IntentFilter("ACTION_SUBMIT_ORDER"));
        loadSavedData(savedInstanceState);
        bindOrderDetail(orderDetail);
    }

    /**
     * Looks up every view and sets its starting state. It must run before bindListeners and
     * loadSavedData, which both touch these fields.
     */
    private void initViews() {
        // -------topbar------------
        taskTypeText = findViewById(R.id.text_top_backbtn);
        Button backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // -------feedtopbar------------
        orderIdText = findViewById(R.id.tv_handle_task_order_id_scan);
        shopNameTopText = findViewById(R.id.tv_handle_task_shop_name_top_scan);
        transactionPriceText = findViewById(R.id.tv_handle_task_transaction_price_scan);

        showPriceText = findViewById(R.id.tv_handle_task_show_price_scan);
        keyWordTypeText = findViewById(R.id.tv_handle_task_key_word_type_scan);
        priceSectionText = findViewById(R.id.tv_handle_task_price_section_scan);
        productLocationText = findViewById(R.id.tv_handle_task_product_location_scan);
        sortOrderText = findViewById(R.id.tv_handle_task_sort_order_scan);
        receiverCountsText = findViewById(R.id.tv_handle_task_receiver_counts_scan);
        requireText = findViewById(R.id.tv_handle_task_append_requires_scan);
        contactSellerButton = findViewById(R.id.btn_handle_task_contact_seller_scan);
        submitAllButton = findViewById(R.id.btn_handle_task_submit_taskall_scan);
        // Submit, check and copy-keyword stay disabled until task info is restored or
        // TaskInfoReceiver gets a successful task info response.
        submitAllButton.setEnabled(false);
        goalProductImage = findViewById(R.id.ibt_handle_task_goal_product_scan);
        searchResultImage = findViewById(R.id.ibt_handle_task_search_result_scan);
        product1Image = findViewById(R.id.ibt_handle_task_product1_scan);
        product2Image = findViewById(R.id.ibt_handle_task_product2_scan);
        copyKeywordButton = findViewById(R.id.ibt_handle_task_copy_keyword_scan);
        copyKeywordButton.setEnabled(false);
        videoStep1Image = findViewById(R.id.ibt_handle_task_video_step1_scan);
        videoStep0Image = findViewById(R.id.ibt_handle_task_video_step0_scan);
        uploadResult1Text = findViewById(R.id.tv_upload_result_4_1);
        uploadResult2Text = findViewById(R.id.tv_upload_result_4_2);
        uploadResult3Text = findViewById(R.id.tv_upload_result_4_3);

        uploadResult4Text = findViewById(R.id.tv_upload_result_4_4);
        uploadResult5Text = findViewById(R.id.tv_upload_result_4_5);

        videoStep2Image = findViewById(R.id.ibt_handle_task_video_step2_scan);
        checkResultText = findViewById(R.id.tv_handle_task_check_result_scan);
        shopNameText = findViewById(R.id.tv_handle_task_shop_name_scan);
        checkGoalButton = findViewById(R.id.btn_handle_task_check_goal_scan);
        checkGoalButton.setEnabled(false);
        linkEditText = findViewById(R.id.et_handle_task_copy_link_scan);
        // Making the field non-focusable means a tap fires onClick, which pastes from the
        // clipboard, instead of opening the keyboard for typing.
        linkEditText.setFocusable(false);
        parentLayout = findViewById(R.id.id_scan_caozuo_parent);
        refreshLayout = findViewById(R.id.swipe_container_handle_task_scan);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // The swipe gesture is turned off, so the layout serves only as a busy spinner that
        // startRefresh and setRefreshing drive from code.
        refreshLayout.setEnabled(false);
        TextView contactCustomerTextView = findViewById(R.id.chat_contact_custom_service);
        contactCustomerTextView.setVisibility(View.VISIBLE);
        contactCustomerTextView.setOnClickListener(this);

        submitPic3Button = findViewById(R.id.btn_handle_task_submit_pic_3_scan);
        // Both extra submit buttons start hidden. They get click listeners, but onClick has no
        // case for their ids.
        submitPic3Button.setVisibility(View.GONE);

        favoriteText = findViewById(R.id.tv_take_order_favorite_scan);
        checkFailedVideoText = findViewById(R.id.tv_handle_task_check_failed_video_scan);

        videoStep3Image = findViewById(R.id.ibt_handle_task_video_step3_scan);
        collectImage = findViewById(R.id.ibt_handle_task_collect);
        shoppingCartImage = findViewById(R.id.ibt_handle_task_shopping_cart);
        submitPic2Button = findViewById(R.id.btn_handle_task_submit_pic_2_scan);
        submitPic2Button.setVisibility(View.GONE);

    }

    /**
     * Dispatches by view id. The five screenshot views map to slots 0 to 4 (search result, product
     * head, product tail, collect, cart), and each index selects the request code, URI and path
     * entries for that slot.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_handle_task_video_step0_scan:
                AppUtils.showVideoDisabled(0);
                break;
            case R.id.ibt_handle_task_video_step1_scan:
                AppUtils.showVideoDisabled(1);
                break;
            case R.id.ibt_handle_task_video_step2_scan:
                AppUtils.openGuidePage(this);
                break;
            case R.id.ibt_handle_task_video_step3_scan:
                AppUtils.showVideoDisabled(4);
                break;
            case R.id.tv_handle_task_check_failed_video_scan:
                AppUtils.openGuidePage(this);
                break;
            case R.id.ibt_handle_task_goal_product_scan:
                // orderDetail is set in onCreate before any click can arrive, so the popup gets
                // the order's product picture path.
                AppUtils.showImagePopup(orderDetail.getProductPicPath(), this, parentLayout);
                break;
            // Tapping the non-focusable link field pastes the clipboard and starts a check at
            // once.
            case R.id.et_handle_task_copy_link_scan:
                if (linkPasteEnabled) {
                    pasteLinkFromClipboard(clipboardManager, linkEditText);
                }
                break;
            case R.id.ibt_handle_task_copy_keyword_scan:
                copyKeyword();
                break;
            case R.id.btn_handle_task_submit_taskall_scan:
                submitTask();
                break;
            case R.id.ibt_handle_task_search_result_scan:
                takePhoto(0);
                break;
            case R.id.ibt_handle_task_product1_scan:
                takePhoto(1);
                break;
            case R.id.ibt_handle_task_product2_scan:
                takePhoto(2);
                break;
            case R.id.ibt_handle_task_collect:
                takePhoto(3);
                break;
            case R.id.ibt_handle_task_shopping_cart:
                takePhoto(4);
                break;
            case R.id.btn_handle_task_check_goal_scan:
                checkGoal();
                break;
            case R.id.chat_contact_custom_service:
                AppUtils.openCustomerService(this);
                break;
        }
    }

    /**
     * Pastes the clipboard into the link field and starts the check at once. A null or non-text
     * clip only shows a toast.
     */
    private void pasteLinkFromClipboard(ClipboardManager cmb, EditTextCustom editText) {
        ClipData data = cmb.getPrimaryClip();

        // Only the first clip item is read. A clip with no text, such as a URI-only clip, is
        // treated like an empty clipboard.
        if (data == null || data.getItemAt(0).getText() == null) {
            AppUtils.showToast(this, "您还没有复制商品分享链接！");
        } else {
            String content = data.getItemAt(0).getText().toString();
            editText.setText(content);
            // Clearing the clipboard after pasting means a second tap pastes empty text, and
            // checkGoal then reports an empty field instead of checking the same link again.
            cmb.setPrimaryClip(ClipData.newPlainText(null, ""));
            checkGoal();

        }
    }

    /**
     * Asks for camera and storage permissions each time. RxPermissions' request emits a single
     * true only when every listed permission is granted; otherwise the user gets a toast and no
     * camera launch.
     */
    private void takePhoto(final int index) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            intent.putExtra("android.intent.extra.videoQuality", 1);
                            File out =
                                    new File(AppUtils.getImagePath(
                                            orderDetail.getOrderId() + index + pictureCounts[index], true,
                                            O_TaoBaoCaoZuoScanPCActivity.this));
                            LogUtil.logInfo("out", out.getAbsolutePath());
                            photoUris[index] = Uri.fromFile(out);
                            intent.putExtra("output", photoUris[index]);// 指定拍摄保存照片的路径
                            intent.putExtra("orientation", 0);
                            startActivityForResult(intent, requestCodes[index]);
                            // The counter is increased after the launch, so the name built above
                            // used the old value. A later retake of the same slot then asks for a
                            // new file.
                            pictureCounts[index]++;
                        } else {
                            AppUtils.showToast(O_TaoBaoCaoZuoScanPCActivity.this, "请打开相机权限");
                        }
                    }
                });

    }

    /**
     * Reached only through the copy-keyword button, which stays disabled until taskInfo is set, so
     * taskInfo is not null here.
     */
    private void copyKeyword() {
        ClipData mClipData = ClipData.newPlainText("keyword_copy", taskInfo.getKey_word_info());
        clipboardManager.setPrimaryClip(mClipData);
        AppUtils.showToast(this, "关键词已复制\n可以发送到电脑端去搜索了");
    }

    /**
     * The checks run in a fixed order: the first missing screenshot is reported first, then a
     * missing goal check, which also opens the keyboard on the link field. Only when both pass is
     * the order committed with "0" and an empty string.
     */
    private void submitTask() {
        String unhandledName = equalsAll(uploadedResults);
        Log.e("提交电脑浏览任务", "任务类型" + orderDetail.getTaskType() + "--" + orderDetail.getOrderId());
        if (!TextUtils.isEmpty(unhandledName)) {
            showUploadHint(unhandledName);
        } else if (!goalFound) {
            AppUtils.showToast(this, "请先核对目标商品，核对无误后再提交！");
            AppUtils.showKeyboard(linkEditText, this);
        } else {
            taskRequester.commitOrder(orderDetail.getOrderId(), orderDetail.getTaskType(), "0", "");
            AppUtils.startRefresh(refreshLayout);
            // Disabled while the commit is in flight; SubmitOrderReceiver turns it back on when
            // the answer arrives.
            submitAllButton.setEnabled(false);
        }
    }

    /**
     * Returns true when either the product-head or product-tail path is missing, so the interval
     * is judged only when both files exist. Otherwise AppUtils.isOver3Minutes decides from the
     * photo times read from the two files.
     */
    private boolean imageIntervalOk() {
        if (!TextUtils.isEmpty(imagePaths[1]) && !TextUtils.isEmpty(imagePaths[2])) {
            long time1 = AppUtils.getPhotoTime(imagePaths[1]);
            long time2 = AppUtils.getPhotoTime(imagePaths[2]);
            return AppUtils.isOver3Minutes(time1, time2);
        } else {
            return true;
        }
    }

    private void showUploadHint(String unhandledName) {
        AppUtils.showToast(this, "请上传" + unhandledName + "图片");
    }

    /**
     * 判断所有图片是否已上传完成，未上传完成则返回第一个未上传的截图名称，全部上传完成则返回null
     */
    public String equalsAll(List uploadResults) {
        String notUpload = null;
        // Any if_favorite other than "0", including null, selects the five-step list. For example,
        // if_favorite "1" with uploads [2-1, 2-2, 2-3, 2-4] returns the label paired with "2-5",
        // and the same uploads with "0" return null.
        boolean isTaskOfShoppingCart = (!"0".equals(taskInfo.getIf_favorite()));
        String[] taskTypes = getStepCodes(isTaskOfShoppingCart);
        String[] taskResults = getStepLabels(isTaskOfShoppingCart);

        for (int i = 0; i < taskTypes.length; i++) {
            if (!uploadResults.contains(taskTypes[i])) {
                notUpload = taskResults[i];
                break;
            }
        }
        return notUpload;
    }

    /**
     * Labels line up index by index with getStepCodes; both arrays must keep the same length and
     * order, or equalsAll will name the wrong screenshot.
     */
    private String[] getStepLabels(boolean isTaskOfShoppingCart) {
        return isTaskOfShoppingCart ? new String[]{"搜索结果", "目标商品头部", "目标商品尾部", "收藏商品", "加入购物车"}
                : new String[]{"搜索结果", "目标商品头部", "目标商品尾部"};
    }

    private String[] getStepCodes(boolean isTaskOfShoppingCart) {
        return isTaskOfShoppingCart ? new String[]{"2-1", "2-2", "2-3", "2-4", "2-5"}
                : new String[]{"2-1", "2-2", "2-3"};
    }

    /**
     * A cancelled capture (any result other than RESULT_OK) leaves the slot untouched. Each case
     * uploads with task code "2" and result 1 to 5, blanks the slot's status label, and records
     * the file path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 91:
                    // photoUris[0] was set by takePhoto, or restored in loadSavedData if the
                    // activity was recreated while the camera was open.
                    setBitmapOnViewAndCommit(searchResultImage, "2", "1", photoUris[0].getPath());
                    uploadResult1Text.setText("");
                    imagePaths[0] = photoUris[0].getPath();
                    break;
                case 92:
                    setBitmapOnViewAndCommit(product1Image, "2", "2", photoUris[1].getPath());
                    uploadResult2Text.setText("");
                    imagePaths[1] = photoUris[1].getPath();
                    break;
                case 93:
                    setBitmapOnViewAndCommit(product2Image, "2", "3", photoUris[2].getPath());
                    uploadResult3Text.setText("");
                    imagePaths[2] = photoUris[2].getPath();
                    break;

                case 94:
                    setBitmapOnViewAndCommit(collectImage, "2", "4", photoUris[3].getPath());
                    uploadResult4Text.setText("");
                    imagePaths[3] = photoUris[3].getPath();
                    break;
                case 95:
                    setBitmapOnViewAndCommit(shoppingCartImage, "2", "5", photoUris[4].getPath());
                    uploadResult5Text.setText("");
                    imagePaths[4] = photoUris[4].getPath();
                    break;
            }
    }

    /**
     * Dropping the old code first makes a retaken slot count as not uploaded until the new upload
     * is confirmed. The checked tint stays on until updateUploadState clears it for that code.
     */
    public void setBitmapOnViewAndCommit(ImageView view, String firstResult, String secondResult, String path) {
        if (uploadedResults.contains(firstResult + "-" + secondResult)) {
            uploadedResults.remove(firstResult + "-" + secondResult);
        }
        Glide.with(this).load(Uri.fromFile(new File(path))).into(view);
        view.setColorFilter(getResources().getColor(R.color.image_checked_bg));
        commitImage(firstResult, secondResult, path);
        // Counted after commitImage starts the upload; UploadResultReceiver counts it down and
        // stops the spinner when it reaches zero.
        pendingUploads++;
    }

    /**
     * The five screenshot views get both listeners: a click retakes the photo and a long click
     * previews it.
     */
    private void bindListeners() {
        contactSellerButton.setOnClickListener(this);
        submitAllButton.setOnClickListener(this);
        searchResultImage.setOnClickListener(this);
        product1Image.setOnClickListener(this);
        product2Image.setOnClickListener(this);

        videoStep0Image.setOnClickListener(this);
        videoStep1Image.setOnClickListener(this);
        videoStep2Image.setOnClickListener(this);

        copyKeywordButton.setOnClickListener(this);
        searchResultImage.setOnLongClickListener(this);
        product1Image.setOnLongClickListener(this);
        product2Image.setOnLongClickListener(this);
        collectImage.setOnLongClickListener(this);
        shoppingCartImage.setOnLongClickListener(this);

        checkGoalButton.setOnClickListener(this);
        goalProductImage.setOnClickListener(this);
        checkFailedVideoText.setOnClickListener(this);
        // A long press on the seller requirements copies their visible text to the clipboard.
        requireText.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ClipData mClipData = ClipData.newPlainText("require_copy", requireText.getText().toString());
                clipboardManager.setPrimaryClip(mClipData);
                AppUtils.showToast(O_TaoBaoCaoZuoScanPCActivity.this, "已复制商家额外要求");
                return true;
            }
        });

        videoStep3Image.setOnClickListener(this);
        collectImage.setOnClickListener(this);
        shoppingCartImage.setOnClickListener(this);
        linkEditText.setOnClickListener(this);

        submitPic3Button.setOnClickListener(this);
        submitPic2Button.setOnClickListener(this);
    }

    /**
     * A preview opens only once the slot's code is confirmed. Returning true consumes the long
     * press in every case, so the click that would relaunch the camera does not follow it.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_handle_task_search_result_scan:
                if (uploadedResults.contains("2-1")) {
                    AppUtils.showLocalImage(searchResultImage, this, parentLayout, imagePaths[0]);
                }
                break;
            case R.id.ibt_handle_task_product1_scan:
                if (uploadedResults.contains("2-2")) {
                    AppUtils.showLocalImage(product1Image, this, parentLayout, imagePaths[1]);
                }
                break;
            case R.id.ibt_handle_task_product2_scan:
                if (uploadedResults.contains("2-3")) {
                    AppUtils.showLocalImage(product2Image, this, parentLayout, imagePaths[2]);
                }
                break;
            case R.id.ibt_handle_task_collect:
                if (uploadedResults.contains("2-4")) {
                    AppUtils.showLocalImage(collectImage, this, parentLayout, imagePaths[3]);
                }
                break;
            case R.id.ibt_handle_task_shopping_cart:
                if (uploadedResults.contains("2-5")) {
                    AppUtils.showLocalImage(shoppingCartImage, this, parentLayout, imagePaths[4]);
                }
                break;
        }
        return true;
    }

    /**
     * Uses the same if_favorite rule as equalsAll: when it is not "0", the collect and cart
     * section is shown and the step heading is renumbered to the third step; otherwise the section
     * is hidden.
     */
    private void bindTaskInfo(final TaskInfoEntity taskInfo) {
        keyWordTypeText.setText(taskInfo.getKey_word_info());
        priceSectionText.setText(TaskDisplayUtil.formatPrice(taskInfo.getPrice_low(), taskInfo.getPrice_high()));
        productLocationText.setText(TaskDisplayUtil.formatRegion(taskInfo.getProduct_location()));
        sortOrderText.setText(TaskDisplayUtil.getSortName(taskInfo.getSort_order()));
        receiverCountsText.setText("约" + taskInfo.getReceiver_counts() + "人");
        boolean isTaskOfShoppingCart = (!"0".equals(taskInfo.getIf_favorite()));
        favoriteText.setText(isTaskOfShoppingCart ? " 收藏" : "不收藏");
        requireText.setText(TaskDisplayUtil.trimOrNone(taskInfo.getTask_remark()));

        LinearLayout searchSection = findViewById(R.id.handle_task_collect_section);
        if (isTaskOfShoppingCart) {
            searchSection.setVisibility(View.VISIBLE);
            TextView step23Text = findViewById(R.id.tv_handle_task_step_2or3);
            step23Text.setText("第三步 核对目标商品");
        } else {
            searchSection.setVisibility(View.GONE);
        }
    }

    /**
     * Shop name and both amounts are shown through AppUtils' masking helpers, and the order id is
     * zero-padded to 10 places.
     */
    private void bindOrderDetail(final OrderDetailEntity orderDetailEntity) {
        taskTypeText.setText(TaskDisplayUtil.getTaskTypeName(orderDetailEntity.getTaskType()));
        orderIdText.setText(AppUtils.formatZeroPadded(orderDetailEntity.getOrderId(), 10));
        shopNameTopText.setText(AppUtils.maskEveryOther(orderDetailEntity.getShopName()));
        shopNameText.setText(AppUtils.maskEveryOther(orderDetailEntity.getShopName()));
        transactionPriceText.setText(AppUtils.maskAmount(orderDetailEntity.getTransactionPrice()) + "元");
        showPriceText.setText(AppUtils.maskAmount(orderDetailEntity.getMoneyShow()) + "元");
        String productPicPath = orderDetailEntity.getProductPicPath();
        LogUtil.logInfo("path", productPicPath);
        // A failure while loading the product image is caught and logged, so onCreate still
        // completes with the text fields bound.
        try {
            ImageLoader.getInstance().loadCropped(this, productPicPath, goalProductImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unregisters each of the three receivers registered in onCreate and dismisses any dialog left
     * open by ResponseParser.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(submitOrderReceiver);
        unregisterReceiver(uploadResultReceiver);
        unregisterReceiver(taskInfoReceiver);
        ResponseParser.dismissDialog();
    }

    /**
     * On each ACTION_DOWN, the focused view and the event go to
     * AppUtils.hideKeyboardOnTouchOutside before normal dispatch, and the super result is
     * returned, so other touch handling is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            // 隐藏键盘的监听事件，隐藏键盘
            AppUtils.hideKeyboardOnTouchOutside(getCurrentFocus(), ev, this);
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

    /**
     * Builds the content view for a check dialog. checkLink false hides the shop and price rows,
     * and every shown caller passes false. showFindButton false hides the find button and relabels
     * the commit button.
     */
    public View createDialogView(String infoText, boolean showFindButton, boolean checkLink) {
        View view = View.inflate(this, R.layout.dialog_check, null);
        TextView shopNameDialogText = view.findViewById(R.id.tv_shop_name);
        TextView ShowPrice = view.findViewById(R.id.tv_price);
        TextView btnFind = view.findViewById(R.id.tv_find);
        TextView btnWhatever = view.findViewById(R.id.tv_commit);
        TextView infoTextView = view.findViewById(R.id.tv_dialog_message);

        LinearLayout shopDialog = view.findViewById(R.id.ll_shop);
        LinearLayout priceDialog = view.findViewById(R.id.ll_price);
        // 隐藏输入链接时提示窗口的商家名称和商品价格
        if (!checkLink) {
            priceDialog.setVisibility(View.GONE);
            shopDialog.setVisibility(View.GONE);
        }
        shopNameDialogText.setText(orderDetail.getShopName());
        ShowPrice.setText(orderDetail.getTransactionPrice() + "元");
        infoTextView.setText(infoText);
        if (showFindButton) {
            // The find button only closes the dialog and leaves goalFound as it is, so the user
            // has to check again.
            btnFind.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.cancel();
                    }

                }
            });
        } else {
            btnFind.setVisibility(View.INVISIBLE);
            btnFind.setOnClickListener(null);
            btnWhatever.setText("朕知道了\n(取消限制)");
        }

        // The commit button closes the dialog and sets goalFound, which lets submitTask pass even
        // though no lookup matched. It has an effect only while the dialog in the field is
        // showing.
        btnWhatever.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.cancel();
                    goalFound = true;
                }
            }
        });
        return view;
    }

    /**
     * Picks one of three paths. For example, with an extracted id "12345", a pasted text
     * containing "12345" is accepted at once; text without the id but with "http" goes to
     * TextCheckTask; anything else, such as share text, goes straight to LinkCheckTask.
     */
    private void checkGoal() {
        goalCheckStarted = false;
        if (TextUtils.isEmpty(linkEditText.getText())) {
            AppUtils.showToast(this, "请复制商品链接");
            checkResultText.setText("");
        } else {
            if (taskInfo != null && !TextUtils.isEmpty(taskInfo.getProduct_url())) {
                targetProductUrl = AppUtils.extractId(taskInfo.getProduct_url());
                // An id that cannot be extracted means the task data cannot be checked, so a
                // dialog without a find button is shown, and its commit button can still set
                // goalFound.
                if (TextUtils.isEmpty(targetProductUrl)) {
                    dialog = new AlertDialog.Builder(this)
                            .setView(createDialogView("任务信息有误，请取消任务选择找不到商品", false, false)).create();
                    dialog.show();
                } else {// 可以核对
                    final String checkedText = linkEditText.getText().toString();
                    if (checkedText.contains(targetProductUrl)) {
                        markGoalFound();
                    } else if (checkedText.contains("http")) {
                        checkProductLink(checkedText, true);
                    } else {
                        new O_TaoBaoCaoZuoScanPCActivity.LinkCheckTask().execute(new String[]{checkedText});
                    }
                }
            } else {
                AppUtils.showToast(this, "数据异常，请退出app重新登录");
            }
        }
    }

    /**
     * needDecrypt false means the earlier lookups ruled the link out, so goalFound is cleared and
     * the not-target dialog is shown. True pulls the URL out of the pasted text and starts
     * TextCheckTask with it.
     */
    private void checkProductLink(String linkedText, boolean needDecrypt) {
        if (!needDecrypt) {
            goalFound = false;
            checkResultText.setText("");
            dialog = new AlertDialog.Builder(this)
                    .setView(createDialogView("经系统判断，您找到的不是目标商品", true, false)).create();
            dialog.show();
        } else {
            final String checkText = linkedText;
            final String compatible_link = AppUtils.extractUrl(checkText);
            Toast.makeText(this, "核对中，请稍后", Toast.LENGTH_SHORT).show();
            new TextCheckTask().execute(new String[]{compatible_link});

        }
    }

    /**
     * showImportantRemind receives the value of goalFound from before this call, so it can tell a
     * first match from a repeat.
     */
    private void markGoalFound() {
        AppUtils.showImportantRemind(this, goalFound);
        goalFound = true;
        checkResultText.setText("已找到目标商品");
        AppUtils.showToast(this, "已找到目标商品");
    }

    /**
     * Starts the spinner, then picks an upload path from the order time. A parsed time greater
     * than zero fetches a storage token and uploads the file through uploadImage, and the result
     * comes back in that completion handler. Otherwise a base64 bitmap sampled at 600 is sent
     * through taskRequester, and the result arrives as an ACTION_SUBMIT_IMAGE_ONLY broadcast.
     */
    public void commitImage(final String taskCode, final String resultCode, final String path) {
        AppUtils.startRefresh(refreshLayout);
        final String imageName = AppUtils.buildOrderImageName(orderDetail, taskCode, resultCode);
        if (AppUtils.parseTime(orderDetail.getOrderTime()) > 0) {
            ImageUploader.requestUploadTokenType0(imageName, new ResultCallback() {
                @Override
                public void onResult(String response) {
                    LogUtil.logInfo("getToken", response);
                    JSONObject jsonObject;
                    try {
                        ResponseParser parser = new ResponseParser(O_TaoBaoCaoZuoScanPCActivity.this, response);
                        jsonObject = parser.parseObject();
                        if (jsonObject != null) {
                            // A missing token key throws JSONException. It is logged and the
                            // failure path below runs.
                            String token = jsonObject.getString("token");
                            uploadImage(path, imageName, token);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when the response parses to null or has no token. The spinner stops
                    // and a failure toast is shown, and no code is added for the slot.
                    refreshLayout.setRefreshing(false);
                    AppUtils.showToast(TApplication.instance, "上传失败");
                }
            });
        } else {
            taskRequester.uploadImage(orderDetail.getOrderId(), taskCode, resultCode,
                    AppUtils.encodeBitmapBase64(AppUtils.decodeSampledBitmap(path, 600)));
        }
    }

    /**
     * 根据上传结果数据更新图片及上传信息提示状态
     *
     * @param resultNo 上传信息数据
     */
    private void updateUploadState(String resultNo) {
        switch (resultNo) {
            case "2-1":
                uploadResult1Text.setText("已上传");
                searchResultImage.setColorFilter(null);
                break;
            case "2-2":
                product1Image.setColorFilter(null);
                uploadResult2Text.setText("已上传");
                if (uploadedResults.contains("2-3") && !imageIntervalOk()) {
                    AppUtils.showToast(this, "图片间隔时间不足三分钟,请确保截图顺序正确及浏览时间充足");
                    imagePaths[2] = null;
                    uploadResult3Text.setText("");
                    product2Image.setImageResource(R.drawable.icon_shangchuantupian);
                    uploadedResults.remove("2-3");
                }
                break;
            case "2-3":
                product2Image.setColorFilter(null);
                uploadResult3Text.setText("已上传");
                if (uploadedResults.contains("2-2") && !imageIntervalOk()) {
                    AppUtils.showToast(this, "图片间隔时间不足三分钟,请确保截图顺序正确及浏览时间充足");
                    imagePaths[2] = null;
                    uploadResult3Text.setText("");
                    product2Image.setImageResource(R.drawable.icon_shangchuantupian);
                    uploadedResults.remove("2-3");
                }
                break;
            case "2-4":
                uploadResult4Text.setText("已上传");
                collectImage.setColorFilter(null);
                break;
            case "2-5":
                uploadResult5Text.setText("已上传");
                shoppingCartImage.setColorFilter(null);
                break;
        }
    }

    /**
     * Uploads the file, compressed at 600, under the given name and token. The spinner is stopped
     * through stopRefreshDelayed whatever the outcome, and a slot is marked only when the response
     * carries a non-empty "key".
     */
    private void uploadImage(final String path, String imageName, String token) {
        ImageUploader.uploadCompressedFile(path, 600, imageName, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
                if (info.isOK()) {
                    String item = "";
                    try {
                        item = res.getString("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(item)) {
                        // Takes the text between the first underscore and the first dot and turns
                        // underscores into dashes. For example, a key "x_2_3.jpg" yields "2_3" and
                        // then "2-3", which is the code that equalsAll and updateUploadState
                        // expect.
                        String resultNo = item.substring(item.indexOf("_") + 1, item.indexOf("."));
                        LogUtil.logInfo("resultNo", resultNo);
                        uploadedResults.add(resultNo.replace("_", "-"));
                        updateUploadState(resultNo.replace("_", "-"));
                    }
                } else {
                    AppUtils.showToast(TApplication.instance, "上传失败");
                }
            }
        });

    }

    /**
     * Stores the two entities, the confirmed codes and the camera URIs. imagePaths, pictureCounts
     * and goalFound are not stored, so after recreation previews have no path and the link has to
     * be checked again before submitting.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.logInfo("getDataFromIntentOrSave", "+++++++++++++++onSaveInstanceState");
        outState.putSerializable("orderDetailEntity", orderDetail);
        outState.putSerializable("taskinfoEntity", taskInfo);
        outState.putStringArrayList("uploadresult", uploadedResults);
        outState.putParcelableArray("photoUris", photoUris);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Runs from onCreate. With saved state the entities and upload codes come back. Otherwise the
     * order comes from the intent. Task info is re-fetched only when none was saved.
     */
    private void loadSavedData(Bundle savedInstanceState) {
        LogUtil.logInfo("getDataFromIntentOrSave", "-------------start");
        if (savedInstanceState != null) {
            orderDetail = (OrderDetailEntity) savedInstanceState.getSerializable("orderDetailEntity");
            taskInfo = (TaskInfoEntity) savedInstanceState.getSerializable("taskinfoEntity");
            uploadedResults = savedInstanceState.getStringArrayList("uploadresult");
            Parcelable[] savedUris = savedInstanceState.getParcelableArray("photoUris");
            if (savedUris != null) {
                // Copies no more entries than either array holds, so a saved array of a different
                // length cannot overflow photoUris.
                for (int i = 0; i < savedUris.length && i < photoUris.length; i++) {
                    photoUris[i] = (Uri) savedUris[i];
                }
            }
            // With restored task info the buttons are enabled at once and no new request is made,
            // because the request below runs only when taskInfo is null.
            if (taskInfo != null) {
                bindTaskInfo(taskInfo);
                checkGoalButton.setEnabled(true);
                copyKeywordButton.setEnabled(true);
                submitAllButton.setEnabled(true);
            }
            LogUtil.logInfo("getDataFromIntentOrSave",
                    "------------getDataFromSave" + (uploadedResults != null ? uploadedResults.toString() : "uploadresult"));
        }
        if (orderDetail == null) {
            LogUtil.logInfo("getDataFromIntentOrSave", "-------------getDataFromIntent");
            orderDetail = (OrderDetailEntity) getIntent().getSerializableExtra("orderDetailEntity");
        }
        if (taskInfo == null) {
            // The request is sent after a one-second delay while the spinner starts immediately;
            // TaskInfoReceiver stops the spinner and binds the answer.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    taskRequester.getTaskInfo(orderDetail.getTaskId(), orderDetail.getKeyWordType(),
                            orderDetail.getTaskType());
                }
            }, 1000);
            AppUtils.startRefresh(refreshLayout);
        }
    }

    /**
     * Handles ACTION_SUBMIT_IMAGE_ONLY broadcasts. Only "data" 100 is processed, and "value" must
     * be JSON with a "result" field. Any other code only counts the upload down.
     */
    class UploadResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // For code 100 the count goes down inside the delayed runnable; for any other code it
            // goes down at once. Either way the spinner stops only when the count reaches zero.
            int resultcode = intent.getIntExtra("data", -1);
            if (100 == resultcode) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        pendingUploads--;
                        if (pendingUploads == 0) {
                            refreshLayout.setRefreshing(false);
                        }
                        String results_str = intent.getStringExtra("value");
                        if ((!TextUtils.isEmpty(results_str)) && results_str.contains("result")) {
                            Map<String, Object> map_results = GsonUtil.changeGsonToMaps(results_str);
                            String result_code = map_results.get("result").toString();
                            LogUtil.logInfo("commitimage", result_code);
                            // "0-0" is the failure code. Any other result, e.g. {"result":"2-4"},
                            // is added to uploadedResults and marks the collect slot as uploaded.
                            if ("0-0".equals(result_code)) {
                                AppUtils.showToast(O_TaoBaoCaoZuoScanPCActivity.this, "图片上传失败");
                            } else {
                                uploadedResults.add(result_code);
                                updateUploadState(result_code);
                            }
                        }
                    }
                });
            } else if (--pendingUploads == 0) {
                refreshLayout.setRefreshing(false);
            }

        }

    }

    /**
     * Handles ACTION_GET_TASK_INFO for the request posted by loadSavedData, acting only on a
     * "data" extra of 100.
     */
    class TaskInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            int resultcode = intent.getIntExtra("data", -1);
            if (100 == resultcode) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        String result = intent.getStringExtra("value");
                        ResponseParser parser = new ResponseParser(O_TaoBaoCaoZuoScanPCActivity.this, result);
                        boolean isSuccess = parser.parseSuccess();
                        if (isSuccess) {
                            String data = "";
                            try {
                                // If the response has no "data" field, the exception is logged and
                                // an empty string goes to TaskInfoParser, with the order's keyword
                                // type as the second argument.
                                data = new JSONObject(result).getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            taskInfo = TaskInfoParser.parseTaskInfo(data, orderDetail.getKeyWordType());
                            // These are enabled and bound only when parsing returned a task.
                            if (taskInfo != null) {
                                checkGoalButton.setEnabled(true);
                                copyKeywordButton.setEnabled(true);
                                submitAllButton.setEnabled(true);
                                bindTaskInfo(taskInfo);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles the ACTION_SUBMIT_ORDER answer to submitTask. Submit is enabled again for any reply
     * with code 100, and on success the activity finishes 600 ms later.
     */
    class SubmitOrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            int resultcode = intent.getIntExtra("data", -1);
            if (100 == resultcode) {
                AppUtils.stopRefreshDelayed(refreshLayout, new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        submitAllButton.setEnabled(true);
                        String result = intent.getStringExtra("value");
                        ResponseParser parser = new ResponseParser(O_TaoBaoCaoZuoScanPCActivity.this, result);
                        boolean isSuccess = parser.parseSuccess();
                        if (isSuccess) {
                            new ActivityHandler(O_TaoBaoCaoZuoScanPCActivity.this).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    O_TaoBaoCaoZuoScanPCActivity.this.finish();
                                }
                            }, 600L);
                        }
                    }
                });
            }
        }
    }

    /**
     * Last stage of the link check, decoding the text through TaoKouLingClient.decodeViaWebsite.
     * It has three outcomes: a match with targetProductUrl, an empty or marked result that falls
     * back to checkProductLink(false), or a not-target dialog.
     */
    private class ResultCheckTask extends AsyncTask {

        String checkedText;

        @Override
        protected Object doInBackground(Object[] objects) {
            return queryResult((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showCheckResult((String) result);
        }

        protected String queryResult(String... linkedText) {
            checkedText = linkedText[0];
            return TaoKouLingClient.decodeViaWebsite(checkedText);
        }

        protected void showCheckResult(final String result) {
            // onPostExecute already runs on the main thread, so runOnUiThread runs this runnable
            // at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(result) && result.contains(targetProductUrl)) {
                        markGoalFound();
                    } else if (TextUtils.isEmpty(result) || result.contains("\\u5173\\u95ed")
                            || result.contains("关闭") || result.contains("PARS_ERROR")) {
                        checkProductLink(checkedText, false);
                    } else {
                        goalFound = false;
                        checkResultText.setText("");
                        dialog =
                                new AlertDialog.Builder(O_TaoBaoCaoZuoScanPCActivity.this)
                                        .setView(createDialogView("经系统判断，您找到的不是目标商品", true, false))
                                        .create();
                        // The lookup can finish after the activity has started finishing, so the
                        // dialog is shown only while it is not finishing.
                        if (!isFinishing()) {// 判断activity是否已经销毁，若没有销毁则显示完成确认窗口
                            dialog.show();
                        }
                    }
                }
            });

        }
    }

    /**
     * Middle stage: decodes the text through TaoKouLingClient.decodeViaApi. It is reached from
     * checkGoal for text without "http", or from TextCheckTask after a miss.
     */
    private class LinkCheckTask extends AsyncTask {

        String checkedLink;

        @Override
        protected Object doInBackground(Object[] objects) {
            return queryResult((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        protected String queryResult(String... linkedText) {
            checkedLink = linkedText[0];
            return TaoKouLingClient.decodeViaApi(checkedLink);
        }

        protected void handleResult(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logInfo("CheckUtil.getResult3", result);
                    if (!TextUtils.isEmpty(result) && result.contains(targetProductUrl)) {
                        markGoalFound();
                    } else {
                        // A miss hands the same text on to ResultCheckTask, so each pasted text
                        // can go through up to three lookups before it is rejected.
                        new ResultCheckTask().execute(new String[]{checkedLink});
                    }
                }
            });
        }
    }

    /**
     * First stage for text containing "http": posts the URL taken from the pasted text through
     * TaoKouLingClient.postToUrl.
     */
    private class TextCheckTask extends AsyncTask {

        private String queryLink;

        @Override
        protected Object doInBackground(Object[] objects) {
            return queryResult((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        protected String queryResult(String... link) {
            queryLink = link[0];
            return TaoKouLingClient.postToUrl(queryLink);
        }

        protected void handleResult(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(result) && result.contains(targetProductUrl)) {
                        markGoalFound();
                    } else {
                        // A miss restarts the chain with the whole field text, not the extracted
                        // URL, so LinkCheckTask and ResultCheckTask see what the user pasted.
                        new LinkCheckTask().execute(new String[]{linkEditText.getText().toString()});
                    }
                }
            });
        }
    }
}
