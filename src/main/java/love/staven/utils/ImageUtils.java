/*
 * Bitmap helpers that share no state: a round avatar built from a frame drawable and a picture, a
 * full-quality save to a file, and a two-pass thumbnail decode that reads only the size first,
 * then decodes at a power-of-two sample size.
 */
package love.staven.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	private static final int THUMB_SIZE = 320;

	/**
	 * A size x size picture: the frame drawable as a round bottom layer and the picture cut to a
	 * circle inside it. The corners stay transparent.
	 */
	public static Bitmap getCircleAvatarImage(Context context, Bitmap src, int size, int frameDrawable) {
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float r = size / 2f;

		// The frame drawable is first rendered to its own bitmap so it can serve as a shader,
		// clipped to the full circle of radius r.
		Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Drawable d = context.getResources().getDrawable(frameDrawable);
		d.setBounds(0, 0, size, size);
		d.draw(new Canvas(frame));
		paint.setShader(new BitmapShader(frame, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawCircle(r, r, r, paint);

		// The ring is a thirtieth of size and at least 1 px wide; e.g. size 120 gives a 4 px
		// border and an inner picture circle of radius 56.
		int border = Math.max(1, size / 30);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		// Width and height are scaled separately, so a non-square src is stretched, not cropped.
		m.setScale((size - 2f * border) / src.getWidth(), (size - 2f * border) / src.getHeight());
		m.postTranslate(border, border);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(r, r, r - border, paint);
		return out;
	}

	public static void saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
		saveBitmap(new File(path), bitmap, format);
	}

	public static void saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Decodes the file down-sampled so its longer side is near THUMB_SIZE; null if it can't. */
	public static Bitmap getThumbBitmap(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int sample = 1;
		// Doubles the sample while halving once more would still leave the longer side at least
		// THUMB_SIZE; e.g. 2000 px: 1000 and 500 pass, 250 fails, so sample is 4 and the
		// thumbnail's long side is 500.
		while (Math.max(opt.outWidth, opt.outHeight) / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opt);
	}
}
