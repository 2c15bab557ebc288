/*
 * The Application object. It stores itself as a static instance, starts the image loader and push
 * on create, and holds app-wide static values the screens share. Its routing helpers check the
 * gateway broadcasts that ScanerFunction last collected to decide whether a gateway's commands go
 * over the local network, and to which address and port. Otherwise the data server address is
 * used.
 */
package com.bridatec.vaneye2;

import android.app.Application;

import com.bridatec.configsdk.GatewayBroadcast;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.push.PushSensor;
import com.bridatec.vaneye2.utils.AppConstants;
import com.bridatec.vaneye2.utils.IconUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: which build runs (AppName), app-wide values shared by the screens, and the
 * addresses a device command goes to.
 */
public class VaneyeApp extends Application {

	/** AppName of the KL build, which has its own login screen, icons and texts. */
	public static final String app_KL = "昆仑燃气";

	/** The build that runs: the system property vaneye.app.name (app_KL for the KL build), else 风眼. */
	public static String AppName = System.getProperty("vaneye.app.name", "风眼");

	/** When the last SMS code was sent, in seconds; screens count the 60 s wait from it. */
	public static long msgStime;

	/** Points credited at login, shown once by the main screen. */
	public static String LoginPoint;

	/**
	 * Set in onCreate, so getInstance and the gateway lookups see null before the application has
	 * been created.
	 */
	private static VaneyeApp instance;

	public static VaneyeApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before the image loader and push start, so any code run from here on can already
		// reach getInstance.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		PushSensor.initPush(this);
	}

	/**
	 * This and the next three methods only forward to IconUtils, so screens can get device icons
	 * through the application class.
	 */
	public static int getDeviceBlackIconResource(int type) {
		return IconUtils.getDeviceBlackIconResource(type);
	}

	public static int getDeviceBlackIconResource_unline(int type) {
		return IconUtils.getDeviceBlackIconResource_unline(type);
	}

	public static int getDeviceBlackIconResource120(int type) {
		return IconUtils.getDeviceBlackIconResource120(type);
	}

	public static int getDeviceBlackIconResource120_unline(int type) {
		return IconUtils.getDeviceBlackIconResource120_unline(type);
	}

	/**
	 * Whether commands for this app (gateway) can go straight to it over CoAP/UDP: while the last
	 * search saw the gateway on the phone's network (ScanerFunction keeps its broadcasts, each with
	 * the gateway's address); they go through the cloud otherwise.
	 */
	public static boolean canUdp(String appId) {
		return seenGateway(appId) != null;
	}

	/** The broadcast of the gateway of this app id, as the last search saw it, or null. */
	private static GatewayBroadcast seenGateway(String appId) {
		// A linear scan over every kept broadcast that returns the first whose app id matches; it
		// runs again on each call, so it follows the latest search.
		ScanerFunction scaner = ScanerFunction.getInstance(instance);
		for (String id : scaner.getGatewayBroadcast()) {
			GatewayBroadcast gw = scaner.getGatewayBroadcast(id);
			if (gw != null && gw.getAppId().equals(appId)) {
				return gw;
			}
		}
		return null;
	}

	/** Cloud address that takes the app's commands: the data SDK base. */
	public static String getHttpUrl(String appId) {
		// The app id is not used: every app gets the same data server address.
		return AppConstants.dataServer();
	}

	/** Address of the gateway that canUdp found for this app. */
	public static String getCoapIp(String appId) {
		// Call only after canUdp returned true: with no matching broadcast, seenGateway returns
		// null and this throws NullPointerException. The scan runs again here, so a broadcast
		// dropped between the two calls has the same effect.
		return seenGateway(appId).getIp();
	}

	/** CoAP (control) port that the gateway canUdp found for this app announced. */
	public static int getCoapPort(String appId) {
		// Same precondition as getCoapIp: a matching broadcast must exist when this runs.
		return seenGateway(appId).getCtlport();
	}
}
