/*
 * Reads bean.properties from assets once, in the static initializer. getImpl then looks up the
 * requested type's simple name there and creates an object of the named class through its
 * no-argument constructor.
 */
package com.jalvivio.enjoywifi.util;

import android.content.res.AssetManager;

import com.jalvivio.enjoywifi.gloable.GloableParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Description:用于工厂模式生产各种对象
 */
public class BeanFactory {
	private static Properties properties = new Properties();
	static {
		try {
		    InputStream is = GloableParams.application.getResources().getAssets()
					.open("bean.properties", AssetManager.ACCESS_UNKNOWN);	
			properties.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the key is missing (Class.forName(null) throws and is caught) or when the
	 * class cannot be loaded or instantiated.
	 */
	public synchronized static <T> T getImpl(Class<T> clazz) {
		String key = clazz.getSimpleName();
		T t = null;
		try {
			String className = properties.getProperty(key);
			t = (T) Class.forName(className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

}
