/*
 * Loads the images named in Constant.PNGNAME from the app's internal files directory into an array
 * of the same length and order. A name whose file is missing leaves null at its index, and an
 * exception ends the loop, leaving every later entry null.
 */
package com.android.unipay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.android.unipay.config.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ImageUtil {
	public static Bitmap[]  getBitmap(Context context) {
		BitmapFactory.Options optsDownSample = new BitmapFactory.Options();
		// Marking the source as high density makes decodeFile scale to the screen density; for
		// example, with a source density of 240 and a 480 dpi screen, images decode at twice their
		// stored pixel size.
		optsDownSample.inDensity = DisplayMetrics.DENSITY_HIGH;
		optsDownSample.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
		String[] pngName = Constant.PNGNAME;
		Bitmap[] bitmap = new Bitmap[pngName.length];
		File file = null;
		String path = "";
		String fileRootPath = context.getFilesDir().getAbsolutePath() + "/";
		try {
			for (int i = 0; i < pngName.length; i++) {
				path = fileRootPath + pngName[i];
				file = new File(path);
				if (file.exists()) {
					bitmap[i] = BitmapFactory.decodeFile(path, optsDownSample);
				}
			}
		} catch (Exception e) {
			UnipayLog.d("haha:"+e.toString());
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap[]  getImageFromFile(Context context) {
		TypedValue typedv = new TypedValue();
		BitmapFactory.Options optsDownSample = new BitmapFactory.Options();
		optsDownSample.inDensity = DisplayMetrics.DENSITY_HIGH;
		optsDownSample.inTargetDensity = typedv.density;
		String[] pngName = Constant.PNGNAME;
		Bitmap[] bitmap = new Bitmap[pngName.length];
		InputStream inputStream = null;
		File file = null;
		String path = "";
		String fileRootPath = context.getFilesDir().getAbsolutePath() + "/";
		try {
			for (int i = 0; i < pngName.length; i++) {
				path = fileRootPath + pngName[i];
				file = new File(path);
				if (file.exists()) {
					inputStream = new FileInputStream(path);
					// Each stream is closed right after decoding; an exception before the close
					// ends the loop.
					bitmap[i] = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				}
			}
		} catch (Exception e) {
			UnipayLog.d("haha:"+e.toString());
			e.printStackTrace();
		}
		return bitmap;
	}
}
