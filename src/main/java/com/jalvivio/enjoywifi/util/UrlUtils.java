package com.jalvivio.enjoywifi.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlUtils
{
	private static final String CM_CONTEXT = "/cm2/";

	/** UTF-8 encoding. */
	private static final String ENCODING = "UTF-8";

	/** Compiled pattern for matching the URL components. */
	private static final Pattern CM_PATTERN = Pattern.compile("^([^:]+://[^/]+)/([^?]+)(.+)$");

	/** Compiled pattern for matching the last part of the URL. */
	private static final Pattern LAST_PART_PATTERN = Pattern.compile("(.+/)[^/]+$");

	/**
	 * Appends the given argument strings as path elements to the URL start. If
	 * the URL does not end with '/', the path elements are separated by '/'.
	 * 
	 * @param startUrl
	 *            the URL (possibly ending with '/')
	 * @param args
	 *            the string arguments, which will be escaped
	 * @return the concatenated URL
	 */
	public static String appendUrl(final String startUrl, final Object[] args)
	{
		// With an empty args array, startUrl is returned unchanged and no '/' is added.
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(startUrl);
		if ((args.length > 0) && !startUrl.endsWith("/"))
			stringBuilder.append('/');

		int counter = 0;
		for (final Object arg : args)
		{
			// A null argument becomes the text "null" before encoding.
			stringBuilder.append(encode(String.valueOf(arg)));
			// The separator goes only between elements, so the result never ends with an added
			// '/'.
			if (++counter < args.length)
				stringBuilder.append('/');
		}

		return stringBuilder.toString();
	}

	/**
	 * Encodes a string using the internal {@value #ENCODING}.
	 * 
	 * @param string
	 *            the string to encode
	 * @return the encoded string
	 */
	public static String encode(final String string)
	{
		String result;
		try
		{
			// This is form encoding, so spaces become '+' rather than "%20".
			result = URLEncoder.encode(string, ENCODING);
		}
		catch (final UnsupportedEncodingException e)
		{
			// this should never happen, as UTF-8 is supported
			result = URLEncoder.encode(string);
		}
		return result;
	}

	/**
	 * Modifies the given URL in a way so that it points a ConnectionManager.
	 * 
	 * @param url
	 *            the URL to modify
	 * @return the modified URL pointing to the ConnectionManager
	 * @throws IOException
	 *             if something went wrong
	 */
	public static String getConnectionManagerUrl(final String url)
			throws IOException
	{
		final Matcher matcher = CM_PATTERN.matcher(url);
		if (!matcher.matches())
			throw new IOException("Not a valid URL: " + url);

		final String host = matcher.group(1);
		final String parameters = matcher.group(3);

		return host + CM_CONTEXT + parameters
				+ "&bundling=wifi.id3";
	}

	/**
	 * Converts a map of key/value pairs to URL encoded form data in the
	 * format A=B&C=D. Keys and values are encoded.
	 * 
	 * @param map
	 *            a map with key/value pairs
	 * @return the URL encoded string
	 */
	public static String mapToUrlEncoded(final Map<String, String> map) {
		final StringBuilder stringBuilder = new StringBuilder();
		// Pairs follow the map's iteration order. A null value throws, because URLEncoder does not
		// accept null.
		final String[] keys = map.keySet().toArray(new String[0]);
		int counter = 0;
		for (final String key : keys) {
			stringBuilder.append(encode(key)).append('=')
					.append(encode(map.get(key)));
			if (++counter < keys.length)
				stringBuilder.append('&');
		}

		return stringBuilder.toString();
	}

	public static byte[] mapToUrlEncodedBytes(final Map<String, String> map) throws IOException {
		return mapToUrlEncoded(map).getBytes(ENCODING);
	}

	/**
	 * Switches an https URL to http and drops a trailing query string.
	 */
	public static String plainHttp(final String url) throws IOException
	{
		final Matcher matcher = CM_PATTERN.matcher(url);
		if (!matcher.matches())
			throw new IOException("Not a valid URL: " + url);

		final String host = matcher.group(1);
		final String context = matcher.group(2);
		final String parameters = matcher.group(3);
		String plainUrl = host.replaceAll("^https://","http://") + "/" + context;
		if (!parameters.startsWith("?"))
			plainUrl = plainUrl + parameters;
		return plainUrl;
	}

	/**
	 * Replaces the last part of a URL with a given string.
	 * 
	 * @param url
	 *            the URL to replace the last part
	 * @param replacement
	 *            string to replace the last part
	 * @return the URL with replaced last part
	 * @throws IOException
	 *             if something went wrong
	 */
	public static String replaceLastPartWith(final String url, final String replacement)
			throws IOException
	{
		final Matcher matcher = LAST_PART_PATTERN.matcher(url);
		if (!matcher.matches())
			throw new IOException("Not a valid URL: " + url);

		final String toReplace = matcher.group(1);

		return toReplace + replacement;
	}
}
