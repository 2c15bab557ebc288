/*
 * Finds the newest last-known position among the enabled providers and hands it to the listener
 * from the constructor, both as text and as numbers.
 */
package com.bridatec.vaneye2.gasalarm;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Where the phone is, for the gateways and devices the user adds: the latest position the
 * phone's location providers know, reported once when this is made; while the phone knows no
 * position, a zero position is reported.
 */
public class GpsLocation {

	public interface OnBaiduLocationListener {
		void onBaiduLocation(String location);

		void onLlBaiduLocation(double lat, double lon);
	}

	public GpsLocation(Context context, OnBaiduLocationListener listener) {
		// Both callbacks run synchronously before the constructor returns, text first; a null
		// listener gets nothing.
		Location location = lastKnown(context);
		if (listener != null) {
			double lat = location == null ? 0 : location.getLatitude();
			double lon = location == null ? 0 : location.getLongitude();
			// The text is latitude, comma, longitude, e.g. "31.2,121.5", or "0.0,0.0" when no
			// position is known.
			listener.onBaiduLocation(lat + "," + lon);
			listener.onLlBaiduLocation(lat, lon);
		}
	}

	public static Location lastKnown(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				// The newest fix wins: a GPS fix timed 1000 loses to a network fix timed 2000.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no location permission: no position
			}
		}
		return best;
	}
}
