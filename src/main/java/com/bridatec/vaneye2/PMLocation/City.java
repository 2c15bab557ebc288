/*
 * Turns the phone's last known position into a city name on a background thread, using the
 * platform Geocoder, and hands the result to the listener on the main thread. A missing position,
 * an absent geocoder, an empty result, a null locality or any exception leaves the name empty. The
 * city code is always sent as empty.
 */
package com.bridatec.vaneye2.PMLocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.bridatec.vaneye2.gasalarm.GpsLocation;

import java.util.List;

/**
 * The city the phone is in, for the air quality shown on the device screens: the latest known
 * position turned into a city name. An unknown place reports empty texts.
 */
public class City {

	public interface onReceiveLocationListener {
		void onReceiveLocation(String cityName, String cityCode);
	}

	private final Context context;

	public City(Context context) {
		this.context = context;
	}

	public void queryLocation(final onReceiveLocationListener listener) {
		new Thread() {
			@Override
			public void run() {
				String cityName = "";
				try {
					Location location = GpsLocation.lastKnown(context);
					// Geocoder.isPresent skips the lookup on devices that have no geocoding
					// backend.
					if (location != null && Geocoder.isPresent()) {
						List<Address> list = new Geocoder(context).getFromLocation(
								location.getLatitude(), location.getLongitude(), 1);
						if (list != null && !list.isEmpty() && list.get(0).getLocality() != null) {
							cityName = list.get(0).getLocality();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String name = cityName;
				// Posting to the main looper lets the listener update views. It is called exactly
				// once per query, even after an exception.
				new android.os.Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onReceiveLocation(name, "");
					}
				});
			}
		}.start();
	}
}
