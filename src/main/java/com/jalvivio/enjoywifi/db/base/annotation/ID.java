/*
 * Runtime-retained annotation for fields with a required boolean autoincrement element, which
 * reflection can read while running.
 */
package com.jalvivio.enjoywifi.db.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ID {

	/**
	 * 是否自动增长
	 * @return
	 */
	boolean autoincrement();
}
