package com.fz.util;

import android.app.AlertDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fz.alarmer.util.ToastHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Small helpers shared by the screens, the services and the DAOs.
 */
public class CommonUtils {
	// 服务器与本地数据库使用的日期格式
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof CharSequence) {
			return value.toString().trim().length() == 0;
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		return false;
	}

	public static boolean allFilled(String... values) {
		for (String value : values) {
			if (isEmpty(value)) {
				return false;
			}
		}
		return true;
	}

	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date parseDate(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(text);
	}

	public static void showMessage(Context context, String message) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}

	public static void showVolleyError(Context context, VolleyError error) {
		String message;
		if (error instanceof TimeoutError) {
			message = "网络连接超时，请稍后重试";
		} else if (error instanceof NoConnectionError || error instanceof NetworkError) {
			message = "网络连接失败，请检查网络";
		} else if (error instanceof AuthFailureError) {
			message = "访问被拒绝";
		} else if (error instanceof ServerError) {
			message = "服务器错误" + (error.networkResponse == null ? "" : "：" + error.networkResponse.statusCode);
		} else if (error instanceof ParseError) {
			message = "数据解析错误";
		} else {
			message = "请求失败";
		}
		ToastHelper.showToast(context, message);
	}
}
