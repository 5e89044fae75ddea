/*
 * Lets the user pick photos from the device's MediaStore, browsing first by folder. The intent
 * action picks the mode: "mobi.staven.ACTION_PICK" returns one path under "image_path", and
 * "mobi.staven.ACTION_MULTIPLE_PICK" returns an "all_path" array through the confirm button.
 * ImagesTask reads every image path off the main thread into galleryList. It then builds the
 * sorted folderList the grid starts with. Tapping a folder swaps in that folder's images, and back
 * returns to the folders before it closes the screen.
 */
package love.staven.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import love.staven.MainApp;
import love.staven.R;
import love.staven.adapter.ImageGridAdapter;
import love.staven.model.ImageCell;
import love.staven.utils.SdCardManager;

public class ImageChooseActivity extends BaseActivity implements View.OnClickListener {

	private ImageLoader imageLoader;
	private ImageGridAdapter adapter;

	private GridView gridGallery;
	private ProgressBar progress_bar;
	private ImageView imgNoMedia;
	private Button btn_right;

	private boolean isMulti = false;
	/**
	 * Without an intent action no mode can be chosen, so init finishes at once.
	 */
	private String action;

	private ArrayList<ImageCell> galleryList;
	private ArrayList<ImageCell> folderList;
	/**
	 * True while the grid shows folders and false while it shows one folder's images.
	 * onBackPressed uses it to decide between going back up a level and closing.
	 */
	private boolean isFolder = true;

