/*
 * Asks for storage read permission up front, from API 23 on, when it is not yet granted.
 */
package com.jaldania.buyerapp.apppickimagev3.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 图片选择器的准备工作
 */
public class ImagePickerHelper {

    private static final int REQUEST_READ_STORAGE = 0x2A1;

    /**
     * 在要选图片的页面创建时调用：还没有读取存储的权限时先申请，选择器打开时就能列出图片
     */
    public static void init(Activity activity) {
        // Activity.checkSelfPermission exists only from API 23, so the version test must run
        // first. The answer arrives in the activity's onRequestPermissionsResult with
        // REQUEST_READ_STORAGE.
        if (Build.VERSION.SDK_INT >= 23
                && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }
}
