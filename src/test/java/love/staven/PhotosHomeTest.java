/*
 * Drives ActivityHome through Robolectric: a home-screen view opens a photo dialog, the dialog
 * starts a camera or album intent, and the test plays the other app by writing a picture file and
 * handing back the result. For the home photo it then follows the chain home → crop → filter, and
 * passes each result back in reverse order: filter to cropper, then cropper to home. Each test
 * checks the outcome in three places: the stored path in MainApp.key, a view background, and
 * photo.properties in Constant.DIR_DATA.
 */
package love.staven;

import static love.staven.PhotosSupport.click;
import static love.staven.PhotosSupport.waitFor;
import static love.staven.PhotosSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import love.staven.activity.ActivityCrop;
import love.staven.activity.ActivityFilter;
import love.staven.activity.ActivityHome;
import love.staven.utils.Constant;

/** The camera, and the home photo and avatars, from the home screen through crop and filter. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosHomeTest extends AppTestBase {

	/**
	 * Reads the properties file where home keeps its photo paths; if the file is missing,
	 * FileInputStream throws and the test fails.
	 */
	private static Properties photoProperties() throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(Constant.DIR_DATA + "photo.properties");
		p.load(in);
		in.close();
		return p;
	}

	/** Opens the photo dialog by `opener` and taps camera or album in it. */
	private static ShadowActivity.IntentForResult choose(ActivityHome home, int opener, int source) throws Exception {
		// click idles the main looper after tapping, so the dialog is already showing when
		// getLatestDialog reads it.
		click(home.findViewById(opener));
		Dialog d = ShadowDialog.getLatestDialog();
		click(d.findViewById(source));
		// Takes the next started-for-result intent off the shadow's queue, so a later call sees
		// the one after it.
		return shadowOf(home).getNextStartedActivityForResult();
	}

	/**
	 * Assumes the background is a BitmapDrawable; any other drawable throws ClassCastException and
	 * fails the test.
	 */
	private static Bitmap background(View v) {
		return ((BitmapDrawable) v.getBackground()).getBitmap();
	}

	@Test
	public void cameraPictureIsCroppedFilteredAndBecomesTheHomePhoto() throws Exception {
		// Registers the picture provider with no rows; its call answers the scan of the shot with
		// the file's own URI.
		PhotosSupport.ImagesProvider.register();
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		ShadowActivity sh = shadowOf(home);

		ShadowActivity.IntentForResult cam = choose(home, R.id.linear_btn_add, R.id.photo_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The capture intent names the file the camera must write; the test later checks that this
		// file is deleted.
		String shot = ((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		assertTrue(shot.startsWith(Constant.DIR_IMAGES));
		write(shot, 400, 300);// the camera app writes the picture
		// The result data is null, so home has to read the picture from the path it put in
		// EXTRA_OUTPUT.
		sh.receiveResult(cam.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = sh.getNextStartedActivityForResult();
		assertEquals(ActivityCrop.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(shot, crop.intent.getStringExtra("init_image_path"));
		// Expected home photo: full screen width and a 9:16 height, e.g. width 480 gives 480 *
		// 0.5625 = 270.
		int w = MainApp.key.getScreenWidth();
		int h = (int) (w * 0.5625f);

		// cropDone returns the filter intent that the cropper starts once cropping is done.
		ActivityCrop cropper = PhotosCropFilterTest.startCrop(crop.intent);
		ShadowActivity.IntentForResult filter = PhotosCropFilterTest.cropDone(cropper);
		final ActivityFilter filterer = Robolectric.buildActivity(ActivityFilter.class, filter.intent).setup().get();
		click(filterer.findViewById(R.id.btn_filter_done));
		// The filter saves its output and posts back to the main looper, so the test idles until
		// the activity finishes.
		waitFor(() -> filterer.isFinishing());
		// The filter's code and data go to the cropper, which finishes and passes its own result
		// on to home.
		shadowOf(cropper).receiveResult(filter.intent, shadowOf(filterer).getResultCode(), shadowOf(filterer).getResultIntent());
		assertTrue(cropper.isFinishing());
		sh.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		String photo = MainApp.key.getAlbumPhotoLocal();
		assertTrue(new File(photo).getName().startsWith("photo_"));
		Bitmap b = BitmapFactory.decodeFile(photo);
		assertEquals(w, b.getWidth());
		assertEquals(h, b.getHeight());
		// The camera's temporary shot is removed once the cropped photo is saved.
		assertFalse(new File(shot).exists());
		assertEquals(w, background(home.findViewById(R.id.linear_album_img)).getWidth());
		assertEquals(photo, photoProperties().getProperty("ALBUM"));
	}

	@Test
	public void avatarsFromTheGalleryAreStoredShownAndWritten() throws Exception {
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		ShadowActivity sh = shadowOf(home);
		// Avatar crops are requested square, with avatar_w used as both width and height.
		int size = home.getResources().getDimensionPixelSize(R.dimen.avatar_w);
		// Index 0 is the man's avatar and index 1 the woman's; the same index is used for the
		// stored path and the property checked below.
		int[] avatars = { R.id.img_avatar_man, R.id.img_avatar_woman };
		String[] stored = new String[2];
		for (int i = 0; i < 2; i++) {
			ShadowActivity.IntentForResult pick = choose(home, avatars[i], R.id.photo_album);
			// The album choice starts the app's own pick action, and its result carries the chosen
			// file in image_path.
			assertEquals("mobi.staven.ACTION_PICK", pick.intent.getAction());
			String chosen = write(Constant.DIR_IMAGES + "pick" + i + ".jpg", 300, 300).getPath();
			sh.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", chosen));

			ShadowActivity.IntentForResult crop = sh.getNextStartedActivityForResult();
			assertEquals(chosen, crop.intent.getStringExtra("init_image_path"));
			assertTrue(crop.intent.getBooleanExtra("is_avatar", false));
			assertEquals(size, crop.intent.getIntExtra("prefer_image_w", 0));
			assertEquals(size, crop.intent.getIntExtra("prefer_image_h", 0));
			// Each crop output is size + i pixels high, so the background height shows which file
			// a view took, e.g. size 120 gives 120x120 for index 0 and 120x121 for index 1.
			stored[i] = write(Constant.DIR_IMAGES + "avatar_" + i + ".png", size, size + i).getPath();
			// The crop reports completion with code 101 rather than RESULT_OK, and puts the output
			// path in image_done.
			sh.receiveResult(crop.intent, 101, new Intent().putExtra("image_done", stored[i]));
			assertEquals(size + i, background(home.findViewById(avatars[i])).getHeight());
		}
		assertEquals(stored[0], MainApp.key.getAvatarManLocal());
		assertEquals(stored[1], MainApp.key.getAvatarWomanLocal());
		Properties p = photoProperties();
		// The man's avatar is saved as AVATAR_ONE and the woman's as AVATAR_TWO.
		assertEquals(stored[0], p.getProperty("AVATAR_ONE"));
		assertEquals(stored[1], p.getProperty("AVATAR_TWO"));
	}
}
