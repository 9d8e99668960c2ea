// Stand-in for the KJFrame library's BindView annotation: marks a view field that
// KJActivity/KJFragment fill by id after the root view is set; click=true also routes the
// view's clicks to the owner's onClick (widgetClick by default).
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {
	int id();

	boolean click() default false;
}
