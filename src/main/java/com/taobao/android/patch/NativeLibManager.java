/*
 * Handles the native library part of a patch in one of two modes, chosen by launch. When not at
 * launch, it parses the soPath JSON to map each library to the entry matching the device ABI,
 * extracts the matching zip entries into libDir and sets status RELUANCH_PATCH. At launch, and
 * only once the dex patch is ready, it prepends libDir to the app class loader's native search
 * path by reflection on its pathList, then sets PATCHED. The device ABIs are read once in the
 * static block and shared by all instances.
 */
package com.taobao.android.patch;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.android.SophixManager;
import com.taobao.android.patch.dex.DexPatchStatus;
import com.taobao.android.util.IoUtils;
import com.taobao.android.util.Logger2;
import com.taobao.android.util.ReflectionUtils;

import dalvik.system.DexFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态库补丁操作管理
 *
 */

public class NativeLibManager {
    private boolean launch;
    /**
     * Holds JSON text, not a path: an object mapping each library name to an array of ABI names,
     * as loadPatchSoMap parses it.
     */
    private String soPath;
    /**
     * Filled by loadPatchSoMap with library name to matched ABI, at most one ABI per library.
     */
    private Map<String, String> patchSoMap;
    /**
     * Stays null if the static block fails or finds no package info, which patch turns into a
     * RuntimeException.
     */
    private static String[] primaryCpuAbis;

    private ZipFile zipFile;

    private File libDir;

    /**
     * Stays NOT_PATCH when soPath is empty, when the dex patch is not ready at launch, or when
     * zipFile is null.
     */
    private DexPatchStatus patchStatus = DexPatchStatus.NOT_PATCH;
    private boolean dexPatchReady;

