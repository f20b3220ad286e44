/*
 * Carries one request or event: a Context, a ReqEnum kind and a string tag (set by the
 * three-argument constructor), string params, and fields for the error codes and the returned
 * object. CheckNetRefreshTimer builds these and posts them on Controller.eventBus.
 */
package com.jalvivio.enjoywifi.gloable;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Description:联网封装对象
 * 
 */
public class HContext implements Serializable {
	private static final long serialVersionUID = -343753237489286585L;
	// 用于 联网通讯
	public Context context;
	// 用于 上行请求的对象
	private Serializable paramer;
	public String tag;
	public ReqEnum rquest_tag;
	/**
	 * Starts as an empty map on each instance, so callers can put entries without a null check.
	 */
	public HashMap<String, String> params = new HashMap<String, String>();

	// 用于 返回的对象
	public int error;
	public int businesserror;

	// 用于 返回对象
	private Object obj;

	public Serializable getParamer() {
		return paramer;
	}

	public void setParamer(Serializable paramer) {
		this.paramer = paramer;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public transient Object result;

	public static String requestTarget;


	public void setRquest_tag(ReqEnum rquest_tag) {
		this.rquest_tag = rquest_tag;
	}

	public HContext() {
		super();
	}

	public HContext(Context context, ReqEnum rquest_tag, String tag) {
		super();
		this.context = context;
		this.rquest_tag = rquest_tag;
		this.tag = tag;
	}

}
