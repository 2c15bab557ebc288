/*
 * Implements the DexPatcher contract by handing the patch directory to a HotPatchApplier and
 * forwarding applyPatch to it. Status starts at NOT_PATCH and becomes PATCHED only after the
 * applier returns without throwing. isSupportedOnDevice reports the native-support flag the
 * applier computed when it was built.
 */
package com.taobao.android.patch.dex.hot;

import com.taobao.android.patch.dex.DexPatchStatus;
import com.taobao.android.patch.dex.DexPatcher;
import com.taobao.android.util.Logger2;

import java.io.File;
import java.io.IOException;

/**
 * Tools for applying hot native patch.
 */
public class HotDexPatcher implements DexPatcher {

    private HotPatchApplier patcher;

    private DexPatchStatus status = DexPatchStatus.NOT_PATCH;

    public HotDexPatcher(File patchDir) {
        if (patcher == null) {
            patcher = new HotPatchApplier(patchDir);
        }
    }

    @Override
    public DexPatchStatus getStatus() {
        return status;
    }

    public void setStatus(DexPatchStatus status) {
        this.status = status;
    }

    @Override
    public void applyPatch(File patchFile) throws IOException, ClassNotFoundException, NoSuchMethodException {
        patcher.applyPatch(patchFile);
        // Also reached when the applier skips because a patch was already applied in this process,
        // so that case reports PATCHED too.
        setStatus(DexPatchStatus.PATCHED);
    }

    @Override
    public void release() {
    }

    public boolean isSupportedOnDevice() {
        Logger2.debug("HotDexManager", "mSupportThisDevice", patcher.nativeSupported);
        return patcher.nativeSupported;
    }
}
