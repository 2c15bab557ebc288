/*
 * Adds a patch file's resources to the application's AssetManager through reflection on hidden
 * AssetManager members. reloadResourcePaths records every loaded asset path except the patch path,
 * resets the native manager with finalize and init, clears the cached string blocks and re-adds
 * the recorded paths. addPatchPath then adds the patch path. On API 20 and below this reset runs
 * on every call; on newer versions it runs only from the second call, tracked by patched.
 */
package com.taobao.android.patch;

import android.content.res.AssetManager;
import android.os.Build;

import com.taobao.android.SophixManager;
import com.taobao.android.util.Logger2;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 资源文件操作管理
 * 
 */

public class ResourceManager {

    /**
     * If the lookup fails this stays null, and every later member lookup fails and returns null.
     */
    private Class assetManagerClass;
    /**
     * Set after the first add; from then on, calls on API 21 and above reset the manager before
     * adding.
     */
    private boolean patched = false;

    public ResourceManager() {
        try {
            assetManagerClass = Class.forName("android.content.res.AssetManager");
        } catch (ClassNotFoundException e) {
            Logger2.error("ResourceManager", "Failed to fetch AssetManager for reflecting!");
        }
    }

    /**
     * Returns an accessible field, or logs and returns null when it is missing.
     */
    private Field getAssetManagerField(String fieldName) {
        Field field = null;
        try {
            field = assetManagerClass.getDeclaredField(fieldName);
            field.setAccessible(true);
        } catch (Exception e) {
            Logger2.errorException("ResourceManager", "assetManagerField", e);
            field = null;
        }
        return field;
    }

    private Method getAssetManagerMethod(String protoName, Class<?>... parameter) {
        Method method = null;
        try {
            method = assetManagerClass.getDeclaredMethod(protoName, parameter);
            method.setAccessible(true);
        } catch (Exception e) {
            Logger2.errorException("ResourceManager", "assetManagerMethod", e);
            method = null;
        }
        return method;
    }

    private void reloadResourcePaths(AssetManager assetManager, Method addAssetPath, String filePath) throws IllegalAccessException, InvocationTargetException {
        // init takes no arguments on API 20 and below and one boolean on newer versions; the same
        // split is used at 479.
        Method initMethod = Build.VERSION.SDK_INT <= 20 ? getAssetManagerMethod("init", new Class[0]) : getAssetManagerMethod("init", Boolean.TYPE);
        Method finalizeMethod = getAssetManagerMethod("finalize", new Class[0]);
        Method getStringBlockCountMethod = getAssetManagerMethod("getStringBlockCount", new Class[0]);
        Method getCookieNameMethod = getAssetManagerMethod("getCookieName", Integer.TYPE);
        Field mStringBlocksField = getAssetManagerField("mStringBlocks");
        List<String> nameList = new ArrayList();
        // Cookies are 1-based, so index i reads cookie i+1; with 3 blocks, cookies 1, 2 and 3 are
        // read.
        int N_resPaths = (Integer)getStringBlockCountMethod.invoke(assetManager);

        for(int i = 0; i < N_resPaths; ++i) {
            String cookieName = (String)getCookieNameMethod.invoke(assetManager, i + 1);
            // Leaves out the patch path so it is not loaded twice; addPatchPath adds it separately
            // after the reset.
            if(!cookieName.equals(filePath)) {
                nameList.add(cookieName);
            }
        }

        // finalize releases the native state and init creates an empty one. Clearing mStringBlocks
        // drops string blocks that belonged to the old state.
        finalizeMethod.invoke(assetManager);
        if (Build.VERSION.SDK_INT <= 20) {
            initMethod.invoke(assetManager);
        } else {
            initMethod.invoke(assetManager, false);
        }
        mStringBlocksField.set(assetManager, null);
        Iterator iterator = nameList.iterator();

        while(iterator.hasNext()) {
            String pexy = (String)iterator.next();
            Logger2.debug("ResourceManager","pexyResources" + pexy);
            // Re-adds paths in their old cookie order, so each path keeps its earlier cookie
            // position.
            addAssetPath.invoke(assetManager, pexy);
        }

    }

    public void addPatchPath(File patchFile) throws IllegalAccessException, InvocationTargetException {
        AssetManager assetManager = SophixManager.sApp.getAssets();
        String patchPath = patchFile.getPath();
        // Holds the AssetManager's lock during the reset, so other code that locks the same object
        // never sees it half-rebuilt.
        synchronized (assetManager) {
            Method addAssetPathMethod = getAssetManagerMethod("addAssetPath",String.class);
            if(Build.VERSION.SDK_INT <= 20) {
            //API 20及以下：重新加载已有路径后再添加补丁路径
            reloadResourcePaths(assetManager, addAssetPathMethod, patchPath);
            addAssetPathMethod.invoke(assetManager, patchPath);
            // Rebuilds the string blocks that were cleared during the reset.
            getAssetManagerMethod("ensureStringBlocks", new Class[0]).invoke(assetManager);
            } else {
                //再次调用patch方法时，重新加载一次之前的path
                if (patched) {
                    // Only entries equal to this call's path are dropped before re-adding, so
                    // repeating the same patch path does not leave it loaded twice.
                    reloadResourcePaths(assetManager, addAssetPathMethod, patchPath);
                }
                addAssetPathMethod.invoke(assetManager, patchPath);
            }
            patched = true;
        }
    }

}
