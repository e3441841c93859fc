/* Stand-in for the host platform: framework annotations (Priv). */
package com.fenvoza.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a callable UI method: value is the privilege code (may hold ${RequestKey}), login whether a
 * logged-in user is required.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface Priv {
	String value() default "";

	boolean login() default true;
}
