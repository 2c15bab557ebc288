// Stand-in for xUtils (com.lidroid.xutils): marks a field that ViewUtils.inject fills with the view of this id.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Has no parentId, unlike xUtils' ViewInject.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** The view's id (R.id.x). */
	int value();
}
