/*
 * Turns the result Intent of an image pick or capture into a Bitmap. A Uri is loaded through
 * ImageCompressor with 200 by 200 as maximum size. Without a Uri, the "data" extra bitmap is
 * compressed with 800 and 600 as size arguments. It returns null when the Intent has neither; data
 * itself must not be null.
 */
package com.jaldania.buyerapp.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class ImagePicker {

    public static Bitmap fromIntent(Context context, Intent data, View root) {
        Uri uri = data.getData();
        if (uri == null) {
            Bundle bundle = data.getExtras();
            if (bundle != null)
                return ImageCompressor.compressBitmap((Bitmap) bundle.get("data"), 800.0F, 600.0F);
        } else {
            ImageCompressor.Config config = new ImageCompressor.Config();
            config.maxHeight = 200;
            config.maxWidth = 200;
            config.sourceUri = uri;
            ImageCompressor compressor = new ImageCompressor();
            return compressor.loadScaledBitmap(context, config);
        }
        return null;
    }
}
