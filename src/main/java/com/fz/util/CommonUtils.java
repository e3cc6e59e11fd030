/*
 * Gathers stateless static helpers for emptiness checks, date formatting and parsing, user
 * messages, Volley error text, loose number reads from parsed maps, file copying and chunked
 * reads, video thumbnails and MIME lookup. Each date call builds its own SimpleDateFormat, so no
 * formatter is shared between threads.
 */
package com.fz.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fz.alarmer.util.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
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
	// 列表中显示的时间
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * Whitespace-only text counts as empty, as do empty collections and maps; any other non-null
	 * object, including an empty array or the number 0, is never empty.
	 */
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

	/**
	 * True only when no value is null or blank; with no arguments at all it returns true.
	 */
	public static boolean allFilled(String... values) {
		for (String value : values) {
			if (isEmpty(value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A null date gives null instead of throwing.
	 */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/** How long before now: "刚刚", "5分钟前", "3小时前", "2天前". */
	public static String formatTimeAgo(Date date, Date now) {
		// Integer division truncates: 119 seconds is 1 minute, and 90 minutes gives "1小时前". A date
		// after now gives a negative count and therefore "刚刚".
		long minutes = (now.getTime() - date.getTime()) / DateUtils.MINUTE_IN_MILLIS;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return (minutes / 60) + "小时前";
		}
		// From 1440 minutes on the result is whole days, so 2879 minutes gives "1天前".
		return (minutes / (24 * 60)) + "天前";
	}

	/** Day and time to the minute, e.g. "2026-12-15 09:30". */
	public static String formatTime(Date date) {
		return formatDate(date, DATE_TIME_FORMAT);
	}

	public static String formatDate(Date date) {
		return formatDate(date, DATE_FORMAT);
	}

	/**
	 * Null text gives null; text that does not match the pattern throws ParseException.
	 */
	public static Date parseDate(String text, String pattern) throws ParseException {
		return text == null ? null : new SimpleDateFormat(pattern).parse(text);
	}

	/** The message in a dialog over a running activity; from any other context, a long toast. */
	public static void showMessage(Context context, String message) {
		// A finishing activity can no longer host a new dialog window, so it falls back to the
		// long toast, as a non-activity context does.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			showLongToast(context, message);
			return;
		}
		// The OK button has no listener; pressing it just closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}

	/** For work in the background: the error goes to the log only. */
	public static void logVolleyError(Context context, VolleyError error) {
		// The exception is passed to the log, so its stack trace appears under the Volley tag.
		Log.e("Volley", "request failed", error);
	}

	public static void showVolleyError(Context context, VolleyError error) {
		String message;
		// Maps each Volley error class to a short message; anything unmatched, such as a plain
		// VolleyError, gets the generic "请求失败".
		if (error instanceof TimeoutError) {
			message = "网络连接超时，请稍后重试";
		} else if (error instanceof NoConnectionError || error instanceof NetworkError) {
			message = "网络连接失败，请检查网络";
		} else if (error instanceof AuthFailureError) {
			message = "访问被拒绝";
		} else if (error instanceof ServerError) {
			// The status code is added only when the error carries a response, e.g. "服务器错误：500".
			message = "服务器错误" + (error.networkResponse == null ? "" : "：" + error.networkResponse.statusCode);
		} else if (error instanceof ParseError) {
			message = "数据解析错误";
		} else {
			message = "请求失败";
		}
		ToastHelper.showToast(context, message);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** A request that carries something to do. */
	public static boolean isValid(Object request) {
		// Only null is rejected; any other object counts as valid.
		return request != null;
	}

	/** The number in the text, or null when there is none. */
	public static Integer toInteger(String text) {
		try {
			// Surrounding spaces are trimmed. Null text, decimals like "1.5" and values beyond the
			// int range all end in the caught exception and give null.
			return Integer.valueOf(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** The number in the text, or null when there is none. */
	public static Double parseDouble(String text) {
		try {
			// After trimming, anything Double.valueOf accepts is read, including exponents like
			// "1e3"; null text gives null.
			return Double.valueOf(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	public static String getString(Map<?, ?> map, String key) {
		Object value = map.get(key);
		// A whole Double such as 12.0 is rendered "12" rather than "12.0"; 12.5 stays "12.5".
		if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
			return String.valueOf(((Double) value).longValue());
		}
		return value == null ? null : value.toString();
	}

	public static int getInt(Map<?, ?> map, String key, int defValue) {
		// A Number is truncated by intValue. Text is parsed as a double and then cast, so "3.9"
		// gives 3. A missing key or unparsable text ends in the caught exception and gives
		// defValue.
		Object value = map.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return (int) Double.parseDouble(value.toString());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static int getInt(Map<?, ?> map, String key) {
		return getInt(map, key, 0);
	}

	public static long getLong(Map<?, ?> map, String key) {
		Object value = map.get(key);
		// Reads the same way as getInt but has no default, so the key must hold a number or
		// numeric text; otherwise this throws.
		return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(value.toString());
	}

	public static Float getFloat(Map<?, ?> map, String key) {
		Object value = map.get(key);
		if (value == null) {
			return null;
		}
		// A missing key gives null rather than 0; text that is not a float throws
		// NumberFormatException.
		return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString());
	}

	/** Writes everything the stream holds into the file, then closes both. */
	public static void copyToFile(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Reads until the end of the stream, writing each chunk of up to 8192 bytes as soon as
			// it is read.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The input stream is closed here even when the copy fails, so the caller must not use
			// it again.
			in.close();
			out.close();
		}
	}

	/** length bytes of the file from offset. */
	public static byte[] readFileChunk(String path, long offset, long length) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			// length must fit in an int. readFully throws EOFException when fewer than length
			// bytes follow offset, so a last chunk must be requested with its real size.
			byte[] chunk = new byte[(int) length];
			file.seek(offset);
			file.readFully(chunk);
			return chunk;
		} finally {
			file.close();
		}
	}

	/** A thumbnail of the video at path, at most size pixels wide; null when none can be made. */
	public static Bitmap loadThumbnail(String path, int size) {
		Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		// A frame no wider than size is returned as it is, unscaled.
		if (frame == null || frame.getWidth() <= size) {
			return frame;
		}
		// The height keeps the aspect ratio with integer math: a 512x384 frame at size 256 becomes
		// 256x192.
		return Bitmap.createScaledBitmap(frame, size, frame.getHeight() * size / frame.getWidth(), true);
	}

	/**
	 * The reverse of allFilled, applied to any objects under the isEmpty rules; an empty array
	 * gives false.
	 */
	public static boolean isAnyEmpty(Object[] values) {
		for (Object value : values) {
			if (isEmpty(value)) {
				return true;
			}
		}
		return false;
	}

	public static String trimToEmpty(String text) {
		return text == null ? "" : text.trim();
	}

	public static void showLongToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** Shows the tip to the user. */
	public static void showTip(Context context, String message) {
		showToast(context, message);
	}

	/** Closes the dialog unless its activity is already gone. */
	public static void dismissDialog(DialogInterface dialog, Activity activity) {
		// Once the activity is finishing, its window may be gone, so the dismiss is skipped; a
		// null dialog or activity also skips it.
		if (dialog != null && activity != null && !activity.isFinishing()) {
			dialog.dismiss();
		}
	}

	/** The MIME type by the file's extension, such as "image/jpeg"; "" when unknown. */
	public static String getMimeType(String fileName) {
		// Takes everything after the last dot. A name with no dot uses the whole name, so "README"
		// looks up "readme".
		String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (type == null) {
			// Falls back to the JDK's name-based guess when the platform's table has no entry.
			type = URLConnection.guessContentTypeFromName(fileName.toLowerCase());
		}
		return type == null ? "" : type;
	}
}
