package com.jaldania.buyerapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 文件 Uri 工具。TApplication 已放开 file:// Uri 的 StrictMode 检查，这里直接用文件 Uri
 */
public class FileUriUtil {

    /** 本地路径转 Uri（如拍照的输出位置） */
    public static Uri getUriForPath(Context context, String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * 给 intent 设置文件数据和类型，并授予读取（writable 为 true 时还有写入）权限
     */
    public static void setDataAndTypeCompat(Context context, Intent intent, String type, String path, boolean writable) {
        intent.setDataAndType(getUriForPath(context, path), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writable) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
