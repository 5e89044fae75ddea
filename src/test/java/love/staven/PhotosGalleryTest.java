/*
 * Tests the gallery picker, the note image editor and the image preview under native graphics.
 * Files are written under the external storage root or the app's image directory and registered
 * with PhotosSupport.ImagesProvider before the gallery starts. The gallery's single grid adapter
 * first lists folders and then, in place, a folder's images. The image editor is driven by
 * clicking its button grid by position and by feeding results back with receiveResult, which
 * covers the chain from pick to crop to pager. The preview test serves a PNG from a loopback
 * HttpServer to cover paths that are URLs.
 */
package love.staven;

import static love.staven.PhotosSupport.click;
import static love.staven.PhotosSupport.waitFor;
import static love.staven.PhotosSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import love.staven.activity.ActivityCrop;
import love.staven.activity.ActivityShare;
import love.staven.activity.ImageAddActivity;
import love.staven.activity.ImageChooseActivity;
import love.staven.activity.ImagePreviewActivity;
import love.staven.adapter.ImageGridAdapter;
import love.staven.utils.Constant;

/** The in-app gallery, note images and the preview. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosGalleryTest extends AppTestBase {

	@Test
	public void galleryListsFoldersThenTheirImagesAndReturnsTheChosenPath() throws Exception {
		// Puts two images in Camera and one in Album, all registered before the gallery starts.
		String root = Environment.getExternalStorageDirectory() + "/DCIM/";
		String a1 = write(root + "Camera/a1.jpg", 40, 30).getPath();
		String b1 = write(root + "Album/b1.jpg", 40, 30).getPath();
		String a2 = write(root + "Camera/a2.jpg", 40, 30).getPath();
		PhotosSupport.ImagesProvider.register(a1, b1, a2);

		ActivityController<ImageChooseActivity> c = Robolectric.buildActivity(ImageChooseActivity.class,
				new Intent("mobi.staven.ACTION_PICK")).setup();
		final GridView grid = (GridView) c.get().findViewById(R.id.gridGallery);
		final ImageGridAdapter adapter = (ImageGridAdapter) grid.getAdapter();
		// The folders appear some time after setup; a count of 2 means both folders have been
		// grouped.
		waitFor(() -> adapter.getCount() == 2);

		// folders by name, each with its thumbnails
		assertTrue(adapter.isFolder(0));
		// Folders are sorted by name, so Album comes before Camera; getThumbs joins the folder's
		// image paths, each one followed by a comma.
		assertEquals(root + "Album", adapter.getPath(0));
		assertEquals(root + "Camera", adapter.getPath(1));
		assertEquals(a1 + "," + a2 + ",", adapter.getItem(1).getThumbs());
		// Idling the looper lets the grid lay out its cells before one is measured.
		shadowOf(Looper.getMainLooper()).idle();
		View cell = grid.getChildAt(1);
		// each cell keeps its 100dp, so the folder names show on the screen
		assertEquals((int) (100 * grid.getResources().getDisplayMetrics().density), cell.getHeight());
		assertEquals("Camera", ((TextView) cell.findViewById(R.id.txt_folder)).getText().toString());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.imgPreview1).getVisibility());

		// a folder opens its images; Back goes back to the folders
		grid.performItemClick(cell, 1, 1);
		assertEquals(2, adapter.getCount());
		assertFalse(adapter.isFolder(0));
		assertEquals(a2, adapter.getPath(1));
		// Pressing Back inside a folder returns to the folder list instead of finishing.
		c.get().onBackPressed();
		assertFalse(c.get().isFinishing());
		assertEquals(2, adapter.getCount());
		assertTrue(adapter.isFolder(0));

		// The first click opens Album and the second picks its only image, b1, which finishes the
		// gallery with RESULT_OK and the path in image_path.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 0, 0);
		ShadowActivity sa = shadowOf(c.get());
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		assertEquals(b1, sa.getResultIntent().getStringExtra("image_path"));
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void galleryEmptyOrWithoutSdCardTellsTheUser() throws Exception {
		// With no images registered, the no-media image shows once the progress bar has gone.
		PhotosSupport.ImagesProvider.register();
		ImageChooseActivity empty = Robolectric.buildActivity(ImageChooseActivity.class,
				new Intent("mobi.staven.ACTION_PICK")).setup().get();
		waitFor(() -> empty.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.imgNoMedia).getVisibility());

		// With external storage removed, the gallery shows the need_sdcard toast and sets no
		// adapter.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ImageChooseActivity a = Robolectric.buildActivity(ImageChooseActivity.class,
				new Intent("mobi.staven.ACTION_PICK")).setup().get();
		assertEquals(a.getString(R.string.need_sdcard), lastToast());
		assertNull(((GridView) a.findViewById(R.id.gridGallery)).getAdapter());
	}

	@Test
	public void noteImagesAreAddedDeletedAndHandedBackJoined() throws Exception {
		String p1 = write(Constant.DIR_IMAGES + "n1.jpg", 40, 30).getPath();
		String p2 = write(Constant.DIR_IMAGES + "n2.jpg", 40, 30).getPath();
		ImageAddActivity a = Robolectric.buildActivity(ImageAddActivity.class,
				new Intent().putExtra("image_path", p1 + ";" + p2 + ";")).setup().get();
		ShadowActivity sa = shadowOf(a);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager_images);
		GridView btns = (GridView) a.findViewById(R.id.grid_img_btns);
		// The pager holds two pictures. The button grid has four cells, which the test uses as 0
		// for add, 2 for delete and 3 for share.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(4, btns.getAdapter().getCount());

		// delete the picture shown: the file goes too
		btns.performItemClick(null, 2, 2);
		PhotosSupport.confirmDialog();
		assertFalse(new File(p1).exists());
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(0, ((android.widget.RadioGroup) a.findViewById(R.id.group_indicator)).getChildCount());

		// share and preview the picture shown
		btns.performItemClick(null, 3, 3);
		Intent share = sa.getNextStartedActivity();
		assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
		assertEquals(p2, share.getStringExtra("attach_path"));
		// Tapping the picture in the pager opens the preview of p2, the picture now shown.
		click(pager.findViewById(R.id.pager_item_image));
		Intent preview = sa.getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(p2, preview.getStringExtra("image_path"));

		// add one from the gallery: it goes through the crop first
		btns.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals("mobi.staven.ACTION_PICK", pick.intent.getAction());
		String g = write(Constant.DIR_IMAGES + "g.jpg", 40, 30).getPath();
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", g));
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals(ActivityCrop.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(g, crop.intent.getStringExtra("init_image_path"));
		int w = MainApp.key.getScreenWidth();
		assertEquals(w * 9 / 16, crop.intent.getIntExtra("prefer_image_h", 0));
		String cropped = write(Constant.DIR_IMAGES + "photo_1.jpg", 40, 30).getPath();
		// Crop answers with code 101 and the file in image_done, which becomes the pager's second
		// picture.
		sa.receiveResult(crop.intent, 101, new Intent().putExtra("image_done", cropped));
		assertEquals(2, pager.getAdapter().getCount());

		click(a.findViewById(R.id.btn_right));
		// The right button returns 109 with the remaining paths, each followed by ';'.
		assertEquals(109, sa.getResultCode());
		assertEquals(p2 + ";" + cropped + ";", sa.getResultIntent().getStringExtra("image_path"));
	}

	@Test
	public void previewShowsAFileWithShareAndAUrlWithout() throws Exception {
		File f = write(Constant.DIR_IMAGES + "pv.jpg", 60, 40);
		ImagePreviewActivity a = Robolectric.buildActivity(ImagePreviewActivity.class,
				new Intent().putExtra("image_path", f.getPath())).setup().get();
		// A local file is shown at its own width of 60, and its share button opens ActivityShare
		// with that path.
		assertEquals(60, shown(a).getWidth());
		Button share = (Button) a.findViewById(R.id.btn_right);
		assertEquals(View.VISIBLE, share.getVisibility());
		click(share);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityShare.class.getName(), next.getComponent().getClassName());
		assertEquals(f.getPath(), next.getStringExtra("attach_path"));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		PhotosSupport.picture(30, 20, 0xffff0000, 0xff0000ff).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A 30x20 PNG is served over HTTP. The preview of its URL is polled until it appears, then
		// shown at width 30 with the share button hidden.
		HttpServer server = serve(png.toByteArray());
		try {
			final ImagePreviewActivity b = Robolectric.buildActivity(ImagePreviewActivity.class, new Intent().putExtra(
					"image_path", "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png")).setup().get();
			waitFor(() -> ((ImageView) b.findViewById(R.id.img_preview)).getDrawable() != null);
			assertEquals(30, shown(b).getWidth());
			assertEquals(View.GONE, b.findViewById(R.id.btn_right).getVisibility());
		} finally {
			// Stopping with no delay releases the port even if an assertion failed.
			server.stop(0);
		}
	}

	private static Bitmap shown(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_preview)).getDrawable()).getBitmap();
	}

	/** A loopback server for one picture (ports of 0 and 9 only: Utils.isURL takes no others). */
	private static HttpServer serve(final byte[] body) throws IOException {
		// Uses the first port that binds; if none of the six binds, the method throws.
		for (int port : new int[] { 9099, 9909, 9990, 9999, 9090, 9009 }) {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/pic.png", new HttpHandler() {
					@Override
					public void handle(HttpExchange ex) throws IOException {
						// Each request gets status 200 with the body's exact length, then the
						// body, and the stream is closed to end the response.
						ex.sendResponseHeaders(200, body.length);
						OutputStream out = ex.getResponseBody();
						out.write(body);
						out.close();
					}
				});
				server.start();
				return server;
			} catch (IOException e) {
				// taken: next one
			}
		}
		throw new IOException("no free port");
	}
}
