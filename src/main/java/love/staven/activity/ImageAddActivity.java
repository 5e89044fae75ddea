/*
 * Edits a note's list of attached images and returns it to the caller. The list comes in as a
 * ";"-joined "image_path" extra and is held in selectPaths. A pager shows the images, with arrows,
 * indicators and size labels. A button grid below can pick from the gallery, take a photo, delete
 * the current image or share it. Gallery and camera results go through the crop screen. A finished
 * crop is appended to selectPaths, and the pager and buttons are rebuilt. Both back and the title
 * buttons end in saveChanges, which returns the list with ResultCode.IMAGES_OK.
 */
package love.staven.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import love.staven.MainApp;
import love.staven.R;
import love.staven.adapter.CustomPagerAdapter;
import love.staven.adapter.MediaButtonAdapter;
import love.staven.method.DialogCallback;
import love.staven.model.DialogInfo;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.utils.Constant;
import love.staven.utils.DialogHandler;
import love.staven.utils.Utils;

public class ImageAddActivity extends BaseActivity implements View.OnClickListener {

	// ======file path
	private ArrayList<String> selectPaths = new ArrayList<String>();
	/**
	 * Raw ";"-joined paths from the intent. After init, selectPaths is the working list.
	 */
	private String paths = "";
	/**
	 * Target of the latest camera capture. It stays null until the camera button is pressed, and
	 * the CAMERA result depends on it.
	 */
	private File tmpFile = null;

	private RelativeLayout relative_images;
	private ViewPager pager_images;
	private CustomPagerAdapter adapter;
	private RadioGroup group_indicator;
	private TextView txt_image_size, txt_image_count;
	private ImageView img_arrow_right, img_arrow_left;

	private GridView grid_img_btns;
	private MediaButtonAdapter adapterBtn;
	/**
	 * The order matters: positions 0–3 in the grid map to gallery, camera, delete and share in
	 * onItemClick.
	 */
	private static final int[] mBtnIds = { R.drawable.icon_mark_image, R.drawable.btn_camera, R.drawable.ico_trash, R.drawable.icon_title_share_click };
	/**
	 * With no image there is nothing to delete or share, so only positions 0 and 1 exist.
	 */
	private static final int[] initBtnIds = { R.drawable.icon_mark_image, R.drawable.btn_camera };

	// =====misc
	private boolean haveImage = false;
	private static final int MSG_PAGER_INIT = 1;
	/**
	 * Handles the delayed MSG_PAGER_INIT from initPagerDatas and syncs the indicator and labels
	 * with the page the pager is on.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAGER_INIT:
				int position = pager_images.getCurrentItem();
				View v = group_indicator.getChildAt(position);
				if (v != null) {
					((RadioButton) v).setChecked(true);
				}
				// onPageSelected does not run for the page already shown, so its labels are set here.
				if (position < selectPaths.size()) {
					// The count label is 1-based: the first page shows "1".
					txt_image_count.setText((position + 1) + "");
					txt_image_size.setText(Utils.getDataSizeTxt(new File(selectPaths.get(position)).length()));
				}
				break;

			default:
				break;
			}
		}
	};

	private Button btn_right;

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_image_add;
	}

	@Override
	protected void initTitle() {
		Button btn_left = (Button) find(R.id.btn_left);
		btn_right = (Button) find(R.id.btn_right);
		TextView txt_title = (TextView) find(R.id.txt_title);
		txt_title.setText(R.string.title_image_add);

		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.selector_title_ok);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);

	}

	@Override
	protected void init() {

		// May be null or empty when the note has no images yet. Utils.isNull guards the split
		// below.
		paths = getIntent().getStringExtra("image_path");

		relative_images = (RelativeLayout) find(R.id.relative_images);
		pager_images = (ViewPager) find(R.id.pager_images);
		group_indicator = (RadioGroup) find(R.id.group_indicator);
		img_arrow_right = (ImageView) find(R.id.img_arrow_right);
		img_arrow_left = (ImageView) find(R.id.img_arrow_left);
		txt_image_size = (TextView) find(R.id.txt_image_size);
		txt_image_count = (TextView) find(R.id.txt_image_count);

		grid_img_btns = (GridView) find(R.id.grid_img_btns);

		if (!Utils.isNull(paths)) {
			// String.split drops trailing empty strings, so "a.png;b.png;" gives two paths and not
			// three.
			String[] imagePaths = paths.split(";");
			for (String path : imagePaths) {
				selectPaths.add(path);
			}
		}

		initImageAndButtons();

	}

	/**
	 * Called again after every add or delete, so the list of images and the set of buttons always
	 * match.
	 */
	private void initImageAndButtons() {
		if (selectPaths.size() > 0) {
			relative_images.setVisibility(View.VISIBLE);
			haveImage = true;
			initPagerDatas();
		} else {
			haveImage = false;
			relative_images.setVisibility(View.GONE);
		}

		// The button grid is rebuilt each time, so it shows four buttons or two, following
		// haveImage.
		initMediaButtons();
	}

