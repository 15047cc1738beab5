/*
 * String helper that cuts a URL at its first query or fragment mark.
 */
package com.talvorio.util;

public class StringUtil {
	/** The URL without its "?query" and "#fragment". */
	public static String extractBaseUrl(String url) {
		int end = url.length();
		final int query = url.indexOf('?'), fragment = url.indexOf('#');
		if (query >= 0) {
			end = query;
		}
		// A '#' before '?' wins, so "a#b?c" ends at index 1 and gives "a".
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		return url.substring(0, end);
	}
}
