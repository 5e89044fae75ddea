// Stand-in for the location SDK (a location service): reports the device's last known position from Android's LocationManager, with its address from Android's Geocoder; nothing when there is none.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private Context context;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable scan = new Runnable() {
		@Override
		public void run() {
			requestLocation();
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	/**
	 * Reports the position to the listeners when there is one, then (while started and with a
	 * scan span) asks again after the span.
	 */
	public void requestLocation() {
		if (!started) {
			return;
		}
		BDLocation location = locate();
		if (location != null) {
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
		handler.removeCallbacks(scan);
		if (started && option.getScanSpan() >= 1000) {
			handler.postDelayed(scan, option.getScanSpan());
		}
	}

	/** The newest last known position of any provider, with its address, or null. */
	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		if (best == null) {
			return null;
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), address(best));
	}

	private String address(Location location) {
		if (!"all".equals(option.getAddrType()) || !Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return null;
			}
			Address address = found.get(0);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				text.append(address.getAddressLine(i));
			}
			return text.length() == 0 ? null : text.toString();
		} catch (IOException e) {
			return null;
		}
	}
}
