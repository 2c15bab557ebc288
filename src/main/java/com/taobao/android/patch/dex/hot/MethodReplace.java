/*
 * Runtime-visible marker on patch constructors and methods that replace same-signature originals.
 */
package com.taobao.android.patch.dex.hot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@interface MethodReplace {}
