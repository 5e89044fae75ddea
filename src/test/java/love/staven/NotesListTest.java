/*
 * Tests the note list: reaching it from the home screen behind the PIN lock, its rows and marks,
 * the editor's checks on a new note, the trash, rebuilding on rotation and the rate action. Notes
 * are seeded with addNote, and expression and image files are created so the rows have pictures to
 * show. Each test then starts ActivityNoteList and reads its rows, waiting for reloads with
 * waitRows. A note's status is the field that moves it between list and trash: deleting from the
 * list sets it to 0, and restoring sets it back to 1. Only deleting from the trash removes the row
 * for good.
 */
package love.staven;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import love.staven.activity.ActivityHome;
import love.staven.activity.ActivityNoteEdit;
import love.staven.activity.ActivityNoteList;
import love.staven.activity.ActivityPsdEdit;
import love.staven.database.DbExpression;
import love.staven.utils.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The note list, a new note, the trash and the rating. */
public class NotesListTest extends NotesTestBase {

	/**
	 * Returns the first expression whose frame count being above 1 matches animated. The > is
	 * evaluated before ==, so a boolean is compared. Throws when the table has no such expression.
	 */
	private static String expression(boolean animated) {
		Cursor c = DbExpression.getIntance(MainApp.app).getExpressionList(1000);
		while (c.moveToNext()) {
			if (c.getInt(c.getColumnIndex("count")) > 1 == animated) {
				return c.getString(c.getColumnIndex("name"));
			}
		}
		throw new AssertionError("no expression with animated=" + animated);
	}

