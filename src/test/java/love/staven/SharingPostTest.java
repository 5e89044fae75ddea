/*
 * Drives the share screen from typing to stored posts. Each test starts with the couple and a
 * location seeded. JPEG files written into the images directory serve as album photo, avatars or
 * attachment, and the status picture is drawn when the preview is tapped. Posts are read back from
 * SocialStore by their text, which a nanoTime suffix makes unique. The send helper types, clicks
 * send and waits until every expected answer toast appears after those already shown.
 */
package love.staven;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import love.staven.activity.ActivityShare;
import love.staven.activity.ImagePreviewActivity;
import love.staven.model.LTUserInfo;
import love.staven.utils.Constant;
import standin.social.SocialStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing the couple's status with its picture, and sharing an attachment. */
public class SharingPostTest extends SharingTestBase {

	@Before
	public void coupleAndPlace() {
		seedCouple();
		// Tencent posts carry the stored location
		MainApp.key.saveLocationInfo("39.9", "116.4", "北京市");
	}

	private static File picture(String name) throws Exception {
		// A 64x48 solid red bitmap saved as a quality-90 JPEG: any decodable picture serves, since
		// the later checks compare files byte for byte.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		File f = new File(Constant.DIR_IMAGES + name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	private static int visibility(ActivityShare s, int id) {
		return s.findViewById(id).getVisibility();
	}

	/** Types the text, sends, and waits for the answers' toasts. */
	private static void send(ActivityShare s, String text, int... answers) throws InterruptedException {
		((EditText) s.findViewById(R.id.edit_share_content)).setText(text);
		// Only toasts shown after this count are searched, so toasts from earlier steps cannot end
		// the wait.
		final int before = toasts().size();
		click(s, R.id.btn_right);
		// The wait ends once every expected answer is among the new toasts, in any order, because
		// the networks answer from other threads.
		waitFor(() -> {
			List<String> t = toasts().subList(before, toasts().size());
			for (int a : answers) {
				if (!t.contains(str(a))) {
					return false;
				}
			}
			return true;
		});
	}

	private static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void sharesTheStatusAndItsPictureToEachChosenNetwork() throws Exception {
		MainApp.key.saveAlbumPhotoLocal(picture("album.jpg").getPath());
		MainApp.key.saveAvatarManLocal(picture("man.jpg").getPath());
		MainApp.key.saveAvatarWomanLocal(picture("woman.jpg").getPath());
		ActivityShare s = start(ActivityShare.class, new Intent());
		String text = ((EditText) s.findViewById(R.id.edit_share_content)).getText().toString();
		assertTrue(text, text.contains("小明") && text.contains("小红"));
		// The counter shows how many of 140 characters are left; a 30-character text would show
		// 110.
		assertEquals(String.valueOf(140 - text.length()), ((Button) s.findViewById(R.id.btn_share_clear)).getText());

		// no picture yet: a tap on the preview draws it and keeps it
		assertEquals(View.VISIBLE, visibility(s, R.id.img_click_tips));
		click(s, R.id.relative_img_preview);
		assertEquals(View.GONE, visibility(s, R.id.img_click_tips));
		// The drawn picture's path is stored, and the file must exist and start with share_ inside
		// the images directory.
		File img = new File(MainApp.key.getShareImagePath());
		assertTrue(img.getPath().startsWith(Constant.DIR_IMAGES + "share_") && img.exists());
		// No toast here means the album photo and both avatars were found, unlike the second test
		// where both tips appear.
		assertTrue(toasts().isEmpty());

		// each network chosen signs in first
		click(s, R.id.linear_auth_sina);
		click(s, R.id.linear_auth_renren);
		click(s, R.id.linear_auth_qq);
		tencentWebSignIn(s);
		assertEquals(R.drawable.ico_qq_yes, bg(s, R.id.img_auth_qq));

		// The nanoTime suffix makes the text unique, so find returns only this run's post.
		String mine = "我们在一起 " + System.nanoTime();
		send(s, mine, R.string.share_send_succ_sina, R.string.share_send_succ_qq, R.string.share_send_succ_renren);
		assertTrue(s.isFinishing());
		// Finishing with result 103 happens here when all three networks succeed; with a partial
		// failure further down, the screen stays open.
		assertEquals(103, shadowOf(s).getResultCode());
		assertTrue(toasts().contains(str(R.string.share_tips_succ_all)));
		for (String network : new String[] { SocialStore.SINA, SocialStore.QQ, SocialStore.RENREN }) {
			List<SocialStore.Post> kept = SocialStore.find(network, mine);
			assertEquals(network, 1, kept.size());
			// Every stored post starts with the fixed hashtag prefix and ends with the typed text.
			assertTrue(kept.get(0).text.startsWith("#爱情时间V4.0#") && kept.get(0).text.endsWith(mine));
			// The stored picture field names a directory, and the file 460 inside it holds the
			// picture.
			File pic = new File(kept.get(0).picture, "460");
			assertTrue(pic.exists());
			// The byte comparison with the drawn picture is made for every network except QQ,
			// whose copy is only checked to exist.
			if (!network.equals(SocialStore.QQ)) {
				assertArrayEquals(bytes(img), bytes(pic));
			}
		}
		// The authors must be the stored Sina user id and Tencent open id, which ties each post to
		// the sign-ins above.
		assertEquals(MainApp.key.getSinaUID(), SocialStore.find(SocialStore.SINA, mine).get(0).author);
		assertEquals(MainApp.key.getOpenId(), SocialStore.find(SocialStore.QQ, mine).get(0).author);
	}

