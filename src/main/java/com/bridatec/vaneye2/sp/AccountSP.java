/*
 * Stores the signed-in account's phone, token, expiry time and password, a camera resolution
 * integer, and several first-use flags in one private SharedPreferences file named "account". It
 * also writes a UserMessage object and a CommEpCtrl object to the app's internal files directory
 * with Java serialization. Callers get the single instance through getInstance. Each put method
 * commits synchronously before it returns, so a get made right after it reads the new value.
 */
package com.bridatec.vaneye2.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bridatec.usersdk.domain.user.UserMessage;
import com.bridatec.vaneye2.content.CommEpCtrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地存储操作
 */
public class AccountSP {
	private static final String FILE_NAME       = "account";
	private static final String ITEM_PHONE      = "phone";
	private static final String ITEM_TOKEN      = "token";
	private static final String ITEM_EXPIRED    = "expired";
	private static final String ITEM_PASSWORD   = "pwd";
	private static final String ITEM_CAMERA_RESOLUTION = "resolution";
	private static final String USE_APP_FIRST = "first";
	private static final String USE_CENTER_FIRST = "use_center_first";
	private static final String USE_GAS_ALARM_FIRST = "use_gas_alarm_first";
	private static final String USE_MAINTAIN_FIRST = "use_maintain_first";
	private static final String USE_CLEANING_FIRST = "use_cleaning_first";
	/**
	 * Every first-use flag key has this suffix added at call time, so changing it gives new keys.
	 * For example, with suffix "X" the center flag is stored as "use_center_firstX". Under a new
	 * suffix, each flag reads its default of true until it is stored again.
	 */
	public static String APP_VERSION = "";
	private static final String USE_SENSORS_FIRST = "use_sensors_first";
	/**
	 * Static handle set by the constructor and shared by every read and write.
	 */
	private static SharedPreferences sp;
	private static AccountSP instance;
	
