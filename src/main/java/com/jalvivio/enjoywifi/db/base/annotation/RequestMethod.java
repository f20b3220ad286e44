/*
 * Runtime-retained annotation for methods carrying a single required string value, visible through
 * reflection.
 */
package com.jalvivio.enjoywifi.db.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestMethod {
	String value();
}
