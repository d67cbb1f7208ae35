package com.jaldania.buyerapp.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldania.buyerapp.TApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.function.Consumer;

import stubhost.AppHost;
import stubserver.Buyer;
import stubserver.HostRunner;
import stubserver.Store;

/** What a user does on the account screens, and the buyers these tests alone use. */
final class AccountSteps {
    static final Store STORE = HostRunner.SERVER.store;
    static final Random RND = new Random();

    private AccountSteps() {
    }

    /** The app's statics that outlive a test. */
    static void reset() {
        TApplication.logined = false;
        TApplication.TOKEN = "";
        TApplication.mustUpdate = false;
    }

    static String freePhone(String prefix) {
        String phone;
        do {
            phone = prefix + String.format("%08d", RND.nextInt(100000000));
        } while (STORE.byPhone(phone) != null);
        return phone;
    }

    /** A buyer only this test uses: a fresh phone, password 123456, then what setup gives it. */
    static Buyer newBuyer(Consumer<Buyer> setup) {
        Buyer b = new Buyer();
        synchronized (STORE) {
            b.phone = freePhone("139");
            b.password = "123456";
            setup.accept(b);
            STORE.addBuyer(b);
        }
        return b;
    }

    /** ID card passed (state 1) for the name 李四. */
    static void idPassed(Buyer b) {
        b.ZTBJ = 1;
        b.SFZXM = "李四";
        b.SFZBH = idNumber(30);
    }

    /** All five bindings done (state 4). */
    static void allBound(Buyer b) {
        idPassed(b);
        b.ZTBJ = 4;
        b.YHMC = "中国银行";
        b.YHZH = "6216610200016587010";
        b.YHSF = "广东省";
        b.YHCS = "广州市";
        b.YHZHMC = "中国银行";
        b.YHKHXM = "李四";
        b.ZFBXM = "李四";
        b.ZFBBH = "wx_lisi";
        b.QQ = "20002002";
        b.WWID = "tb_" + b.phone;
        b.SJRXM = "李四";
        b.SJRSJH = b.phone;
        b.SJRDZ = "天河路1号";
        b.SJRSF = "广东省";
        b.SJRDS = "广州市";
        b.SJRQX = "天河区";
        b.SJRXB = "0";
        b.SJRNL = "30";
        b.SFHB = "0";
    }

    /** An 18-digit ID number with a valid check digit of someone born this year minus age. */
    static String idNumber(int age) {
        int year = Calendar.getInstance().get(Calendar.YEAR) - age;
        String body = "110101" + year + "0101" + String.format("%03d", RND.nextInt(1000));
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        return body + "10X98765432".charAt(sum % 11);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The screen the app opened next, which must be of the given type. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> type) {
        Activity a = AppHost.follow();
        assertEquals(type, a == null ? null : a.getClass());
        return (T) a;
    }

    static void row(Activity a, int listId, int position) {
        row((ListView) a.findViewById(listId), position);
    }

    static void row(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.idle();
    }

    /** Picks a row of the list in the dialog on top (the province/city/county picker). */
    static void pick(int position) {
        Dialog d = ShadowDialog.getLatestDialog();
        row(find(d.getWindow().getDecorView(), ListView.class), position);
    }

    static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The phone's camera app, which answers ACTION_IMAGE_CAPTURE. */
    static void cameraApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    /** The camera app takes the photo the screen asked for: a small JPEG where it said, then RESULT_OK. */
    static void takePhoto(Activity a) throws IOException {
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File file = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 90, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
        AppHost.idle();
    }

    /** Hands the result the opened screen set back to the screen that asked for it. */
    static void returnResult(Activity caller, Activity opened) {
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(asked.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        AppHost.idle();
    }
}