	@Test
	public void listFromHomeBehindLockShowsNotesNewestFirst() throws Exception {
		lockWithPin(0);
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		// The switcher has to be opened before the notepad button can be clicked.
		click(home, R.id.linear_btn_switcher);
		click(home, R.id.linear_btn_notepad);
		Intent psd = started(home, ActivityPsdEdit.class);
		// A PIN result of 0 starts nothing; the second attempt passes 105, and the list opens.
		shadowOf(home).receiveResult(psd, 0, null);
		run(50);
		assertNull("a wrong PIN leads nowhere", shadowOf(home).getNextStartedActivity());
		click(home, R.id.linear_btn_notepad);
		shadowOf(home).receiveResult(started(home, ActivityPsdEdit.class), 105, null);
		run(50);
		started(home, ActivityNoteList.class);

		String still = expression(false), moving = expression(true);
		// A still expression is drawn from name.png and an animated one from its first frame,
		// name_1.png; both files must exist for the rows to show a picture.
		png(Constant.DIR_EXPRESSION + still + ".png");
		png(Constant.DIR_EXPRESSION + moving + "_1.png");
		addNote("初见", still, "", "", "");
		// This note has text, an image and a record path but no video, which decides the four
		// marks checked below.
		addNote("旅行", moving, png(Constant.DIR_IMAGES + "a.png"), Constant.DIR_FILE + "s.amr", "");
		// Style position 2 selects the row background named at index 2 of bg_img_names, as the
		// resource lookup below checks.
		MainApp.key.saveBgStylePosition(2);
		ActivityNoteList list = startList();

		assertEquals("全部日记", text(list, R.id.txt_title));
		View newest = row(list, 0), oldest = row(list, 1);
		assertEquals("旅行", text(newest, R.id.item_note_title));
		assertEquals("初见", text(oldest, R.id.item_note_title));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.item_mark_text).getVisibility());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.item_mark_image).getVisibility());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.item_mark_record).getVisibility());
		assertEquals(View.GONE, newest.findViewById(R.id.item_mark_video).getVisibility());
		assertEquals(View.GONE, oldest.findViewById(R.id.item_mark_image).getVisibility());
		// the animated expression shows its first frame, the still one its own picture
		assertNotNull(newest.findViewById(R.id.item_note_expression).getBackground());
		assertNotNull(oldest.findViewById(R.id.item_note_expression).getBackground());
		String style = list.getResources().getStringArray(R.array.bg_img_names)[2];
		assertEquals(list.getResources().getIdentifier(style, "drawable", list.getPackageName()),
				resOf(newest.findViewById(R.id.linear_bg_style).getBackground()));
		// with an empty trash the trash button does nothing
		assertEquals(R.drawable.icon_trash_empty, resOf(list.findViewById(R.id.btn_ico_trash).getBackground()));
		click(list, R.id.txt_btn_trash);
		assertFalse(list.isNowTrash);
	}

	private static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void newNoteNeedsTitleAndBodyAndRefreshesTheList() throws Exception {
		ActivityNoteList list = startList();
		click(list, R.id.txt_btn_new);
		Intent req = started(list, ActivityNoteEdit.class);
		// The list opens the editor as a new note, with an empty body.
		assertTrue(req.getBooleanExtra("note_is_new", false));
		ActivityNoteEdit edit = Robolectric.buildActivity(ActivityNoteEdit.class, req).setup().get();
		assertEquals("", text(edit, R.id.note_edit_content));

		// The title is checked before the body, and nothing is saved until both are filled.
		click(edit, R.id.btn_right);
		assertEquals("请填写标题", lastToast());
		type(edit, R.id.note_edit_title, "第一篇");
		click(edit, R.id.btn_right);
		assertEquals("请填写内容", lastToast());
		assertFalse(edit.isFinishing());
		assertEquals(0, count(1));

		type(edit, R.id.note_edit_content, "今天很开心");
		click(edit, R.id.btn_right);
		assertTrue(edit.isFinishing());
		assertEquals(102, shadowOf(edit).getResultCode());
		int id = addedId();
		assertEquals("第一篇", note(id).getTitle());
		assertEquals("今天很开心", note(id).getContent());
		// A note saved without choosing an expression gets f000, and all three media flags stay 0.
		assertEquals("f000", note(id).getExpression());
		assertEquals(0, note(id).getHave_image() + note(id).getHave_record() + note(id).getHave_video());

		shadowOf(list).receiveResult(req, 102, null);
		waitRows(list, "第一篇");

		// from the small widget, with a couple stored: the body is prefilled, the list opens after
		seedCouple();
		MainApp.user = MainApp.key.getLtUserInfo();
		Intent widget = new Intent(MainApp.app, ActivityNoteEdit.class).putExtra("is_from_widget", true);
		edit = Robolectric.buildActivity(ActivityNoteEdit.class, widget).setup().get();
		// From the widget the body is already filled, so a title alone is enough to save.
		assertFalse(text(edit, R.id.note_edit_content).isEmpty());
		type(edit, R.id.note_edit_title, "小组件");
		click(edit, R.id.btn_right);
		assertEquals(2, count(1));
		assertEquals("2013-05-20", note(addedId()).getTime_love());
		// After a save from the widget the editor starts the note list itself, then finishes.
		started(edit, ActivityNoteList.class);
		assertTrue(edit.isFinishing());
	}

	private static int addedId() {
		// The first row of getNoteList(1) is taken as the newest note; the method fails when that
		// list is empty.
		Cursor c = love.staven.database.DbNote.getIntance(MainApp.app).getNoteList(1);
		assertTrue(c.moveToFirst());
		return c.getInt(c.getColumnIndex("_id"));
	}

	@Test
	public void trashRestoreAndDeleteForGood() throws Exception {
		int older = addNote("旧的", "f000", "", "", "");
		int newer = addNote("新的", "f000", "", "", "");
		ActivityNoteList list = startList();

		// A long press opens a menu inside the row. In list mode its second action reads 好评, the
		// rate action.
		longPress(list, 0);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.linear_note_item_menu).getVisibility());
		assertEquals("好评", text(row(list, 0), R.id.txt_note_item_good));
		row(list, 0).findViewById(R.id.note_item_delete).performClick();
		answer("确定");
		// Deleting from the list only sets the status to 0 and shows the full trash icon. The row
		// stays in the database.
		assertEquals(0, note(newer).getStatus());
		waitRows(list, "旧的");
		assertEquals(R.drawable.icon_trash_full, resOf(list.findViewById(R.id.btn_ico_trash).getBackground()));

		// Trash mode changes the title, hides the relative_note section and lists only the trashed
		// note.
		click(list, R.id.txt_btn_trash);
		assertEquals("回收站", text(list, R.id.txt_title));
		assertEquals(View.GONE, list.findViewById(R.id.relative_note).getVisibility());
		waitRows(list, "新的");
		longPress(list, 0);
		// In the trash the same button reads 恢复 and restores the note. That sets its status back
		// to 1 and returns to the full list, with both notes and an empty trash icon.
		assertEquals("恢复", text(row(list, 0), R.id.txt_note_item_good));
		row(list, 0).findViewById(R.id.note_item_good).performClick();
		run(50);
		assertEquals(1, note(newer).getStatus());
		assertEquals("全部日记", text(list, R.id.txt_title));
		waitRows(list, "新的", "旧的");
		assertEquals(R.drawable.icon_trash_empty, resOf(list.findViewById(R.id.btn_ico_trash).getBackground()));

		// the older note to the trash, then deleted for good from there
		longPress(list, 1);
		row(list, 1).findViewById(R.id.note_item_delete).performClick();
		answer("确定");
		waitRows(list, "新的");
		click(list, R.id.txt_btn_trash);
		waitRows(list, "旧的");
		longPress(list, 0);
		row(list, 0).findViewById(R.id.note_item_delete).performClick();
		answer("确定");
		// Deleting from the trash removes the row, so it can no longer be read and only one note
		// remains.
		assertNull(note(older));
		assertEquals(1, count(1));
		// the emptied trash goes back to the note list
		assertFalse(list.isNowTrash);
		assertEquals("全部日记", text(list, R.id.txt_title));
		waitRows(list, "新的");
		assertEquals(R.drawable.icon_trash_empty, resOf(list.findViewById(R.id.btn_ico_trash).getBackground()));
	}

	@Test
	public void listIsRebuiltWhenTheScreenRotates() throws Exception {
		addNote("旋转", "f000", "", "", "");
		org.robolectric.android.controller.ActivityController<ActivityNoteList> c =
				Robolectric.buildActivity(ActivityNoteList.class).setup();
		// Recreating runs the whole creation path a second time. The frame must still hold exactly
		// one list showing the note.
		c.recreate();
		waitRows(c.get(), "旋转");
		assertEquals(1, ((android.view.ViewGroup) c.get().findViewById(R.id.frame_notes)).getChildCount());
	}

	@Test
	public void rateOpensTheStorePage() throws Exception {
		addNote("好评", "f000", "", "", "");
		ActivityNoteList list = startList();
		longPress(list, 0);
		// In list mode the rate action opens the app's store page, and the note stays in place.
		row(list, 0).findViewById(R.id.note_item_good).performClick();
		Intent store = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=love.staven", store.getDataString());
		assertEquals(1, count(1));
	}
}
