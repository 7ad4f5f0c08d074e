// Stand-in for the Tencent location SDK: answers each request once, on the main thread, from Android's last known
// location (GPS, else network) and its Geocoder address; error 1 when the device has no location.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TencentLocationManager {
	private static TencentLocationManager instance;
	private final Context context;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<TencentLocationListener> listeners = new HashSet<TencentLocationListener>();

	private TencentLocationManager(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	/** One manager per application. */
	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new TencentLocationManager(context.getApplicationContext());
		return instance;
	}

	/** The device's geocoder that names the places (Robolectric: shadowOf(getGeocoder()).setFromLocation(...)). */
	public Geocoder getGeocoder() {
		return geocoder;
	}

	/**
	 * The library keeps calling the listener at the request's interval until removeUpdates. This
	 * stub ignores the request and posts one answer per call, built from Android's last known fix.
	 */
	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			public void run() {
				if (listeners.contains(listener))
					answer(listener);
			}
		});
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		listeners.remove(listener);
	}

	private void answer(TencentLocationListener listener) {
		Location location = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
		}
		if (location == null) {
			listener.onLocationChanged(null, 1, "no location");
			return;
		}
		Address address = null;
		try {
			List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (list != null && !list.isEmpty())
				address = list.get(0);
		} catch (Exception e) {
		}
		listener.onLocationChanged(new TencentLocation(location, address), 0, "OK");
	}
}
