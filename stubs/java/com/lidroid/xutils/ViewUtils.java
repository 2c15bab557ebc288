// Stand-in for xUtils (com.lidroid.xutils): ViewUtils fills @ViewInject fields from a view tree and binds @OnClick methods as click handlers.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private ViewUtils() {
	}

	/** Injects an activity from its content view. */
	public static void inject(Activity activity) {
		injectObject(activity, activity.getWindow().getDecorView());
	}

	/** Injects any object (a view holder, a fragment) from the views under {@code view}. */
	public static void inject(Object handler, View view) {
		injectObject(handler, view);
	}

	/**
	 * Walks the handler's class and its superclasses up to the framework's own classes. A field
	 * whose view is not in the tree keeps its value; a click id not in the tree is skipped.
	 */
	private static void injectObject(final Object handler, View root) {
		// Only ViewInject and OnClick are handled in this stub; xUtils' ViewUtils also reads its
		// other annotations, such as ContentView, ResInject and the other event annotations.
		for (Class<?> type = handler.getClass(); type != null && !isFrameworkClass(type); type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = root.findViewById(inject.value());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot inject " + field, e);
				}
			}
			for (final Method method : type.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						invoke(handler, method, v);
					}
				};
				for (int id : onClick.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnClickListener(listener);
					}
				}
			}
		}
	}

	private static void invoke(Object handler, Method method, View v) {
		try {
			if (method.getParameterTypes().length == 0) {
				method.invoke(handler);
			} else {
				method.invoke(handler, v);
			}
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("cannot call " + method, e);
		}
	}

	private static boolean isFrameworkClass(Class<?> type) {
		String name = type.getName();
		return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
	}
}
