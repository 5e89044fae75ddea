package love.staven;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import love.staven.activity.ActivityNoteList;
import love.staven.database.DbNote;
import love.staven.model.NoteLove;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the notes area's tests: notes in the bundled database, lists, dialogs, media files. */
public abstract class NotesTestBase extends AppTestBase {

	@Before
	public void notesSetUp() throws IOException {
		installDb();
		// the host's audio: every clip the player opens lasts 3 s
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
	}

	/** Runs the main looper for the given time (frames, delayed messages). */
	protected static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	interface Check {
		boolean ok();
	}

	/** Loaders and Timers work on threads of their own: waits (real time) until the check holds. */
	protected static void waitFor(String what, Check check) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			run(20);
			if (check.ok()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Saves a note through DbNote (a flag is 1 where its path is given) and returns its _id. */
	protected static int addNote(String title, String expression, String images, String record,
			String video) {
		NoteLove n = new NoteLove("小明", "小红", 1, title, title + "的内容", expression,
				images.isEmpty() ? 0 : 1, record.isEmpty() ? 0 : 1, video.isEmpty() ? 0 : 1,
				images, record, video, "2024-02-14", 100, "2013-05-20", "2024-02-14 10:00",
				"2024-02-14 10:00");
		DbNote.getIntance(MainApp.app).addOneNote(n, false, 0);
		Cursor c = DbNote.getIntance(MainApp.app).getNoteList(1);
		c.moveToFirst();
		return c.getInt(c.getColumnIndex("_id"));
	}

	protected static NoteLove note(int id) {
		return DbNote.getIntance(MainApp.app).getOneNote(id);
	}

	protected static int count(int status) {
		return DbNote.getIntance(MainApp.app).getNoteList(status).getCount();
	}

	/** A small picture file (note image or expression frame). */
	protected static String png(String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return path;
	}

	/** A file as the host's microphone or camera writes it. */
	protected static String media(String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		out.write(new byte[2048]);
		out.close();
		return path;
	}

	protected static ActivityNoteList startList() throws InterruptedException {
		final ActivityNoteList a = Robolectric.buildActivity(ActivityNoteList.class).setup().get();
		waitFor("the list", new Check() {
			@Override
			public boolean ok() {
				return rows(a).getAdapter() != null && rows(a).getChildCount() == count(1);
			}
		});
		return a;
	}

	protected static ListView rows(ActivityNoteList a) {
		return a.list_note.getListView();
	}

	/** Waits until the list shows exactly these titles, top down. */
	protected static void waitRows(final ActivityNoteList a, final String... titles) throws InterruptedException {
		waitFor(java.util.Arrays.toString(titles), new Check() {
			@Override
			public boolean ok() {
				ListView lv = rows(a);
				if (lv.getAdapter() == null || lv.getAdapter().getCount() != titles.length
						|| lv.getChildCount() != titles.length) {
					return false;
				}
				for (int i = 0; i < titles.length; i++) {
					TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.item_note_title);
					if (!titles[i].equals(t.getText().toString())) {
						return false;
					}
				}
				return true;
			}
		});
	}

	protected static View row(ActivityNoteList a, int p) {
		return rows(a).getChildAt(p);
	}

	protected static void longPress(ActivityNoteList a, int p) {
		row(a, p).performLongClick();
		run(50);
	}

	protected static void tap(AdapterView<?> grid, int p) {
		assertShown(grid.getChildAt(p));
		grid.performItemClick(grid.getChildAt(p), p, p);
		run(50);
	}

	protected static void click(Activity a, int id) {
		allowClick();
		assertShown(a.findViewById(id));
		a.findViewById(id).performClick();
		run(50);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The editor's media cell: page of the pager, cell of its grid. */
	protected static GridView mediaGrid(Activity edit, int page) {
		ViewPager pager = (ViewPager) edit.findViewById(R.id.pager_media);
		return (GridView) pager.getChildAt(page).findViewById(R.id.grid_media);
	}

	/** Presses the button with that label in the dialog shown last. */
	protected static void answer(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		button(d, label).performClick();
		run(50);
	}

	protected static int resOf(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}
}
