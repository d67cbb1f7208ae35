/*
 * Shrinks images so both sides fit within a maximum width and height. loadScaledBitmap first reads
 * the source's bounds and picks a power-of-two sample size. It then decodes again with that size
 * and passes the result to compressBitmap for an exact proportional downscale. compressBitmap also
 * works alone on any bitmap.
 */
package com.jaldania.buyerapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片尺寸压缩：按比例缩小到不超过给定宽高
 */
public class ImageCompressor {

    /** 压缩参数 */
    public static class Config {
        /**
         * Limits in pixels; sourceUri is opened through the content resolver.
         */
        public int maxWidth;
        public int maxHeight;
        public Uri sourceUri;
    }

    /**
     * 按比例缩小，宽高都不超过上限；本来就不超过时原样返回
     */
    public static Bitmap compressBitmap(Bitmap bitmap, float maxWidth, float maxHeight) {
        if (bitmap == null) {
            return null;
        }
        // The scale is the larger overshoot ratio: 4000x3000 into 1000x1000 gives max(4, 3) = 4,
        // so the result is 1000x750.
        float scale = Math.max(bitmap.getWidth() / maxWidth, bitmap.getHeight() / maxHeight);
        if (scale <= 1) {
            // The same instance is returned, not a copy.
            return bitmap;
        }
        // The int casts truncate; true turns on filtering for smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);
    }

    /**
     * 读取 config.sourceUri 的图片，先按采样率解码再缩小到 config 的宽高以内
     *
     * @return 读取失败返回 null
     */
    public Bitmap loadScaledBitmap(Context context, Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 只读边
        // A bounds-only decode returns null even on success, so failure is judged by outWidth not
        // being set above 0.
        if (decode(context, config.sourceUri, options) == null && options.outWidth <= 0) {
            return null;
        }
        int sample = 1;
        // Keeps doubling only while both halved sides still reach their limits, so the decode
        // never falls below the target. Example: 4000x3000 into 1000x1000 stops at sample 2,
        // because sample 4 would make the height 750.
        while (options.outWidth / (sample * 2) >= config.maxWidth && options.outHeight / (sample * 2) >= config.maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // A fresh stream is opened because the first one was consumed. A null decode passes
        // through compressBitmap as null.
        return compressBitmap(decode(context, config.sourceUri, options), config.maxWidth, config.maxHeight);
    }

    private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // An unopenable Uri is logged and gives null.
            LogUtil.logInfo("ImageCompressor", e);
            return null;
        } finally {
            try {
                // The stream is closed on every path, including after a failed decode.
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
