/*
 * Static helpers shared by the buyer screens: toasts and the soft keyboard, money formatting and
 * masking, text masks, link parsing, time checks, order screenshot names and image URLs, bitmap
 * decoding, cache clearing, popups and dialogs, the signed-in buyer's bind statuses, and
 * navigation to other activities. Most methods keep no state. The one shared state is the static
 * progress dialog, which showProgress replaces and dismissProgress closes and clears. Money
 * display builds on formatMoney, and the order image URLs combine buildOrderImageName with
 * ORDER_IMAGE_HOST and an optional width suffix. The user helpers read TApplication.currentUser.
 */
package com.jaldania.buyerapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.ContactSellerActivity;
import com.jaldania.buyerapp.activity.main.CustomServiceActivity;
import com.jaldania.buyerapp.activity.main.GuideHandleActivity;
import com.jaldania.buyerapp.api.LoginRequests;
import com.jaldania.buyerapp.entity.BuyerEntity;
import com.jaldania.buyerapp.entity.OrderDetailEntity;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具：提示、键盘、金额、订单图片、弹窗、刷新控件、用户状态、页面跳转
 */
public class AppUtils {

    /** 订单截图的图片地址：上传(七牛)的文件名在 AppConfig.baseUrl 下的 /img/ 取回 */
    public static final String ORDER_IMAGE_HOST = AppConfig.baseUrl + "/img/";
    /** 图片服务的缩放参数，后接限定的宽度(像素) */
    private static final String IMAGE_WIDTH_PARAM = "?imageView2/2/w/";
    /**
     * Pixel widths put after IMAGE_WIDTH_PARAM: 200 for thumbnail URLs and 720 for non-original
     * full images.
     */
    private static final int THUMB_WIDTH = 200;
    private static final int SCALED_WIDTH = 720;

    /** 输入金额与商家设置的商品总价(单价×件数)相差超过总价的这个比例即为差距过大 */
    private static final BigDecimal MAX_AMOUNT_GAP_RATE = new BigDecimal("0.5");
    /**
     * One minute in milliseconds (60,000); the 1000L literal keeps the arithmetic in long.
     */
    private static final long MINUTE = 60 * 1000L;
    /**
     * One day is 1,440 minutes, or 86,400,000 ms.
     */
    private static final long DAY = 24 * 60 * MINUTE;
    /** 刷新结束前的停留时间 */
    private static final long REFRESH_STOP_DELAY = 500;
    /** 本地图片预览解码时短边的最小像素 */
    private static final int PREVIEW_SIZE = 720;

    /**
     * allBound compares statuses against this exact string, so every bound status must use this
     * constant.
     */
    private static final String BOUND = "已绑定";
    private static final String UNBOUND = "未绑定";
    /** 订单状态码对应的文字，下标即状态码 */
    private static final String[] ORDER_STATES = {"待操作", "待返款", "待收货", "已收货", "已完成", "已取消", "已关闭"};

    /**
     * Matches http or https plus a run of URL characters. Java's \w is ASCII here, so the match
     * stops at whitespace or at Chinese text that directly follows the link.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");
    /**
     * The id= must follow ? or &, so "?itemid=5" does not match, while "?a=1&id=123" gives "123".
     */
    private static final Pattern ID_PATTERN = Pattern.compile("[?&]id=(\\d+)");
    /**
     * An optional minus sign, digits, then at most two decimals; "-3.5" and "12" pass, while
     * "12.", ".5" and "1.234" fail.
     */
    private static final Pattern MONEY_PATTERN = Pattern.compile("-?\\d+(\\.\\d{1,2})?");

    /**
     * The only progress dialog that is tracked. It is static so dismissProgress can close it from
     * any screen.
     */
    private static ProgressDialog progressDialog;

