/*
 * Drives the note editor's voice-clip and video screens under Robolectric, from the tap on a media
 * cell through recording or capture, playback and deletion, to the result handed back and the
 * columns of the saved note. Each flow builds a fresh editor, builds the media screen from the
 * Intent the editor started, and feeds that screen's result Intent back to the editor with
 * receiveResult before saving. The helpers record and capture act as the host's microphone and
 * camera by writing a file at the path the screen chose. clock reads the timer digits off their
 * drawables, so each timing check advances the main looper by a known number of milliseconds.
 */
package love.staven;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import love.staven.activity.ActivityNoteEdit;
import love.staven.activity.AudioAddActivity;
import love.staven.activity.VideoAddActivity;
import love.staven.database.DbNote;
import love.staven.model.NoteLove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice clip and video, each from the editor's media cell back to the saved note. */
public class NotesMediaTest extends NotesTestBase {

	/**
	 * Builds the editor for a new note, then runs the main looper for 400 ms so its pager and
	 * media grids are laid out before any cell is tapped.
	 */
	private static ActivityNoteEdit newEditor() {
		Intent req = new Intent(MainApp.app, ActivityNoteEdit.class).putExtra("note_is_new", true);
		ActivityNoteEdit edit = Robolectric.buildActivity(ActivityNoteEdit.class, req).setup().get();
		run(400);
		return edit;
	}

	/**
	 * Fills in the title and content, saves with the right-hand button, then wraps the first row
	 * that getNoteList(1) returns in a NoteLove; the test relies on the note just saved being that
	 * row.
	 */
	private static NoteLove saveAndRead(ActivityNoteEdit edit) {
		((EditText) edit.findViewById(R.id.note_edit_title)).setText("带附件");
		((EditText) edit.findViewById(R.id.note_edit_content)).setText("内容");
		click(edit, R.id.btn_right);
		Cursor c = DbNote.getIntance(MainApp.app).getNoteList(1);
		c.moveToFirst();
		return new NoteLove(c);
	}

	/**
	 * Returns the resource id of the background of cell p's media image, which is how the screens
	 * show the record, pause and play states and the green marks.
	 */
	private static int cellRes(Activity a, GridView grid, int p) {
		return resOf(grid.getChildAt(p).findViewById(R.id.img_media).getBackground());
	}

	/** The clock's four digits read as hundredths of a second. */
	private static int clock(AudioAddActivity a) {
		// Subtracting num_0's id from each digit drawable's id gives the digit, so num_0 to num_9
		// must have consecutive ids; digits 0,1,2,3 fold as ((0*10+1)*10+2)*10+3 = 123, which is
		// 1.23 s.
		int n = 0;
		for (ImageView img : new ImageView[] { a.img_num_1, a.img_num_2, a.img_num_3, a.img_num_4 }) {
			n = n * 10 + resOf(img.getDrawable()) - R.drawable.num_0;
		}
		return n;
	}

	/** Starts recording and, as the host's microphone, writes the clip where the recorder was told. */
	private static String record(final AudioAddActivity audio, GridView grid) throws Exception {
		// Keeps the recorder that exists before the tap, so the wait below can tell when a new one
		// has been created; the output path is not set right after the tap, so it must be polled.
		final Object before = ReflectionHelpers.getField(audio, "mediaRecorder");
		tap(grid, 0);
		// The record cell switches to its recording image at once, before the recorder exists.
		assertEquals(R.drawable.btn_record_ing, cellRes(audio, grid, 0));
		waitFor("the recorder", new Check() {
			@Override
			public boolean ok() {
				MediaRecorder rec = ReflectionHelpers.getField(audio, "mediaRecorder");
				return rec != before && shadowOf(rec).getOutputPath() != null;
			}
		});
		MediaRecorder rec = ReflectionHelpers.getField(audio, "mediaRecorder");
		// Creates the clip file at the recorder's output path, so the size label and the delete
		// step have a real file to act on.
		return media(shadowOf(rec).getOutputPath());
	}