	private void initMediaButtons() {
		adapterBtn = new MediaButtonAdapter(context);
		grid_img_btns.setAdapter(adapterBtn);

		ArrayList<Integer> ids = new ArrayList<Integer>();
		int[] mids;
		if (haveImage) {
			mids = mBtnIds;
		} else {
			mids = initBtnIds;
		}

		for (int mid : mids) {
			ids.add(mid);
		}

		adapterBtn.removeAll();
		adapterBtn.addAll(ids);

		grid_img_btns.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					MobclickAgent.onEvent(context, "addOnePhotoInNote");
					// The action that ImageChooseActivity treats as a single pick. It returns one
					// path, which the GALLERY case below reads.
					Intent intent = new Intent("mobi.staven.ACTION_PICK");
					startActivityForResult(intent, RequestCode.GALLERY);
					break;
				case 1:
					MobclickAgent.onEvent(context, "addOnePhotoInNote");
					// The camera writes to tmpFile through EXTRA_OUTPUT. The file is kept in a
					// field so the CAMERA result can hand the same path to the crop screen.
					tmpFile = new File(Constant.DIR_IMAGES + "image_" + Utils.getFormatedTimestamp() + ".png");
					Intent intent_cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent_cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
					startActivityForResult(intent_cam, RequestCode.CAMERA);
					break;
				case 2:
					showDeleteAlert();
					break;
				case 3:
					// Share is only offered when haveImage is true, so selectPaths has an entry at
					// the pager's current index.
					String path = selectPaths.get(pager_images.getCurrentItem());
					File file = new File(path);
					if (!file.exists()) {
						MainApp.toast(R.string.tips_no_file);
					} else {
						Intent intent_share = new Intent(context, ActivityShare.class);
						intent_share.putExtra("attach_path", path);
						intent_share.putExtra("attach_share", true);
						startActivity(intent_share);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	private void showDeleteAlert() {
		DialogHandler.showAlertDialog(context, new DialogInfo(getString(R.string.tips_alert), getString(R.string.dialog_content_image_delete), getString(R.string.dialog_btn_delete), null),
				new DialogCallback() {

					@Override
					public void onOK() {
						// The image is removed both from disk and from the list. The pager and
						// buttons are then rebuilt and moved back to the first page, as the old
						// index may now be out of range.
						int p = pager_images.getCurrentItem();
						File file = new File(selectPaths.get(p));
						file.delete();
						selectPaths.remove(p);
						initImageAndButtons();
						pager_images.setCurrentItem(0);
					}

					@Override
					public void onCancel() {

					}
				});
	}

	private void initPagerDatas() {

		// The pager starts on page 0, so the left arrow always starts hidden. The right arrow
		// shows only when there is a second page.
		if (selectPaths.size() < 2) {
			img_arrow_left.setVisibility(View.GONE);
			img_arrow_right.setVisibility(View.GONE);
		} else {
			img_arrow_left.setVisibility(View.GONE);
			img_arrow_right.setVisibility(View.VISIBLE);
		}

		// A fresh adapter is made on every call, so the pages always match the current
		// selectPaths.
		adapter = new CustomPagerAdapter();
		pager_images.setAdapter(adapter);
		adapter.removeAll();
		adapter.addAll(initImageViews());

		pager_images.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position > 0) {
					img_arrow_left.setVisibility(View.VISIBLE);
				} else {
					img_arrow_left.setVisibility(View.GONE);
				}
				// The right arrow hides on the last page. With three images that is position 2.
				if (position == selectPaths.size() - 1) {
					img_arrow_right.setVisibility(View.GONE);
				} else {
					img_arrow_right.setVisibility(View.VISIBLE);
				}

				View v = group_indicator.getChildAt(position);
				if (v != null) {
					((RadioButton) v).setChecked(true);
				}

				txt_image_count.setText((position + 1) + "");
				txt_image_size.setText(Utils.getDataSizeTxt(new File(selectPaths.get(position)).length()));
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Marks the indicator and labels of the page shown 300 ms after the pager has been filled,
		// without moving it. getChildAt returns null when no indicators were added for a single
		// image.
		mHandler.sendEmptyMessageDelayed(MSG_PAGER_INIT, 300);
	}

	/**
	 * Builds one page per path and rebuilds the indicator row with it. A path whose file is
	 * missing gets a placeholder image and no preview click.
	 */
	private ArrayList<View> initImageViews() {
		ArrayList<View> views = new ArrayList<View>();
		group_indicator.removeAllViews();
		for (int i = 0; i < selectPaths.size(); i++) {
			View view = LayoutInflater.from(context).inflate(R.layout.pager_images, null);
			ImageView image = (ImageView) view.findViewById(R.id.pager_item_image);

			final File file = new File(selectPaths.get(i));
			if (file.exists()) {
				image.setBackgroundDrawable(new BitmapDrawable(file.getAbsolutePath()));
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// preview image
						Intent intent = new Intent(context, ImagePreviewActivity.class);
						intent.putExtra("image_path", file.getAbsolutePath());
						startActivity(intent);
					}
				});
			} else {
				image.setBackgroundResource(R.drawable.image_not_found);
			}

