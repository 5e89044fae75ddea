package love.staven;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Helpers of the photos tests: pictures on the card, the phone's picture store, waiting, clicks. */
public class PhotosSupport {

	/** Idles the main looper until the condition holds (background tasks post back to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** A click that Utils.isFastDoubleClick does not swallow. */
	public static void click(View v) throws Exception {
		AppTestBase.allowClick();
		AppTestBase.assertShown(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A w x h picture, left half `left`, right half `right`. */
	public static Bitmap picture(int w, int h, int left, int right) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setColor(left);
		c.drawRect(0, 0, w / 2f, h, p);
		p.setColor(right);
		c.drawRect(w / 2f, 0, w, h, p);
		return b;
	}

	public static File write(String path, Bitmap b) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return f;
	}

	public static File write(String path, int w, int h) throws Exception {
		return write(path, picture(w, h, Color.RED, Color.BLUE));
	}

	/** OK on the app's two-button dialog (DialogHandler). */
	public static void confirmDialog() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right));
	}

	/** Colour channels close to each other (JPEG is lossy). */
	public static boolean near(int c1, int c2) {
		return Math.abs(Color.red(c1) - Color.red(c2)) < 24 && Math.abs(Color.green(c1) - Color.green(c2)) < 24
				&& Math.abs(Color.blue(c1) - Color.blue(c2)) < 24;
	}

	/** The phone's picture store (host's part): _ID and DATA rows of the pictures a test made. */
	public static class ImagesProvider extends ContentProvider {
		public static final List<String> paths = new ArrayList<String>();

		public static void register(String... files) {
			paths.clear();
			for (String f : files) {
				paths.add(f);
			}
			Robolectric.setupContentProvider(ImagesProvider.class, MediaStore.AUTHORITY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < paths.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int j = 0; j < projection.length; j++) {
					row[j] = MediaStore.Images.Media._ID.equals(projection[j]) ? (Object) (i + 1) : paths.get(i);
				}
				c.addRow(row);
			}
			return c;
		}

		/** A scan of the camera's output file answers with the file's own URI. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
