/*
 * On start-up, publishes the application, a SetKeyManager and the stored user through static
 * fields for the rest of the app. It then lets the main thread do disk and network work, creates
 * the app folders on the SD card, seeds two properties files and, when allowed, starts Baidu
 * location tracking. A location listener stores the first fix that has an address and then stops
 * the client. The two static toast helpers show text in a custom layout and need app to be set
 * first.
 */
package love.staven;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import love.staven.model.LTUserInfo;
import love.staven.network.NetMgr;
import love.staven.utils.Constant;
import love.staven.utils.SLog;
import love.staven.utils.SdCardManager;
import love.staven.utils.SetKeyManager;
import love.staven.utils.Utils;

public class MainApp extends Application {
	/**
	 * Set at the start of onCreate, so static helpers such as toast work only after the
	 * Application has been created.
	 */
	public static MainApp app;

	public static SetKeyManager key;
	public static LTUserInfo user;
	public static boolean haveAd = false;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;

		// Both key and app must be set before initFileSystem and startBaiduLoc, which read the
		// settings through key.
		key = new SetKeyManager(app);
		user = key.getLtUserInfo();

		MobclickAgent.updateOnlineConfig(this);

		// StrictMode exists from API 9. permitAll lets the main thread do disk and network work
		// without a policy violation.
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		initFileSystem();
		startBaiduLoc();
	}

	/**
	 * Each folder is created with its missing parents. A failure for one folder is printed and the
	 * loop moves on to the next. Without a usable SD card, no folders or properties files are made
	 * and the user only sees a toast.
	 */
	private void initFileSystem() {
		if (SdCardManager.isSDCardOK()) {
			String[] files = { Constant.DIR_HOME, Constant.DIR_DATA,
					Constant.DIR_FILE, Constant.DIR_EXPRESSION,
					Constant.DIR_CACHE, Constant.DIR_IMAGES,
					Constant.DIR_BACKUP, Constant.DIR_DATABASE };

			for (String dir : files) {
				try {
					File file = new File(dir);
					if (!file.exists())
						file.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			initPropertiesFile();
		} else {
			SLog.e("SD Card unavaliable !");
			toast(R.string.need_sdcard);
		}
	}

	private void initPropertiesFile() {
		File file = new File(Constant.DIR_DATA + "user.properties");
		// An existing file is left untouched. Only a newly created file is filled with the values
		// currently held by key.
		if (!file.exists()) {
			try {
				file.createNewFile();
				Utils.saveUserInfoProperties(key.getLtUserInfo());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		File fileP = new File(Constant.DIR_DATA + "photo.properties");
		if (!fileP.exists()) {
			try {
				fileP.createNewFile();
				
				Utils.savePhotoProperties(key.getAlbumPhotoLocal(), key.getAvatarManLocal(), key.getAvatarWomanLocal());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** ========================== 百度地图开启 ========================== **/
	public static LocationClient mLocClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	public void startBaiduLoc() {
		if (key.isLocationOn() && NetMgr.isNetOK(app)) {
			// Clears the stored latitude, longitude and address, so an earlier fix is not kept
			// while a new one is awaited.
			key.saveLocationInfo("", "", "");
			
			mLocClient = new LocationClient(app);
			mLocClient.registerLocationListener(myListener);

			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setAddrType("all");
			option.setCoorType("bd09ll");
			// Asks for a fix every 5000 ms until stopGetLoc stops the client.
			option.setScanSpan(5000);
			option.disableCache(true);
			option.setPoiNumber(5);
			option.setPoiDistance(1000);
			option.setPoiExtraInfo(true);
			option.setProdName("LoveTime");

			mLocClient.setLocOption(option);
			mLocClient.start();
			// Requests a location only if start reports the client running. Otherwise it only
			// logs.
			if (mLocClient != null && mLocClient.isStarted())
				mLocClient.requestLocation();
			else
				SLog.e("Baidu loc is down !");
		}
	}

	public class MyLocationListener implements BDLocationListener {
		public void onReceiveLocation(BDLocation loc) {
			// Fixes with no location, or whose address Utils.isNull rejects, are ignored, so
			// scanning goes on until one with an address arrives.
			if (loc == null || Utils.isNull(loc.getAddrStr()))
				return;
			
			key.saveLocationInfo(loc.getLatitude() + "", loc.getLongitude() + "", loc.getAddrStr());
			stopGetLoc();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private static void stopGetLoc() {
		if (mLocClient != null) {
			mLocClient.stop();
			// Clearing the reference lets a later startBaiduLoc build a new client.
			mLocClient = null;
		}
	}

	/** ========================== Toast ========================== **/
	public static void toast(int resId) {
		Toast toast = new Toast(app);
		View vToast = LayoutInflater.from(app).inflate(R.layout.layout_toast, null);
		TextView txt = (TextView) vToast.findViewById(R.id.toast_txt);
		txt.setText(app.getString(resId));
		toast.setView(vToast);
		toast.show();
	}

	public static void toast(String str) {
		Toast toast = new Toast(app);
		View vToast = LayoutInflater.from(app).inflate(R.layout.layout_toast, null);
		TextView txt = (TextView) vToast.findViewById(R.id.toast_txt);
		txt.setText(str);
		toast.setView(vToast);
		toast.show();
	}
}
