/*
 * Class loader that defines classes from a patch DexFile first and falls back to its parent, the
 * application's loader. setDexFile must be called before loadClass, because loadClass reads
 * dexFile directly. Native library lookups are redirected to copies in the patch so directory, and
 * each copy is taken from the path the parent loader resolves.
 */
package com.taobao.android.patch.dex.hot;

import com.taobao.android.SophixManager;
import com.taobao.android.util.IoUtils;
import com.taobao.android.util.Logger2;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Method;

class HotPatchClassLoader extends ClassLoader {

    DexFile dexFile;

    Method findLibraryMethod;

    public HotPatchClassLoader(ClassLoader parent) {
        super(parent);
        try {
            Class<?> classLoader = Class.forName("java.lang.ClassLoader");
            // Reflective handle to the protected findLibrary, so the parent's lookup can be
            // invoked; if this fails the field stays null and findLibrary then returns null.
            findLibraryMethod = classLoader.getDeclaredMethod("findLibrary", String.class);
            findLibraryMethod.setAccessible(true);
        } catch (Exception e) {
            Logger2.error("HotPatchClassLoader", "<init>", e);
        }
    }

    public void setDexFile(DexFile dexFile) {
        this.dexFile = dexFile;
    }

    @Override
    protected String findLibrary(String libName) {
        String ret = null;
        try {
            // For "foo" this gives "libfoo.so" in the patch so directory.
            final String fileName = "lib" + libName + ".so";
            final String tempPath = SophixManager.getInstance().getPatchSoDir() + File.separator + fileName;
            final File file = new File(tempPath);
            // Copies only when the file is absent, so an existing copy is reused as it is.
            if (!file.exists()) {
                IoUtils.copyFile2(new File((String)findLibraryMethod.invoke(getParent(), libName)), file);
            }
            ret = tempPath;
        } catch (Throwable t) {
            Logger2.error("HotPatchClassLoader", "findLibrary", t);
            ret = null;
        }
        return ret;
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        Class<?> loadedClass = findLoadedClass(name);
        // Only a class this loader defined itself is returned early; any other class is looked up
        // again.
        if (loadedClass != null && loadedClass.getClassLoader() == this) {
            return loadedClass;
        }
        // DexFile.loadClass returns null when the dex does not hold the class, which triggers the
        // parent fallback.
        Class<?> clazzPatch = dexFile.loadClass(name, HotPatchClassLoader.this);
        if (clazzPatch != null) {
            Logger2.debug("HotPatchClassLoader", "loadClass", "clazzPatch", name);
        } else {
            clazzPatch = getParent().loadClass(name);
        }
        return clazzPatch;
    }
}
