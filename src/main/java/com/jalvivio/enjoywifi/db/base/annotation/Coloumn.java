/*
 * Runtime-retained annotation for fields, holding one required string; because it is kept at
 * runtime, reflection can read it.
 */
package com.jalvivio.enjoywifi.db.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Coloumn {

	/**
	 * 该字段对应于数据库表的列名
	 * @return
	 */
	String value();
}
