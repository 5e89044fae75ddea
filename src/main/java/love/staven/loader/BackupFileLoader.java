/*
 * Loads the backup folder's files off the main thread and sorts them newest first by modification
 * time. Each file becomes a BackupFile holding its absolute path, file name and formatted
 * modification date.
 */
package love.staven.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import love.staven.model.BackupFile;
import love.staven.utils.Constant;
import love.staven.utils.Utils;

/**
 * 备份文件加载类
 **/
public class BackupFileLoader extends AsyncTaskLoader<ArrayList<BackupFile>> {

	public BackupFileLoader(Context context) {
		super(context);
	}

	@Override
	public ArrayList<BackupFile> loadInBackground() {
		ArrayList<BackupFile> backupFiles = new ArrayList<BackupFile>();
		File[] oriFiles = new File(Constant.DIR_BACKUP).listFiles();
		// listFiles returns null when the folder is missing or unreadable, so the caller gets an
		// empty list.
		if (oriFiles == null) {
			return backupFiles;
		}
		List<File> files = Arrays.asList(oriFiles);
		
		// newest first
		Collections.sort(files, new Comparator<File>(){
			public int compare(File o1, File o2) {
				long time1 = o1.lastModified();
				long time2 = o2.lastModified();
				// Returns -1 when o1 is newer, so a file modified at 200 sorts before one modified
				// at 100; equal times compare as 0.
				return time1 > time2 ? -1 : (time1 < time2 ? 1 : 0);
			}
		});
		
		for (int i = 0; i < files.size(); i++) {
			String path = files.get(i).getAbsolutePath();
			BackupFile bfile = new BackupFile(path, Utils.getFileNameFromPath(path), Utils.getFormatedDate(files.get(i).lastModified()));
			backupFiles.add(bfile);
		}
		return backupFiles;
	}

}
