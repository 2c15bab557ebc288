/*
 * Chooses between hot (applied in the running process) and cold dex patching for one patch file,
 * records the choice in private shared preferences, and then runs the chosen patcher. The patcher
 * exists only after applyPatch has run, so until then getPatchStatus reports NOT_PATCH and
 * rollback does nothing. If patching throws, the same patcher is rolled back before the error
 * reaches the caller.
 */
package com.taobao.android.patch;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.android.SophixManager;
import com.taobao.android.aidl.IPatchStatusCallback;
import com.taobao.android.patch.dex.DexPatchStatus;
import com.taobao.android.patch.dex.DexPatcher;
import com.taobao.android.patch.dex.cold.ColdDexPatcher;
import com.taobao.android.patch.dex.hot.HotDexPatcher;
import com.taobao.android.util.Logger2;

import java.io.File;
import java.io.IOException;

/**
 * Dex补丁管理器
 */

public class DexPatchManager {

    /**
     * Set only by applyPatch; the null checks in getPatchStatus and rollback depend on it staying
     * null before that.
     */
    private DexPatcher dexPatcher;
    /**
     * Passed only to ColdDexPatcher; the hot path does not use it.
     */
    private boolean launch;
    private File patchFile;
    private IPatchStatusCallback statusCallback;
    private boolean hotfixEnabled = false;

    public DexPatchManager(boolean launch, boolean hotfixEnabled, IPatchStatusCallback statusCallback, File patchFile) {
        this.launch = launch;
        this.hotfixEnabled = hotfixEnabled;
        this.statusCallback = statusCallback;
        this.patchFile = patchFile;
    }

    public DexPatchStatus getPatchStatus() {
        return dexPatcher != null ? dexPatcher.getPatchStatus() : DexPatchStatus.NOT_PATCH;
    }

    /**
     * 选择热修复或冷启动方式执行patch
     * 
     * @param tmpDir
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     */
    public void applyPatch(final File tmpDir) throws IOException, ClassNotFoundException, NoSuchMethodException {
        // Hot patching is tried only when the global force-cold flag is off and this instance
        // allows it. For example, hotfixEnabled true with force-cold set gives false, so a
        // ColdDexPatcher is used.
        boolean supportHotfix = !SophixManager.mForceColdFix && hotfixEnabled;
        Logger2.debug("DexManager", "patch", "supportHotfix", supportHotfix, "mLaunch", launch);
        Context context = SophixManager.sApp;
        SharedPreferences.Editor editor = context.getSharedPreferences("sp_sophix", Context.MODE_PRIVATE).edit();
        //支持热修复，那么判断hotfix合法性
        if (supportHotfix) {
            HotDexPatcher hotFixPatcher = new HotDexPatcher(patchFile);
            // Even when allowed, the patch file itself must support hot patching; otherwise this
            // falls back to cold patching, exactly like the branch at 100.
            if (hotFixPatcher.isHotfixSupported()) {
                dexPatcher = hotFixPatcher;
                editor.putBoolean("happ_ishotfix", true);
            } else {
                dexPatcher = new ColdDexPatcher(launch, patchFile, statusCallback);
                editor.putBoolean("happ_ishotfix", false);
            }
        } else {
            dexPatcher = new ColdDexPatcher(launch, patchFile, statusCallback);
            editor.putBoolean("happ_ishotfix", false);
        }
        // The flag is written before patching starts, so it records the chosen mode even if patch
        // throws below.
        editor.apply();

        try {
            dexPatcher.patch(tmpDir);
        } catch (Throwable t) {
            // Any failure, including Errors, undoes the chosen patcher's work and is rethrown
            // unchanged; precise rethrow keeps the declared checked exceptions valid.
            rollback();
            throw t;
        }
    }

    public void rollback() {
        if (dexPatcher != null) {
            dexPatcher.rollback();
        }
    }

}
