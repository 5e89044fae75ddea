/*
 * Shows the notes through a NoteListFragment and switches it between normal notes (status 1) and
 * the trash (status 0). isNowTrash records which view is showing, and the title, the bottom
 * buttons and the back behaviour follow it. backToNoteList restores the normal view and refreshes
 * the trash icon. Results from the editor reload the list, and results from the password screen
 * resume the action that needed access.
 */
package love.staven.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import love.staven.MainApp;
import love.staven.R;
import love.staven.database.DbNote;
import love.staven.fragment.NoteListFragment;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.utils.AccessControl;

import net.youmi.android.smart.SmartBannerManager;

public class ActivityNoteList extends BaseActivity implements View.OnClickListener {

	private TextView txt_btn_new, txt_btn_trash, txt_title;
	private Button btn_ico_trash;
	private RelativeLayout relative_note;

	public NoteListFragment list_note;
	/**
	 * True while the trash is showing. It is set by the trash button and cleared only by
	 * backToNoteList.
	 */
	public boolean isNowTrash = false;

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_note_list;
	}

	@Override
	protected void initTitle() {
		Button btn_left = (Button) find(R.id.btn_left);
		Button btn_right = (Button) find(R.id.btn_right);
		txt_title = (TextView) find(R.id.txt_title);
		txt_title.setText(R.string.title_note_all);
		btn_left.setOnClickListener(this);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.icon_calendar);
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void init() {
		txt_btn_new = (TextView) find(R.id.txt_btn_new);
		txt_btn_trash = (TextView) find(R.id.txt_btn_trash);
		btn_ico_trash = (Button) find(R.id.btn_ico_trash);
		relative_note = (RelativeLayout) find(R.id.relative_note);

		txt_btn_new.setOnClickListener(this);

		initTrashStatus();

		FragmentManager fm = getSupportFragmentManager();
		// A screen rebuilt after a rotation keeps the list the system restored instead of adding a
		// second one.
		list_note = (NoteListFragment) fm.findFragmentById(R.id.frame_notes);
		if (list_note == null) {
			list_note = new NoteListFragment(1);
			fm.beginTransaction().add(R.id.frame_notes, list_note).commit();
		}
		
		if (MainApp.haveAd) {
			SmartBannerManager.show(this);
		}
	}

	/**
	 * An empty trash gets the empty icon and has its button listener removed, so tapping it does
	 * nothing. Otherwise it gets the full icon with this activity as the listener. This is called
	 * again from backToNoteList so the icon catches up after the trash changes.
	 */
	public void initTrashStatus() {
		int trash_img_id;
		if (DbNote.getIntance(context).isTrashEmpty()) {
			trash_img_id = R.drawable.icon_trash_empty;
			txt_btn_trash.setOnClickListener(null);
		} else {
			trash_img_id = R.drawable.icon_trash_full;
			txt_btn_trash.setOnClickListener(this);
		}
		btn_ico_trash.setBackgroundResource(trash_img_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_btn_new:
			Intent intent = new Intent(context, ActivityNoteEdit.class);
			// Started for a result so that a save returns NOTE_LIST and triggers the reload in
			// onActivityResult.
			intent.putExtra("note_is_new", true);
			startActivityForResult(intent, RequestCode.NOTE_EDIT);
			break;
		case R.id.txt_btn_trash:
			MobclickAgent.onEvent(context, "clickDustbinButton");
			// Status 0 lists trashed notes. setPopen(-1) is passed both here and in
			// backToNoteList.
			list_note.setStatus(0);
			list_note.refreshNoteList();
			list_note.setPopen(-1);
			isNowTrash = true;
			txt_title.setText(R.string.title_trash);
			hideButtons();
			break;
		case R.id.btn_left:
			handleBackPressed();
			break;
		case R.id.btn_right:
			// Access level 5 is checked first. Without it the password screen opens with request
			// ACC_MDAY_LIST, and on success onActivityResult continues to the memorial-day list.
			if (AccessControl.canAccess(context, 5)) {
				goToMDayList();
			} else {
				AccessControl.goToEnterPassword(context, RequestCode.ACC_MDAY_LIST);
			}
			break;
		}
	}

	public void hideButtons() {
		relative_note.setVisibility(View.GONE);
	}

	public void showButtons() {
		relative_note.setVisibility(View.VISIBLE);
	}

	private void goToMDayList() {
		Intent intentMD = new Intent(context, ActivityMemorialDay.class);
		startActivity(intentMD);
	}

	/**
	 * sign and image are parallel arrays: 0 hides the mark at the same index, 1 shows it, and any
	 * other value leaves it as it is. sign must be at least as long as image; for example, sign
	 * {1,0} with two images shows the first and hides the second.
	 */
	public void displayMarkImage(int[] sign, ImageView[] image) {
		for (int i = 0; i < image.length; i++) {
			switch (sign[i]) {
			case 0:
				image[i].setVisibility(View.GONE);
				break;
			case 1:
				image[i].setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This switches on the result code first. NOTE_LIST comes from an editor save; PSD_OK means
		// access was granted, and the request code then picks the destination.
		switch (resultCode) {
		case ResultCode.NOTE_LIST:
			// If a save arrives while the trash is showing, backToNoteList already switches to
			// status 1 and refreshes, so the list is refreshed once more below.
			if (isNowTrash) {
				backToNoteList();
			}
			list_note.setStatus(1);
			list_note.refreshNoteList();
			break;
		case ResultCode.PSD_OK:
			switch (requestCode) {
			case RequestCode.ACC_NOTE_DETAIL:
				list_note.goToNoteDetail();
				break;
			case RequestCode.ACC_MDAY_LIST:
				goToMDayList();
				break;
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		handleBackPressed();
	}
	
	/**
	 * In the trash view, back returns to the normal list instead of closing the screen; a second
	 * back then finishes.
	 */
	private void handleBackPressed(){
		if (isNowTrash) {
			backToNoteList();
		} else {
			finish();
		}
	}

	/**
	 * Restores the title and buttons, switches the fragment to status 1 and refreshes it, then
	 * re-checks whether the trash is empty to set the icon and listener.
	 */
	public void backToNoteList() {
		txt_title.setText(R.string.title_note_all);
		showButtons();

		list_note.setPopen(-1);
		list_note.setStatus(1);
		list_note.refreshNoteList();
		isNowTrash = false;

		initTrashStatus();
	}

}
