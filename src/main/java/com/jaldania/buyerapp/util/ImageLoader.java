/*
 * A lazily created shared instance that sends Glide requests into ImageViews. Images can load
 * centre-cropped, unchanged, or from drawable resources with a choice of crop or fit.
 */
package com.jaldania.buyerapp.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载（Glide），地址可为网络地址或本地路径
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** 居中裁剪填满控件 */
    public void loadCropped(Context context, String path, ImageView view) {
        // The image is scaled to fill the view, and the overflow is cropped.
        Glide.with(context).load(path).apply(RequestOptions.centerCropTransform()).into(view);
    }

    /** 原样加载 */
    public void loadPlain(Context context, String path, ImageView view) {
        Glide.with(context).load(path).into(view);
    }

    /**
     * 加载资源图片
     *
     * @param scaleMode 1为居中裁剪填满，其他为完整显示
     */
    public void loadResource(Context context, int resId, ImageView view, int scaleMode) {
        // Any value other than 1, including 0, fits the whole image inside the view.
        RequestOptions options = scaleMode == 1 ? RequestOptions.centerCropTransform() : RequestOptions.fitCenterTransform();
        Glide.with(context).load(resId).apply(options).into(view);
    }
}