			views.add(view);
		}

		// Indicators are only added for two or more images. For a single image the group stays
		// empty after removeAllViews.
		if (views.size() > 1) {
			addIndicators(views.size());
		}

		return views;
	}

	private void addIndicators(int size) {
		group_indicator.removeAllViews();

		for (int i = 0; i < size; i++) {
			RadioButton btn = new RadioButton(context);
			btn.setBackgroundResource(R.drawable.selector_check_indi);
			btn.setButtonDrawable(null);
			// The same pixel size w serves as both the dot's width and height and as its margin on
			// all four sides.
			int w = this.getResources().getDimensionPixelSize(R.dimen.indicator_round_w);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(w, w);
			lp.setMargins(w, w, w, w);
			group_indicator.addView(btn, lp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			handleBackPress();
			break;
		case R.id.btn_right:
			saveChanges();
			break;
		default:
			break;
		}
	}

	private void saveChanges() {
		// This local shadows the field. Each path gets a trailing ";", so ["a", "b"] gives "a;b;"
		// and an empty list gives "".
		String paths = "";
		for (String path : selectPaths) {
			paths += path + ";";
		}
		Intent data = new Intent();
		data.putExtra("image_path", paths);
		// IMAGES_OK carries the joined paths under "image_path". Both the back key and the
		// left button end here, so either way the current list is returned.
		setResult(ResultCode.IMAGES_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RequestCode.CAMERA:
			if (resultCode == RESULT_OK) {
				try {
					// tmpFile was set when the camera was launched. If it is null, no capture
					// target is known, so a failure toast is shown.
					if (tmpFile != null) {
						openCropImageActivity(tmpFile.getAbsolutePath());
					} else {
						MainApp.toast(R.string.tips_get_image_failed);
					}

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					MainApp.toast(R.string.tips_image_too_big);
				}
			}
			break;
		case RequestCode.GALLERY:
			if (resultCode == RESULT_OK) {
				// GALLERY comes from the single-pick chooser, which returns its path under
				// "image_path".
				String path = data.getStringExtra("image_path");
				openCropImageActivity(path);
			}
			break;

		case RequestCode.IMAGE_CROP:
			// The crop screen reports success with ResultCode.PHOTO_DONE, not RESULT_OK, and puts
			// the saved path under "image_done".
			if (resultCode == ResultCode.PHOTO_DONE) {
				// crop done
				String path = data.getStringExtra("image_done");
				selectPaths.add(path);
				initPagerDatas();
				initImageAndButtons();
				// The index equals the list size, one past the last page. ViewPager clamps it to
				// the last page, so the new image is shown.
				pager_images.setCurrentItem(selectPaths.size());
			}
			break;

		default:
			break;
		}
	}

	private void openCropImageActivity(String path) {
		int w = MainApp.key.getScreenWidth();
		Intent intent = new Intent(context, ActivityCrop.class);
		intent.putExtra("prefer_image_w", w);
		// The crop target keeps a 16:9 ratio of the screen width. For a width of 1080 the height
		// is 1080 × 9 / 16 = 607.5, cut to 607.
		intent.putExtra("prefer_image_h", (int) ((float) w * 9F / 16F));
		intent.putExtra("init_image_path", path);
		intent.putExtra("is_avatar", false);
		startActivityForResult(intent, RequestCode.IMAGE_CROP);
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	/**
	 * Back does not discard anything: it saves the current list the same way the confirm button
	 * does.
	 */
	private void handleBackPress() {
		saveChanges();
	}

}
