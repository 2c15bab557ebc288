/*
 * Saves one password per gateway in a private SharedPreferences file named "gateway-pwd", using
 * the gateway id as the key, through a singleton created on first use. The store handle is static
 * and is used without null checks, so the first getInstance call needs a non-null context.
 */
package com.bridatec.vaneye2.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

/**
 * @Description: 用于存储网关密码的类
 */
public class GatewayPwdSP {
	
    private static final String FILE_NAME = "gateway-pwd";
    
    private static GatewayPwdSP instance;
    
    /**
     * Set only by the constructor, which getInstance calls once, so every instance method depends
     * on that first call having run.
     */
    private static SharedPreferences sp;
    
    private GatewayPwdSP(Context context){
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static GatewayPwdSP getInstance(Context context){
        if(null == instance){
            instance = new GatewayPwdSP(context);
        }
        return instance;
    }
    
    /**
     * @Description: 获取网关密码
     */
    public String getPwd(String gwId){
    	if(TextUtils.isEmpty(gwId)){
    		return null;
    	}
        // A null or empty id returns null; an id with no saved password returns this fixed
        // fallback string instead of null.
        return sp.getString(gwId, "<GATEWAY_DEFAULT_PASSWORD>");
    }
    
    /**
     * @Description: 添加网关密码
     */
    public void setPwd(String gwId, String pwd){
    	// A null or empty id or password makes the call return without writing, so this method can
    	// neither clear a password nor store an empty one.
    	if(TextUtils.isEmpty(gwId) || TextUtils.isEmpty(pwd)){
    		return;
    	}
        Editor edit = sp.edit();
        edit.putString(gwId, pwd);
        edit.commit();
    }
}
