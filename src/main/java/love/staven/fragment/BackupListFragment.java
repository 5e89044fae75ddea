/*
 * Lists backup files from a BackupFileLoader and acts on the one the user picks. A tap opens a
 * restore dialog that summarizes the chosen file, and a long press opens a delete dialog. On
 * confirm, a delete removes the file and reloads the list. A restore first backs up the current
 * data, then restores from the chosen file and closes the activity. backupFiles and the adapter
 * are filled together in onLoadFinished, and every dialog indexes backupFiles by list position.
 */
package love.staven.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import love.staven.MainApp;
import love.staven.R;
import love.staven.adapter.BackupListAdapter;
import love.staven.database.DbRecovery;
import love.staven.loader.BackupFileLoader;
import love.staven.method.DialogCallback;
import love.staven.model.BackupFile;
import love.staven.model.DialogInfo;
import love.staven.utils.DialogHandler;

public class BackupListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<ArrayList<BackupFile>> {

	private BackupListAdapter adapter;
	
	/**
	 * Kept in the same order as the adapter rows, so a list position indexes it directly. It is
	 * replaced on each load.
	 */
	private ArrayList<BackupFile> backupFiles;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setEmptyText(getString(R.string.backup_list_none));
		
		adapter = new BackupListAdapter(getActivity());
		setListAdapter(adapter);
		setListShown(false);
		getListView().setDivider(null);
		
		// forceLoad starts reading the backup files now, and the list stays hidden until
		// onLoadFinished.
		getLoaderManager().initLoader(0, null, this).forceLoad();
		
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so onListItemClick does not also open
				// the restore dialog.
				handleDialogShow(position, true);
				return true;
			}
		});

	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		handleDialogShow(position, false);
	}


	@Override
	public Loader<ArrayList<BackupFile>> onCreateLoader(int id, Bundle args) {
		return new BackupFileLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<BackupFile>> loader, ArrayList<BackupFile> datas) {
		backupFiles = datas;
		adapter.removeAll();
		adapter.addAll(datas);
		if(isResumed()){
			setListShown(true);
		}else{
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<BackupFile>> loader) {
		adapter.removeAll();
	}
	
	private void handleDialogShow(final int position,final boolean is_delete){
		//对旧版备份文件暂不支持还原
		if(backupFiles.get(position).getFileName().contains("old")){
			MainApp.toast(R.string.recovery_not_support);
			return;
		}
		int title_id;
		String content,txt_btn_r;
		if(is_delete){
			title_id = R.string.tips_alert;
			content = getString(R.string.backup_item_delete_tips);
			txt_btn_r = getString(R.string.note_list_menu_delete);
		}else{
			title_id = R.string.tips_title;
			BackupFile bfile = backupFiles.get(position);
			// The backup time, record count and newest entry are read from the backup file itself
			// each time the dialog is built.
			content = getString(R.string.recovery_tip_time)+bfile.getTime()+"\n"
					+getString(R.string.recovery_tip_count)+DbRecovery.getDataCountFromDbFile(bfile.getFilePath())+"\n"
					+getString(R.string.recovery_tip_newone)+DbRecovery.getLastDataFromDbFile(bfile.getFilePath())+"\n"
					+getString(R.string.recovery_tip_final);
			txt_btn_r = getString(R.string.backup_recovery_do);
		}
		
		DialogInfo info = new DialogInfo(getString(title_id), content, txt_btn_r, null);
		DialogHandler.showAlertDialog(getActivity(),info, new DialogCallback() {
			@Override
			public void onCancel() {
			}
			@Override
			public void onOK() {
				// position was fixed when the dialog opened, and the file's existence is checked
				// again at confirm time.
				File file = new File(backupFiles.get(position).getFilePath());
				if(file.exists()){
					if(is_delete){
						file.delete();
						// Loader id 0 is already registered, so initLoader reuses it and forceLoad
						// rescans the files. The new list arrives through onLoadFinished.
						getLoaderManager().initLoader(0, null, BackupListFragment.this).forceLoad();
						adapter.notifyDataSetChanged();
					}else{
						MobclickAgent.onEvent(getActivity(), "recoveryBackup");//记录还原备份
						
						// Order matters: backupDatabase runs before recoveryDatabase replaces the
						// data from the chosen file, and a failed backup leaves the data as it is.
						if (DbRecovery.backupDatabase(false) != null
								&& DbRecovery.recoveryDatabase(file.getAbsolutePath())) {
							MainApp.toast(R.string.recovery_tip_succ);
						} else {
							MainApp.toast(R.string.tips_io_error);
						}
						// The activity closes after any restore attempt, whether it succeeded or
						// failed.
						getActivity().finish();
					}
				}else{
					// Only prints to standard output, and the list and dialog state stay as they
					// were.
					System.out.print("can not find backup file.");
				}
			}
		});
	}
}
