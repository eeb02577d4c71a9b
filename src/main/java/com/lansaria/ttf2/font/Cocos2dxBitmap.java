package com.lansaria.ttf2.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.lansaria.ttf2.j;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws text into an ARGB_8888 bitmap and hands its pixels to the engine. The measures use the same
 * paint and wrapping, so what is measured is what is drawn.
 */
public class Cocos2dxBitmap {
	/** Align codes of j.createFontBitmap; anything else is left. */
	private static final int ALIGN_RIGHT = 2;
	private static final int ALIGN_CENTER = 3;

	private static Context context;

	public static void setContext(Context context) {
		Cocos2dxBitmap.context = context;
	}

	/**
	 * Wraps the text to needWidth when that is set; needHeight 0 takes the height of the lines.
	 */
	public static void createTextBitmap(String text, String fontName, float fontSize, int needHeight,
			int needWidth, int align, int color) {
		Paint paint = newPaint(fontName, fontSize);
		paint.setColor(color);
		paint.setTextAlign(align == ALIGN_RIGHT ? Paint.Align.RIGHT : align == ALIGN_CENTER ? Paint.Align.CENTER : Paint.Align.LEFT);
		List<String> lines = split(text, paint, needWidth);
		int width = Math.max(1, needWidth > 0 ? needWidth : (int) Math.ceil(widest(lines, paint)));
		int lineHeight = lineHeight(paint);
		int height = Math.max(1, needHeight > 0 ? needHeight : lines.size() * lineHeight);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float x = align == ALIGN_RIGHT ? width : align == ALIGN_CENTER ? width / 2f : 0;
		float y = -paint.getFontMetricsInt().ascent;
		for (String line : lines) {
			canvas.drawText(line, x, y, paint);
			y += lineHeight;
		}
		ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
		bitmap.copyPixelsToBuffer(pixels);
		bitmap.recycle();
		j.nativeInitBitmapDC(width, height, pixels.array());
	}

	public static float measureString(String text, float fontSize) {
		Paint paint = newPaint(null, fontSize);
		return widest(split(text, paint, 0), paint);
	}

	public static float measureStringHeight(String text, float fontSize, float needWidth) {
		Paint paint = newPaint(null, fontSize);
		return split(text, paint, (int) needWidth).size() * lineHeight(paint);
	}

	private static Paint newPaint(String fontName, float fontSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);
		if (fontName != null)
			paint.setTypeface(fontName.endsWith(".ttf") ? Typeface.createFromAsset(context.getAssets(), fontName)
					: Typeface.create(fontName, Typeface.NORMAL));
		return paint;
	}

	private static int lineHeight(Paint paint) {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		return metrics.descent - metrics.ascent;
	}

	private static float widest(List<String> lines, Paint paint) {
		float width = 0;
		for (String line : lines)
			width = Math.max(width, paint.measureText(line));
		return width;
	}

	/**
	 * Splits at line breaks, then, when width is set, before the last space that fits (or the last
	 * character that fits, for a word wider than the width).
	 */
	private static List<String> split(String text, Paint paint, int width) {
		List<String> lines = new ArrayList<String>();
		for (String rest : text.split("\n", -1)) {
			while (width > 0 && rest.length() > 1 && paint.measureText(rest) > width) {
				int n = 1;
				while (paint.measureText(rest.substring(0, n + 1)) <= width)
					n++;
				int space = rest.lastIndexOf(' ', n);
				if (space > 0)
					n = space;
				lines.add(rest.substring(0, n));
				rest = rest.substring(n).trim();
			}
			lines.add(rest);
		}
		return lines;
	}
}
