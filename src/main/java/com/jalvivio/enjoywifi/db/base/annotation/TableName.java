/*
 * Runtime-retained annotation placed on types, with one required string element; reflection on the
 * annotated class can read it.
 */
package com.jalvivio.enjoywifi.db.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)

//表对应的javabean的类名
public @interface TableName {
	
	/**
	 * 数据库表名和javabean的类名
	 * @return
	 */
	String value();
}