	private AccountSP(Context context){
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * The first call creates the instance from its context. Later calls ignore the context
	 * argument and return that same instance.
	 */
	public static final AccountSP getInstance(Context context){
		if(instance == null){
			instance = new AccountSP(context);
		}
		return instance;
	}
	
	/**
	 * Clears only the account entries and the resolution. The first-use flags, the device flags
	 * and the point tip are kept.
	 */
	public void reset(){
		Editor edit = sp.edit();
		edit.putString(ITEM_PHONE, null);
		edit.putString(ITEM_TOKEN, null);
		edit.putString(ITEM_PASSWORD, null);
		edit.putLong(ITEM_EXPIRED, 0);
		// Resolution is reset to 5, while getStatus falls back to 3 only when the key was never
		// written. After reset it therefore reads 5, not 3.
		edit.putInt(ITEM_CAMERA_RESOLUTION, 5);
		edit.commit();
	}
	
	public void putPhone(String phone){
		Editor edit = sp.edit();
		edit.putString(ITEM_PHONE, phone);
		edit.commit();
	}
	
	public String getPhone(){
		return sp.getString(ITEM_PHONE, null);
	}
	
	public void putToken(String token){
	    Editor edit = sp.edit();
	    edit.putString(ITEM_TOKEN, token);
	    edit.commit();
	}
	
	public String getToken(){
	    return sp.getString(ITEM_TOKEN, null);
	}
	
	public void putExpired(long expired){
	    Editor edit = sp.edit();
	    edit.putLong(ITEM_EXPIRED, expired);
	    edit.commit();
	}
	
	/**
	 * Returns 0 both when no expiry was ever stored and after reset.
	 */
	public long getExpired(){
	    return sp.getLong(ITEM_EXPIRED, 0);
	}
	
	public void putPassword(String pwd){
	    Editor edit = sp.edit();
	    edit.putString(ITEM_PASSWORD, pwd);
	    edit.commit();
	}
	
	public String getPassword(){
	    return sp.getString(ITEM_PASSWORD, null);
	}
	
	public void putStatus(int states){
	    Editor edit = sp.edit();
	    edit.putInt(ITEM_CAMERA_RESOLUTION, states);
	    edit.commit();
	}
	
	public int getStatus(){
	    return sp.getInt(ITEM_CAMERA_RESOLUTION, 3);
	}
	public void putFirstUseAppFlag(boolean isFirst) {
		Editor edit = sp.edit();
	    edit.putBoolean(USE_APP_FIRST + AccountSP.APP_VERSION, isFirst);
	    edit.commit();
	}
	public boolean getFirstUseAppFlag() {
		return sp.getBoolean(USE_APP_FIRST + AccountSP.APP_VERSION, true);
	}
	public void putFirstUseCenterFlag(boolean isFirst) {
		Editor edit = sp.edit();
	    edit.putBoolean(USE_CENTER_FIRST + AccountSP.APP_VERSION, isFirst);
	    edit.commit();
	}
	public boolean getFirstUseCenterFlag() {
		return sp.getBoolean(USE_CENTER_FIRST + AccountSP.APP_VERSION, true);
	}
	public void putFirstUseGasAlarmFlag(boolean isFirst) {
		Editor edit = sp.edit();
	    edit.putBoolean(USE_GAS_ALARM_FIRST + AccountSP.APP_VERSION, isFirst);
	    edit.commit();
	}
	public boolean getFirstUseGasAlarmFlag() {
		return sp.getBoolean(USE_GAS_ALARM_FIRST + AccountSP.APP_VERSION, true);
	}
	public void putFirstUseMaintainFlag(boolean isFirst) {
		Editor edit = sp.edit();
	    edit.putBoolean(USE_MAINTAIN_FIRST + AccountSP.APP_VERSION, isFirst);
	    edit.commit();
	}
	public boolean getFirstUseMaintainFlag() {
		return sp.getBoolean(USE_MAINTAIN_FIRST + AccountSP.APP_VERSION, true);
	}
	public void putFirstUseCleaningFlag(boolean isFirst) {
		Editor edit = sp.edit();
	    edit.putBoolean(USE_CLEANING_FIRST + AccountSP.APP_VERSION, isFirst);
	    edit.commit();
	}
	public boolean getFirstUseCleaningFlag() {
		return sp.getBoolean(USE_CLEANING_FIRST + AccountSP.APP_VERSION, true);
	}
	/**
	 * The device name itself is the key, with no prefix and no version suffix. This flag therefore
	 * survives APP_VERSION changes, and a name never stored reads as true.
	 */
	public void putCleaningFlag(String devicename,boolean isFirst) {
		Editor edit = sp.edit();
	    edit.putBoolean(devicename, isFirst);
	    edit.commit();
	}
	public boolean getCleaningFlag(String devicename) {
		return sp.getBoolean(devicename, true);
	}
	
	public void putFirstUseSensorsFlag(boolean isFirst) {
		Editor edit = sp.edit();
	    edit.putBoolean(USE_SENSORS_FIRST + AccountSP.APP_VERSION, isFirst);
	    edit.commit();
	}
	public boolean getFirstUseSensorsFlag() {
		return sp.getBoolean(USE_SENSORS_FIRST + AccountSP.APP_VERSION, true);
	}
	
	//保存用户消息
	public void save_user_msg(Context mContext, UserMessage info)
			throws Exception {
		// Writes into "user.ser" and replaces its earlier contents. UserMessage must be
		// Serializable, or writeObject throws.
		File file = new File(mContext.getFilesDir(), "user.ser");
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
				file));
		oos.writeObject(info);
		if (oos != null)
			oos.close();
	}
	// 获取用户消息
	public UserMessage get_user_msg(Context mContext) throws Exception {
		File file = new File(mContext.getFilesDir(), "user.ser");
		// Throws if "user.ser" does not exist yet, for example before the first save, or if the
		// stored object cannot be cast to UserMessage.
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
		UserMessage object = (UserMessage) ois.readObject();
		if (ois != null)
			ois.close();
		return object;
	}
	// 保存消息记录
	public void save_messager_CommEpCtrl(Context mContext, CommEpCtrl comm)
			throws Exception {
		// Uses its own file, "message.ser", so the user message and the message record are saved
		// and replaced independently.
		File file = new File(mContext.getFilesDir(), "message.ser");
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
				file));
		oos.writeObject(comm);
		if (oos != null)
			oos.close();
	}
	// 读取消息记录
	public CommEpCtrl get_message_CommEpCtrl(Context mContext) throws Exception {
		File file = new File(mContext.getFilesDir(), "message.ser");
		// Throws before any save_messager_CommEpCtrl call, because opening the missing file fails.
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
		CommEpCtrl object = (CommEpCtrl) ois.readObject();
		if (ois != null)
			ois.close();
		return object;
	}
	/**
	 * 首次进入提示点
	 */
	private static final String LoginPointTip = "pointtip";
	/**
	 * 设置该值为true，表示已经提示过，否则恒为false
	 */
	public void putPointTip(boolean tip){
		Editor edit = sp.edit();
		edit.putBoolean(LoginPointTip, tip);
		edit.commit();
	}
	/**
	 * 返回true时表示不用提示框，否则提示该功能
	 */
	public boolean getPointTip(){
		// The key has no version suffix, and reset does not touch it. Once stored as true, it
		// stays true until putPointTip(false).
		return sp.getBoolean(LoginPointTip, false);
	}
}