	@Test
	public void voiceClipRecordStopDeleteAndBackToTheEditor() throws Exception {
		ActivityNoteEdit edit = newEditor();
		// Cell 2 on the first media page opens the voice screen, and a new note passes an empty
		// audio_path.
		tap(mediaGrid(edit, 0), 2);
		Intent req = started(edit, AudioAddActivity.class);
		assertEquals("", req.getStringExtra("audio_path"));
		AudioAddActivity audio = Robolectric.buildActivity(AudioAddActivity.class, req).setup().get();
		GridView grid = (GridView) audio.findViewById(R.id.grid_audio_btns);
		// With no clip yet, the grid holds only the record cell.
		assertEquals(1, grid.getChildCount());

		String path = record(audio, grid);
		int t = clock(audio);
		run(1000);
		// One second of looper time adds 100 to a clock that counts hundredths; for example, 37
		// becomes 137.
		assertEquals("the clock runs while recording", t + 100, clock(audio));
		// Pressing Back while recording only shows a toast and leaves the screen open.
		audio.onBackPressed();
		assertEquals("请先停止录音", lastToast());
		assertFalse(audio.isFinishing());

		// A second tap on cell 0 stops the recording; the clock freezes, a delete cell appears and
		// the size label fills in.
		tap(grid, 0);
		t = clock(audio);
		run(1000);
		assertEquals("the clock stops with the recording", t, clock(audio));
		assertEquals(2, grid.getChildCount());
		assertFalse(text(audio, R.id.txt_audio_size).isEmpty());

		// With a clip present, cell 0 plays it. Every clip opened by the player lasts 3 s, so one
		// second of play stays inside the clip.
		tap(grid, 0);
		assertEquals(R.drawable.btn_sound_pause, cellRes(audio, grid, 0));
		t = clock(audio);
		run(1000);
		assertEquals("the clock runs while playing", t + 100, clock(audio));
		tap(grid, 0);
		assertEquals(R.drawable.btn_sound_play, cellRes(audio, grid, 0));

		// Cell 1 deletes the clip after the dialog is confirmed; the file is removed, only the
		// record cell remains and the size label is empty.
		tap(grid, 1);
		answer("删除");
		assertFalse(new File(path).exists());
		assertEquals(1, grid.getChildCount());
		assertEquals("", text(audio, R.id.txt_audio_size));

		// Records a fresh clip and stops it, so Done hands back a finished file.
		path = record(audio, grid);
		tap(grid, 0);
		click(audio, R.id.btn_right);
		assertTrue(audio.isFinishing());
		// Done finishes the screen with result code 110 and the clip path in audio_path.
		assertEquals(110, shadowOf(audio).getResultCode());
		Intent result = shadowOf(audio).getResultIntent();
		assertEquals(path, result.getStringExtra("audio_path"));

		// Delivers that result to the editor as the answer to its original request; the voice cell
		// then shows its green mark, and saving sets have_record to 1 and stores the path.
		shadowOf(edit).receiveResult(req, 110, result);
		run(50);
		assertEquals(R.drawable.icon_mark_record_green, cellRes(edit, mediaGrid(edit, 0), 2));
		NoteLove n = saveAndRead(edit);
		assertEquals(1, n.getHave_record());
		assertEquals(path, n.getRecord());
	}

	/**
	 * Opens the voice screen directly with an empty audio_path, as a new note would, with no
	 * editor behind it.
	 */
	private static AudioAddActivity emptyRecorder() {
		Intent req = new Intent(MainApp.app, AudioAddActivity.class).putExtra("audio_path", "");
		return Robolectric.buildActivity(AudioAddActivity.class, req).setup().get();
	}

	@Test
	public void stopWithinTheHalfSecondDelayRecordsNothing() throws Exception {
		AudioAddActivity audio = emptyRecorder();
		GridView grid = (GridView) audio.findViewById(R.id.grid_audio_btns);
		// Starts and stops within the same 50 ms. The 800 ms real-time sleep outlasts the delayed
		// start, so a recorder that started anyway would already be visible.
		tap(grid, 0);
		tap(grid, 0);
		Thread.sleep(800);
		run(50);
		assertNull("no recorder starts after the stop", ReflectionHelpers.getField(audio, "mediaRecorder"));
		assertEquals(1, grid.getChildCount());
		// Nothing has changed: the initial record image is back and the clock reads zero.
		assertEquals(R.drawable.btn_record_init, cellRes(audio, grid, 0));
		assertEquals(0, clock(audio));
	}

