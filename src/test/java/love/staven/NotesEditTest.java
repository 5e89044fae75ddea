/*
 * Tests reading a note, editing it, picking an expression for it and exporting it to the
 * cloud-note SDK. fullNote finds an animated expression in the bundled expression table and
 * creates image, clip and video files. It records their names and paths in fields so the checks
 * can compare against them. Each screen is started with the intent the previous screen produced,
 * results are handed back with receiveResult, and run lets queued main-thread work finish. Media
 * playback is checked through ShadowMediaPlayer, and the export through the statics of the
 * YNoteAPIFactory class.
 */
package love.staven;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.youdao.note.sdk.openapi.YNoteAPIFactory;
import com.youdao.note.sdk.openapi.YNoteAttachment;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.sdk.openapi.YNoteImageContent;
import com.youdao.note.sdk.openapi.YNotePlainTextContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import love.staven.activity.ActivityNoteDetail;
import love.staven.activity.ActivityNoteEdit;
import love.staven.activity.ActivityNoteList;
import love.staven.activity.ActivityPsdEdit;
import love.staven.activity.ExpressionActivity;
import love.staven.database.DbExpression;
import love.staven.utils.Constant;
import love.staven.utils.ZipManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading a note, editing it, choosing an expression, sending it to the cloud-note app. */
public class NotesEditTest extends NotesTestBase {

	/**
	 * Set by fullNote: the first expression with more than one frame, and its frame count.
	 */
	private String moving;
	private int frames;
	/**
	 * Paths of the files fullNote creates, reused later to check what the screens open or export.
	 */
	private String imgA, imgB, clip, video;

	/** A note with an animated expression, two images, a voice clip and a video. */
	private int fullNote() throws Exception {
		// Scans up to 1000 expressions and stops at the first whose count is above 1. If none has
		// more frames, moving stays null.
		Cursor c = DbExpression.getIntance(MainApp.app).getExpressionList(1000);
		while (moving == null && c.moveToNext()) {
			if (c.getInt(c.getColumnIndex("count")) > 1) {
				moving = c.getString(c.getColumnIndex("name"));
				frames = c.getInt(c.getColumnIndex("count"));
			}
		}
		imgA = png(Constant.DIR_IMAGES + "a.png");
		imgB = png(Constant.DIR_IMAGES + "b.png");
		clip = media(Constant.DIR_FILE + "sound_1.amr");
		video = media(Constant.DIR_FILE + "video_1.mp4");
		// The two image paths go into the note joined with ';'.
		return addNote("海边", moving, imgA + ";" + imgB, clip, video);
	}

	private static ActivityNoteDetail detail(int id) {
		// Opens the detail screen straight from a note id, without going through the list or the
		// lock.
		Intent i = new Intent(MainApp.app, ActivityNoteDetail.class).putExtra("note_id", id);
		return Robolectric.buildActivity(ActivityNoteDetail.class, i).setup().get();
	}

