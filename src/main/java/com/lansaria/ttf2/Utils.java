/*
 * Turns a packaged asset into bytes for its caller. With scale 0 the raw file bytes are returned
 * untouched. Any other scale decodes the asset as a bitmap, resizes it and re-encodes it as PNG. A
 * scale near one half shrinks the whole image; other scales draw it onto a power-of-two canvas
 * sized from the sprite rectangles in the .txt file that shares the image's name, which loadRects
 * parses, getMinMax reduces and getNext rounds up.
 */
package com.lansaria.ttf2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	/**
	 * Each line needs at least five comma-separated fields; field 0 is ignored and fields 1 to 4
	 * are parsed as integer X, Y, W and H.
	 */
	private static List<RectInfo> loadRects(String filepath) {
		List<RectInfo> rects = new ArrayList<RectInfo>();
		byte buffer[] = null;
		try {
			Activity act = TapTheFrog2Activity.getActivity();
			InputStream is = act.getAssets().open(filepath);
			buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
		} catch (Exception e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "loadRect fail", e);
		}
		String txt = new String(buffer);
		String lines[] = txt.split("\n");
		for (String line : lines) {
			String[] els = line.split(",");
			RectInfo rect = new RectInfo();
			rect.X = Integer.valueOf(els[1].trim());
			rect.Y = Integer.valueOf(els[2].trim());
			rect.W = Integer.valueOf(els[3].trim());
			rect.H = Integer.valueOf(els[4].trim());
			rects.add(rect);
		}
		return rects;
	}

	/**
	 * Only W and H of the result are filled, with the largest X+W and Y+H over all rects, while X
	 * and Y stay 0; rects (0,0,100,50) and (90,40,30,30) give 120 by 70.
	 */
	private static RectInfo getMinMax(String txtPath) {
		float maxX = 0;
		float maxY = 0;
		List<RectInfo> rects = loadRects(txtPath);
		for (RectInfo rect : rects) {
			float curMaxX = rect.X + rect.W;
			float curMaxY = rect.Y + rect.H;
			if (maxX < curMaxX)
				maxX = curMaxX;
			if (maxY < curMaxY)
				maxY = curMaxY;
		}
		RectInfo minMax = new RectInfo();
		minMax.W = maxX;
		minMax.H = maxY;
		return minMax;
	}

	public static byte[] loadFromAsset(String filepath, float scale) {
		if (TapTheFrog2Activity.TRACE)
			Log.d("TTF", "loadFromAsset: " + filepath + ", scale: " + scale);
		// Asset paths are opened relative to the assets folder, so any "assets/" text in the path
		// is removed first.
		filepath = filepath.replace("assets/", "");
		Bitmap sourceBmp = null;
		try {
			if (scale == 0) {
				Activity act = TapTheFrog2Activity.getActivity();
				InputStream is = act.getAssets().open(filepath);
				byte[] buff = new byte[is.available()];
				is.read(buff);
				is.close();
				return buff;
			} else {
				InputStream is = TapTheFrog2Activity.getActivity().getAssets().open(filepath);
				sourceBmp = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "Failed load asset: '" + filepath + "' ", e);
		}

		Bitmap bitmap = null;
		// A range test instead of equality lets any float close to 0.5 take this path; odd sizes
		// round down, so 101 pixels become 50.
		if (0.49 < scale && scale < 0.51) {
			// half scale: plain resize of the whole bitmap
			if (TapTheFrog2Activity.TRACE)
				Log.d("TTF", "scele 0x5: " + filepath);
			bitmap = Bitmap.createScaledBitmap(sourceBmp, (int) (sourceBmp.getWidth() / 2.0),
					(int) (sourceBmp.getHeight() / 2.0), true);
		} else {
			// size the target to the power-of-two bounds of the sprite rects listed in the .txt
			String txtPath = filepath.replace(".png", ".txt");
			RectInfo minMax = getMinMax(txtPath);

			minMax.W *= scale;
			minMax.H *= scale;

			// Extents of 1000 by 600 at scale 0.75 become 750 by 450, which round up to a 1024 by
			// 512 canvas.
			int nextW = getNext(minMax.W);
			int nextH = getNext(minMax.H);
			if (nextW < sourceBmp.getWidth() || nextH < sourceBmp.getHeight()) {
				if (TapTheFrog2Activity.TRACE)
					Log.d("TTF", "reduce from " + sourceBmp.getWidth() + "x" + sourceBmp.getHeight() + " to " + nextW
							+ "x" + nextH + ": " + filepath);
			}
			bitmap = Bitmap.createBitmap(nextW, nextH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			canvas.drawBitmap(sourceBmp, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteOs);
		byte[] buff = byteOs.toByteArray();
		sourceBmp.recycle();
		bitmap.recycle();
		return buff;
	}

	/**
	 * Rounds value up to a power of two from 64 to 4096: 300 gives 512, exactly 512 stays 512,
	 * anything at most 64 gives 64, and anything above 2048 gives 4096 however large.
	 */
	private static int getNext(double value) {
		if (value > 2048)
			return 4096;
		if (value > 1024)
			return 2048;
		if (value > 512)
			return 1024;
		if (value > 256)
			return 512;
		if (value > 128)
			return 256;
		if (value > 64)
			return 128;
		return 64;
	}

	static class RectInfo {
		public float X;
		public float Y;
		public float W;
		public float H;
	}

}
