/*
 * Volley calls getParams to build the form body, parseNetworkResponse on a worker thread to turn
 * the bytes into T, and deliverResponse on the main thread to hand T to the listener.
 * addToRequestQueue puts any request on the queue that ApplicationTool provides.
 */
package com.fz.alarmer.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fz.ApplicationTool;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A form POST (or GET) whose JSON answer Gson turns into T. Values of the params map are sent as
 * their strings; null values are left out.
 */
public class GsonRequest<T> extends Request<T> {
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, ?> params;
	private final Response.Listener<T> listener;

	public GsonRequest(int method, String url, Class<T> clazz, Map<String, ?> params,
					   Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.params = params;
		this.listener = listener;
		// A 10-second timeout, 0 retries and a backoff of 1: a request that times out fails once
		// and is not sent again.
		setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
	}

	public static void addToRequestQueue(Request<?> request) {
		ApplicationTool.getInstance().getRequestQueue().add(request);
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> map = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					// String.valueOf turns an Integer 5 into "5" and a Boolean into "true".
					map.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		return map;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset named in Content-Type, else UTF-8.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// An empty body makes Gson return null, which reaches the listener as a null response.
			return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
