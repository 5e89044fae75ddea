/*
 * Loads an image from the path passed in the intent, shrinks it to fit the screen, turns it
 * upright from its EXIF orientation and shows a movable crop box shaped like the preferred output
 * size. onCreate decodes the file, ScaleImgTask scales it off the UI thread, and then
 * resizeAllViews and initAllAreas rotate it, show it and start a background job that adds the
 * default box through mRunFaceDetection. The rotate buttons turn the current mBitmap by a further
 * 90 degrees and rebuild the box. Done crops and scales to photo_w by photo_h, SaveTask writes the
 * file and opens the filter page, and a FILTER result is handed back to this page's caller.
 * mBitmap, rotateAngle, croppedImage and pDialog are shared between the UI thread and these tasks.
 */
package love.staven.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import love.staven.MainApp;
import love.staven.R;
import love.staven.crop.CropImageView;
import love.staven.crop.HighlightView;
import love.staven.crop.MonitoredActivity;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.utils.Constant;
import love.staven.utils.ImageUtils;
import love.staven.utils.Utils;

public class ActivityCrop extends MonitoredActivity {

	/**
	 * With 0.90 the box fills 90% of whichever image side limits the preferred aspect ratio.
	 */
	private static final float SCALE_CHOOSE = 0.90f;// 选择范围与图片的比

	private Context context;
	private String initImagePath;// img path
	private final Handler mHandler = new Handler();
	private ProgressDialog pDialog = null;
	private int photo_w;// expect the cropped img's width and height.
	private int photo_h;

	/**
	 * Cleared in onActivityResult, so after returning from the filter page the next Done crops
	 * again.
	 */
	private Bitmap croppedImage = null;// final bitmap(cropped && rotate)
	private boolean is_avatar = false;
	private boolean mCircleCrop = false;

	/**
	 * Starts as the EXIF angle and then holds the last button turn (-90 or 90); each rotation is
	 * applied to the already rotated mBitmap, so turns add up.
	 */
	private int rotateAngle = 0;// rotation angle
	//using for picture's begin with.
	private String fileHead = "photo_";
	private String fileFormat = ".jpg";
	
	private Bitmap mBitmap;//original bitmap
	private HighlightView mCrop;//crop area
	private HighlightView hv;
	private CropImageView mImageView;
	
	/**
	 * Set in onCreate together with fileHead and fileFormat: PNG for avatars, JPEG otherwise.
	 */
	private Bitmap.CompressFormat format;
	
