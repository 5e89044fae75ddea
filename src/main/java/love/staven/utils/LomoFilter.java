package love.staven.utils;

import android.graphics.Bitmap;

/**
 * Lomo look: stronger contrast with a dark vignette towards the corners.
 */
public class LomoFilter {

	/** Returns a new bitmap; src is left as it is. */
	public static Bitmap filter(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);

		float cx = w / 2f, cy = h / 2f;
		float maxDist = cx * cx + cy * cy;
		for (int i = 0; i < pixels.length; i++) {
			int x = i % w, y = i / w;
			float dx = x - cx, dy = y - cy;
			// 1 in the centre, 0.3 in the corners
			float vignette = 1f - 0.7f * (dx * dx + dy * dy) / maxDist;
			int c = pixels[i];
			int r = contrast((c >> 16) & 0xff, vignette);
			int g = contrast((c >> 8) & 0xff, vignette);
			int b = contrast(c & 0xff, vignette);
			pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	private static int contrast(int v, float vignette) {
		float c = ((v - 128) * 1.4f + 128) * vignette;
		return c < 0 ? 0 : (c > 255 ? 255 : (int) c);
	}
}