    // ---------------- 提示与键盘 ----------------

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** 让输入框获得焦点并弹出键盘 */
    public static void showKeyboard(EditText editText, Context context) {
        // The field is focused first, so the soft keyboard opens for it.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window supplies the token; flag 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** 按下的位置不在当前获得焦点的输入框内时收起键盘 */
    public static void hideKeyboardOnTouchOutside(View focused, MotionEvent event, Context context) {
        // A null or non-EditText focused view fails instanceof, so nothing happens.
        if (focused instanceof EditText) {
            int[] location = new int[2];
            // Both the view position and the raw event coordinates are absolute screen
            // coordinates. Example: a field at (100,400) sized 300x80 with a touch at rawX 50 lies
            // outside, so the keyboard hides.
            focused.getLocationOnScreen(location);
            float x = event.getRawX();
            float y = event.getRawY();
            if (x < location[0] || x > location[0] + focused.getWidth()
                    || y < location[1] || y > location[1] + focused.getHeight()) {
                hideKeyboard(focused, context);
            }
        }
    }

    // ---------------- 金额 ----------------

    /** 金额保留两位小数，如 "25.0" 为 "25.00"；空为 "0.00"，不是数字的原样返回 */
    public static String formatMoney(String amount) {
        // Null and empty input both give "0.00".
        if (TextUtils.isEmpty(amount)) {
            return "0.00";
        }
        try {
            // HALF_UP rounding turns "3.145" into "3.15" and "25" into "25.00". toPlainString
            // avoids exponent form, so "1E+3" becomes "1000.00".
            return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            // Non-numeric text such as "abc" comes back unchanged, so callers can receive text
            // that is not a money value.
            return amount;
        }
    }

    /** 金额遮罩：保留首位，其余数字换成*，如 "128.50" 为 "1**.**" */
    public static String maskAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return amount;
        }
        // The first character is kept even when it is a minus sign, and non-digits such as the dot
        // stay: "-12.50" becomes "-**.**".
        return amount.charAt(0) + amount.substring(1).replaceAll("\\d", "*");
    }

    /** 未处理(状态"0")的订单金额遮罩显示，其余状态正常显示 */
    public static String formatAmount(String orderState, String amount) {
        String money = formatMoney(amount);
        // Example: ("0", "128.5") is formatted to "128.50", then masked to "1**.**"; state "1"
        // shows "128.50".
        return "0".equals(orderState) ? maskAmount(money) : money;
    }

    /** 拆成整数和小数两部分，如 "12.5" 为 {"12", "50"} */
    public static String[] splitPrice(String price) {
        // This works on formatMoney output, so "12.5" becomes "12.50" and then {"12", "50"}.
        String[] parts = formatMoney(price).split("\\.");
        // Any other split count comes from text that formatMoney left unformatted. The first piece
        // is then paired with "00", for example "abc" gives {"abc", "00"}.
        return parts.length == 2 ? parts : new String[]{parts[0], "00"};
    }

    /** 金额格式：数字，最多两位小数 */
    public static boolean isMoneyFormat(String amount) {
        return MONEY_PATTERN.matcher(amount).matches();
    }

    /** 输入金额与商家设置的商品总价(成交价×每单件数)相差超过总价的一半 */
    public static boolean isOverLimit(String amount, OrderDetailEntity order) {
        // Total is price times pieces per task, for example 30.00 × 2 = 60.00. Non-numeric text in
        // either field makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal total = new BigDecimal(order.getTransactionPrice().trim())
                .multiply(new BigDecimal(order.getProductCountsPerTask().trim()));
        BigDecimal gap = new BigDecimal(amount.trim()).subtract(total).abs();
        // The comparison is strict. With a total of 60, an amount of 95 (gap 35 > 30) is over the
        // limit, but 90 (gap exactly 30) is not.
        return gap.compareTo(total.multiply(MAX_AMOUNT_GAP_RATE)) > 0;
    }

    // ---------------- 文字遮罩与编号 ----------------

    /** 隔一个字遮一个，如 "ABCDE" 为 "A*C*E" */
    public static String maskEveryOther(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text);
        // Odd indexes 1, 3, 5 and so on are replaced, so "AB" becomes "A*".
        for (int i = 1; i < sb.length(); i += 2) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }

    /** 证件号、卡号只显示前四位和后四位，如 "6222021234567890" 为 "6222********7890" */
    public static String maskMiddle(String number) {
        // Numbers of 8 characters or fewer are returned unmasked, because showing four at each end
        // would reveal them in full.
        if (TextUtils.isEmpty(number) || number.length() <= 8) {
            return number;
        }
        StringBuilder sb = new StringBuilder(number.substring(0, 4));
        // Appends length − 8 stars, so the masked text keeps the original length; 16 characters
        // give 8 stars.
        for (int i = 8; i < number.length(); i++) {
            sb.append('*');
        }
        return sb.append(number.substring(number.length() - 4)).toString();
    }

    /** 编号前面补0到指定位数，如 ("123", 6) 为 "000123"；已够长的原样返回 */
    public static String formatZeroPadded(String id, int length) {
        if (id == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Adds length − id.length() zeros; when the id is already long enough the loop does not
        // run.
        for (int i = id.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(id).toString();
    }

    // ---------------- 链接 ----------------

    /** 取出分享文字中的第一个链接，没有时原样返回 */
    public static String extractUrl(String text) {
        Matcher matcher = URL_PATTERN.matcher(text);
        // Only the first link is returned; text without any link comes back whole.
        return matcher.find() ? matcher.group() : text;
    }

    /** 商品链接中的商品ID(参数id)，如 "https://item.taobao.com/item.htm?spm=a&id=123" 为 "123"；没有时为空串 */
    public static String extractId(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Matcher matcher = ID_PATTERN.matcher(url);
        // The first match wins and only the digits are captured, so "?a=1&id=123&id=9" gives
        // "123".
        return matcher.find() ? matcher.group(1) : "";
    }

    /** 站点域名(版本检测用) */
    public static String getSiteHost() {
        // Only the host part of baseUrl is kept; the scheme, port and path are dropped.
        return Uri.parse(AppConfig.baseUrl).getHost();
    }

    // ---------------- 时间 ----------------

    /** 截图时间：EXIF拍摄时间，没有时为文件修改时间(毫秒) */
    public static long getPhotoTime(String path) {
        try {
            // EXIF stores the time as "yyyy:MM:dd HH:mm:ss". It is parsed in the device's default
            // time zone; Locale.CHINA only fixes the formatting symbols.
            String taken = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (!TextUtils.isEmpty(taken)) {
                return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINA).parse(taken).getTime();
            }
        } catch (IOException | ParseException e) {
            // A read or parse failure, like an empty EXIF tag, falls through to the file's
            // modification time.
            e.printStackTrace();
        }
        // File.lastModified gives 0 for a missing file.
        return new File(path).lastModified();
    }

    /** 后一张比前一张至少晚一分钟 */
    public static boolean isOver1Minute(long before, long after) {
        // Exactly 60,000 ms counts as enough; a negative gap (after earlier than before) is false.
        return after - before >= MINUTE;
    }

    /** 后一张比前一张至少晚三分钟 */
    public static boolean isOver3Minutes(long before, long after) {
        // Three minutes is 180,000 ms, inclusive.
        return after - before >= 3 * MINUTE;
    }

    /** 订单时间("yyyy-MM-dd HH:mm:ss")毫秒化，无法解析时为0 */
    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            // Parsed in the default time zone; any parse failure returns 0, which callers treat as
            // unknown.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 订单时间距今已满三天(可以评价)；时间无法解析时为false */
    public static boolean isOlderThan3Days(String orderTime) {
        long time = parseTime(orderTime);
        // The time > 0 guard keeps the 0 from a failed parse from counting as an order far in the
        // past. Three days is 259,200,000 ms.
        return time > 0 && System.currentTimeMillis() - time >= 3 * DAY;
    }

    /** 请求签名用的当前时间(毫秒) */
    public static String getCurrentTimeString() {
        return String.valueOf(System.currentTimeMillis());
    }

    // ---------------- 订单图片 ----------------

    /** 订单截图的文件名：订单号_步骤_序号.jpg，如 "1001_2_1.jpg" */
    public static String buildOrderImageName(OrderDetailEntity order, String group, String number) {
        // Example: order ID 1001, group "2" and number "1" give "1001_2_1.jpg".
        return order.getOrderId() + "_" + group + "_" + number + ".jpg";
    }

    /** 图片地址；original为false时取限宽缩放的图 */
    public static String getImageUrl(String fileName, boolean original) {
        // When original is false, "?imageView2/2/w/720" is appended; when true, the bare host plus
        // file name is used.
        return ORDER_IMAGE_HOST + fileName + (original ? "" : IMAGE_WIDTH_PARAM + SCALED_WIDTH);
    }

    /** 订单截图地址；手机任务(original)取原图，电脑任务的拍照取缩放图 */
    public static String getOrderImageUrl(OrderDetailEntity order, String group, String number, boolean original) {
        return getImageUrl(buildOrderImageName(order, group, number), original);
    }

    /** 订单截图的缩略图地址 */
    public static String getOrderImageThumbUrl(OrderDetailEntity order, String group, String number) {
        // The same name as getOrderImageUrl, with width 200 in place of 720.
        return ORDER_IMAGE_HOST + buildOrderImageName(order, group, number) + IMAGE_WIDTH_PARAM + THUMB_WIDTH;
    }

    /** 按短边不小于minSide的最大2的幂采样解码 */
    public static Bitmap decodeSampledBitmap(String path, int minSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample while the halved short side still reaches minSide. Example: a
        // 3000x4000 file with minSide 720 tries 1500 (sample 2) and 750 (sample 4), stops at 375,
        // and decodes 750x1000 with sample 4.
        while (shortSide / (sample * 2) >= minSide) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        // For a file that can't be decoded this returns null, which showLocalImage handles with
        // its thumbnail fallback.
        return BitmapFactory.decodeFile(path, options);
    }

    /** 图片转JPEG的Base64文字 */
    public static String encodeBitmapBase64(Bitmap bitmap) {
        if (bitmap == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 JPEG. NO_WRAP leaves out the line breaks Base64 would otherwise insert.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // ---------------- 图片文件 ----------------

    /** 拍照保存路径；inCache为true时放在缓存目录(由clearAppCache清除) */
    public static String getImagePath(String name, boolean inCache, Context context) {
        // The cache directory is the one clearAppCache empties; the files directory is left alone.
        File dir = inCache ? context.getExternalCacheDir() : context.getExternalFilesDir(null);
        return new File(dir, name + ".jpg").getAbsolutePath();
    }

    /** 相册返回的Uri对应的文件路径 */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null; finally closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** 存入系统相册，成功为true */
    public static boolean saveImageToGallery(Bitmap bitmap, String fileName, Context context) {
        // insertImage returns the new entry's URL string, or null when the insert fails.
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, fileName, fileName) != null;
    }

    /** 清空应用的缓存目录 */
    public static void clearAppCache(Context context) {
        // Both the internal and the external cache are emptied; the directories themselves stay.
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // listFiles returns null for plain files and unreadable directories, which ends the
        // recursion.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children are removed before their directory, because File.delete fails on a
            // non-empty directory. Each delete's result is ignored.
            deleteContents(file);
            file.delete();
        }
    }

    /** 读取assets中的省市区数据 */
    public static String readAddressFile(Context context) {
        // try-with-resources closes the asset stream. The bytes are gathered in 4 KB chunks and
        // decoded as UTF-8 only once at the end, so multi-byte characters split across chunks stay
        // intact.
        try (InputStream in = context.getAssets().open("province_data.xml")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure gives an empty string, not null.
            return "";
        }
    }

    // ---------------- 弹窗 ----------------

    /** 网络图片全屏弹窗，点击关闭 */
    public static PopupWindow showImagePopup(String url, Activity activity, View parent) {
        ImageView image = new ImageView(activity);
        // Glide loads asynchronously, so the popup opens at once and the picture appears when
        // loaded.
        Glide.with(activity).load(url).into(image);
        return showPopup(image, parent);
    }

    /** 本地截图全屏弹窗；图片读不出时显示缩略图 */
    public static void showLocalImage(ImageView thumb, Activity activity, View parent, String path) {
        ImageView image = new ImageView(activity);
        // Decoded so the short side stays at least 720 pixels, limiting memory for large camera
        // files.
        Bitmap bitmap = decodeSampledBitmap(path, PREVIEW_SIZE);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageDrawable(thumb.getDrawable());
        }
        showPopup(image, parent);
    }

    private static PopupWindow showPopup(ImageView image, View parent) {
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A full-screen focusable popup; tapping the image dismisses it.
        final PopupWindow popup = new PopupWindow(image, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        image.setOnClickListener(v -> popup.dismiss());
        // The parent only supplies the window; the popup is centred in it.
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return popup;
    }

    /** 第一次找到目标商品时的重要提醒 */
    public static void showImportantRemind(Activity activity, boolean confirmed) {
        // Shown only while confirmed is false; the null listener lets the button just close the
        // dialog.
        if (!confirmed) {
            new AlertDialog.Builder(activity).setTitle("重要提醒")
                    .setMessage("已找到目标商品，请按任务要求浏览后再下单，并按实际支付金额填写垫付金额")
                    .setPositiveButton("我知道了", null).show();
        }
    }

    /** 视频教程未开放 */
    public static void showVideoDisabled(int step) {
        // The application instance is the toast context, so no activity is needed.
        showToast(TApplication.instance, "该步骤的视频教程暂未开放");
    }

    public static AlertDialog showDialogView(Activity activity, View view) {
        // Created and shown here, then returned so the caller can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
        return dialog;
    }

    public static void showProgress(Activity activity, String message) {
        // The previous dialog is closed first, so only one stays referenced.
        dismissProgress();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        // Not cancelable, so the back key won't close it; dismissProgress must be called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The reference is cleared even when the dialog had already been closed.
        progressDialog = null;
    }

    // ---------------- 界面 ----------------

    /** 在主线程显示刷新圈 */
    public static void startRefresh(final SwipeRefreshLayout layout) {
        // View.post queues the call on the main thread, so it can be invoked from background
        // callbacks.
        layout.post(() -> layout.setRefreshing(true));
    }

    /** 稍候在主线程执行(由runnable停止刷新并处理结果) */
    public static void stopRefreshDelayed(SwipeRefreshLayout layout, Runnable runnable) {
        // The runnable itself must stop the refresh; it runs after 500 ms on the main thread.
        layout.postDelayed(runnable, REFRESH_STOP_DELAY);
    }

    /** 让ListView按全部条目撑开高度(放在ScrollView中时) */
    /** 注册仅接收本应用广播的回调：Android 13起不导出，更早的版本要求发送方持有本应用的内部广播权限 */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // On Android 13 and later, the receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13, senders must hold the permission named package name plus
            // ".permission.INTERNAL_BROADCAST". The null handler delivers broadcasts on the main
            // thread.
            context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.INTERNAL_BROADCAST", null);
        }
    }

    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter the height is left as it is.
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // 0 is an UNSPECIFIED measure spec, so each row reports its natural height.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider between each pair of rows. Example: three rows of 100 px and 2 px dividers
        // give 304; an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    public static void setTitleBar(final Activity activity, String title) {
        ((TextView) activity.findViewById(R.id.text_top_backbtn)).setText(title);
        activity.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public static void setTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    // ---------------- 用户 ----------------

    public static String getUserId() {
        BuyerEntity user = TApplication.currentUser;
        // Returns "" when no one is signed in or the ID is missing.
        return user == null || user.getUser_ID() == null ? "" : user.getUser_ID();
    }

    /**
     * 五项绑定的状态：身份证、银行卡、微信、QQ、淘宝。
     * 状态标记：-1未提交，0审核中，2未通过，1身份证已通过，3淘宝审核中，4淘宝已通过，5淘宝未通过
     */
    public static String[] getBindStatus() {
        BuyerEntity user = TApplication.currentUser;
        // One account state covers both the first and the fifth entry, and getBindStatus expects a
        // signed-in user. Example: state 3 shows the first entry as bound but the fifth as under
        // review; state 1 shows the first bound and the fifth unbound.
        int state = user.getAccount_State();
        String idCard = state == -1 ? UNBOUND : state == 0 ? "审核中" : state == 2 ? "审核未通过" : BOUND;
        String taobao = state == 3 ? "审核中" : state == 4 ? BOUND : state == 5 ? "审核未通过" : UNBOUND;
        // The middle three entries come from whether the bank account number, getAlipay_Account_No
        // and QQ fields are non-empty.
        return new String[]{idCard, boundIfFilled(user.getBank_Account_No()), boundIfFilled(user.getAlipay_Account_No()),
                boundIfFilled(user.getUser_QQ()), taobao};
    }

    private static String boundIfFilled(String value) {
        // Null and empty both count as unbound.
        return TextUtils.isEmpty(value) ? UNBOUND : BOUND;
    }

    public static boolean allBound(String[] statuses) {
        // Any review or unbound label fails the check; an empty array returns true.
        for (String status : statuses) {
            if (!BOUND.equals(status)) {
                return false;
            }
        }
        return true;
    }

    /** 重新获取用户信息，结果以ACTION_INITDATA广播 */
    public static void resetState() {
        // The result arrives asynchronously through the ACTION_INITDATA broadcast, not as a return
        // value.
        LoginRequests.getUserInfo();
    }

    /** 订单状态码对应的文字 */
    public static String getOrderStatusText(String state) {
        for (int i = 0; i < ORDER_STATES.length; i++) {
            // Matches only the plain decimal index, so "3" gives "已收货". "03", null or "7" fall
            // through and get "状态" plus the raw value, such as "状态7".
            if (String.valueOf(i).equals(state)) {
                return ORDER_STATES[i];
            }
        }
        return "状态" + state;
    }

    /** 设置了http代理 */
    public static boolean isProxySet(Context context) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // Needs both JVM properties to be set; a port of "-1" counts as no proxy.
        return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(port) && !"-1".equals(port);
    }

    // ---------------- 页面跳转 ----------------

    public static void openCustomerService(Context context) {
        context.startActivity(new Intent(context, CustomServiceActivity.class));
    }

    /** 核对链接教程 */
    public static void openGuidePage(Activity activity) {
        activity.startActivity(new Intent(activity, GuideHandleActivity.class));
    }

    public static void openPermissionSettings(Activity activity) {
        // Opens the system's details page for this package, where permissions can be changed.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** 查询商家的手机号与QQ后打开联系商家页 */
    public static void openContactSeller(final Activity activity, String sellerId) {
        // A GET request with sellerId as a query parameter under the buyer API base URL.
        RequestParams params = new RequestParams(AppConfig.buyerApiUrl + "sellerContact");
        params.addQueryStringParameter("sellerId", sellerId);
        RequestHelper.get2(params, "sellerContact" + sellerId, new ResultCallback() {
            @Override
            public void onResult(String result) {
                // When the parser yields null, no page opens.
                JSONObject data = new ResponseParser(activity, result).parseObject();
                if (data != null) {
                    Intent intent = new Intent(activity, ContactSellerActivity.class);
                    // optString gives "" for a missing key, so the contact page always receives
                    // both extras.
                    intent.putExtra("phone", data.optString("phone"));
                    intent.putExtra("qq", data.optString("qq"));
                    activity.startActivity(intent);
                }
            }
        });
    }
}
