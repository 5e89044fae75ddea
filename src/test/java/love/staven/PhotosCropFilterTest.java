/*
 * Tests the crop screen and the filter screen under native graphics, so the pixel colours of saved
 * files can be read back. Test pictures use ORANGE and GREEN, and the assertions expect the left
 * part orange and the right part green, so a pixel's colour shows where that part ended up after a
 * crop, a turn or a filter. startCrop waits for a single focused highlight box before anything is
 * pressed. cropDone presses Done and takes the ActivityFilter Intent, whose cropped_image file is
 * then decoded and measured. The filter tests build ActivityFilter on a file, pick a row with
 * choose, press Done or Cancel, and inspect the file on disk.
 */
package love.staven;

import static love.staven.PhotosSupport.click;
import static love.staven.PhotosSupport.near;
import static love.staven.PhotosSupport.picture;
import static love.staven.PhotosSupport.waitFor;
import static love.staven.PhotosSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import love.staven.activity.ActivityCrop;
import love.staven.activity.ActivityFilter;
import love.staven.crop.CropImageView;
import love.staven.crop.HighlightView;
import love.staven.utils.Constant;

/** Crop and filters. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosCropFilterTest extends AppTestBase {

	/**
	 * These two colours make up the test pictures; the assertions compare pixels with near rather
	 * than testing for equality.
	 */
	private static final int ORANGE = Color.rgb(220, 120, 40);
	private static final int GREEN = Color.rgb(40, 160, 90);

	/** Starts the crop screen and waits for its box. */
	static ActivityCrop startCrop(Intent intent) throws Exception {
		// The box is not yet there right after setup, so waitFor polls until there is exactly one
		// HighlightView and it has focus.
		ActivityCrop a = Robolectric.buildActivity(ActivityCrop.class, intent).setup().get();
		final CropImageView v = (CropImageView) a.findViewById(R.id.image);
		waitFor(() -> v.mHighlightViews.size() == 1 && v.mHighlightViews.get(0).hasFocus());
		return a;
	}

	private static ActivityCrop startCrop(String path, int w, int h, boolean avatar) throws Exception {
		return startCrop(new Intent().putExtra("init_image_path", path).putExtra("prefer_image_w", w)
				.putExtra("prefer_image_h", h).putExtra("is_avatar", avatar));
	}

	/** Done on the crop screen: the saved crop goes on to the filter screen. */
	static ShadowActivity.IntentForResult cropDone(final ActivityCrop a) throws Exception {
		// The next activity is polled because it does not start right after the click. It must be
		// ActivityFilter, started with request code 200.
		click(a.findViewById(R.id.btn_edit_done));
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ActivityFilter.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(200, next.requestCode);
		return next;
	}

	/**
	 * Decodes the crop file whose path Done passed on in cropped_image.
	 */
	private static Bitmap saved(ShadowActivity.IntentForResult f) {
		return BitmapFactory.decodeFile(f.intent.getStringExtra("cropped_image"));
	}

	/**
	 * Sends one down, move and up gesture in view coordinates, 10 ms apart, through
	 * dispatchTouchEvent, so the view's own touch handling moves or resizes the box.
	 */
	private static void drag(CropImageView v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void cropSavesExactlyTheRequestedSizeTurnsAndFollowsTheBox() throws Exception {
		String src = write(Constant.DIR_IMAGES + "src.png", picture(400, 300, ORANGE, GREEN)).getPath();

		// A 400x300 source is cropped at a requested 200x100; the saved file is exactly that size,
		// with an orange left edge and a green right edge.
		Bitmap b = saved(cropDone(startCrop(src, 200, 100, false)));
		assertEquals(200, b.getWidth());
		assertEquals(100, b.getHeight());
		assertTrue(near(ORANGE, b.getPixel(10, 50)));
		assertTrue(near(GREEN, b.getPixel(190, 50)));

		// turned right: the left half is on top
		ActivityCrop turned = startCrop(src, 200, 100, false);
		final CropImageView v = (CropImageView) turned.findViewById(R.id.image);
		final HighlightView first = v.mHighlightViews.get(0);
		// Rotating replaces the HighlightView, so the wait requires a different box object that
		// has focus, not just any single box.
		click(turned.findViewById(R.id.btn_edit_rotate_right));
		waitFor(() -> v.mHighlightViews.size() == 1 && v.mHighlightViews.get(0) != first
				&& v.mHighlightViews.get(0).hasFocus());
		b = saved(cropDone(turned));
		assertEquals(200, b.getWidth());
		assertEquals(100, b.getHeight());
		// After turning right, the top of the middle column at x=100 is orange and the bottom is
		// green.
		assertTrue(near(ORANGE, b.getPixel(100, 5)));
		assertTrue(near(GREEN, b.getPixel(100, 95)));

		// back from the filter page, turned again: Done saves the new crop, not the earlier one
		ActivityCrop again = startCrop(src, 200, 100, false);
		final CropImageView av = (CropImageView) again.findViewById(R.id.image);
		ShadowActivity.IntentForResult f = cropDone(again);
		// Cancelling on the filter page comes back to crop. Rotating and pressing Done again must
		// save the turned picture, so the same colours as in the turned case are expected.
		shadowOf(again).receiveResult(f.intent, android.app.Activity.RESULT_CANCELED, null);
		final HighlightView before = av.mHighlightViews.get(0);
		click(again.findViewById(R.id.btn_edit_rotate_right));
		waitFor(() -> av.mHighlightViews.size() == 1 && av.mHighlightViews.get(0) != before
				&& av.mHighlightViews.get(0).hasFocus());
		b = saved(cropDone(again));
		assertTrue(near(ORANGE, b.getPixel(100, 5)));
		assertTrue(near(GREEN, b.getPixel(100, 95)));

		// the box shrinks by its edge at its aspect and moves inside the picture
		ActivityCrop moved = startCrop(src, 200, 100, false);
		CropImageView mv = (CropImageView) moved.findViewById(R.id.image);
		HighlightView hv = mv.mHighlightViews.get(0);
		// The crop rect is in picture coordinates; mapRect through the image matrix gives its
		// position on screen, where the touches must land.
		Rect r = hv.getCropRect();
		RectF s = new RectF(r);
		mv.getImageMatrix().mapRect(s);
		// Dragging the right edge inward by 30% of the box's on-screen width is expected to cut
		// the width to 0.4 of its start, for example 200 to 80 within 3 pixels, while the 2:1
		// aspect of 200x100 stays.
		drag(mv, s.right, s.centerY(), s.right - s.width() * 0.3f, s.centerY());
		Rect r2 = hv.getCropRect();
		assertEquals(r.width() * 0.4f, r2.width(), 3f);
		assertEquals(2f, (float) r2.width() / r2.height(), 0.05f);
		// Dragging the middle far up and to the left pushes the box past the picture's edges. It
		// is held at left 0 and top 0 and keeps its width.
		drag(mv, s.centerX(), s.centerY(), 0, s.centerY() - 500);
		Rect r3 = hv.getCropRect();
		assertEquals(0, r3.left);
		assertEquals(0, r3.top);
		assertEquals(r2.width(), r3.width(), 1f);
		b = saved(cropDone(moved));
		assertEquals(200, b.getWidth());
		// With the box at the picture's left, pixel (190,90) of the 200-pixel-wide crop is orange.
		assertTrue(near(ORANGE, b.getPixel(190, 90)));
	}

	@Test
	public void avatarCropIsRoundWithTransparentCorners() throws Exception {
		String src = write(Constant.DIR_IMAGES + "face.jpg", 300, 300).getPath();
		ShadowActivity.IntentForResult f = cropDone(startCrop(src, 120, 120, true));
		String out = f.intent.getStringExtra("cropped_image");
		// An avatar crop is saved as a PNG file named avatar_..., and the is_avatar flag is passed
		// on in the filter Intent.
		assertTrue(new File(out).getName().startsWith("avatar_") && out.endsWith(".png"));
		assertTrue(f.intent.getBooleanExtra("is_avatar", false));
		Bitmap b = BitmapFactory.decodeFile(out);
		assertEquals(120, b.getWidth());
		assertEquals(120, b.getHeight());
		// The corners are fully transparent and the centre is opaque; PNG can store this alpha,
		// whereas JPEG has no alpha channel.
		assertEquals(0, Color.alpha(b.getPixel(1, 1)));
		assertEquals(0, Color.alpha(b.getPixel(118, 118)));
		assertEquals(255, Color.alpha(b.getPixel(60, 60)));
	}

	private static ActivityFilter startFilter(String path) {
		// Opens the filter screen on the given file, with a preferred size of 80x40 to match the
		// test pictures.
		return Robolectric.buildActivity(ActivityFilter.class, new Intent().putExtra("cropped_image", path)
				.putExtra("prefer_image_w", 80).putExtra("prefer_image_h", 40)).setup().get();
	}

	private static Bitmap shown(ActivityFilter a) {
		// Reads the preview back as the bitmap of img_filtered's BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_filtered)).getDrawable()).getBitmap();
	}

	/** Taps a filter row and waits until its picture is shown. */
	private static void choose(final ActivityFilter a, int row) throws Exception {
		// The chosen filter is not shown at once; a different Bitmap object in the preview,
		// compared by identity, signals that it has been displayed.
		final Bitmap before = shown(a);
		ListView list = (ListView) a.findViewById(R.id.list_filters);
		// setSelection scrolls the row into view and idling lays it out. ListView keeps only its
		// visible rows as children, so the child index is the row number minus the first visible
		// position.
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idle();
		click(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.linear_filter_icon));
		waitFor(() -> shown(a) != before);
	}

	/** Done: the chosen look is saved over the file, which is handed back with 100. */
	private static Bitmap done(final ActivityFilter a, String path) throws Exception {
		// Done writes the chosen look over the same file and finishes with code 100 and that path
		// in filter_image; the file is decoded only after the screen has finished.
		click(a.findViewById(R.id.btn_filter_done));
		waitFor(() -> a.isFinishing());
		assertEquals(100, shadowOf(a).getResultCode());
		assertEquals(path, shadowOf(a).getResultIntent().getStringExtra("filter_image"));
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Treats a colour as grey when red and green differ by less than 6 and green and blue differ
	 * by less than 6; for example, (100,104,108) counts as grey.
	 */
	private static boolean grey(int c) {
		return Math.abs(Color.red(c) - Color.green(c)) < 6 && Math.abs(Color.green(c) - Color.blue(c)) < 6;
	}

	@Test
	public void filterDoneSavesTheChosenLook() throws Exception {
		String path = write(Constant.DIR_IMAGES + "photo_f.jpg", picture(80, 40, ORANGE, GREEN)).getPath();
		ActivityFilter a = startFilter(path);
		ListView list = (ListView) a.findViewById(R.id.list_filters);
		// The list holds eleven rows. This test uses row 8 for black and white, row 1 for lomo and
		// row 0 for the original.
		assertEquals(11, list.getAdapter().getCount());
		choose(a, 8);// black and white
		assertTrue(grey(shown(a).getPixel(10, 20)));
		Bitmap b = done(a, path);
		assertTrue(grey(b.getPixel(10, 20)));
		assertTrue(grey(b.getPixel(70, 20)));

		// lomo: darker towards the corners
		path = write(Constant.DIR_IMAGES + "photo_l.jpg", picture(80, 40, ORANGE, ORANGE)).getPath();
		a = startFilter(path);
		choose(a, 1);
		b = done(a, path);
		// On the all-orange picture, the red value at corner (1,1) must be more than 60 below the
		// red value at the centre (40,20).
		assertTrue(Color.red(b.getPixel(1, 1)) + 60 < Color.red(b.getPixel(40, 20)));

		// "original" chosen last saves the original, not the filter before it
		path = write(Constant.DIR_IMAGES + "photo_o.jpg", picture(80, 40, ORANGE, GREEN)).getPath();
		a = startFilter(path);
		choose(a, 8);
		// Choosing the original after black and white must leave the saved file with both of the
		// picture's colours.
		choose(a, 0);
		b = done(a, path);
		assertTrue(near(ORANGE, b.getPixel(10, 20)));
		assertTrue(near(GREEN, b.getPixel(70, 20)));
	}

	@Test
	public void filterCancelHandsBackTheUnfilteredFile() throws Exception {
		File f = write(Constant.DIR_IMAGES + "photo_c.jpg", picture(80, 40, ORANGE, GREEN));
		// The bytes are read before the screen opens, so the test can check that Cancel leaves the
		// file unchanged byte for byte while still returning code 100 and the same path.
		byte[] before = Files.readAllBytes(f.toPath());
		ActivityFilter a = startFilter(f.getPath());
		choose(a, 8);
		click(a.findViewById(R.id.btn_filter_cancel));
		assertTrue(a.isFinishing());
		assertEquals(100, shadowOf(a).getResultCode());
		assertEquals(f.getPath(), shadowOf(a).getResultIntent().getStringExtra("filter_image"));
		assertArrayEquals(before, Files.readAllBytes(f.toPath()));
	}
}
