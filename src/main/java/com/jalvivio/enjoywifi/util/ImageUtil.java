/*
 * Fetches a URL over HttpURLConnection and returns the body as raw bytes or as a UTF-8 string,
 * cast to the caller's type T. request calls connect, which opens the connection, applies the
 * TimeOut connect and read limits, disables caching, sets the method and connects. responese then
 * picks a parser by ContentType. The connection sits in the httpConn field between those steps, so
 * one instance handles one request at a time. Any failure is logged and rethrown as
 * NetWorkException.
 */
package com.jalvivio.enjoywifi.util;

import com.jalvivio.enjoywifi.exception.NetWorkException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;
import java.util.zip.DataFormatException;

public class ImageUtil<T> {

	private TimeOut timeOut;
	private HttpURLConnection httpConn;
	
	public ImageUtil() {
		timeOut = new TimeOut();
	}

	/**
	 * T must match contentType: JSON yields a String and every other type a byte[]. A mismatch
	 * surfaces as a ClassCastException at the caller, not here.
	 */
	public T request(String url, Map<String, String> params, int method, ContentType contentType) throws NetWorkException {
		try {
			connect(url, params, method);
			return responese(contentType, httpConn);
		}catch (Exception e) {
			Logger.i("MainActivity", e.getMessage()+ "");
			e.printStackTrace();
			throw new NetWorkException();
		}
	}

	private void connect(String url, Map<String, String> params, int method) throws MalformedURLException, IOException,
			UnsupportedEncodingException, ProtocolException {
		// A null url opens nothing and leaves httpConn as it was, so responese reads an earlier
		// connection or fails on null, which request turns into NetWorkException.
		if (url != null) {
			URL httpurl = new URL(url);
			openConnection(httpurl);
			setRequestMethod(params, method);
			httpConn.connect();
		}
	}
	@SuppressWarnings("unchecked")
	private T responese(ContentType contentType, HttpURLConnection httpConn) throws IOException, DataFormatException {
		switch (contentType) {
		case IMAGE: return (T) parserByte(httpConn);
		case JSON: return (T) parserJson(httpConn);
		default: return (T) parserByte(httpConn);
		}
	}

	/**
	 * Copies the stream into memory 1 KB at a time, then closes it and disconnects.
	 */
	public static byte[] parserByte(HttpURLConnection httpConn) throws IOException {
		ByteArrayOutputStream array = new ByteArrayOutputStream();
		InputStream is = httpConn.getInputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = is.read(buffer)) != -1) {
			array.write(buffer, 0, len);
			array.flush();
		}
		array.flush();
		is.close();
		httpConn.disconnect();
		return array.toByteArray();
	}
	
	/**
	 * Joins lines without separators, so a body "a\nb" becomes "ab"; the connection is not
	 * disconnected here.
	 */
	public static String parserJson(HttpURLConnection httpConn) throws IOException{
		BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}
	
	private void openConnection(URL httpurl) throws IOException {
		setHttp(httpurl);
		setTimeOut();
		httpConn.setUseCaches(false);
		httpConn.setDoInput(true);
	}

	private void setHttp(URL httpurl) throws IOException {
		httpConn = (HttpURLConnection) httpurl.openConnection();
	}

	private void setTimeOut() {
		httpConn.setConnectTimeout(timeOut.getConnectTimeOut());
		httpConn.setReadTimeout(timeOut.getReadTimeOut());
	}

	/**
	 * Only Method.GET sets a method; any other value keeps HttpURLConnection's default, which is
	 * GET.
	 */
	private void setRequestMethod(Map<String, String> params, int method) throws ProtocolException, IOException {
		switch (method) {
		case Method.GET:
			httpConn.setRequestMethod("GET");
			break;
		}
	}

	/**
	 * Integer codes for request's method argument.
	 */
	public interface Method{
		int GET = 0;
		int POST = 1;
	}
	
	public enum ContentType{
		JSON, IMAGE, BINARY, DEFLATE;
	}
}