	/** The host's microphone, busy: the recorder cannot be prepared. */
	@Implements(MediaRecorder.class)
	public static class BusyMicrophone extends ShadowMediaRecorder {
		@Implementation
		protected void prepare() {
			throw new IllegalStateException("microphone busy");
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void recorderThatFailsToStartGoesBackToTheRecordButton() throws Exception {
		final AudioAddActivity audio = emptyRecorder();
		final GridView grid = (GridView) audio.findViewById(R.id.grid_audio_btns);
		// The failure happens after the tap rather than during it, so the test polls until the
		// button returns to its initial image.
		tap(grid, 0);
		waitFor("the record button", new Check() {
			@Override
			public boolean ok() {
				return cellRes(audio, grid, 0) == R.drawable.btn_record_init;
			}
		});
		assertEquals(1, grid.getChildCount());
		// With no recording running, Back finishes the screen and hands back an empty audio_path.
		audio.onBackPressed();
		assertTrue(audio.isFinishing());
		assertEquals("", shadowOf(audio).getResultIntent().getStringExtra("audio_path"));
	}

	@Test
	public void videoFromTheCameraAppPlayDeleteAndBackToTheEditor() throws Exception {
		PhotosSupport.ImagesProvider.register();// the device's media store, asked to scan the camera's output
		ActivityNoteEdit edit = newEditor();
		// The video cell is cell 0 of the grid on the editor's second media page.
		tap(mediaGrid(edit, 1), 0);
		Intent req = started(edit, VideoAddActivity.class);
		VideoAddActivity video = Robolectric.buildActivity(VideoAddActivity.class, req).setup().get();
		GridView grid = (GridView) video.findViewById(R.id.grid_video_btns);
		// Before any capture, the empty placeholder shows and the grid holds only the capture
		// cell.
		assertEquals(View.VISIBLE, video.findViewById(R.id.img_video_empty).getVisibility());
		assertEquals(1, grid.getChildCount());

		// a cancelled capture leaves the screen as it was
		tap(grid, 0);
		// Tapping capture starts the system video-capture action. Answering RESULT_CANCELED with
		// no data must leave a single cell.
		Intent capture = shadowOf(video).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		shadowOf(video).receiveResult(capture, Activity.RESULT_CANCELED, null);
		run(50);
		assertEquals(1, grid.getChildCount());

		String path = capture(video, grid);
		// After a capture, the video view replaces the placeholder, and a delete cell and a size
		// label appear.
		assertEquals(View.VISIBLE, video.findViewById(R.id.view_video).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.img_video_empty).getVisibility());
		assertEquals(2, grid.getChildCount());
		assertFalse(text(video, R.id.txt_video_size).isEmpty());
		// Cell 0 toggles playback: the pause image while playing, the play image once stopped.
		tap(grid, 0);
		assertEquals(R.drawable.btn_sound_pause, cellRes(video, grid, 0));
		tap(grid, 0);
		assertEquals(R.drawable.btn_sound_play, cellRes(video, grid, 0));

		// Deleting after the dialog removes the file and brings back the placeholder and the
		// single cell.
		tap(grid, 1);
		answer("删除");
		assertFalse(new File(path).exists());
		assertEquals(View.VISIBLE, video.findViewById(R.id.img_video_empty).getVisibility());
		assertEquals(1, grid.getChildCount());

		path = capture(video, grid);
		// On this screen the left button hands back the result, with code 111 and the path in
		// video_path; the editor then shows the green video mark, and saving sets have_video to 1.
		click(video, R.id.btn_left);
		assertEquals(111, shadowOf(video).getResultCode());
		Intent result = shadowOf(video).getResultIntent();
		assertEquals(path, result.getStringExtra("video_path"));

		shadowOf(edit).receiveResult(req, 111, result);
		run(50);
		assertEquals(R.drawable.icon_mark_video_green, cellRes(edit, mediaGrid(edit, 1), 0));
		NoteLove n = saveAndRead(edit);
		assertEquals(1, n.getHave_video());
		assertEquals(path, n.getVideo());
	}

	/** The host's camera app: records into EXTRA_OUTPUT and answers RESULT_OK. */
	private static String capture(VideoAddActivity video, GridView grid) throws Exception {
		// The tap shows a toast and starts the capture Intent. The file is written at
		// EXTRA_OUTPUT's path before RESULT_OK is delivered, so it already exists when the screen
		// gets the result.
		tap(grid, 0);
		assertEquals("请拍摄一段录像", lastToast());
		Intent capture = shadowOf(video).getNextStartedActivity();
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		String path = media(out.getPath());
		shadowOf(video).receiveResult(capture, Activity.RESULT_OK, null);
		run(50);
		return path;
	}
}
