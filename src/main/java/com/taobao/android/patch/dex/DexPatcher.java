/*
 * Contract for applying a patch file, reporting its status and cleaning up.
 */
package com.taobao.android.patch.dex;

import java.io.File;
import java.io.IOException;

public interface DexPatcher {

    public DexPatchStatus getStatus();

    public void applyPatch(File file) throws IOException, ClassNotFoundException, NoSuchMethodException;

    void cleanUp();
}
