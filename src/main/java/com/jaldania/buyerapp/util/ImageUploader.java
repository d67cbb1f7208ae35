/*
 * Requests upload tokens from the server and uploads shrunken images. compressImageFile reads only
 * the image bounds and derives one scale from the shorter side against maxSize. It decodes with
 * that scale as the sample size, then resizes to exact dimensions. compressBitmap re-encodes the
 * result as JPEG and lowers the quality once if it exceeds a size cap. The bytes go to
 * TApplication.uploadManager under the given key and token.
 */
package com.jaldania.buyerapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jaldania.buyerapp.TApplication;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.ByteArrayOutputStream;

import org.xutils.http.RequestParams;

/**
 * 图片上传工具
 */
public class ImageUploader
{

    /** 获取七牛上传token，type为0 */
	public static void requestUploadTokenType0(String mainTaskCode, ResultCallback callback)
	{
		// The code goes in "key" and the token type in "type"; the string passed second to get2
		// joins type and code, so it differs for each code and type.
		RequestParams params = new RequestParams(AppConfig.qiniuUrl);
		params.addBodyParameter("key", mainTaskCode);
		params.addBodyParameter("type", "0");
		RequestHelper.get2(params, "type0key" + mainTaskCode, callback);
	}
	
	/** 获取七牛上传token，type为1 */
	public static void requestUploadTokenType1(String commentTaskCode, String commentImageNum, ResultCallback callback)
	{
		RequestParams params = new RequestParams(AppConfig.qiniuUrl);
		params.addBodyParameter("key", commentTaskCode);
		params.addBodyParameter("type", "1");
		RequestHelper.get2(params, "type1key" + commentTaskCode, callback);
	}

    /**
     * 上传文件
     *
     * @param compressedPath 原始图片路径
     * @param ossName 上传文件后台名
     * @param token 上传token
     * @param handler 结果处理
     */
	public static void uploadFile(String compressedPath, String ossName, String token, UpCompletionHandler handler)
	{
		// maxSize is fixed at 300 here, so the shorter side is capped at 300 px. targetSize
		// becomes 300/3 = 100, which is not above 100, so the 100 KB cap applies.
		byte[] array = compressImageFile(compressedPath, 300);
		TApplication.uploadManager.put(array, ossName, token, handler, null);
	}

    /**
     * 上传文件
     *
     * @param compressedPath 原始图片路径
     * @param maxSize 缩放后短边的最大像素
     * @param ossName 上传文件后台名
     * @param token 上传token
     * @param handler 结果处理
     */
	public static void uploadCompressedFile(String compressedPath, int maxSize, String ossName, String token, UpCompletionHandler handler)
	{
		// Integer division makes maxSize 302 give targetSize 100 and the 100 KB cap, while 303
		// gives 101 and the 400 KB cap.
		byte[] fileByte = compressImageFile(compressedPath, maxSize);
		TApplication.uploadManager.put(fileByte, ossName, token, handler, null);
	}

    /**
     * 压缩文件
     *
     * @param srcPath 原始图片路径
     * @param maxSize 缩放后短边的最大像素
     * @return 压缩后byte
     */
	static byte[] compressImageFile(String srcPath, int maxSize)
	{
		// A null or empty path yields null instead of bytes.
		if (TextUtils.isEmpty(srcPath))
			return null;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();

		// A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(srcPath, newOpts);

		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = maxSize;
		float ww = maxSize;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		float scale = 1.0f;
		int inWidth;
		int inHeight;
		// The shorter side decides the scale, and square images take the else branch. For example,
		// 1200x1600 with maxSize 300 has w < h and w > 300, so scale = 4.0 and the target is
		// 300x400. If the shorter side is already at most maxSize, scale stays 1 and the size is
		// kept.
		if (w < h)// 如果宽度小于高度
		{
			if (w > ww)// 如果宽度大于ww
			{
				scale = (float) w / (float) ww;// 设置缩放比例
			}
			inWidth = (int) (w / scale);
			inHeight = (int) (h / scale);
		}
		else
		{
			if (h > hh)// 如果高度大于hh
			{
				scale = (float) h / (float) hh;// 设置缩放比例
			}
			inWidth = (int) (w / scale);
			inHeight = (int) (h / scale);
		}
		// Truncating the scale gives the sample size; a value of 3.33 becomes 3. The decoder may
		// round this down to a power of two, so the decoded bitmap can be larger than the target
		// until createScaledBitmap brings it to inWidth x inHeight.
		int be = (int) scale;// 设置采样率

		newOpts.inJustDecodeBounds = false;// 读内容
		newOpts.inSampleSize = be;
		// 持有强引用，缩放完成前图片不会被回收
		Bitmap src = BitmapFactory.decodeFile(srcPath, newOpts);
		// An unreadable or non-image file decodes to null, and the method then returns null.
		if (src == null)
			return null;
		Bitmap btm = Bitmap.createScaledBitmap(src, inWidth, inHeight, true);
		// 压缩好比例大小后再进行质量压缩

		int targetSize = maxSize / 3;
		boolean largeFile = targetSize > 100;
		byte[] compressBitmap = compressBitmap(btm, largeFile);
		return compressBitmap;
	}

	/**
	 * 压缩bitmap
	 *
	 * @param image 待压缩图片
	 * @param isLargeFile 为true时上限为400kb，否则为100kb
	 * @return 压缩后的JPEG数据
	 */
	static byte[] compressBitmap(Bitmap image, boolean isLargeFile)
	{
		int maxSize = 100;
		if (isLargeFile)
		{
			maxSize = 400;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first encode at quality 100 only measures the full-quality size.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		LogUtil.logInfo("compressImage-maxSize", maxSize + "----" + baos.toByteArray().length);
		int options = 100;
		// Integer division truncates, so 102,500 bytes counts as 100 KB and is not re-encoded
		// under the 100 KB cap.
		if (baos.toByteArray().length / 1024 > maxSize)
		{// 如果图片大于maxSize kb，按比例降低质量重新压缩一次
			// Quality shrinks in proportion to the overshoot: a 1,024,000-byte first pass under
			// the 400 KB cap gives 400*1024*100/1024000 = 40. There is only this one re-encode,
			// and its size is not checked again.
			options = maxSize * 1024 * options / baos.toByteArray().length;
			baos.reset();// 重置baos即清空baos
			LogUtil.logInfo("compressImage-options", options);
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		LogUtil.logInfo("compressImage-maxSize", maxSize + "----" + baos.toByteArray().length);
		return baos.toByteArray();
	}
	
}
