/*
 * Keeps app settings in one private SharedPreferences file named "default", reached through a
 * singleton that is created on first use. The settings cover account keys, gateway and endpoint
 * ids, scene mode ids, per-appliance air-conditioner state, guide-page markers, kick-quilt
 * tracking and screen size. Each writer opens an Editor, puts one value and calls commit, so the
 * value is written before the method returns. Most readers return the same fallback whether the
 * store handle is missing or the key was never written. Several keys join a fixed prefix or suffix
 * with a caller id, giving one entry per gateway, endpoint or appliance, while endpoint names live
 * only in a static in-memory map.
 */
package com.bridatec.vaneye2.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * @FileName: DefaultSP.java @Description: 获取配置文件信息
 * 
 */
public class DefaultSP {
	/**
	 * Stays null when the instance was built from a null context; every method that uses it checks
	 * it first, so such an instance returns fallbacks and drops all writes.
	 */
	private SharedPreferences sp;
	/**
	 * Set once by getInstance and never replaced, so the context passed on the first call decides
	 * which store every later caller shares.
	 */
	private static DefaultSP instance;

	private static final String FILE_NAME = "default";
	private static final String DEFAULT_ACCESSKEY = "access_key";
	private static final String DEFAULT_ENDPOINTID = "endpoint_id";
	private static final String DEFAULT_GATEWAYID = "gateway_id";
	private static final String DEFAULT_PUBLISH_URL = "publish_url";
	private static final String DEFAULT_MODE_ID = "mode_id";
	private static final String DEFAULT_SSID = "ssid";
	private static final String ELECTROVALENCE = "electrovalence";
	private static final String FIRST_ENERGY_HISTORY = "energy";
	private static final String IS_FIRST = "is_first";

	private static final String MODE_HOME = "hui_jia_moshi";// 回家模式
	private static final String MODE_AFK = "li_kai_moshi";// 离开模式
	private static final String MODE_TOUR = "lv_you_moshi";// 旅游模式
	private static final String MODE_NIGHT = "ye_jian_moshi";// 夜间模式
	private static final String MODE_GETUP = "get_up_mode";// 起床模式

	// 空调状态
	private static final String AC_MODEL = "ac_model";
	private static final String AC_WIND = "ac_wind";
	private static final String AC_POWER = "ac_power";
	private static final String AC_TEMP = "ac_temp";

	/**
	 * Temperature getAcTemp returns for an appliance that has no stored temperature, and also when
	 * the store is missing.
	 */
	private static int minTemp = 18;
	
	//引导页
	private final String GUIDE_HOME_ADD = "GUIDE_HOME_ADD";
	private final String GUIDE_LEFT_USER = "GUIDE_LEFT_USER";
	private final String GUIDE_RIGHT_DEVICE_ADD = "GUIDE_RIGHT_DEVICE_ADD";
	private final String GUIDE_HOME_DEVICE_DETAIL = "GUIDE_HOME_DEVICE_DETAIL";
	private final String GUIDE_MODE_DELETE = "GUIDE_MODE_DELETE";
	private final String GUIDE_STRATEGY_ADD = "GUIDE_STRATEGY_ADD";
	private final String GUIDE_JIALIMEI = "GUIDE_JIALIMEI";
	private final String GUIDE_CAMERA01 = "GUIDE_CAMERA01";
	private final String GUIDE_ON = "GUIDE_ON";
	private final String GUIDE_CAMARE_LINE_CONFIG = "GUIDE_CAMARE_LINE_CONFIG";
	private final String SCREEN_WIDTH = "SCREEN_WIDTH";

	private final String HOT_SALE_FLAG = "HOT_SALE_FLAG";
	
	private final String GATEWAY_SET = "GATEWAY_SET";

