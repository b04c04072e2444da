/* Stand-in for xUtils3's RequestParams (the library is not served): an url with query and body parameters. */
package org.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final String uri;
	final Map<String, String> query = new LinkedHashMap<String, String>();
	final Map<String, String> body = new LinkedHashMap<String, String>();

	public RequestParams(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	/** A null value is left out of the request. */
	public void addQueryStringParameter(String name, String value) {
		if (name != null && value != null) {
			query.put(name, value);
		}
	}

	/** A null value is left out of the request. */
	public void addBodyParameter(String name, String value) {
		if (name != null && value != null) {
			body.put(name, value);
		}
	}
}
