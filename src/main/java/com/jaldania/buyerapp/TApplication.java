/*
 * Process-wide setup and shared state. onCreate starts the HTTP, push, customer-service chat,
 * trade and Qiniu upload libraries, installs the crash handler, and seeds static fields for login
 * and user state. The static instance and uploadManager fields let other classes reach this object
 * and the uploader without a context. A list of open activities is kept through addActivity and
 * removeActivity; removeAll or finishApp finish them all in one pass, and finishApp then ends the
 * process. attachBaseContext installs multidex before onCreate runs.
 */
package com.jaldania.buyerapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.jaldania.buyerapp.entity.BuyerEntity;
import com.jaldania.buyerapp.util.LocationHelper;
import com.jaldania.buyerapp.util.PreferencesUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.xutils.x;

/**
 * Application
 */
public class TApplication extends Application
{
    //版本检测一次
    public static boolean hasCheckedVersion = false;
    public static String currentVersion;
    //是否自动登录
    public static boolean isAutoLogin=true;
    //是否必须更新版本
    public static boolean mustUpdate=false;
    //是否已登录
    public static boolean logined=false;
    public static boolean showFrontImage=false;
    public static String appKey="";
    public static String loadUrl;
    public static String appName;
    public static String TOKEN="";
    public static BuyerEntity currentUser;
    public static UploadManager uploadManager;
    private PreferencesUtil preferencesUtil;
    public static long refreshStartTime=-1;
    /**
     * Kept in insertion order and allows duplicates; it is only changed through addActivity,
     * removeActivity, removeAll and finishApp below.
     */
    ArrayList<Activity> activities=new ArrayList<Activity>();
    @Override
    public void onCreate()
    {
        super.onCreate();
        x.Ext.init(this);
        x.Ext.setDebug(true); // 是否输出debug日志

        // Set before the library setup below, so anything that setup triggers can already reach
        // this object through the static field.
        instance=this;
        preferencesUtil = new PreferencesUtil("yd_sp");
        // Gives currentUser a non-null placeholder from startup, marked with account state -1
        // until real data replaces it.
        currentUser=new BuyerEntity();
        currentUser.setAccount_State(-1);
        setupDefaults();
        // Installs CrashHandler, which wraps whatever default handler exists at this point; a
        // library started later that sets its own default handler would replace it.
        init();
        appName =this.getResources().getString(R.string.strKey);
        OkGo.init(this);
        // 解除api>21的hideApi限制
        disableHiddenApiWarning();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        try
        {
            //=====================================OkGo的配置======================================================================//
            OkGo.getInstance().setConnectTimeout(60000).setReadTimeOut(60000).setWriteTimeOut(60000).setCacheMode(CacheMode.NO_CACHE).setCacheTime(-1L).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //==================================================客服配置===================================
        /**
         * SDK初始化
         */
        ChatClient.Options options = new ChatClient.Options();
        options.setAppkey("YOUR_EASEMOB_APPKEY");//必填项，客服渠道的AppKey
        options.setTenantId("YOUR_TENANT_ID");//必填项，租户ID
        options.showVisitorWaitCount();
        options.showAgentInputState();
        options.showMessagePredict();

        // 调用初始化方法
        boolean result = ChatClient.getInstance().init(this, options);
        // The trade SDK, the Qiniu upload manager and the StrictMode change are set up only when
        // the chat client init returns true; otherwise uploadManager stays null.
        if(result) {

            UIProvider.getInstance().init(this);

            //=====================================阿里妈妈的配置======================================================================//
            AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
            //=====================================七牛云的配置======================================================================//
            // 不同区域，上传域名不一样，需要单独配置
            Configuration config = new Configuration.Builder()
                    // 设置断点上传时的单次数据大小值。单位为Byte。
                    .chunkSize(512 * 1024)
                    // 设置表单上传和块上传的阈值。单位：Byte。超过这个值将使用分块上传，否则表单上传。
                    .putThreshhold(1024 * 1024)
                    // 设置连接超时时间。单位：秒。
                    .connectTimeout(10)
                    //设置是否使用https协议
                    .useHttps(System.getProperty("buyerapp.qiniuUpHost") == null)
                    // 设置响应超时时间。单位：秒。
                    .responseTimeout(60)
                    // 设置分区。
                    .zone(System.getProperty("buyerapp.qiniuUpHost") == null ? FixedZone.zone2 : new FixedZone(new String[]{System.getProperty("buyerapp.qiniuUpHost")}))
                    .build();
            uploadManager=new UploadManager(config);

            // On API 24 and above, the VM policy is replaced with one built from a fresh builder.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }
        }
    }
    /**
     * 解除api>21的hideApi限制
     */
    private void disableHiddenApiWarning() {
        // The first attempt only makes the private String constructor of PackageParser$Package
        // accessible; any failure is printed and does not stop the second attempt.
        try {
            Class pkgParserPkgCls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = pkgParserPkgCls.getDeclaredConstructor(new Class[]{String.class});
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            // mHiddenApiWarningShown -> true
            Class activityThreadCls = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMtd = activityThreadCls.getDeclaredMethod("currentActivityThread", new Class[0]);
            currentActivityThreadMtd.setAccessible(true);
            Object activityThreadObj = currentActivityThreadMtd.invoke(null, new Object[0]);
            Field mHiddenApiWarningShownFld = activityThreadCls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShownFld.setAccessible(true);
            mHiddenApiWarningShownFld.setBoolean(activityThreadObj, true);
        } catch (Exception e) {

        }
    }
    @Override
    public void onTerminate()
    {
        super.onTerminate();
        // Location updates are stopped before the helper is destroyed.
        LocationHelper.stopLocation();
        LocationHelper.destroyLocation();
    }

    public PreferencesUtil getPreferencesUtil()
    {
        return preferencesUtil;
    }

    private void setupDefaults()
    {

    }

    /***
     * 程序初始化
     */
    public void init()
    {
        //程序崩溃时触发线程  以下用来捕获程序崩溃异常
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    public void removeActivity(Activity activity)
    {
        // Removes only the first matching entry, so an activity added twice stays listed once.
        activities.remove(activity);
    }
    public void removeAll()
    {
        // Finishes each tracked activity and skips null entries. If an exception occurs, it is
        // printed and the list is not cleared.
        try
        {
            for(Activity activity:activities)
            {
                if(null!=activity)
                    activity.finish();
            }
            activities.clear();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void addActivity(Activity activity)
    {
        // No duplicate check, so an activity added twice is finished twice by removeAll or
        // finishApp.
        activities.add(activity);
    }

    public void finishApp()
    {
        // Same finish pass as removeAll, then the process is killed and the VM exits with status
        // 0, even if the pass threw.
        try
        {
            for(Activity activity:activities)
            {
                if(null!=activity)
                    activity.finish();
            }
            activities.clear();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //退出application
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
    //当前app的实例
    public static TApplication instance = null;
    /**
     * 获取当前进程名
     * @param context
     * @return 进程名
     */
    public static String getCurProcessName(Context context) {

        // Scans the running app processes for the one whose pid matches this process and returns
        // its name, or null when none matches.
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Runs before onCreate, so multidex is installed before any of the setup there loads classes.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // 启用 multidex
        MultiDex.install(this);
    }
}
