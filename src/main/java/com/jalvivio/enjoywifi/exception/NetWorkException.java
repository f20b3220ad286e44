package com.jalvivio.enjoywifi.exception;

/**
 * A request failed for want of the network (thrown by ImageUtil.request).
 */
public class NetWorkException extends Exception {

	public NetWorkException() {
		super();
	}
}
