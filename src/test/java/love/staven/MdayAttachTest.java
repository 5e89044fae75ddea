/*
 * Opens the attachments screen from settings behind lock 2 and checks its four lists: images,
 * avatars, recordings and videos. It checks which files appear, their order, the labels taken from
 * the file name or from the note that refers to the file, and what tapping a row starts. file()
 * creates empty files with chosen modification times. kind() taps a row on ActivityAttach, starts
 * the resulting ActivityAttachList, checks its title and waits until the adapter holds the
 * expected number of rows.
 */
package love.staven;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import love.staven.activity.ActivityAttach;
import love.staven.activity.ActivityAttachList;
import love.staven.activity.ActivityPsdEdit;
import love.staven.activity.ActivitySetting;
import love.staven.activity.ImagePreviewActivity;
import love.staven.utils.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Attachments behind lock #2, the four kinds listed and labelled, and opened. */
public class MdayAttachTest extends MdayTestBase {

	/**
	 * Returns the path so that later checks can compare intent extras and data with it.
	 */
	private static String file(String dir, String name, long modified) throws Exception {
		File f = new File(dir + name);
		f.createNewFile();
		f.setLastModified(modified);
		return f.getPath();
	}

	/** Opens the kind behind the given row of the attachment screen and waits for its rows. */
	private static ActivityAttachList kind(ActivityAttach at, int rowId, int title, final int rows) throws Exception {
		click(at.findViewById(rowId));
		ActivityAttachList list = start(ActivityAttachList.class, started(at, ActivityAttachList.class));
		assertEquals(at.getString(title), text(list.getWindow().getDecorView(), R.id.txt_title));
		final ListView lv = lv(list);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return list;
	}

	private static ListView lv(ActivityAttachList list) {
		return (ListView) list.findViewById(android.R.id.list);
	}

	/** "name|label" of row p. */
	private static String row(ActivityAttachList list, int p) {
		ListView lv = lv(list);
		View v = lv.getAdapter().getView(p, null, lv);
		return text(v, R.id.txt_attach_name) + "|" + text(v, R.id.txt_attach_type);
	}

	@Test
	public void settingsOpensAttachmentsBehindLock2ListingEachKindLabelled() throws Exception {
		String img = Constant.DIR_IMAGES, dir = Constant.DIR_FILE;
		// The modification times 3,000,000 (share_2), 2,000,000 (pic_3) and 1,000,000 (photo_1)
		// give the newest-first order checked below. avatar_man.png and other.png stay out of the
		// image list, and notes.txt appears in no list.
		file(img, "photo_1.jpg", 1000000);
		file(img, "share_2.jpg", 3000000);
		String plain = file(img, "pic_3.jpg", 2000000);
		file(img, "avatar_man.png", 1000000);
		file(img, "other.png", 1000000);
		String rec = file(dir, "rec_1.amr", 1000000);
		String video = file(dir, "video_1.mp4", 1000000);
		file(dir, "notes.txt", 1000000);
		// These notes refer to the recording and the video, and their titles become those files'
		// labels.
		insertData("type", 0, "status", 1, "title", "录音记事", "record", rec);
		insertData("type", 0, "status", 1, "title", "视频记事", "video", video);

		lockWithPin(2);
		ActivitySetting s = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		click(s.findViewById(R.id.relative_more_attaches));
		Intent pin = started(s, ActivityPsdEdit.class);
		// Result code 0 opens nothing; only 105 leads on to ActivityAttach.
		shadowOf(s).receiveResult(pin, 0, null);
		assertNull(shadowOf(s).getNextStartedActivity());
		shadowOf(s).receiveResult(pin, 105, null);
		ActivityAttach at = start(ActivityAttach.class, started(s, ActivityAttach.class));

		// images newest first, the home album photo and shared pictures named
		ActivityAttachList list = kind(at, R.id.relative_attach_image, R.string.title_attach_image, 3);
		assertEquals("share_2.jpg|" + at.getString(R.string.attach_type_share), row(list, 0));
		assertEquals("pic_3.jpg|", row(list, 1));
		assertEquals("photo_1.jpg|" + at.getString(R.string.attach_type_album), row(list, 2));
		// Position 1 is pic_3.jpg, and ImagePreviewActivity receives its path as image_path.
		lv(list).performItemClick(null, 1, 1);
		assertEquals(plain, started(list, ImagePreviewActivity.class).getStringExtra("image_path"));

		// Only avatar_man.png is listed as an avatar; other.png appears in neither image list.
		list = kind(at, R.id.relative_attach_avatar, R.string.title_attach_avatar, 1);
		assertEquals("avatar_man.png|", row(list, 0));

		list = kind(at, R.id.relative_attach_record, R.string.title_attach_record, 1);
		assertEquals("rec_1.amr|录音记事", row(list, 0));
		lv(list).performItemClick(null, 0, 0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		assertEquals(rec, play.getData().getPath());

		list = kind(at, R.id.relative_attach_video, R.string.title_attach_video, 1);
		assertEquals("video_1.mp4|视频记事", row(list, 0));

		// rotated, the screen lists the same kind once
		click(at.findViewById(R.id.relative_attach_video));
		// recreate() rebuilds the activity as a rotation would. The frame then holds a single
		// child, so the list is not added twice.
		list = Robolectric.buildActivity(ActivityAttachList.class, started(at, ActivityAttachList.class)).setup().recreate().get();
		final ListView lv = lv(list);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals("video_1.mp4|视频记事", row(list, 0));
		assertEquals(1, ((ViewGroup) list.findViewById(R.id.frame_attach)).getChildCount());
	}
}
