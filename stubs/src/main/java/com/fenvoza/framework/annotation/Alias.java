/* Stand-in for the host platform: framework annotations (Alias). */
package com.fenvoza.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Alias of a UI class (or method) by which its methods are called; alone = raw ZAction output.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Alias {
	String value();

	boolean alone() default false;
}
