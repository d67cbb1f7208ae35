package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldania.buyerapp.R;
import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.activity.main.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Buyer;
import stubserver.HostRunner;
import stubserver.Store;

/**
 * The host stand-in's hands: starts activities the way Android does (from an intent, through their
 * lifecycle), lets the main looper run while the app's requests go to the stand-in server, follows the
 * screens the app starts, and shows a screen (its visible texts, and a PNG under target/screens when
 * Robolectric draws real pixels).
 */
public final class AppHost {
    private AppHost() {
    }

    /** A user's phone: the device id, and the permissions a user grants when the app asks. */
    public static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.CALL_PHONE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    /** A program start is a new process: the app's static state is as it was when its classes loaded. */
    public static void newProcess() {
        TApplication.hasCheckedVersion = false;
        TApplication.mustUpdate = false;
        TApplication.logined = false;
        TApplication.isAutoLogin = true;
        TApplication.showFrontImage = false;
        TApplication.TOKEN = "";
    }

    /**
     * From the launcher, as a user goes: the splash, the shopping front, its entrance, the login screen with
     * the given buyer, to the main screen, which it returns. Each screen is shown (see show).
     */
    public static Activity startAndLogin(String phone, String password) {
        newProcess();
        phone();
        Activity splash = launch(SplashActivity.class);
        show(splash, "1-splash");
        advance(2100);
        Activity front = follow();
        run(3200);
        finishPageLoads(front.getWindow().getDecorView());
        show(front, "2-shopping-front");
        Activity login = null;
        for (int i = 0; i < 3 && login == null; i++) {
            click(front, R.id.tv_entrance);
            run(800);
            login = follow();
        }
        show(login, "3-login");
        ((EditText) login.findViewById(R.id.et_denglu_yonghuming)).setText(phone);
        ((EditText) login.findViewById(R.id.et_denglu_mima)).setText(password);
        click(login, R.id.btn_denglu);
        final Activity[] main = new Activity[1];
        waitFor(() -> (main[0] = follow()) != null, 15000);
        run(1500);
        show(main[0], "4-main");
        return main[0];
    }

    /**
     * The user's answer to the permission dialog the activity (or its fragment) last asked for: the platform
     * delivers it back to the asker (granted ones are then held by the app).
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        idle();
    }

    /** The user pulls the list down: the layout tells its refresh listener, as at the end of the gesture. */
    public static void pull(android.support.v4.widget.SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /** The list's last row: XListView's "加载更多" footer, which the user taps (or scrolls to) to load the next page. */
    public static View footer(android.widget.ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The intents the app started since the last look (oldest first), taken off the host's list. */
    public static List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) out.add(0, next);
        return out;
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen the app last asked for (null when it asked for none). */
    @SuppressWarnings("unchecked")
    public static Activity follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        try {
            return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Lets background work (the app's requests) run until the condition holds, moving the main looper's
     * clock on with real time so that the app's delayed steps fall due as they would on a device.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            advance(20);
        }
    }

    /** Lets the app run for a while (real and looper time). */
    public static void run(long millis) {
        waitFor(() -> false, millis);
    }

    /**
     * The page renderer's stand-in: each WebView on the screen finishes loading the page it was last asked
     * for, so its client hears the page start and finish as on a device (the pages themselves are not drawn).
     */
    public static void finishPageLoads(View v) {
        if (v instanceof WebView) {
            WebView web = (WebView) v;
            String url = shadowOf(web).getLastLoadedUrl();
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (url != null && client != null) {
                client.onPageStarted(web, url, null);
                client.onPageFinished(web, url);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) finishPageLoads(g.getChildAt(i));
        }
        idle();
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (v == null) throw new IllegalStateException("no view " + id + " in " + activity.getClass().getSimpleName());
        v.performClick();
        idle();
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Prints the screen's activity and texts; saves target/screens/NAME.png when pixels are drawn. */
    public static void show(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        System.out.println("[screen] " + name + ": " + activity.getClass().getName() + " " + texts(root));
        if (GraphicsMode.Mode.NATIVE != org.robolectric.config.ConfigurationRegistry.get(GraphicsMode.Mode.class)) return;
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new buyer on the stand-in server, bound like the seeded 13800000001 but without orders, with the
     * given daily allowance ("" for a rating not yet updated); returns its phone (password 123456).
     */
    public static String newBuyer(String allowance) {
        Store st = HostRunner.SERVER.store;
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Buyer b = gson.fromJson(gson.toJson(st.byPhone("13800000001")), Buyer.class);
        b.phone = String.format("139%08d", st.nextId());
        b.password = "123456";
        b.token = null;
        b.device = null;
        b.MTRWDS = allowance;
        b.MTLLDS = allowance;
        st.addBuyer(b);
        return b.phone;
    }

    /**
     * The logged-in buyer's request to the stand-in server's task side, as the app sends it (e.g. "acceptOrder",
     * "taskId=20013&taskType=3"; "cancelOrder", "orderId=..&reason=0"); returns the reply.
     */
    public static String stalk(String phone, String route, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL(HostRunner.SERVER.baseUrl() + "/v2/stalk/" + route).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("jn", HostRunner.SERVER.store.byPhone(phone).token);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
