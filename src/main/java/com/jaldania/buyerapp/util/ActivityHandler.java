/*
 * A Handler that reaches its Activity only through a WeakReference, so a queued message does not
 * keep the Activity in memory; handleMessage just defers to Handler.
 */
package com.jaldania.buyerapp.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler
{

    WeakReference<Activity> activityRef;

    public ActivityHandler(Activity activity)
    {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns the reference, not the Activity; callers call get() and must handle null.
     */
    public WeakReference<Activity> getActivity()
    {
        return activityRef;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
    }

}
