/*
 * Installed as the default handler for uncaught exceptions: it shows a toast with the throwable's
 * text from a helper thread, sleeps two seconds so the toast can appear, then passes the throwable
 * to the handler that was default when this one was built, or kills the process if there was none.
 */
package com.jaldania.buyerapp;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * 捕获未处理的异常并提示
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Read once in the constructor, so it holds whichever handler was the default at that moment.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    TApplication application;
    public CrashHandler(TApplication application) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.application = application;
    }
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns true for any non-null throwable; the earlier handler then runs
        // after the toast delay.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // A 2000 ms pause lets the toast thread show its message before the process goes
                // down.
                Thread.sleep(2000);
            }catch (InterruptedException e) {
                Log.e("CatchExcep", "error : ", e);
            }
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }

    private boolean handleException(final Throwable throwable) {
        if(throwable == null)
            return false;
        // A toast needs a thread with a Looper, so a new thread prepares one and loops while the
        // crashing thread waits.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                throwable.printStackTrace();
                Toast.makeText(application.getApplicationContext(), "很抱歉,程序出现异常,即将退出." + throwable.toString(),
                        Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        return true;
    }
}
