/*
 * Holds the static listener registered with the system location manager. stopLocation unregisters
 * it and destroyLocation drops the reference, so stop must come before destroy.
 */
package com.jaldania.buyerapp.util;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.jaldania.buyerapp.TApplication;

/**
 * 定位（系统 LocationManager）。应用内没有开启定位的地方，未注册监听时停止和销毁不做任何事
 */
public class LocationHelper {

    /** 已注册到系统的定位监听 */
    private static LocationListener listener;

    /** 停止定位：注销已注册的监听 */
    public static void stopLocation() {
        // Does nothing when there is no listener or no application instance.
        if (listener != null && TApplication.instance != null) {
            LocationManager manager = (LocationManager) TApplication.instance.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(listener);
            }
        }
    }

    /** 销毁定位：释放监听 */
    public static void destroyLocation() {
        // Call stopLocation first; once this reference is cleared, stopLocation can no longer
        // unregister the listener.
        listener = null;
    }
}
