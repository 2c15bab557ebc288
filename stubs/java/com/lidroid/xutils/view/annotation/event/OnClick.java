// Stand-in for xUtils (com.lidroid.xutils): marks a method that ViewUtils.inject sets as the click handler of the views with these ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Has no parentId, unlike xUtils' OnClick.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	/** The ids (R.id.x) of the views whose clicks call the method; it takes the clicked View. */
	int[] value();
}
