// Stand-in for xUtils 2 com.lidroid.xutils.http.client.HttpRequest (only its HttpMethod enum is used).
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/** The request methods the app sends with HttpUtils.send. */
	public enum HttpMethod {
		POST
	}
}
