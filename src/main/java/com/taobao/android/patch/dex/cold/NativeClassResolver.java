/*
 * Parses patch class declarations of the form a-b-c into items and loads each referrer class
 * through this class's loader. When VmCompat reports native support ready, it passes each item to
 * NativePatch.resolvePatchClass, stopping at the first failure.
 */
package com.taobao.android.patch.dex.cold;

import android.text.TextUtils;

import com.taobao.android.patch.dex.NativePatch;
import com.taobao.android.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class NativeClassResolver {

    // 预解析的类item : 预解析的class + 引用class + idx
    static class PreClassItem {
        public String preResolveClass;
        public String referrerClass;
        public long preResolveClzIdx;

        public PreClassItem(String preResolveClass, String referrerClass, long preResolveClzIdx) {
            this.preResolveClass = preResolveClass;
            this.referrerClass = referrerClass;
            this.preResolveClzIdx = preResolveClzIdx;
        }

        @Override
        public String toString() {
            return "PreClassItem{" +
                    "mPreResolveClass='" + preResolveClass + '\'' +
                    ", mReferrerClass='" + referrerClass + '\'' +
                    ", mPreResolveClzIdx=" + preResolveClzIdx +
                    '}';
        }
    }


    /**
     * 解析补丁中声明的类并交由native预解析
     *
     * @param patchClassesWithPrefix a-b-c格式 a:预解析的类 b:引用类 c:类的idx
     * @return native处理是否成功
     */
    public static boolean processPatchClasses(List<String> patchClassesWithPrefix) {
        Logger2.debug("ColdNativePatch", "processPatchClasses","classes", patchClassesWithPrefix);

        // Null or empty input returns false before any parsing; entries without a dash are
        // skipped.
        if (patchClassesWithPrefix == null || patchClassesWithPrefix.size() == 0) return false;
        List<PreClassItem> itemArrayList = new ArrayList<PreClassItem>();
        for (int i = 0; i < patchClassesWithPrefix.size(); i++) {
            String patchClass = patchClassesWithPrefix.get(i);
            if (patchClass.contains("-")) {
                String[] items = patchClass.split("-");
                // Splits on every dash: Lcom/a/B;-Lcom/a/C;-7 gives class Lcom/a/B;, referrer
                // Lcom/a/C; and idx 7. A non-numeric third part throws NumberFormatException.
                itemArrayList.add(new PreClassItem(items[0], items[1], Long.parseLong(items[2])));
                // 预先加载引用类
                String referrerClass = items[1];
                try {
                    // Drops the first and last characters and turns slashes into dots, so
                    // Lcom/a/C; loads com.a.C; a ClassNotFoundException escapes unchecked through
                    // sneakyThrow.
                    NativeClassResolver.class.getClassLoader().loadClass(referrerClass.substring(1, referrerClass.length() - 1).replace("/", "."));
                } catch (ClassNotFoundException e) {
                    throw sneakyThrow(e);
                }

            }
        }
        // Without a ready native layer nothing is resolved and the caller sees false, even though
        // the referrers were already loaded.
        if (VmCompat.nativeReady) {
            return resolvePatchClasses(itemArrayList);
        } else {
            Logger2.debug("ColdNativePatch", "processPatchClasses", "Compat.isSupport is false");
            return false;
        }
    }

    /**
     * Items with an empty class name, an empty referrer or idx 0 are passed over without a native
     * call. The first native false ends the loop with false, and a null or empty list also gives
     * false.
     */
    public static boolean resolvePatchClasses(List<PreClassItem> itemList) {
        if (itemList != null && itemList.size() != 0) {
            for (PreClassItem item : itemList) {
                String preResolveClass = item.preResolveClass;
                String referrerClass = item.referrerClass;
                long j = item.preResolveClzIdx;
                Logger2.debug("ColdNativePatch", "resolvePatchClasses ready", "classItem", item);
                if (!TextUtils.isEmpty(preResolveClass) && !TextUtils.isEmpty(referrerClass) && j != 0 && !NativePatch.resolvePatchClass(preResolveClass, referrerClass, j)) {
                    Logger2.error("ColdNativePatch", "resolvePatchClasses error ", "preResolveClz", preResolveClass);
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Lets processPatchClasses throw a checked exception from a method that declares none.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