	@Test
	public void counterClearPictureReuseFailedNetworkAndNoNetwork() throws Exception {
		ActivityShare s = start(ActivityShare.class, new Intent());
		EditText edit = (EditText) s.findViewById(R.id.edit_share_content);
		Button counter = (Button) s.findViewById(R.id.btn_share_clear);
		// 150 characters is 10 over the limit of 140, and the counter shows 10 in red rather than
		// a negative count.
		edit.setText(new String(new char[150]).replace('\0', '爱'));
		assertEquals("10", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		// Confirming the alert empties the text, which resets the count to 140.
		click(counter);
		okAlert();
		assertEquals("", edit.getText().toString());
		assertEquals("140", counter.getText().toString());

		// without home photo and avatars the picture is still made, with both tips
		click(s, R.id.relative_img_preview);
		// With no album photo or avatars saved in this test, both tips appear in this order, yet
		// the picture is still written.
		assertEquals(str(R.string.tips_canvas_no_photo), toasts().get(0));
		assertEquals(str(R.string.tips_canvas_no_avatar), toasts().get(1));
		String img = MainApp.key.getShareImagePath();
		assertTrue(new File(img).exists());
		// the same couple reuses it; another name draws a new one
		assertEquals(View.GONE, visibility(start(ActivityShare.class, new Intent()), R.id.img_click_tips));
		// Changing one name leaves the stored picture unused, so the hint shows again.
		MainApp.key.saveUserInfo(new LTUserInfo("小刚", "小红", "13812345678", 2013, 5, 20, true));
		s = start(ActivityShare.class, new Intent());
		assertEquals(View.VISIBLE, visibility(s, R.id.img_click_tips));

		// Renren marked signed in without a session fails; Sina gets the post (text only)
		MainApp.key.saveRenrenAuthInfo();
		s = start(ActivityShare.class, new Intent());
		click(s, R.id.linear_auth_sina);
		String mine = "只有文字 " + System.nanoTime();
		send(s, mine, R.string.share_send_succ_sina, R.string.share_send_fail_renren);
		// One failed network keeps the screen open, and the last toast is the partial-failure
		// summary.
		assertFalse(s.isFinishing());
		List<String> t = toasts();
		assertTrue(t.contains(str(R.string.share_send_succ_sina)) && t.contains(str(R.string.share_send_fail_renren)));
		assertEquals(str(R.string.share_tips_fail_little), t.get(t.size() - 1));
		assertEquals(R.drawable.ico_sina_no, bg(s, R.id.img_auth_sina));
		assertEquals(R.drawable.ico_renren_yes, bg(s, R.id.img_auth_renren));
		// The empty picture field shows the Sina post went out as text only, because no picture
		// was drawn for the new name.
		assertEquals("", SocialStore.find(SocialStore.SINA, mine).get(0).picture);
		assertTrue(SocialStore.find(SocialStore.RENREN, mine).isEmpty());

		// no network: nothing is sent
		shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(s, R.id.btn_right);
		assertEquals(str(R.string.tips_no_network), lastToast());
		// Searching by the bare prefix still finds nothing on Renren, so no post went out.
		assertTrue(SocialStore.find(SocialStore.RENREN, "只有文字").isEmpty());
	}

	@Test
	public void sharesAnAttachmentFromThePreview() throws Exception {
		File f = picture("note.jpg");
		// The file path goes in through the image_path extra, and the preview's right button
		// starts the share screen with that picture.
		ImagePreviewActivity p = start(ImagePreviewActivity.class, new Intent().putExtra("image_path", f.getPath()));
		click(p, R.id.btn_right);
		ActivityShare s = start(ActivityShare.class, shadowOf(p).getNextStartedActivity());
		// With an attachment the hint is hidden from the start, because a picture is already
		// given.
		assertEquals(View.GONE, visibility(s, R.id.img_click_tips));
		click(s, R.id.linear_auth_sina);
		String mine = "看这张 " + System.nanoTime();
		send(s, mine, R.string.share_send_succ_sina);
		assertTrue(s.isFinishing());
		SocialStore.Post kept = SocialStore.find(SocialStore.SINA, mine).get(0);
		// The Sina copy must be byte-identical to the attachment file.
		assertArrayEquals(bytes(f), bytes(new File(kept.picture, "460")));
		// the attachment does not replace the status picture
		assertEquals("", MainApp.key.getShareImagePath());
	}
}
