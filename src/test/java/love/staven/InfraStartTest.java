/*
 * Checks what MainApp.onCreate has done before each test. With a card mounted it creates the app
 * folders and seeds user.properties and photo.properties. Without a card it shows a toast and
 * creates nothing. It also runs the location client until a fix with an address is stored.
 * NoCardApp is selected through @Config, and OneAddressGeocoder is a Robolectric shadow that
 * replaces Geocoder.
 */
package love.staven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import love.staven.utils.Constant;
import love.staven.utils.Utils;

/** The process start (MainApp.onCreate, run by Robolectric before each test). */
public class InfraStartTest extends AppTestBase {

	/** The app started with the SD card removed. */
	public static class NoCardApp extends MountedApp {
		@Override
		protected boolean cardMounted() {
			// Reports the card as absent, so startup takes its no-card path.
			return false;
		}
	}

	/** A geocoder that finds one address for any position. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		/**
		 * Reporting the geocoder as present lets address lookup run, and getFromLocation ignores
		 * its arguments and returns one address.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "北京市海淀区中关村大街1号");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void cardMountedMakesFoldersAndBothPropertiesFiles() {
		String[] dirs = { Constant.DIR_HOME, Constant.DIR_DATA, Constant.DIR_FILE,
				Constant.DIR_EXPRESSION, Constant.DIR_CACHE, Constant.DIR_IMAGES,
				Constant.DIR_BACKUP, Constant.DIR_DATABASE };
		for (String dir : dirs) {
			// Each folder constant ends with "/", so file names can be appended directly, as the
			// other tests do.
			assertTrue(dir, dir.endsWith("/") && new File(dir).isDirectory());
		}
		assertTrue(Constant.DIR_BACKUP.startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The database path's parent is DIR_DATABASE, so files written there are the ones the app
		// opens.
		assertEquals(MainApp.app.getDatabasePath("lovetime.sqlite").getParentFile(),
				new File(Constant.DIR_DATABASE));

		// Seeded from the (still empty) stored couple.
		Properties user = Utils.getUserConfig(Constant.DIR_DATA + "user.properties");
		assertEquals("", user.getProperty("USER_ONE"));
		// The empty stored couple seeds IS_MAN as "1".
		assertEquals("1", user.getProperty("IS_MAN"));
		Properties photo = Utils.getUserConfig(Constant.DIR_DATA + "photo.properties");
		assertEquals("", photo.getProperty("ALBUM"));
	}

	@Test
	@Config(application = NoCardApp.class)
	public void cardRemovedToastsAndMakesNoFolder() {
		assertEquals(MainApp.app.getString(R.string.need_sdcard), lastToast());
		assertFalse(new File(Constant.DIR_HOME).exists());
	}

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void locationIsStoredOnceAFixWithAnAddressArrives() {
		// No position yet at the start: nothing stored, the client keeps scanning.
		assertTrue(MainApp.key.isLocationNull());
		assertTrue(MainApp.mLocClient.isStarted());

		// The permissions, an enabled GPS provider and a last-known fix are set up. Five seconds
		// of looper time then let the client receive the fix.
		shadowOf(MainApp.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) MainApp.app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.98);
		fix.setLongitude(116.31);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);

		// The address comes from the shadow geocoder and the latitude is stored as text. The
		// client is cleared once the location is saved.
		assertEquals("北京市海淀区中关村大街1号", MainApp.key.getLocAddr());
		assertEquals("39.98", MainApp.key.getLocLat());
		assertNull(MainApp.mLocClient);
	}
}