	private final String CAN_ALERT = "CAN_ALERT";
	private final String MUSIC_OPEN = "MUSIC_OPEN";
	private final String MUSIC_MOVE = "MUSIC_MOVE";
	private final String MUSIC_DTAP = "MUSIC_DTAP";
	private final String MULTI_HOTSALE = "MULTI_HOTSALE";
	
	private final String TIME_CONDITION = "time_condition";
	
	private final String WIDTH ="default_width";
	private final String HEIGHT = "default_height";
	
	//当前模式名
	private final String CURRENT_MODE_NAME = "current_mode_name";

	private final String ADD_VANE_FROM = "ADD_VANE_FROM";
	
	private final String NEED_LOAD = "need-load";
	
	//踢被子
	private final String IS_KICKING_QUILT = "IS_KICKED_QUILT";
	private final String KICKING_QUILT_START_TIME = "KICKING_QUILT_START_TIME";
	private final String KICKING_QUILT_EPIDS = "KICKING_QUILT_EPIDS";
	private final String KICK_QUILT_LOCATION_COUNT = "";
	
	/**
	 * Static and held only in memory, so names last for the life of the process and are not saved
	 * to the preferences file; putting an epId again overwrites its name.
	 */
	private static Map<String, String> epNames =  new HashMap<String, String>();
	
