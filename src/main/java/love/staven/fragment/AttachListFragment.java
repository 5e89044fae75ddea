/*
 * Shows the file paths a FileAttachLoader returns for one directory and format, and opens the one
 * the user taps. The constructor packs type, directory and format into the fragment arguments, and
 * onActivityCreated reads them back, builds the adapter and starts the loader. The loader's result
 * fills both the adapter and filePaths in the same order, so a row position indexes filePaths
 * directly. Images open in ImagePreviewActivity, and other files go to whatever app handles
 * ACTION_VIEW for the guessed MIME type.
 */
package love.staven.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import love.staven.MainApp;
import love.staven.R;
import love.staven.activity.ImagePreviewActivity;
import love.staven.adapter.AttachListAdapter;
import love.staven.loader.FileAttachLoader;

public class AttachListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<ArrayList<String>>{


	private String directory = null;
	private String format = null;
	
	private AttachListAdapter adapter;
	private ArrayList<String> filePaths;

	private int type;
	/** The system re-creates the fragment with this, and onActivityCreated reads the arguments. */
	public AttachListFragment(){
	}

	/**
	 * The values go into the arguments as well as the fields, because only the arguments come back
	 * when the system re-creates the fragment.
	 */
	public AttachListFragment(int type,String dir,String format){
		this.type = type;
		this.directory = dir;
		this.format = format;
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("dir", dir);
		args.putString("format", format);
		setArguments(args);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments, not the fields, are the source here, so a fresh fragment and a re-created
		// one load the same directory and format.
		type = getArguments().getInt("type");
		directory = getArguments().getString("dir");
		format = getArguments().getString("format");
		setEmptyText(getString(R.string.attach_none));
		
		adapter = new AttachListAdapter(getActivity(),type);
		setListAdapter(adapter);
		
		// Keeps the progress indicator up until onLoadFinished shows the list.
		setListShown(false);
	    getLoaderManager().initLoader(0, null, this).forceLoad();
	    
	    getListView().setDivider(null);
	    // setOverscrollFooter exists from API level 9, so devices below that skip the call.
	    if(Build.VERSION.SDK_INT > 8)
	    	getListView().setOverscrollFooter(null);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		File mediaFile = new File(filePaths.get(position));
		if(mediaFile.exists()){
			openFile(mediaFile);
		}else{
			MainApp.toast(R.string.tips_no_file);
		}
	}

	@Override
	public Loader<ArrayList<String>> onCreateLoader(int id, Bundle args) {
		return new FileAttachLoader(getActivity(), directory,format);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<String>> loader, ArrayList<String> result) {
	  // Clearing before adding makes the rows match this result alone, index for index with
	  // filePaths.
	  adapter.removeAll();
	  filePaths = result;
	  adapter.addAll(filePaths);
	  
	  if(isResumed()){
		  setListShown(true);
	  }else{
		  setListShownNoAnimation(true);
	  }
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<String>> loader) {
	  adapter.removeAll();
	}
	
	private void openFile(File f) {
		// This local type is the MIME string and hides the field that holds the adapter's list
		// type.
		String type = getMIMEType(f);
		Intent intent = new Intent();
		if(type.equals("image/*")){
			intent.setClass(getActivity(), ImagePreviewActivity.class);
			intent.putExtra("image_path", f.getAbsolutePath());
		}else{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f), type);
		}
		startActivity(intent);
	}
	
	@SuppressLint("DefaultLocale")
	private String getMIMEType(File f) {
		String type;
		String fname = f.getName();
		String end = fname.substring(fname.lastIndexOf(".") + 1, fname.length()).toLowerCase();

		if (end.equals("jpg") || end.equals("png")) {
			type = "image";
		} else if (end.equals("amr")) {
			type = "audio";
		} else if (end.equals("mp4")) {
			type = "video";
		}
		else {
			type = "*";
		}
		type += "/*";
		return type;
	}
}
