/* Stand-in for the host platform: framework ORM annotations (Indexes). */
package com.fenvoza.framework.annotation.dao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indexes of a DAO's table: "name1:ColA,ColB;name2:ColC", or "" for none.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Indexes {
	String value();
}
