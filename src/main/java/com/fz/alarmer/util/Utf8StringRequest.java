/*
 * Fetches a text resource by GET and hands the body to the listener as a String.
 */
package com.fz.alarmer.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/**
 * A GET for a text file, read as UTF-8 whatever charset the server names.
 */
public class Utf8StringRequest extends StringRequest {

	public Utf8StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Decodes the raw bytes as UTF-8 regardless of Content-Type, while the response headers
		// still drive Volley's caching.
		return Response.success(new String(response.data, Charset.forName("UTF-8")),
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
