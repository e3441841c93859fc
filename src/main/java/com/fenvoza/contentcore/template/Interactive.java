/*
 * Runtime-visible annotation for types and methods that takes one required string value, so
 * reflection can read it.
 */
package com.fenvoza.contentcore.template;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Interactive {
	String value();
}
