/*
 * Lists the files in one directory that match a format and returns their paths, sorted newest
 * first by modification time, with the work done off the main thread.
 */
package love.staven.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地图片加载类
 **/
public class FileAttachLoader extends AsyncTaskLoader<ArrayList<String>> {

	/**
	 * Both are set once in the constructor. format is compared against lower-cased file names, so
	 * a format such as ".JPG" matches nothing, while ".jpg" also matches "photo.JPG".
	 */
	private String directory = null;
	private String format = null;

	public FileAttachLoader(Context context, String dir, String format) {
		super(context);
		directory = dir;
		this.format = format;
	}

	@Override
	public ArrayList<String> loadInBackground() {
		ArrayList<String> filePaths = new ArrayList<String>();
		File fileDir = new File(directory);
	   
	    // for ".png" only avatar files are listed, otherwise files ending with the format
	    File[] oriFiles = fileDir.listFiles(new FilenameFilter(){
		          public boolean accept(File dir, String filename){
		        	  if(".png".equals(format)) {
		         		// The ".png" case matches "avatar" anywhere in the name and ignores the
		         		// extension, so "avatar.jpg" is listed and "photo.png" is not.
		         		if(filename.contains("avatar")) {
		             		return true;
		             	} else {
		             		return false;
		             	}
		         	} else {
		         		return filename.toLowerCase().endsWith(format);
		         	}
		         }
	    });
	    // A null from listFiles, for example when the directory is missing, yields an empty list.
	    if (oriFiles == null) {
	    	return filePaths;
	    }
	    List<File> files = Arrays.asList(oriFiles);

        // newest first
        Collections.sort(files,new Comparator<File>(){
           public int compare(File o1, File o2) {
        	   long time1 = o1.lastModified();
        	   long time2 = o2.lastModified();
        	   return time1 > time2 ? -1 : (time1 < time2 ? 1 : 0);
           }
        });
        
        for (int i = 0; i < files.size(); i++){
        	File file = files.get(i);
        	// getPath keeps the path as built from the given directory string, so a relative
        	// directory gives relative paths.
        	filePaths.add(file.getPath());
        }
        return filePaths;
	}

}
