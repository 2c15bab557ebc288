/*
 * Looks up the city on a new thread for each call. It takes the newest last-known fix from the
 * enabled location providers, asks Geocoder for one address there and passes that address's
 * locality to the listener. No new fix is requested, so a phone that has none yet gets no answer.
 * Every failure, including missing permission, no Geocoder and no locality, ends without a call to
 * the listener.
 */
package com.lannoza.common.city;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * 定位所在城市: the latest known position of the phone turned into its city name. Nothing is
 * reported when the place is unknown.
 */
public class MyLocation {

	public interface OnMyLocationListener {
		void onMyLocation(String cityName);
	}

	private final Context context;

	public MyLocation(Context context) {
		this.context = context;
	}

	public void getMyLocation(final OnMyLocationListener listener) {
		// The Geocoder lookup blocks and may use the network, which is why it runs off the
		// caller's thread. The listener is called on this new thread too, so it must move any UI
		// work to the main thread itself.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Location location = lastKnown();
					if (location == null || !Geocoder.isPresent()) {
						return;
					}
					List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					// Only the first address's locality is used; a null or empty result skips the
					// listener.
					if (list != null && !list.isEmpty() && list.get(0).getLocality() != null && listener != null) {
						listener.onMyLocation(list.get(0).getLocality());
					}
				} catch (Exception e) {
					// Exceptions, such as I/O errors from Geocoder, are only printed.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Location lastKnown() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Only enabled providers are asked, because getProviders is passed true.
		for (String provider : lm.getProviders(true)) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				// Keeps the most recent fix by its time, whatever its accuracy: a network fix from
				// a minute ago beats a GPS fix from an hour ago.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no location permission: no place
			}
		}
		return best;
	}
}