    static {
        // Failures here are only logged, leaving primaryCpuAbis null.
        try {
            PackageManager pm = SophixManager.sApp.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(SophixManager.sApp.getPackageName(), 0);
                if (appInfo != null) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        //通过反射读取applicationInfo中隐藏的primaryCpuAbi字段
                        Field primaryCpuAbiField = ApplicationInfo.class.getDeclaredField("primaryCpuAbi");
                        primaryCpuAbiField.setAccessible(true);
                        String primaryCpuAbi = (String) primaryCpuAbiField.get(appInfo);
                        primaryCpuAbis = new String[] {primaryCpuAbi};
                    } else {
                        // Before API 21 both Build ABIs are used in this order, so the first one
                        // wins in loadPatchSoMap.
                        primaryCpuAbis = new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
                    }
                }
            }

        } catch (Throwable e) {
            Logger2.errorException("NativeLibManager", "NativeLibManager static block", e);
        }
    }

    public NativeLibManager(boolean launch, boolean dexPatchReady, String soPath, ZipFile zipFile, File libDir) {
        this.launch = launch;
        this.soPath = soPath;
        this.zipFile = zipFile;
        this.dexPatchReady = dexPatchReady;
        this.patchSoMap = new HashMap<String, String>();
        this.libDir = libDir;
    }

    /**
     * 6.0之后创建一个 新的NativeElement
     */
    public static Object createNativeElement(File file) throws Exception {
        // Builds a DexPathList$Element through its (File, boolean, File, DexFile) constructor,
        // passing the directory, true and two nulls.
        Class elementClazz = Class.forName("dalvik.system.DexPathList$Element");
        Constructor constructor = elementClazz.getDeclaredConstructor(File.class, boolean.class, File.class,
                DexFile.class);
        if (constructor == null) {
            throw new Exception("make nativeElement fail no such constructor");
        }
        return constructor.newInstance(file, true, null, null);
    }

    public static void injectNativeLib(File libraryDir, ClassLoader classLoader) throws Exception {
        Logger2.debug("NativeLibManager", "injectHackNativeLib", "libraryDir", libraryDir);
        Logger2.debug("NativeLibManager", "inject before", "classLoader", classLoader);
        //获取系统 classLoader的 pathlist对象
        Object dexPathList = ReflectionUtils.findField(classLoader, "pathList").get(classLoader);
        // Nothing is injected if the directory does not exist.
        if (!TextUtils.isEmpty(libraryDir.getAbsolutePath()) && libraryDir.exists()) {
            // From API 23 the directory goes at the front of the nativeLibraryDirectories list and
            // a new Element at the front of the nativeLibraryPathElements array; below 23
            // nativeLibraryDirectories is an array and libraryDir is prepended to it.
            if (Build.VERSION.SDK_INT >= 23) {
                //6.0的情况，由于dexPathList 有2类so
                Object nativeElement = createNativeElement(libraryDir);
                //1，native环境变量
                addNativeDirectory(dexPathList, "nativeLibraryDirectories", libraryDir);
                //2，nativeLibraryPathElements
                appendNativeElement(dexPathList, "nativeLibraryPathElements", nativeElement);
            } else {
                //6.0以下nativeLibraryDirectories为数组
                appendNativeElement(dexPathList, "nativeLibraryDirectories", libraryDir);
            }
        }
        Logger2.debug("NativeLibManager", "inject after", "classLoader", classLoader);
    }

    /**
     * Replaces the array field with a copy one slot longer whose first slot is append, for example
     * [a, b] becomes [x, a, b], so patched libraries are found before the originals. The new array
     * keeps the old runtime element type, so append must fit it or the store throws
     * ArrayStoreException.
     */
    private static void appendNativeElement(Object dexPathList, String fieldName, Object append)
            throws IllegalAccessException, NoSuchFieldException {
        //获取数组字段
        Field nativeElementF = ReflectionUtils.findField(dexPathList, fieldName);
        //旧的数组值
        Object[] oldNativeElements = (Object[]) nativeElementF.get(dexPathList);

        //1，构建新的数组，新元素放在首位
        Object[] newNativeElements = (Object[]) Array.newInstance(oldNativeElements.getClass().getComponentType(),
                oldNativeElements.length + 1);

        newNativeElements[0] = append;
        System.arraycopy(oldNativeElements, 0, newNativeElements, 1, oldNativeElements.length);
        //2，把新的数组设置进去
        nativeElementF.set(dexPathList, newNativeElements);
    }

    /**
     * True when fullPath ends with "<abi>/<mapped name>" for any mapped library.
     * System.mapLibraryName turns "foo" into "libfoo.so" on Android, so
     * ".../armeabi-v7a/libfoo.so" matches when the map has foo to armeabi-v7a. A null or empty
     * path gives false.
     */
    private boolean isPatchedLib(String fullPath) {

        if (!TextUtils.isEmpty(fullPath)) {
            Iterator<Map.Entry<String, String>> iterator = patchSoMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> soInfo = iterator.next();
                if (fullPath.endsWith(soInfo.getValue() + File.separator + System.mapLibraryName(soInfo.getKey()))) {
                    return true;
                }
            }
        }

        return false;
    }

    //把so目录插入到列表形式的字段首位
    private static void addNativeDirectory(Object dexPathList, String fieldName, Object append)
            throws IllegalAccessException, NoSuchFieldException {
        // Changes the existing list in place; the field keeps the same list object.
        Field extraNativeLibsDirsF = ReflectionUtils.findField(dexPathList, fieldName);
        List<Object> extraNativeLibsDirs = (List<Object>) extraNativeLibsDirsF.get(dexPathList);
        extraNativeLibsDirs.add(0, append);

    }

    /**
     * For each library key, tries the device ABIs in order and stores the first one that appears
     * in that library's array. Libraries with no matching ABI are left out. For example,
     * {"foo":["arm64-v8a","armeabi-v7a"]} with device ABIs [armeabi-v7a] gives foo to armeabi-v7a.
     * This throws JSONException if soPath is not a JSON object.
     */
    private void loadPatchSoMap() throws JSONException {
        // 获取对应的元数据信息
        JSONObject jo = new JSONObject(soPath);
        Iterator<String> keysItr = jo.keys();
        while (keysItr.hasNext()) {
            String libName = keysItr.next();

            JSONArray ja = jo.optJSONArray(libName);
            for (String targetAbi : primaryCpuAbis) {
                boolean serachResult = false;
                for (int i = 0; i < ja.length(); i++) {
                    String soName = ja.optString(i);
                    if (targetAbi.equals(soName)) {
                        patchSoMap.put(libName, soName);
                        serachResult = true;
                        break;
                    }
                }
                // Stops at the first device ABI that matched, so earlier ABIs take priority.
                if (serachResult) {
                    break;
                }
            }
        }
        Logger2.debug("NativeLibManager", "updatePatchSOMap", "mPatchSOMap", patchSoMap);
    }

    /**
     * 解压缩so文件
     * 
     */
    private void unzipSoFiles() {
        Logger2.debug("NativeLibManager", "start unZipSOFile");
        // Walks every zip entry. Only entries that isPatchedLib accepts are extracted, each into
        // libDir under its base name.
        Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
        while (enumeration.hasMoreElements()) {
            ZipEntry zipEntry = enumeration.nextElement();
            String entryName = zipEntry.getName();

            if (isPatchedLib(entryName)) {
                // Keeps only the text after the last separator, so "lib/x86/libfoo.so" becomes
                // "libfoo.so".
                String soName = entryName.substring(entryName.lastIndexOf(File.separator) + 1);
                Logger2.debug("NativeLibManager", "unZipSOFile", "entryName", entryName, "soName", soName);
                //最多尝试三次
                int numAttempts = 0;
                boolean extractionSuccess = false;
                // Up to three attempts. Each one reopens the output with FileOutputStream, which
                // truncates it, so a partial write from a failed attempt is overwritten.
                while (numAttempts < 3 && !extractionSuccess) {
                    numAttempts++;
                    BufferedOutputStream bos = null;
                    BufferedInputStream bis = null;

                    try {
                        File file = new File(libDir, soName);
                        bos = new BufferedOutputStream(new FileOutputStream(file));
                        bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                        byte[] bytesIn = new byte[1024];
                        int read;
                        //copy流程
                        while ((read = bis.read(bytesIn)) != -1) {
                            bos.write(bytesIn, 0, read);
                        }
                        // Set only after the whole entry is copied; an IOException leaves it false
                        // so the loop retries.
                        extractionSuccess = true;
                    } catch (IOException ioe) {
                        Logger2.debugException("NativeLibManager", "unZipSOFile", ioe, "entryName", entryName, "soName",
                                soName, "numAttempts", numAttempts);
                    } finally {
                        // Both streams are closed after every attempt, whether it succeeded or
                        // failed.
                        IoUtils.closeQuietly(bos);
                        IoUtils.closeQuietly(bis);
                    }
                }

                // After three failures the whole extraction stops; files already extracted stay in
                // libDir.
                if (!extractionSuccess) {
                    throw new RuntimeException("unZipSOFile error:" + entryName);
                }

            }
        }

    }

    /**
     * Must run in the mode set at construction. The launch path assumes libDir was filled by an
     * earlier non-launch run.
     */
    public void patch() throws Exception {
        //没有so补丁信息，直接不处理
        if (TextUtils.isEmpty(soPath)) {
            Logger2.warn("NativeLibManager", "patch", "no need patch as mSOPath is null");
        } else {
            // Checked only when there is library data; an empty soPath returns earlier even if no
            // ABIs were found.
            if (primaryCpuAbis == null || primaryCpuAbis.length == 0) {
                Logger2.warn("NativeLibManager", "patch break", "primaryCpuAbis is null");
                throw new RuntimeException("primaryCpuAbis is null");
            }

            Logger2.debug("NativeLibManager", "patch", "primaryCpuAbis", Arrays.toString(primaryCpuAbis),
                    "mSOPath", soPath, "mLaunch",
                    launch);
            if (launch) {
                //直接加so的补丁目录到native lib目录中
                if (dexPatchReady) {
                    // Injects into the application's class loader, so later native library loads
                    // search libDir first.
                    injectNativeLib(libDir, SophixManager.sApp.getClassLoader());
                    patchStatus = DexPatchStatus.PATCHED;
                } else {
                    //dex补丁未完成时不注入so目录
                    Logger2.warn("NativeLibManager", "patch",
                            "not patch so file should wait complete patch dex file");
                }
            } else {
                //非启动时直接抽取so文件
                if (zipFile == null) {
                    Logger2.warn("NativeLibManager", "patch break", "mZipFile is null");
                    // Returns without changing patchStatus.
                    return;
                }
                loadPatchSoMap();
                //有匹配当前ABI的so时才解压
                if (patchSoMap.size() != 0) {
                    unzipSoFiles();
                }
                // Set even when no library matched and nothing was extracted.
                patchStatus = DexPatchStatus.RELUANCH_PATCH;
            }
        }
    }

    public DexPatchStatus getPatchStatus() {
        return patchStatus;
    }
}
