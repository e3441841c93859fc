/* Stand-in for the host platform: framework ORM annotations (Column). */
package com.fenvoza.framework.annotation.dao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A DAO field mapped to the column of the same name. type: 1 String, 3 Double, 7 Long, 8 Integer,
 * 10 long text, 12 Date.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	int type();

	int length() default 0;

	boolean mandatory() default false;

	boolean pk() default false;
}
