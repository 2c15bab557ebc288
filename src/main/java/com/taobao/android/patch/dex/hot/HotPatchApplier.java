/*
 * Applies a patch dex by loading it into an optimized file under the patch directory and swapping
 * methods in place. For each class in the dex that also exists in the application, it loads the
 * original through the app's loader and the patched copy through HotPatchClassLoader. Each
 * constructor or method marked with MethodReplace then replaces its same-signature original
 * through NativePatch.replaceMethod. Native support is probed once in the constructor, and a
 * static flag limits the work to the first call in the process. Any failure reaches the caller as
 * the original throwable.
 */
package com.taobao.android.patch.dex.hot;

import com.taobao.android.SophixManager;
import com.taobao.android.patch.dex.NativePatch;
import com.taobao.android.util.FileUtils;
import com.taobao.android.util.Logger2;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;

public class HotPatchApplier {

    /**
     * Full path of the optimized dex inside the patch directory, which is where loadDex writes its
     * output.
     */
    private String optPath;
    private HotPatchClassLoader classLoader;

    /**
     * file name of the optimized patch dex.
     */
    private static final String HOTFIX_PATCH_FILENAME = "hotfix-patch.odex";

    /**
     * Result of the native hook setup, taken once in the constructor; applyPatch refuses to run
     * when it is false.
     */
    public boolean nativeSupported;

    /**
     * Static, so it is shared by every instance: only the first applyPatch call in the process
     * does any work.
     */
    private static boolean applied = false;

    public HotPatchApplier(File dir) {
        nativeSupported = NativePatch.initHotNative();

        // The patch loader's parent is the application's class loader, so a class that is absent
        // from the patch dex resolves there.
        classLoader = new HotPatchClassLoader(SophixManager.sApp.getClassLoader());

        optPath = dir + File.separator + HOTFIX_PATCH_FILENAME;
    }

    /**
     * resolve array of types of one method through the default class loader,
     * keeping the original type when the lookup fails.
     */
    private Class<?>[] resolveParameterTypes(Class<?>[] parameterTypes) {
        Class<?>[] types = new Class<?>[parameterTypes.length];
        for (int pos = 0; pos != parameterTypes.length; pos++) {
            Class<?> parameterType = parameterTypes[pos];
            try {
                // Class.forName(String) resolves through this class's own loader, so a type
                // defined by the patch loader is replaced by the application's copy and the lookup
                // on the original class matches; primitives such as int throw here and are kept
                // unchanged.
                parameterType = Class.forName(parameterType.getName());
            } catch (Throwable t) {
            }
            types[pos] = parameterType;
        }
        return types;
    }

    public void applyPatch(File patchFile) throws IOException, ClassNotFoundException, NoSuchMethodException {
        try {
            if (!nativeSupported) {
                final String errorMsg = "Hot fix is not supported for this device!";
                // This checked exception is not declared, but it still reaches the caller
                // unchanged through sneakyThrow.
                throw new Exception(errorMsg);
            }

            if (applied) {
                Logger2.warn("HotNativePatch", "Already apply patch. Skip.");
                return;
            }
            // Set before any loading, so a later call returns early even if this one throws.
            applied = true;

            // Stays true unless a legal odex already exists: a newly generated odex is deleted
            // once the dex is loaded, while an existing valid one is kept for reuse.
            boolean delOpt = true;
            File opt = new File(optPath);
            if (opt.exists()) {
                if (FileUtils.isLegalOdex(opt)) {
                    Logger2.debug("HotNativePatch", "applyPatch", "verifyOpt", "odex is legal");
                    delOpt = false;
                } else {
                    Logger2.warn("HotNativePatch", "applyPatch", "verifyOpt",
                        "failed, try to delete opt file.");
                    // An illegal odex is removed first so that loadDex regenerates it; if it
                    // cannot be deleted, the whole patch aborts.
                    if (!opt.delete()) {
                        Logger2.error("HotNativePatch", "applyPatch", "verifyOpt",
                            "failed to delete opt file.");
                        throw new Exception("verifyOpt: failed to delete opt file");
                    }
                }
            }
            long start = System.currentTimeMillis();
            DexFile dexFile = DexFile.loadDex(patchFile.getPath(), optPath, 0);
            classLoader.setDexFile(dexFile);
            Logger2.debug("HotNativePatch", "applyPatch", "loadDex time consumed(ms)", System.currentTimeMillis() - start);
            if (delOpt) FileUtils.deleteFile(opt);

            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String entry =  entries.nextElement();

                Class<?> clazz = null;
                try {
                    // Initializing runs the original class's static initializer; a patch class
                    // with no counterpart in the application is skipped.
                    clazz = Class.forName(entry, true, SophixManager.sApp.getClassLoader());
                } catch (Throwable ignored) {
                    continue;
                }

                // Goes through HotPatchClassLoader.loadClass, which defines the class from the
                // patch dex.
                Class<?> clazzPatch = Class.forName(entry, true, classLoader);

                for (Constructor constructor : clazzPatch.getDeclaredConstructors()) {
                    if (constructor.getAnnotation(MethodReplace.class) != null) {
                        // Throws NoSuchMethodException when the original has no constructor with
                        // these types, which stops the remaining classes from being patched.
                        Constructor oldConstructor = clazz.getDeclaredConstructor(
                                resolveParameterTypes(constructor.getParameterTypes()));
                        Logger2.debug("HotNativePatch", "replaceMethod", "oldConstructor=", oldConstructor,
                            ", newConstructor=", constructor);

                        NativePatch.replaceMethod(oldConstructor, constructor);
                    }
                }
                for (Method method : clazzPatch.getDeclaredMethods()) {
                    if (method.getAnnotation(MethodReplace.class) != null) {
                        Method oldMethod = clazz.getDeclaredMethod(method.getName(),
                                resolveParameterTypes(method.getParameterTypes()));
                        Logger2.debug("HotNativePatch", "replaceMethod", "oldMethod=", oldMethod, " ,newMethod=", method);
                        NativePatch.replaceMethod(oldMethod, method);
                    }
                }
            }
        } catch (Throwable t) {
            // The throw only satisfies the compiler; sneakyThrow itself throws.
            throw sneakyThrow(t);
        }
    }

    // rethrows the throwable unchanged, bypassing checked-exception declarations
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is never checked and the object is thrown as is.
        throw (T) thrown;
    }

}
