package love.staven.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;

import love.staven.MainApp;
import love.staven.R;

/**
 * 生成分享图片：背景上是首页照片、两个圆形头像、两个人的名字和相恋的天数。
 * Runs off the UI thread; the tips for a missing photo or avatar are shown on it.
 */
public class CanvasUtils {

	private static final int WIDTH = 480;
	private static final int HEIGHT = 640;
	private static final int MARGIN = 20;
	private static final int AVATAR = 96;

	public Bitmap drawShareImage(final Activity activity, Context context, String photo_path, String two_name,
			String avatar_a_path, String avatar_b_path, String timeLove) {
		Bitmap out = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_share_img);
		if (bg != null) {
			canvas.drawBitmap(bg, null, new Rect(0, 0, WIDTH, HEIGHT), paint);
		}

		// 首页照片，按比例裁剪居中放进上方区域
		Rect photoRect = new Rect(MARGIN, MARGIN, WIDTH - MARGIN, MARGIN + (WIDTH - 2 * MARGIN) * 3 / 4);
		Bitmap photo = decode(photo_path);
		if (photo == null) {
			showTips(activity, R.string.tips_canvas_no_photo);
		} else {
			canvas.drawBitmap(photo, centerCrop(photo, photoRect), photoRect, paint);
		}

		// 两个圆形头像，没有设置的用默认头像
		Bitmap avatar_a = decode(avatar_a_path);
		Bitmap avatar_b = decode(avatar_b_path);
		if (avatar_a == null || avatar_b == null) {
			showTips(activity, R.string.tips_canvas_no_avatar);
		}
		if (avatar_a == null) {
			avatar_a = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_avatar_default_man);
		}
		if (avatar_b == null) {
			avatar_b = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_avatar_default_woman);
		}
		int top = photoRect.bottom + MARGIN;
		drawAvatar(canvas, context, avatar_a, MARGIN * 2, top, paint);
		drawAvatar(canvas, context, avatar_b, WIDTH - MARGIN * 2 - AVATAR, top, paint);

		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(26);
		canvas.drawText(two_name, WIDTH / 2, top + AVATAR / 2 + 10, paint);
		paint.setTextSize(56);
		canvas.drawText(timeLove, WIDTH / 2, top + AVATAR + 90, paint);
		return out;
	}

	private static Bitmap decode(String path) {
		if (Utils.isNull(path) || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	private static Rect centerCrop(Bitmap src, Rect dst) {
		float scale = Math.max((float) dst.width() / src.getWidth(), (float) dst.height() / src.getHeight());
		int w = (int) (dst.width() / scale);
		int h = (int) (dst.height() / scale);
		int left = (src.getWidth() - w) / 2;
		int top = (src.getHeight() - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	private static void drawAvatar(Canvas canvas, Context context, Bitmap avatar, int left, int top, Paint paint) {
		if (avatar != null) {
			Bitmap round = ImageUtils.getCircleAvatarImage(context, avatar, AVATAR, R.drawable.avatar_round_bottom);
			canvas.drawBitmap(round, left, top, paint);
		}
	}

	private static void showTips(Activity activity, final int resId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainApp.toast(resId);
			}
		});
	}
}
