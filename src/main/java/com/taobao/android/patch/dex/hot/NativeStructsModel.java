/*
 * Holds three empty, parameterless static final methods.
 */
package com.taobao.android.patch.dex.hot;

public class NativeStructsModel {
    public static final void f1() {
    }

    public static final void f2() {
    }

    public static final void f3() {
    }
}
