/* Stand-in for the host platform: framework annotations (Verify). */
package com.fenvoza.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Request value checks of a UI method: keys left unchecked, or none checked at all.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Verify {
	String ignoredKeys() default "";

	boolean ignoreAll() default false;
}