	private Button btn_edit_cancel;
	private Button btn_eidt_done;
	private Button btn_edit_rotate_left;
	private Button btn_edit_rotate_right;
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.btn_edit_cancel:
					setResult(RESULT_CANCELED);
					finish();
					break;
				case R.id.btn_edit_rotate_left:
					// Rotates the bitmap currently shown by -90 degrees and rebuilds the crop box
					// for the new shape.
					resizeAllViews(true, -90,true);
					break;
				case R.id.btn_edit_rotate_right:
					resizeAllViews(true, 90,true);
					break;
				case R.id.btn_edit_done:
					// A crop already made is reused, and saved again as a new file. It is dropped on
					// the way back from the filter page, so a moved box or a turn is cropped afresh.
					if(croppedImage==null){
						try {
							getCropedImage();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							MainApp.toast(R.string.tips_image_handle_fail);
							finish();
							break;
						}
					}
					SaveTask task=new SaveTask();
					task.execute();
					break;
				default:
					break;
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_crop);
		context = this;
		// get the img path 
		initImagePath = getIntent().getStringExtra("init_image_path");
		// Both defaults are the screen width, so with no size extras the output is square.
		photo_w = getIntent().getIntExtra("prefer_image_w",
				MainApp.key.getScreenWidth());
		photo_h = getIntent().getIntExtra("prefer_image_h",
				MainApp.key.getScreenWidth());

		is_avatar = getIntent().getBooleanExtra("is_avatar", false);
		
		if (is_avatar) {
			fileHead = "avatar_";
			fileFormat = ".png";
			format = Bitmap.CompressFormat.PNG;
		} else {
			fileHead = "photo_";
			fileFormat = ".jpg";
			format = Bitmap.CompressFormat.JPEG;
		}
		
		initViews();
		
		// mBitmap is always null at this point. getBitmapSize decodes it at once and starts the
		// scaling task, and stays null only if decoding failed.
		boolean isBitmapRotate = false;
		if (mBitmap == null) {
			//get the rotate Angle of Image
			rotateAngle = getRotateAngle(initImagePath);
			if (rotateAngle != 0) {
				isBitmapRotate = true;
			}
			getBitmapSize(isBitmapRotate);
		}
		if (mBitmap == null) {
			finish();
		}
	}

	private void initViews() {
		//初始化TOPbar
		btn_edit_cancel=(Button) findViewById(R.id.btn_edit_cancel);
		btn_eidt_done=(Button) findViewById(R.id.btn_edit_done);
		
		//初始化工具栏
		btn_edit_rotate_left=(Button) findViewById(R.id.btn_edit_rotate_left);
		btn_edit_rotate_right=(Button) findViewById(R.id.btn_edit_rotate_right);
		
		//编辑图片
		mImageView=(CropImageView) findViewById(R.id.image);
		mImageView.mContext=this;
		
		//设置监听
		btn_edit_cancel.setOnClickListener(onClick);
		btn_eidt_done.setOnClickListener(onClick);
		btn_edit_rotate_left.setOnClickListener(onClick);
		btn_edit_rotate_right.setOnClickListener(onClick);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		croppedImage = null;
		// A FILTER result from the filter page is passed on to this page's caller as PHOTO_DONE with
		// the filtered image path.
		if (resultCode == ResultCode.FILTER) {
			Intent intent = new Intent(context, ActivityHome.class);
			intent.putExtra("image_done", data.getStringExtra("filter_image"));
			setResult(ResultCode.PHOTO_DONE, intent);
			finish();
		}
	}

	//获取Bitmap的大小
	private void getBitmapSize(boolean isRotate) {
		//先不把bitmap读到内存
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
		// filled in.
		mBitmap=BitmapFactory.decodeFile(initImagePath, opt);
		int width = opt.outWidth;
		int height = opt.outHeight;
		opt.inSampleSize = 1;
		//过高的值，进行压缩化处理采样.
		if (width > 2048 || height > 2048) {
			opt.inSampleSize = 2;
		}
		opt.inJustDecodeBounds = false;
		mBitmap=BitmapFactory.decodeFile(initImagePath, opt);
		// 解码失败时交给onCreate结束页面
		if (mBitmap == null) {
			return;
		}
		getBitmap(mBitmap,isRotate);
	}

	// 获取适合手机屏幕大小的Bitmap
	private void getBitmap(Bitmap mBitmap,boolean isRotate) {
		int screen_w = MainApp.key.getScreenWidth();
		int screen_h = MainApp.key.getScreenHeight();

		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();

		float scale_w = (float) screen_w / width;
		float scale_h = (float) screen_h / height;

		// The smaller ratio wins so the whole image fits. On a 1080x1920 screen a 2000x1500 bitmap
		// gives scale_w 0.54 and scale_h 1.28, so the target is 1080x810.
		if (scale_w <= scale_h) {
			width = screen_w;
			height = (int) (height * scale_w);
		} else {
			height = screen_h;
			width = (int) (width * scale_h);
		}
		
		ScaleImgTask task=new ScaleImgTask(width, height, isRotate);
		task.execute();
	}

	private void resizeAllViews(boolean isRotate,int angle,boolean isResize) {
		if (isRotate) {
			rotateAngle = angle;
		}
		initAllAreas(isRotate,isResize);
	}

	/**
	 * Returns 0 for normal or unlisted orientations, such as mirrored ones, and also when the
	 * file's EXIF cannot be read.
	 */
	private int getRotateAngle(String path) {
		int angle = 0;
		ExifInterface exif;
		try {
			exif = new ExifInterface(path);
			int orientationPhoto = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientationPhoto) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			default:
				angle = 0;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return angle;
	}

	// 初始裁剪框
	private void initAllAreas(boolean isRotate,final boolean isResize) {
		// Stops before a progress dialog and a thread are started for an activity that is already
		// closing.
		if (isFinishing()) {
			return;
		}
		if (isRotate) {
			mBitmap = initRotatePhotoBitmap(mBitmap);
		}
		mImageView.setImageBitmapResetBase(mBitmap, true);
		startBackgroundJob(this, null, "请稍等.....", new Runnable() {
			public void run() {
				// The worker waits on the latch until the UI thread has centered the image.
				// mRunFaceDetection then reads the image matrix after that change.
				final CountDownLatch latch = new CountDownLatch(1);
				mHandler.post(new Runnable() {
					public void run() {
						Bitmap b=mBitmap;
						if (b != mBitmap && b != null) {
							mImageView.setImageBitmapResetBase(b, true);
							mBitmap.recycle();
							mBitmap = b;
						}
						if (mImageView.getScale() == 1F) {
							mImageView.center(true, true);
						}
						latch.countDown();
					}
				});
				try {
					latch.await();
				} catch (InterruptedException e) {
					// The interruption becomes an unchecked exception; BackgroundJob's finally
					// block still posts the dialog cleanup.
					throw new RuntimeException(e);
				}
				mRunFaceDetection.run();
				
			}
		}, mHandler);
	}

	private Bitmap initRotatePhotoBitmap(Bitmap mBitmap) {
		Matrix m = new Matrix();
		m.setRotate(rotateAngle);
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height,
					m, true);
		} catch (java.lang.OutOfMemoryError e) {
			// On out of memory it tries once more at half size; a second failure is not caught
			// here.
			m.postScale(0.5F, 0.5F);
			bitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height,
					m, true);
		}
		return bitmap;
	}

	Runnable mRunFaceDetection = new Runnable() {
		float mScale = 1F;
		Matrix mImageMatrix;

		// Any earlier box is removed first, so the view holds just one. Example: bitmap 1080x810
		// and preferred 1080x1080 give scale_w 1 and scale_h 0.75. The else branch gives a 729x729
		// box at x 175, y 40.
		private void makeDefault() {
			if (hv != null) {
				mImageView.remove(hv);
			}
			hv = new HighlightView(mImageView);
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			Rect imageRect = new Rect(0, 0, width, height);
			// Make the default size about 9/10 of the width or height
			float scale_w = (float) width / photo_w;
			float scale_h = (float) height / photo_h;

			int cropWidth, cropHeight;
			if (scale_w <= scale_h) {
				cropWidth = (int) (width * SCALE_CHOOSE);
				cropHeight = (int) (photo_h * scale_w * SCALE_CHOOSE);
			} else {
				cropHeight = (int) (height * SCALE_CHOOSE);
				cropWidth = (int) (photo_w * scale_h * SCALE_CHOOSE);
			}

			int x = (width - cropWidth) / 2;
			int y = (height - cropHeight) / 2;

			RectF cropRect = new RectF(x, y, x + cropWidth, y
					+ cropHeight);
			hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop);

			// TODO avatar crop (Oval or Circle)

			mImageView.add(hv);
		}

		// Runs on the background thread; the box itself is built on the UI thread through
		// mHandler.
		public void run() {
			mImageMatrix = mImageView.getImageMatrix();
			mScale = 1F / mScale;
			mHandler.post(new Runnable() {
				public void run() {
					makeDefault();
					mImageView.invalidate();
					// mCrop, which Done crops from, is only set when exactly one box is present.
					if (mImageView.mHighlightViews.size() == 1) {
						mCrop = mImageView.mHighlightViews.get(0);
						mCrop.setFocus(true);
					}
				}
			});
		}
	};

	private static void startBackgroundJob(MonitoredActivity activity,
			String title, String message, Runnable job, Handler handler) {
		// Make the progress dialog uncancelable, so that we can gurantee
		// the thread will be done before the activity getting destroyed
		ProgressDialog dialog = ProgressDialog.show(activity, title, message,
				true, false);
		new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
	}

	// background job
	static class BackgroundJob extends MonitoredActivity.LifeCycleAdapter
			implements Runnable {
		/**
		 * Registers itself for lifecycle events in the constructor and unregisters in
		 * mCleanupRunner. The dialog thus hides and shows with the activity and is dismissed when
		 * the job ends or the activity is destroyed.
		 */
		final MonitoredActivity mActivity;
		final ProgressDialog mDialog;
		private final Runnable mJob;
		private final Handler mHandler;

		public BackgroundJob(MonitoredActivity activity, Runnable job,
				ProgressDialog dialog, Handler handler) {
			mActivity = activity;
			mDialog = dialog;
			mJob = job;
			mActivity.addLifeCycleListener(this);
			mHandler = handler;
		}

		public void run() {
			try {
				mJob.run();
			} finally {
				// Cleanup is posted in a finally block so the dialog goes away even if the job
				// throws.
				mHandler.post(mCleanupRunner);
			}
		}

		private final Runnable mCleanupRunner = new Runnable() {
			public void run() {
				mActivity.removeLifeCycleListener(BackgroundJob.this);
				// Skips dismissing a dialog that no longer has a window.
				if (mDialog.getWindow() != null)
					mDialog.dismiss();
			}
		};

		@Override
		public void onActivityDestroyed(MonitoredActivity activity) {
			// Cleans up at once on destroy and drops the still queued copy, so the listener is
			// removed before the activity goes away.
			mCleanupRunner.run();
			mHandler.removeCallbacks(mCleanupRunner);
		}

		@Override
		public void onActivityStopped(MonitoredActivity activity) {
			mDialog.hide();
		}

		@Override
		public void onActivityStarted(MonitoredActivity activity) {
			mDialog.show();
		}
	}

	/**
	 * Cuts the crop rectangle out of mBitmap, then stretches it to exactly photo_w by photo_h; the
	 * default box has that aspect ratio, so the stretch is only a resize.
	 */
	private void getCropedImage() {
		Rect r = mCrop.getCropRect();
		int width = r.width();
		int height = r.height();
		// Save the cropped image
		croppedImage = Bitmap.createBitmap(mBitmap, r.left, r.top, width,
				height);
		//fit the prefer width & height
		croppedImage = Bitmap.createScaledBitmap(croppedImage, photo_w,
				photo_h, true);

		if (is_avatar) {
			//TODO Process your image here if you want!
			croppedImage = ImageUtils.getCircleAvatarImage(context,croppedImage, photo_w,
					R.drawable.avatar_round_bottom);
		}
	}

	/**
	 * onPreExecute shows pDialog on the UI thread and doInBackground swaps mBitmap for a
	 * screen-sized copy. onPostExecute then applies the EXIF rotateAngle and builds the crop view.
	 */
	private class ScaleImgTask extends AsyncTask<String, Integer, String> {

		private int width;
		private int height;
		private boolean isRotate;

		public ScaleImgTask(int width, int height, boolean isRotate) {
			this.width = width;
			this.height = height;
			this.isRotate = isRotate;
		}

		@Override
		protected String doInBackground(String... params) {
			mBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			resizeAllViews(isRotate, rotateAngle,false);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(context,
					"", context.getString(R.string.tips_loading));
		}
	}

	private class SaveTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// The name is the prefix, a timestamp and the extension, so each Done writes a new
			// file.
			String filePath = Constant.DIR_IMAGES + fileHead
					+ Utils.getFormatedTimestamp() + fileFormat;
			ImageUtils.saveBitmap(filePath, croppedImage, format);
			return filePath;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			Intent intent = new Intent(context, ActivityFilter.class);
			intent.putExtra("cropped_image", result);
			intent.putExtra("is_avatar", is_avatar); 
			intent.putExtra("prefer_image_w", photo_w);
			intent.putExtra("prefer_image_h", photo_h);
			startActivityForResult(intent, RequestCode.FILETER);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(context,
					null, context.getString(R.string.tips_saving));
			super.onPreExecute();
		}
	}
}
