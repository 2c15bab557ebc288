/*
 * Applies a dex patch in two stages across app launches. Outside a launch it prepares the patch:
 * on ART it first merges the patch with the app's own dex files. It then compiles the patch in the
 * background into the odex at optPath, sets the happ_coldopt preference and asks for a relaunch.
 * At launch, if that odex passed verification and the flag is set, it loads the dex, injects it
 * into the app class loader by reflection and sets PATCHED; on Dalvik, native code also
 * pre-resolves the listed classes. Otherwise it preloads again.
 */
package com.taobao.android.patch.dex.cold;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.taobao.android.SophixManager;
import com.taobao.android.aidl.IPatchStatusCallback;
import com.taobao.android.patch.dex.DexPatchStatus;
import com.taobao.android.patch.dex.DexPatcher;
import com.taobao.android.util.FileUtils;
import com.taobao.android.util.IoUtils;
import com.taobao.android.util.Logger2;
import com.taobao.android.util.ReflectionUtils;
import com.taobao.android.util.SdkUtil;
import com.taobao.android.util.ThreadUtil;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ColdDexPatcher implements DexPatcher {
    /**
     * True when called during app startup, which selects installing an already compiled patch
     * instead of preparing one.
     */
    private boolean launch;
    /**
     * Fixed odex location inside the patch control directory; preloadDex writes it, loadDex reads
     * it, and its presence together with the happ_coldopt flag decides what a launch does.
     */
    private String optPath;
    /**
     * True from API 21 up (SDK_INT > 20), which selects merge-and-replace over prepending into the
     * element list.
     */
    private boolean artVm;
    /**
     * Starts as NOT_PATCH and is moved to PATCHED only after a successful install at launch.
     */
    private DexPatchStatus status = DexPatchStatus.NOT_PATCH;
    /**
     * Receives code 12 after a successful preload, or the failure callback when preloading throws.
     */
    private IPatchStatusCallback statusCallback;


    public ColdDexPatcher(boolean launch, File patchCtl, IPatchStatusCallback statusCallback) {
        this.launch = launch;
        this.statusCallback = statusCallback;
        optPath = patchCtl + File.separator + "coldfix-patch.odex";
        artVm = Build.VERSION.SDK_INT > 20;
    }


    public DexPatchStatus getStatus() {
        return status;
    }

    public void setStatus(DexPatchStatus status) {
        this.status = status;
    }

    /**
     * Every step runs inside one try, so any Throwable, including the plain Exceptions thrown
     * below, is rethrown unchanged through sneakyThrow even though only IOException is declared.
     */
    @Override
    public void applyPatch(File file) throws IOException {
        // 受检异常原样抛出
        try {
            Logger2.debug("ColdDexManager", "patch", "mLaunch", launch, "sdk", Build.VERSION.SDK_INT, "isArtVM", artVm);
            DexFile dexFile = null;

            // 如果odex存在但是错误，需要删除
            File optFile = new File(optPath);
            // A stale or corrupt odex is removed first, so the launch check below sees it as
            // missing and falls back to preloading; if it cannot be deleted the whole apply fails
            // rather than load it.
            if (optFile.exists()) {
                if (!FileUtils.verifyOptFile(optFile)) {
                    Logger2.warn("ColdDexManager", "patch", "verifyOpt", "failed, try to delete opt file.");
                    if (!optFile.delete()) {
                        Logger2.error("ColdDexManager", "patch", "verifyOpt", "failed to delete opt file.");
                        throw new Exception("verifyOpt: failed to delete opt file");
                    }
                } else {
                    Logger2.debug("ColdDexManager", "patch", "verifyOpt", "odex is legal");
                }
            }

            boolean alreadyOpt = false;
            if (launch) {
                if (new File(optPath).exists()) {
                    // The file alone is not enough: preloadDex clears this flag before writing and
                    // sets it only after the odex is complete and recorded, so false here means a
                    // preload did not finish.
                    alreadyOpt = SophixManager.sApp.getSharedPreferences("sp_sophix", 0).getBoolean("happ_coldopt", false);
                    if (alreadyOpt) {
                        Logger2.debug("ColdDexManager", "patch", "alreadyOpt is true, so install dex");
                    } else {
                        Logger2.warn("ColdDexManager", "patch", "alreadyOpt is false as preload patch dex but broken");
                    }
                } else {
                    Logger2.warn("ColdDexManager", "patch", "alreadyOpt is false as never preload patch dex");
                }
            }

            if (launch) {
                if (alreadyOpt) {
                    // Loads with the same optPath the preload compiled into, so the existing odex
                    // is reused instead of being rebuilt during startup.
                    dexFile = loadDex(file);
                    if (artVm) {
                        installPatch(dexFile);
                    } else {
                        // Below API 14 the patch goes into the loader's own mDexs and mPaths
                        // arrays; from 14 up it goes into pathList.dexElements.
                        if (Build.VERSION.SDK_INT >= /*Build.VERSION_CODES.ICE_CREAM_SANDWICH*/14) {
                            installPatch(dexFile);
                        } else {
                            installBeforeIcePatch(dexFile);
                        }
                        // Only Dalvik reaches this native pre-resolution; a false result fails the
                        // apply before the status is set, so it stays unchanged.
                        if(!checkPatchClasses(file)){
                            Logger2.error("ColdDexManager", "patch", "resolvePatchClasses resolve patch class fail");
                            throw new Exception("fail to resolve patch class");
                        }
                    }
                    setStatus(DexPatchStatus.PATCHED);
                } else {
                    // No usable odex yet, so this launch only starts compiling one and the patch
                    // takes effect on a later launch.
                    preloadDex(file);
                }
            } else {
                if (artVm) {
                    // On ART the patch later replaces the app's own dex element, so it must also
                    // carry the app's dex entries; the merged temp file is renamed over the patch
                    // before compiling.
                    ZipFile sourceZip = new ZipFile(file);
                    File mergedFile;
                    mergedFile = mergePatchDex(sourceZip, file);
                    if (mergedFile != null && mergedFile.exists()) {
                        if (mergedFile.renameTo(file)) {
                            preloadDex(file);
                        } else {
                            Logger2.error("ColdDexManager", "patch", "preProcessArtPatch error as rename fail");
                            throw new Exception("fail to merge patch dex");
                        }
                    } else {
                        Logger2.error("ColdDexManager", "patch", "preProcessArtPatch error as mergedFile not exist");
                        throw new Exception("fail to merge patch dex");
                    }
                } else {
                    preloadDex(file);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void cleanUp() {

    }

    /**
     * Reads the file an element was built from, trying its file field and, only when no such field
     * is declared, its zip field; any other failure yields null so callers skip the element.
     */
    private static File readElementFile(Object element) {
        File elementFile = null;
        Field field = null;
        try {
            field = element.getClass().getDeclaredField("file");
            field.setAccessible(true);
            elementFile = (File) field.get(element);
        } catch (Throwable e) {
        }

        if (field == null) {
            try {
                Field zipField = element.getClass().getDeclaredField("zip");
                zipField.setAccessible(true);
                elementFile = (File) zipField.get(element);
            } catch (Throwable e) {
            }
        }
        return elementFile;
    }


    /**
     * Three candidate parameter lists for the DexPathList$Element constructor; makeDexElement
     * passes null for every slot except the DexFile, and false for the flag.
     */
    static Class[] elementArgsZip = {File.class, ZipFile.class, DexFile.class};
    static Class[] elementArgsFiles = {File.class, File.class, DexFile.class};
    static Class[] elementArgsFlagged = {File.class, boolean.class, File.class, DexFile.class};

    /**
     * Returns null instead of throwing when no constructor has these parameters, letting the
     * caller try the next list.
     */
    private static Constructor getElementConstructor(Class elementClz, Class... elementArgs) {
        try {
            return elementClz.getDeclaredConstructor(elementArgs);
        } catch (Throwable t) {
            Logger2.warn("ColdDexManager", "getElementConstructor", "can not create element by args", elementArgs);
            return null;
        }
    }

    /**
     * Builds a class-loader element wrapping only the given DexFile, trying the flagged, two-File
     * and File-ZipFile constructors in that order and using the first that exists; every failure,
     * including no match, surfaces as an Exception with message make DexElement fail.
     */
    public static Object makeDexElement(DexFile dexFile) throws Exception {
        Object element = null;
        try {
            Class elementClz = Class.forName("dalvik.system.DexPathList$Element");
            Constructor constructor = null;

            constructor = getElementConstructor(elementClz, elementArgsFlagged);
            if (constructor != null) {
                element = constructor.newInstance(null, false, null, dexFile);
                return element;
            }
            constructor = getElementConstructor(elementClz, elementArgsFiles);
            if (constructor != null) {
                element = constructor.newInstance(null, null, dexFile);
                return element;
            }
            constructor = getElementConstructor(elementClz, elementArgsZip);
            if (constructor != null) {
                element = constructor.newInstance(null, null, dexFile);
                return element;
            }
            throw new Exception("make DexElement fail");
        } catch (Exception e) {
            throw new Exception("make DexElement fail", e);
        }
    }

    /**
     * Puts the patch element in place of the first entry whose file path contains the app's
     * package name, editing the array in place so the loader sees it without resetting the field.
     * Returns false when nothing matches, which installPatch treats as failure.
     */
    private static boolean replaceElement(Object pathList, String elementsName, Object injectElement) throws IllegalAccessException, NoSuchFieldException {
        boolean result = false;
        Field elementsField = ReflectionUtils.findField(pathList, elementsName);
        Object[] dexElements = (Object[]) elementsField.get(pathList);
        for (int i = 0; i < dexElements.length; i++) {
            Object element = dexElements[i];
            File elementFile = readElementFile(element);
            if (elementFile == null || elementFile.getAbsolutePath() == null) {
                continue;
            }

            // 替换应用自身的dex元素
            if (elementFile.getAbsolutePath().contains(SophixManager.sApp.getPackageName())) {
                dexElements[i] = injectElement;
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * Opens the patch with flags 0, compiling into optPath or reusing what is already there; the
     * timing is only logged.
     */
    private DexFile loadDex(File file) throws IOException {

        long start = System.currentTimeMillis();
        DexFile dexFile = DexFile.loadDex(file.getAbsolutePath(), optPath, 0);
        long end = System.currentTimeMillis();
        Logger2.debug("ColdDexManager", "loadDex", "time consumed(ms)", end - start);

        return dexFile;
    }

    private void installBeforeIcePatch(DexFile dexFile) throws Exception {
        ClassLoader mBootClassLoader = getClass().getClassLoader();

        Logger2.debug("ColdDexManager", "installBeforeIcePatch", "install loader before", mBootClassLoader);
        if (dexFile == null) {
            throw new Exception("installBeforeIcePatch but dexFile is null");
        }

        // Both arrays receive the new entry at index 0, so the patch dex is searched before the
        // original and mPaths gets . as its matching entry.
        prependElement(mBootClassLoader, "mDexs", dexFile);
        prependElement(mBootClassLoader, "mPaths", ".");

        Logger2.debug("ColdDexManager", "installBeforeIcePatch", "install loader after", mBootClassLoader);
    }

    /**
     * Copies the named array field into one a slot longer, puts the new entry first and writes the
     * new array back, so classes in the injected dex win over same-named ones later in the list;
     * for example [a, b] becomes [patch, a, b].
     */
    private static void prependElement(Object pathList, String elementsName, Object injectElement) throws IllegalAccessException, NoSuchFieldException {
        Field elementsField = ReflectionUtils.findField(pathList, elementsName);
        Object[] dexElements = (Object[]) elementsField.get(pathList);
        Object[] newElements = (Object[]) Array.newInstance(dexElements.getClass().getComponentType(), dexElements.length + 1);
        newElements[0] = injectElement;
        System.arraycopy(dexElements, 0, newElements, 1, dexElements.length);
        elementsField.set(pathList, newElements);
    }

    /**
     * Injects the patch into the app class loader's pathList.dexElements. On ART it replaces the
     * app's own element, which works because the patch was merged with the app's dex when
     * prepared; otherwise it prepends the element.
     */
    private void installPatch(DexFile dexFile) throws Exception {
        ClassLoader mBootClassLoader = getClass().getClassLoader();
        Logger2.debug("ColdDexManager", "installPatch", "install loader before", mBootClassLoader);
        Field pathListField = ReflectionUtils.findField(mBootClassLoader, "pathList");
        Object pathList = pathListField.get(mBootClassLoader);
        if (dexFile == null) {
            throw new Exception("installPatch but dexFile is null");
        } else {
            Object patchElement = makeDexElement(dexFile);
            if (patchElement == null) {
                throw new Exception("makeDexElement failed");
            } else {
                if (artVm) {
                    if (!replaceElement(pathList, "dexElements", patchElement)) {
                        throw new Exception("replaceElement failed");
                    }
                } else {
                    prependElement(pathList, "dexElements", patchElement);
                }
            }
        }

        Logger2.debug("ColdDexManager", "installPatch", "install loader after", mBootClassLoader);
    }

    /**
     * 异步预加载补丁dex并生成odex
     */
    private void preloadDex(final File patch) {
        // Work runs on a background thread, so applyPatch returns before the odex exists; success
        // and failure are reported only through statusCallback.
        ThreadUtil.runInBackground(new Runnable() {

            @Override
            public void run() {
                try {

                    SharedPreferences coldPref = SophixManager.sApp.getSharedPreferences("sp_sophix", 0);
                    SharedPreferences.Editor editor = coldPref.edit();
                    // 置为false，正在预加载dex
                    editor.putBoolean("happ_coldopt", false).apply();
                    long start = System.currentTimeMillis();
                    File optFile = new File(optPath);
                    // Compiling into a temp file in the same directory and then renaming it means
                    // optPath only receives a finished odex, and the rename stays within one
                    // directory.
                    File tempOptFile = File.createTempFile("coldfix-patch", ".odex", optFile.getParentFile());
                    DexFile.loadDex(patch.getAbsolutePath(), tempOptFile.getCanonicalPath(), 0);
                    if (tempOptFile.exists() && !tempOptFile.renameTo(optFile)) {
                        throw new Exception("preloadDex error as fail to rename to tempOptFile");
                    }
                    long end = System.currentTimeMillis();
                    Logger2.debug("ColdDexManager", "preloadDex", "time consumed(ms)", end - start);

                    File odex = new File(optPath);
                    // Records the finished odex so a later verifyOptFile can check it; the flag is
                    // set true only after this.
                    FileUtils.recordOptFile(odex);

                    editor.putBoolean("happ_coldopt", true).apply();
                    SdkUtil.notifyStatus(statusCallback, 12, "please relaunch app to load new patch.", SophixManager.getInstance().mPatchVersion);
                } catch (Exception e) {
                    Logger2.error("ColdDexManager", "preloadDex", e);
                    // Any failure here leaves happ_coldopt false, so the next launch preloads
                    // again instead of loading.
                    SophixManager.getInstance().loadPatchFailCallback(statusCallback, SophixManager.getInstance().mPatchVersion);
                }
            }
        });
    }


    /**
     * Builds a temp zip next to the patch holding every patch entry unchanged, followed by the
     * installed APK's dex files shifted up by one, so the patch's classes.dex comes first. Returns
     * null when the patch has no classes.dex or an IOException occurs.
     */
    private File mergePatchDex(ZipFile patchFile, File patch) {
        long start = System.currentTimeMillis();

        if (patchFile.getEntry("classes.dex") != null) {
            ZipOutputStream mergedPatchZipOut = null;
            ZipFile mergedApkFile = null;

            Logger2.debug("ColdDexManager", "preProcessArtPatch", "sourceZip", patchFile.getName());
            ApplicationInfo applicationInfo = SophixManager.sApp.getApplicationInfo();
            String dexLibPath = applicationInfo.sourceDir;

            try {
                mergedApkFile = new ZipFile(dexLibPath);

                File mergePatchDex = File.createTempFile(patch.getName(), ".tmp", patch.getParentFile());
                mergedPatchZipOut = new ZipOutputStream(new FileOutputStream(mergePatchDex));

                Enumeration<? extends ZipEntry> entries = patchFile.entries();
                ZipEntry entry = null;
                while (entries.hasMoreElements()) {
                    entry = entries.nextElement();
                    mergedPatchZipOut.putNextEntry(new ZipEntry(entry.getName()));
                    // Directory entries are written with no data.
                    if (!entry.isDirectory()) {
                        IoUtils.copyStream(patchFile.getInputStream(entry), mergedPatchZipOut);
                    }
                }

                // i counts the APK's dex files from 1, and the loop stops at the first missing
                // index. Trace: i=1 reads classes.dex and writes classes2.dex; i=2 reads
                // classes2.dex and writes classes3.dex.
                int i = 1;
                while (true) {
                    ZipEntry oriEntry = mergedApkFile.getEntry(String.format("classes%s.dex", i > 1 ? i : ""));
                    if (oriEntry == null || oriEntry.isDirectory()) {
                        break;
                    }
                    mergedPatchZipOut.putNextEntry(new ZipEntry(String.format("classes%s.dex", i > 1 ? i + 1 : 2)));
                    IoUtils.copyStream((mergedApkFile.getInputStream(oriEntry)), mergedPatchZipOut);

                    i++;
                }

                long end = System.currentTimeMillis();
                Logger2.debug("ColdDexManager", "preProcessArtPatch", "time consumed(ms)", end - start);
                return mergePatchDex;
            } catch (IOException e) {
                Logger2.error("ColdDexManager", "preProcessArtPatch", e);
            } finally {
                // Closes the output before the caller renames the returned file; errors while
                // closing are swallowed.
                try {
                    if (mergedPatchZipOut != null) {
                        mergedPatchZipOut.closeEntry();
                        mergedPatchZipOut.close();
                    }

                    if (mergedApkFile != null) {
                        mergedApkFile.close();
                    }
                } catch (Throwable ex) {

                }
            }
        }
        return null;
    }

    /**
     * 解析补丁jar中SOPHIX.MF声明的补丁类
     *
     * @param patchFile 补丁文件
     * @return native处理是否成功
     */
    private boolean checkPatchClasses(File patchFile) throws IOException {
        InputStream is = null;
        try {
            // Reads the comma-separated Patch-Classes attribute of META-INF/SOPHIX.MF and returns
            // NativeClassResolver's result for those entries.
            JarFile jarFile = new JarFile(patchFile);
            JarEntry je = jarFile.getJarEntry("META-INF/SOPHIX.MF");
            is = jarFile.getInputStream(je);
            Manifest mt = new Manifest(is);
            Attributes attrs = mt.getMainAttributes();
            String allClasses = attrs.getValue("Patch-Classes");
            List<String> classArr = Arrays.asList(allClasses.split(","));
            return NativeClassResolver.processPatchClasses(classArr);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Rethrows any Throwable unchecked: T is inferred as RuntimeException at the call site, so
     * checked exceptions pass without being declared or wrapped. The method never returns; its
     * return type only lets callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
