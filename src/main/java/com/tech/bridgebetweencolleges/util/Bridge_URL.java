package com.tech.bridgebetweencolleges.util;

/**
 * Root of the backend. Paths are appended without a leading "/", so it ends with "/".
 * Set by the system property "bridge.url" (default: a server on this machine).
 */
public class Bridge_URL {

	public static String BASE_URL = withSlash(System.getProperty("bridge.url", "http://127.0.0.1:8080/"));

	private static String withSlash(String url) {
		return url.endsWith("/") ? url : url + "/";
	}
}
