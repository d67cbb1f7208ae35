/*
 * Checks by extension, ignoring case, whether a file name ends in jpg, jpeg or png.
 */
package com.jaldania.buyerapp.apppickimagev3.util;

import java.util.Locale;

/**
 * 图片文件判断
 */
public class ImageFileUtil {

    /** 按扩展名判断是否为图片（jpg、jpeg、png，与最新图片的查询一致） */
    public static boolean isImageFile(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }
}
