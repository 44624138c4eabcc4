package com.brinonex.puzzle.cats.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Util {
	
	//Large or extra large screen
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	//Preview from assets scaled to size x size, or null when the asset can't be read
	public static Bitmap getPreview(Context context, String file, int size) {
		try {
			InputStream in = context.getAssets().open(file);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return Bitmap.createScaledBitmap(bitmap, size, size, true);
		} catch (IOException e) {
			return null;
		}
	}
}