	// orders folder paths by their last path segment
	private Comparator<String> strComparator = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			String lhsFolder, rhsFolder;
			// The substring starts at the last "/" and keeps it, so "/sdcard/DCIM" compares as
			// "/DCIM", ignoring case.
			lhsFolder = lhs.substring(lhs.lastIndexOf("/"));
			rhsFolder = rhs.substring(rhs.lastIndexOf("/"));
			return lhsFolder.compareToIgnoreCase(rhsFolder);
		}
	};

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_image_choose;
	}

	@Override
	public void initTitle() {
		Button btn_left = (Button) find(R.id.btn_left);
		btn_right = (Button) find(R.id.btn_right);
		TextView txt_title = (TextView) find(R.id.txt_title);

		txt_title.setText(R.string.title_image_choose);

		btn_left.setOnClickListener(this);
	}

	@Override
	protected void init() {
		action = getIntent().getAction();
		if (action == null) {
			finish();
			return;
		}

		// With no SD card, only the toast is shown. The grid, adapter and loader are never set up.
		if (!SdCardManager.isSDCardOK()) {
			MainApp.toast(R.string.need_sdcard);
		} else {
			initImageLoader();

			gridGallery = (GridView) findViewById(R.id.gridGallery);
			gridGallery.setFastScrollEnabled(true);
			adapter = new ImageGridAdapter(context, imageLoader);

			if (action.equalsIgnoreCase("mobi.staven.ACTION_MULTIPLE_PICK")) {
				adapter.setMultiplePick(true);
				isMulti = true;

				btn_right.setVisibility(View.VISIBLE);
				btn_right.setOnClickListener(this);

			} else if (action.equalsIgnoreCase("mobi.staven.ACTION_PICK")) {
				adapter.setMultiplePick(false);

				isMulti = false;
				// In single-pick mode the confirm button is hidden and has no listener, since a
				// tap on an image returns at once.
				btn_right.setVisibility(View.INVISIBLE);
				btn_right.setOnClickListener(null);
			}

			gridGallery.setAdapter(adapter);

			imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);
			progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

			progress_bar.setVisibility(View.VISIBLE);
			ImagesTask task = new ImagesTask();
			task.execute();

			gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// A folder tap keeps the images whose path contains the folder plus "/", so
					// images in its subfolders appear too.
					boolean isDir = adapter.isFolder(position);
					if (isDir) {
						String path = adapter.getPath(position);
						ArrayList<ImageCell> tmps = new ArrayList<ImageCell>();
						for (ImageCell cell : galleryList) {
							if (cell.getPath().contains(path + "/")) {
								tmps.add(cell);
							}
						}
						adapter.addAll(tmps);
						gridGallery.setSelection(0);
						isFolder = false;
						return;
					}

					if (isMulti) {
						adapter.changeSelection(view, position);
					} else {
						ImageCell item = adapter.getItem(position);
						// RESULT_OK with "image_path" is what ImageAddActivity's GALLERY case
						// reads.
						Intent data = new Intent().putExtra("image_path", item.getPath());
						setResult(RESULT_OK, data);
						finish();
					}

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			ArrayList<ImageCell> selected = adapter.getSelected();
			// The array follows the adapter's getSelected order and is empty when nothing is
			// selected.
			String[] allPath = new String[selected.size()];
			for (int i = 0; i < allPath.length; i++) {
				allPath[i] = selected.get(i).getPath();
			}

			Intent data = new Intent().putExtra("all_path", allPath);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	private void initImageLoader() {
		// RGB_565 and a weak memory cache keep the grid's bitmap memory low.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	private void checkImageStatus() {
		if (adapter.isEmpty()) {
			imgNoMedia.setVisibility(View.VISIBLE);
		} else {
			imgNoMedia.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs inside ImagesTask off the main thread. It fills galleryList, which the folder taps
	 * filter later, and returns folderList for the first screen.
	 */
	private ArrayList<ImageCell> getGalleryPhotos() {
		galleryList = new ArrayList<ImageCell>();

		try {
			final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
			// Rows come ordered by _ID.
			final String orderBy = MediaStore.Images.Media._ID;

			Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);

			if (imagecursor != null && imagecursor.getCount() > 0) {

				while (imagecursor.moveToNext()) {

					int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

					// The ImageCell holds the image's file path. Any exception while querying is
					// printed, and whatever was collected so far is kept.
					ImageCell item = new ImageCell(imagecursor.getString(dataColumnIndex), null, false, false);
					galleryList.add(item);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		folderList = new ArrayList<ImageCell>();
		ArrayList<String> paths = new ArrayList<String>();
		for (ImageCell cell : galleryList) {
			String path = cell.getPath();
			if (path.contains("/")) {
				// The folder is everything before the last "/": "/sdcard/DCIM/a.jpg" gives
				// "/sdcard/DCIM".
				paths.add(path.substring(0, path.lastIndexOf("/")));
			}
		}
		HashSet<String> hs = new HashSet<String>();
		// Passing the paths through a HashSet keeps one entry per folder. Its order is arbitrary,
		// which is why the list is sorted next.
		hs.addAll(paths);
		paths.clear();
		paths.addAll(hs);
		Collections.sort(paths, strComparator);
		for (String path : paths) {
			// Each folder cell carries up to three sample image paths as a comma-joined string, to
			// use as its preview.
			folderList.add(new ImageCell(path, getThreeThumbs(path), true, false));
		}

		return folderList;
	}

	private String getThreeThumbs(String path) {
		String thumbs = "";
		int count = 0;
		for (int i = 0; i < galleryList.size(); i++) {
			ImageCell cell = galleryList.get(i);
			String cpath = cell.getPath();
			// Matching uses contains on the folder and its "/", so images in subfolders also count
			// but a sibling folder whose name starts the same does not. At most three paths are
			// returned, each followed by ",", e.g. "a.jpg,b.jpg,c.jpg,".
			if (cpath.contains(path + "/")) {
				thumbs += cpath + ",";
				count++;
			} else {
				continue;
			}

			if (count == 3) {
				return thumbs;
			}

		}
		return thumbs;
	}

	private class ImagesTask extends AsyncTask<String, Integer, ArrayList<ImageCell>> {

		@Override
		protected ArrayList<ImageCell> doInBackground(String... params) {
			return getGalleryPhotos();
		}

		@Override
		protected void onPostExecute(ArrayList<ImageCell> result) {
			super.onPostExecute(result);
			// Runs on the main thread, so it can fill the adapter with the folders and show the
			// no-media image when the list is empty.
			adapter.addAll(result);
			checkImageStatus();

			progress_bar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// From inside a folder, back restores the folder list. From the folder list, it closes the
		// screen without a result.
		if (!isFolder) {
			adapter.addAll(folderList);
			isFolder = true;
		} else {
			finish();
		}
	}
}