	@Test
	public void readNoteBehindLockShowsTextExpressionImagesClipAndVideo() throws Exception {
		int id = fullNote();
		lockWithPin(1);
		ActivityNoteList list = startList();
		// On a locked app, tapping a row first asks for the PIN. Only after a 105 result does the
		// detail open for that note's id.
		rows(list).performItemClick(row(list, 0), 0, 0);
		shadowOf(list).receiveResult(started(list, ActivityPsdEdit.class), 105, null);
		run(50);
		Intent open = started(list, ActivityNoteDetail.class);
		assertEquals(id, open.getIntExtra("note_id", 0));
		ActivityNoteDetail d = Robolectric.buildActivity(ActivityNoteDetail.class, open).setup().get();

		assertEquals("海边", text(d, R.id.txt_note_bar_title));
		assertEquals("海边的内容", text(d, R.id.txt_note_content));
		// The banner is hidden in this flow.
		assertEquals(View.GONE, d.findViewById(R.id.relative_note_banner).getVisibility());
		AnimationDrawable anim = (AnimationDrawable) d.findViewById(R.id.img_note_expression).getBackground();
		// The background animation has as many frames as the expression's count column, and it is
		// already running.
		assertEquals(frames, anim.getNumberOfFrames());
		assertTrue(anim.isRunning());

		ViewPager pager = (ViewPager) d.findViewById(R.id.pager_note_images);
		RadioGroup dots = (RadioGroup) d.findViewById(R.id.group_indicator);
		// Two images give two pages and two dots. On the first page only the right arrow shows; on
		// the second only the left arrow, with the second dot checked.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertEquals(View.GONE, d.findViewById(R.id.img_arrow_left).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.img_arrow_right).getVisibility());
		pager.setCurrentItem(1);
		run(50);
		assertEquals(View.VISIBLE, d.findViewById(R.id.img_arrow_left).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.img_arrow_right).getVisibility());
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());

		// Each tap toggles the sound button between pause (while playing) and play.
		click(d, R.id.btn_note_sound);
		assertEquals(R.drawable.btn_sound_pause, resOf(d.findViewById(R.id.btn_note_sound).getBackground()));
		click(d, R.id.btn_note_sound);
		assertEquals(R.drawable.btn_sound_play, resOf(d.findViewById(R.id.btn_note_sound).getBackground()));

		click(d, R.id.btn_note_video);
		Intent player = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/mp4", player.getType());
		// The video is handed to a player as a file URI typed video/mp4.
		assertEquals("file://" + video, player.getDataString());

		// the title's back stops a playing clip too
		click(d, R.id.btn_note_sound);
		click(d, R.id.btn_left);
		// Leaving through the title's back button with a clip playing leaves the player in END.
		// The player is read from the activity's mediaPlayer field by reflection.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(d, "mediaPlayer")).getState());

		// a clip whose file is gone is refused
		new java.io.File(clip).delete();
		// With the file gone the tap is refused with a toast, and no player starts.
		click(d, R.id.btn_note_sound);
		assertEquals("文件不存在", lastToast());

		// a clip the player cannot open leaves the button on play, and a second tap tries again
		media(clip);
		// Makes the shadow player throw IOException for this path. The loop shows the failure does
		// not stick: each tap tries again and the button stays on play.
		ShadowMediaPlayer.addException(DataSource.toDataSource(clip), new java.io.IOException("unreadable"));
		for (int i = 0; i < 2; i++) {
			click(d, R.id.btn_note_sound);
			assertEquals(R.drawable.btn_sound_play, resOf(d.findViewById(R.id.btn_note_sound).getBackground()));
		}
	}

	@Test
	public void editFromDetailSavesInPlace() throws Exception {
		// The note has the default expression and a recording, but no images or video.
		int id = addNote("初稿", "f000", "", media(Constant.DIR_FILE + "sound_2.amr"), "");
		ActivityNoteDetail d = detail(id);
		assertEquals("初稿", text(d, R.id.txt_note_title));
		click(d, R.id.btn_right);
		Intent req = started(d, ActivityNoteEdit.class);
		ActivityNoteEdit edit = Robolectric.buildActivity(ActivityNoteEdit.class, req).setup().get();
		// Gives the editor time to load the note before its fields are read.
		run(400);
		assertEquals("初稿", text(edit, R.id.note_edit_title));
		assertEquals("初稿的内容", text(edit, R.id.note_edit_content));
		// The third cell of the first media grid shows the green record mark because this note has
		// a recording.
		assertEquals(R.drawable.icon_mark_record_green,
				resOf(mediaGrid(edit, 0).getChildAt(2).findViewById(R.id.img_media).getBackground()));

		((EditText) edit.findViewById(R.id.note_edit_title)).setText("定稿");
		click(edit, R.id.btn_right);
		// The editor finishes with 102. The note count is still 1, so the edit updated the row,
		// and the record flag survives a title-only change.
		assertEquals(102, shadowOf(edit).getResultCode());
		assertEquals(1, count(1));
		assertEquals("定稿", note(id).getTitle());
		assertEquals(1, note(id).getHave_record());

		// The detail reloads on the 102 hand-off and passes 102 on when it is closed.
		shadowOf(d).receiveResult(req, 102, null);
		run(50);
		assertEquals("定稿", text(d, R.id.txt_note_title));
		click(d, R.id.btn_left);
		assertEquals(102, shadowOf(d).getResultCode());

		// leaving the editor asks first and drops the change
		edit = Robolectric.buildActivity(ActivityNoteEdit.class, req).setup().get();
		((EditText) edit.findViewById(R.id.note_edit_title)).setText("不要了");
		// Back with an unsaved change asks first. The editor only finishes once "确定" is answered,
		// and the stored title keeps the earlier save.
		edit.onBackPressed();
		run(50);
		assertFalse(edit.isFinishing());
		answer("确定");
		assertTrue(edit.isFinishing());
		assertEquals("定稿", note(id).getTitle());
	}

	@Test
	public void chosenExpressionIsShownAndSaved() throws Exception {
		// with the expression folder still empty the picker opens with nothing to choose
		ExpressionActivity none = Robolectric.buildActivity(ExpressionActivity.class).setup().get();
		// With an empty expression folder the picker shows no cells and hides its loading text.
		assertEquals(0, ((GridView) none.findViewById(R.id.grid_expression)).getAdapter().getCount());
		assertEquals(View.GONE, none.findViewById(R.id.txt_loading).getVisibility());

		// Unpacks the bundled expression archive into the expression folder so the picker has
		// files to list.
		ZipManager.extnativeZipFileList(MainApp.app.getAssets().open("expressions_16.zip"), Constant.DIR_EXPRESSION);
		Intent req = new Intent(MainApp.app, ActivityNoteEdit.class).putExtra("note_is_new", true);
		ActivityNoteEdit edit = Robolectric.buildActivity(ActivityNoteEdit.class, req).setup().get();
		run(400);
		// The first cell of the editor's media grid opens the expression picker.
		tap(mediaGrid(edit, 0), 0);
		Intent pick = started(edit, ExpressionActivity.class);

		ExpressionActivity ex = Robolectric.buildActivity(ExpressionActivity.class, pick).setup().get();
		run(50);
		GridView grid = (GridView) ex.findViewById(R.id.grid_expression);
		assertEquals(View.GONE, ex.findViewById(R.id.txt_loading).getVisibility());
		// the grid offers as many rows as the number of the last expression file: the bundled f016
		assertEquals(16, grid.getAdapter().getCount());
		Cursor all = DbExpression.getIntance(MainApp.app).getExpressionList(16);
		// The picker hides its right button.
		assertEquals(View.GONE, ex.findViewById(R.id.btn_right).getVisibility());
		all.moveToPosition(3);
		String chosen = all.getString(all.getColumnIndex("name"));
		// Tapping cell 3 returns the name at cursor position 3 of the expression list, with result
		// 108 under expression_name.
		tap(grid, 3);
		assertTrue(ex.isFinishing());
		assertEquals(108, shadowOf(ex).getResultCode());
		Intent result = shadowOf(ex).getResultIntent();
		assertEquals(chosen, result.getStringExtra("expression_name"));

		View cell = mediaGrid(edit, 0).getChildAt(0).findViewById(R.id.img_media);
		// The cell's background object is kept so the check can tell that the 108 result replaced
		// it.
		Object before = cell.getBackground();
		shadowOf(edit).receiveResult(pick, 108, result);
		run(50);
		assertFalse(before == cell.getBackground());
		((EditText) edit.findViewById(R.id.note_edit_title)).setText("表情");
		((EditText) edit.findViewById(R.id.note_edit_content)).setText("笑");
		click(edit, R.id.btn_right);
		// The first row of getNoteList(1) is taken as the note just saved.
		Cursor c = love.staven.database.DbNote.getIntance(MainApp.app).getNoteList(1);
		c.moveToFirst();
		assertEquals(chosen, c.getString(c.getColumnIndex("expression")));
	}

	@Test
	public void cloudNoteAppReceivesTheWholeNoteOnce() throws Exception {
		// Resets the fake SDK's statics so data left by another test cannot pass the checks.
		YNoteAPIFactory.registered = false;
		YNoteAPIFactory.received = null;
		ActivityNoteDetail d = detail(fullNote());
		click(d, R.id.btn_note_cloud);
		assertEquals("正在保存到有道云笔记…", lastToast());

		YNoteContent sent = YNoteAPIFactory.received.getYNoteContent();
		assertEquals("海边", sent.getTitle());
		List<Object> parts = sent.getObjects();
		// Six parts in a fixed order: the expression, the text, the two images, the clip, then the
		// video.
		assertEquals(6, parts.size());
		// An animated expression is exported as its first frame file, name + "_1.png".
		assertEquals(Constant.DIR_EXPRESSION + moving + "_1.png", ((YNoteImageContent) parts.get(0)).getPath());
		assertEquals("海边的内容", ((YNotePlainTextContent) parts.get(1)).getText());
		assertEquals(imgA, ((YNoteImageContent) parts.get(2)).getPath());
		assertEquals(imgB, ((YNoteImageContent) parts.get(3)).getPath());
		assertEquals(clip, ((YNoteAttachment) parts.get(4)).getPath());
		assertEquals(video, ((YNoteAttachment) parts.get(5)).getPath());

		// A second tap is refused with a toast, and nothing reaches the SDK.
		YNoteAPIFactory.received = null;
		click(d, R.id.btn_note_cloud);
		assertEquals("这篇日记已经保存过了", lastToast());
		assertNull(YNoteAPIFactory.received);
	}
}
