package love.staven.activity;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import love.staven.R;
import love.staven.fragment.BackupListFragment;

public class ActivityBackupList extends BaseActivity {

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_backup_list;
	}

	@Override
	protected void initTitle() {
		Button btn_left = (Button) find(R.id.btn_left);
		TextView txt_title = (TextView) find(R.id.txt_title);

		txt_title.setText(R.string.title_backup_list);

		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void init() {
		// The list itself lives in BackupListFragment, which is added into frame_backup once (a
		// recreated activity gets it back from the fragment manager); this activity only supplies
		// the title bar.
		BackupListFragment list_backup = new BackupListFragment();
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(R.id.frame_backup) == null) {
			fm.beginTransaction().add(R.id.frame_backup, list_backup).commit();
		}
	}
}
