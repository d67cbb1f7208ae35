/*
 * Saves and restores one avatar per user in a SharedPreferences file named after the user. The
 * bitmap is stored as a Base64 string under "touxiang", next to its source path under "imagePath".
 */
package com.jaldania.buyerapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 存储头像
 */
public class AvatarStore {

	public static void saveAvatar(Bitmap bm, Context context, String userName, String imagePath) {
		SharedPreferences preferences = context.getSharedPreferences(
				userName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		try {
			editor.putString("touxiang", AppUtils.encodeBitmapBase64(bm));
			editor.putString("imagePath", imagePath);
			// commit writes synchronously, blocking the calling thread until the data is stored.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Bitmap loadAvatar(Context context, String userName) {
		SharedPreferences preferences = context.getSharedPreferences(
				userName, Context.MODE_PRIVATE);
		String string = preferences.getString("touxiang", "");
		byte[] bmBytes = Base64.decode(string.getBytes(), Base64.DEFAULT);
		Bitmap bmBitmap = null;
		try {
			// decodeByteArray returns null for data it cannot decode as an image, so callers of
			// loadAvatar must handle a null result.
			bmBitmap = BitmapFactory.decodeByteArray(bmBytes, 0, bmBytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bmBitmap;
	}
	
}
