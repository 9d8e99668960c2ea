// Stand-in for the KJFrame library's AnnotateUtil: binds @BindView fields by reflection.
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import java.lang.reflect.Field;

public class AnnotateUtil {

	/** Binds the fields of an activity against its content view. */
	public static void initBindView(Activity aty) {
		initBindView(aty, aty.getWindow().getDecorView());
	}

	/**
	 * Binds every @BindView field of the owner's class and its superclasses (up to the framework
	 * classes) to the view with that id under sourceView. A click=true view gets the owner as its
	 * click listener when the owner is one.
	 */
	public static void initBindView(Object owner, View sourceView) {
		if (owner == null || sourceView == null) {
			return;
		}
		for (Class<?> c = owner.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				BindView bind = field.getAnnotation(BindView.class);
				if (bind == null) {
					continue;
				}
				View view = sourceView.findViewById(bind.id());
				try {
					field.setAccessible(true);
					field.set(owner, view);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					throw new RuntimeException("BindView: cannot bind field " + field.getName(), e);
				}
				if (bind.click() && view != null && owner instanceof OnClickListener) {
					view.setOnClickListener((OnClickListener) owner);
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("java.");
	}
}