	/**
	 * With MODE_PRIVATE only this app can read the file; a null context skips the lookup and
	 * leaves sp null.
	 */
	private DefaultSP(Context context) {
		if (context != null) {
			sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
	}

	/**
	 * Returns the shared instance and builds it on the first call only; any context passed on
	 * later calls is ignored.
	 */
	public static final DefaultSP getInstance(Context context) {
		if (null == instance) {
			instance = new DefaultSP(context);
		}
		return instance;
	}

	// 存储accessKey
	public void putAccessKey(String key) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(DEFAULT_ACCESSKEY, key);
			// commit writes to disk synchronously and returns whether it succeeded; that result is
			// not used here or in the other writers.
			edit.commit();
		}
	}

	// 获取accessKey
	public String getAccessKey() {
		return sp == null ? "" : sp.getString(DEFAULT_ACCESSKEY, "");
	}

	// 存储energyHistory
	public void putEnergyHistoryKey(String epId, float key) {
		if (null != sp) {
			Editor edit = sp.edit();
			// The key is the epId followed by "energy", so endpoint "12" is stored under
			// "12energy" and a null epId turns into "nullenergy".
			edit.putFloat("" + epId + FIRST_ENERGY_HISTORY, key);
			edit.commit();
		}
	}

	// 获取energyHistory
	public float getEnergyHistoryKey(String epId) {
		// -1.0 comes back both when the store is missing and when nothing was saved for this
		// endpoint, so a stored 0 can still be told apart from an absent entry.
		float energy = -1.0f;
		if (null != sp) {
			energy = sp.getFloat("" + epId + FIRST_ENERGY_HISTORY, -1.0f);
		}
		return energy;
	}

	// 存储电价
	public void putPriceKey(float key) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putFloat(ELECTROVALENCE, key);
			edit.commit();
		}
	}

	// 获取电价
	public float getPriceKey() {
		// 0.0 stands in when no price was saved.
		float price = 0.0f;
		if (null != sp) {
			price = sp.getFloat(ELECTROVALENCE, 0.0f);
		}
		return price;
	}

	// 存储gatewayId
	public void putGatewayId(String gwId) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(DEFAULT_GATEWAYID, gwId);
			edit.commit();
		}
	}

	// 获取gatewayId
	public String getGatewayId() {
		return null == sp ? "" : sp.getString(DEFAULT_GATEWAYID, "");
	}

	// 存储endpointId
	public void putEndpointId(String epId) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(DEFAULT_ENDPOINTID, epId);
			edit.commit();
		}
	}

	// 获取endpointId
	public String getEndpointId() {
		return null == sp ? "" : sp.getString(DEFAULT_ENDPOINTID, "");
	}

	// 存储publishUrl
	public void putPublishUrl(String gwId, String url) {
		if (null != sp) {
			Editor edit = sp.edit();
			// One URL per gateway: the key is "publish_url" followed by the gwId, so gateway "gw1"
			// is stored under "publish_urlgw1", and getPublishUrl must be given the same id.
			edit.putString(DEFAULT_PUBLISH_URL + gwId, url);
			edit.commit();
		}
	}

	// 获取publishUrl
	public String getPublishUrl(String gwId) {
		return null == sp ? "" : sp.getString(DEFAULT_PUBLISH_URL + gwId, "");
	}

	// 存储当前modeId
	public void putModeId(int modeId) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(DEFAULT_MODE_ID, modeId);
			edit.commit();
		}
	}

	// 获取当前modeId
	public int getModeId() {
		// Returns 0 when no mode id was saved; the per-scene mode ids below use the same fallback.
		return null == sp ? 0 : sp.getInt(DEFAULT_MODE_ID, 0);
	}

	// 存储SSID
	public void putSSID(String ssid) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(DEFAULT_SSID, ssid);
			edit.commit();
		}
	}

	// 获取SSID
	public String getSSID() {
		return sp == null ? "" : sp.getString(DEFAULT_SSID, "");
	}

	// 存储启动标识
	public void putFirstStartFlag(boolean isFirst) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putBoolean(IS_FIRST, isFirst);
			edit.commit();
		}
	}

	// 获取启动标识
	public boolean getFirstStartFlag() {
		// Reads true until putFirstStartFlag(false) is stored, so a fresh install reports a first
		// start.
		return null == sp ? true : sp.getBoolean(IS_FIRST, true);
	}

	// 存储回家模式标识
	public void putModeHomeId(int modeId) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(MODE_HOME, modeId);
			edit.commit();
		}
	}

	// 获取回家模式标识
	public int getModeHomeId() {
		return null == sp ? 0 : sp.getInt(MODE_HOME, 0);
	}

	// 存储离家模式标识
	public void putModeAFKId(int modeId) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(MODE_AFK, modeId);
			edit.commit();
		}
	}

	// 获取离家模式标识
	public int getModeAFKId() {
		return null == sp ? 0 : sp.getInt(MODE_AFK, 0);
	}

	// 存储旅游模式标识
	public void putModeTourId(int modeId) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(MODE_TOUR, modeId);
			edit.commit();
		}
	}

	// 获取旅游模式标识
	public int getModeTourId() {
		return null == sp ? 0 : sp.getInt(MODE_TOUR, 0);
	}

	// 存储晚上模式标识
	public void putModeNightId(int modeId) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(MODE_NIGHT, modeId);
			edit.commit();
		}
	}

	// 获取晚上模式标识
	public int getModeNightId() {
		return null == sp ? 0 : sp.getInt(MODE_NIGHT, 0);
	}

	// 存储起床模式标识
	public void putModeGetUpId(int modeId) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(MODE_GETUP, modeId);
			edit.commit();
		}
	}

	// 获取起床模式标识
	public int getModeGetUpId() {
		return null == sp ? 0 : sp.getInt(MODE_GETUP, 0);
	}

	// 获取空调开关
	public String getAcPower(int elecId) {
		// Each appliance gets its own keys made of a prefix plus elecId, e.g. elecId 3 is stored
		// under "ac_power3"; an appliance with nothing saved reads as "OFF", mode "AUTO", wind
		// "AUTO" and minTemp.
		return null == sp ? "OFF" : sp.getString(AC_POWER + elecId, "OFF");
	}

	// 获取空调模式
	public String getAcMode(int elecId) {
		return null == sp ? "AUTO" : sp.getString(AC_MODEL + elecId, "AUTO");
	}

	// 获取空调风向
	public String getAcWind(int elecId) {
		return null == sp ? "AUTO" : sp.getString(AC_WIND + elecId, "AUTO");
	}

	// 获取空调温度
	public int getAcTemp(int elecId) {
		// Uses the same elecId suffix as putAcTemp, so both must be given the same id for a value
		// to round-trip.
		return null == sp ? minTemp : sp.getInt(AC_TEMP + elecId, minTemp);
	}

	// 存入空调模式
	public void putAcMode(int elecId, String currModel) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(AC_MODEL + elecId, currModel);
			edit.commit();
		}
	}

	// 存入空调风向
	public void putAcWind(int elecId, String currWind) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(AC_WIND + elecId, currWind);
			edit.commit();
		}
	}

	// 存入空调开关
	public void putAcPower(int elecId, String currPower) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(AC_POWER + elecId, currPower);
			edit.commit();
		}
	}

	// 存入空调温度
	public void putAcTemp(int elecId, int currTemp) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(AC_TEMP + elecId, currTemp);
			edit.commit();
		}
	}
	
	/**
	 * Guide getters return "" when nothing was stored; the marker string is whatever the matching
	 * put method was given.
	 */
	public String getGuideLeftUser(){
		return null == sp ? "" : sp.getString(GUIDE_LEFT_USER, "");
	}
	
	public void putGuideLeftUser(String value){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(GUIDE_LEFT_USER, value);
			edit.commit();
		}
	}

	public String getGuideRightDeviceAdd(){
		return null == sp ? "" : sp.getString(GUIDE_RIGHT_DEVICE_ADD, "");
	}
	
	public void putGuideRightDeviceAdd(String value){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(GUIDE_RIGHT_DEVICE_ADD, value);
			edit.commit();
		}
	}
	
	public String getGuideHomeDeviceDetail(){
		return null == sp ? "" : sp.getString(GUIDE_HOME_DEVICE_DETAIL, "");
	}
	
	public void putGuideHomeDeviceDetail(String value){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(GUIDE_HOME_DEVICE_DETAIL, value);
			edit.commit();
		}
	}
	
	public String getGuideModeDelete(){
		return null == sp ? "" : sp.getString(GUIDE_MODE_DELETE, "");
	}
	
	public void putGuideModeDelete(String value) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(GUIDE_MODE_DELETE, value);
			edit.commit();
		}
	}

	public String getGuideHomeAdd(){
		return null == sp ? "" : sp.getString(GUIDE_HOME_ADD, "");
	}
	
	public void putGuideHomeAdd(String value){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(GUIDE_HOME_ADD, value);
			edit.commit();
		}
	}
	
	public String getGuideStrategyAdd(){
		return null == sp ? "" : sp.getString(GUIDE_STRATEGY_ADD, "");
	}
	
	public void putGuideStrategyAdd(String value){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(GUIDE_STRATEGY_ADD, value);
			edit.commit();
		}
	}
	
	public String getGuideCamera01(){
		return null == sp ? "" : sp.getString(GUIDE_CAMERA01, "");
	}
	
	public void putGuideCamera01(String value){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(GUIDE_CAMERA01, value);
			edit.commit();
		}
	}

	public String getGuideJialimei(){
		return null == sp ? "" : sp.getString(GUIDE_JIALIMEI, "");
	}
	
	public void putGuideJialimei(String value){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(GUIDE_JIALIMEI, value);
			edit.commit();
		}
	}
	
	public String getGuideCameraLineConfig(){
		return null == sp ? "" : sp.getString(GUIDE_CAMARE_LINE_CONFIG, "");
	}
	
	public void putGuideCameraLineConfig(String value){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(GUIDE_CAMARE_LINE_CONFIG, value);
			edit.commit();
		}
	}
	
	public String getGuideOn(){
		return null == sp ? "" : sp.getString(GUIDE_ON, "");
	}
	
	public void putGuideOn(String value){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(GUIDE_ON, value);
			edit.commit();
		}
	}
	
	public int getScreenWidth(){
		return null == sp ? 0 : sp.getInt(SCREEN_WIDTH, 0);
	}
	
	public void putScreenWidth(int value){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(SCREEN_WIDTH, value);
			edit.commit();
		}
	}
	
	public boolean isHotsale(){
		return false;
	}
	
	public void putHotsaleFlag(boolean flag){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putBoolean(HOT_SALE_FLAG, flag);
			edit.commit();
		}
		
	}
	
	public Set<String> getKickEpId(){
		// When the key exists this hands back the store's own set, so callers must copy it before
		// changing it, as the add and remove methods below do.
		return null == sp ? new HashSet<String>() : sp.getStringSet(KICKING_QUILT_EPIDS, new HashSet<String>());
	}

	public void putKickEpId(String epId){
		if (null != sp) {
			Editor edit = sp.edit();
			// copy: the set returned by SharedPreferences must not be modified
			Set<String> epIds = new HashSet<String>(getKickEpId());
			epIds.add(epId);
			// A new set object is written instead of the one that was read, so the store sees a
			// changed value to persist.
			edit.putStringSet(KICKING_QUILT_EPIDS, epIds);
			edit.commit();
		}
	}
	
	public void removeKickEpId(String epId){
		if (null != sp) {
			Editor edit = sp.edit();
			Set<String> epIds = new HashSet<String>(getKickEpId());
			// Removing an id that is not in the set still rewrites the unchanged set.
			epIds.remove(epId);
			edit.putStringSet(KICKING_QUILT_EPIDS, epIds);
			edit.commit();
		}
	}
	
	public Set<String> getGwSet(){
		return null == sp ? new HashSet<String>() : sp.getStringSet(GATEWAY_SET, new HashSet<String>());
	}

	public void putGwSet(String gw){
		if (null != sp) {
			Editor edit = sp.edit();
			Set<String> gws = new HashSet<String>(getGwSet());
			// Because the copy is a HashSet, adding a gateway that is already present leaves the
			// set unchanged.
			gws.add(gw);
			edit.putStringSet(GATEWAY_SET, gws);
			edit.commit();
		}
	}
	
	public boolean canAlert(){
		// Reads true until putAlerted(false) is stored.
		return null == sp ?  true : sp.getBoolean(CAN_ALERT, true);
	}
	
	public void putAlerted(boolean canAlert){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putBoolean(CAN_ALERT, canAlert);
			edit.commit();
		}
		
	}
	
	public int getMusicOpen() {
		return null == sp ? 0 : sp.getInt(MUSIC_OPEN, 0);
	}
	
	public void putMusicOpen(int value){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(MUSIC_OPEN, value);
			edit.commit();
		}
		
	}
	
	public int getMusicMove() {
		return null == sp ? 0 : sp.getInt(MUSIC_MOVE, 0);
	}
	
	public void putMusicMove(int value){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(MUSIC_MOVE, value);
			edit.commit();
		}
		
	}
	
	public int getMusicDtap() {
		return null == sp ? 0 : sp.getInt(MUSIC_DTAP, 0);
	}
	
	public void putMusicDtap(int value){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(MUSIC_DTAP, value);
			edit.commit();
		}
		
	}
	
	public boolean isAccountPushNotify(String accNumber) {
		// The account number itself is the key, with no prefix, so it shares one namespace with
		// the fixed keys in this file; an unknown account reads as true.
		return null == sp ? true : sp.getBoolean(accNumber, true);
	}
	
	public void putAccountPushNotify(String accNumber, boolean notify){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putBoolean(accNumber, notify);
			edit.commit();
		}	
	}
	
	public void putWidth(int width){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(WIDTH, width);
			edit.commit();
		}
	}
	
	public int getHeight(){
		// Falls back to 1280 when no height was saved; getWidth falls back to 720 in the same way.
		return null == sp ? 1280 : sp.getInt(HEIGHT, 1280);
	}
	
	public void putHeight(int height) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(HEIGHT, height);
			edit.commit();
		}
	}
	
	public int getWidth(){
		return null == sp ? 720 : sp.getInt(WIDTH, 720);
	}
	
	public String getCurrentModeName(){
		// This placeholder name is returned until putCurrentModeName stores a real one.
		return null == sp ? "选择模式" : sp.getString(CURRENT_MODE_NAME, "选择模式");
	}
	
	public void putCurrentModeName(String name) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(CURRENT_MODE_NAME, name);
			edit.commit();
		}
	}
	
	public boolean isFirstAdd(){
		// Stored under ADD_VANE_FROM and reads true until putFirstAddFlag(false) is saved.
		return null == sp ?  true : sp.getBoolean(ADD_VANE_FROM, true);
	}
	
	public void putFirstAddFlag(boolean firstAdd){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putBoolean(ADD_VANE_FROM, firstAdd);
			edit.commit();
		}
	}

	public boolean isNeedLoad() {
		return null == sp ?  true : sp.getBoolean(NEED_LOAD, true);
	}
	
	public void putNeedLoadFlag(boolean needLoad) {
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putBoolean(NEED_LOAD, needLoad);
			edit.commit();
		}
	}
	
	public boolean isKickingQuilt(String  key){
		// The key is the caller key followed by "isKickingQuilt", e.g. "ep5isKickingQuilt"; an
		// unsaved key reads false, but a missing store reads true.
		return null == sp ?  true : sp.getBoolean(key+"isKickingQuilt", false);
	}
	
	public void putKickingQuilt(String  key,boolean needLoad){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putBoolean(key+"isKickingQuilt", needLoad);
			edit.commit();
		}
	}
	
	public long getKickingStartTime(){
		// Returns 0 when no start time was saved.
		return null == sp ?  0 : sp.getLong(KICKING_QUILT_START_TIME, 0);
	}
	
	public void putKickingStartTime(long time){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putLong(KICKING_QUILT_START_TIME, time);
			edit.commit();
		}
	}
	
	public int getKickQuiltLocationCount(String key){
		// The caller's key is used as is, with no prefix, so it must be the same string that was
		// passed as currEpid to putKickQuiltLocationCount.
		return null == sp ?  0 : sp.getInt(key, 0);
	}
	
	public void putKickQuiltLocationCount(String currEpid, int count){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt(currEpid, count);
			edit.commit();
		}
	}
	
	public boolean isKickQuiltHint(String  key){
		// The key is the caller key followed by "bool", so "ep5" is stored under "ep5bool"; it
		// reads true until a false is saved.
		return null == sp ?  true : sp.getBoolean(key+"bool", true);
	}
	
	public void putKickQuiltHint(String key, boolean needHint){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putBoolean(key+"bool", needHint);
			edit.commit();
		}
	}
	
	public static void putEpName(String epId,String epName){
		epNames.put(epId, epName);
	}
	
	/**
	 * Returns null for an epId that was never put; a name put as null also comes back as null.
	 */
	public static String getEpName(String epId){
		if(epNames.containsKey(epId)){
			return epNames.get(epId);
		}
		return null;
	}
	
	public int getVolume(){
		// Uses the literal key "AUDIO_VOLUME" and returns 0 when no volume was saved.
		return null == sp ? 0 : sp.getInt("AUDIO_VOLUME", 0);
	}
	
	public void putVolume(int data){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putInt("AUDIO_VOLUME", data);
			edit.commit();
		}
	}
	
	/**
	 * The caller's key is stored without a prefix, so it can collide with any other key in this
	 * file.
	 */
	public void putAddress(String key,String address){
		if (null != sp) {
			Editor edit = sp.edit();
			edit.putString(key, address);
			edit.commit();
		}
	}

	public String getAddress(String key){
		// Returns null both when the store is missing and when the key was never saved, not "" as
		// most string getters here do.
		return null == sp ? null : sp.getString(key, null);
	}
}
