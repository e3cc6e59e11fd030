/*
 * Uses a file Uri's own path first, then the provider's DATA column when it names an existing
 * file, and otherwise streams the content into the cache directory. A null Uri or a failed copy
 * gives null.
 */
package com.fz.alarmer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.fz.util.CommonUtils;

import java.io.File;

/**
 * The file behind a picked Uri: its own path when the provider tells it, else a copy in the
 * cache under the file's display name.
 */
public class UriPathResolver {
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Used when the provider gives no display name; copies with the same name overwrite one
		// another in the cache.
		String name = "attachment";
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).exists()) {
						return cursor.getString(data);
					}
					int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					if (display >= 0 && cursor.getString(display) != null) {
						name = cursor.getString(display);
					}
				}
			} finally {
				// Closed in finally, so the early return on the DATA path also releases the
				// cursor.
				cursor.close();
			}
		}
		try {
			File copy = new File(context.getCacheDir(), name);
			CommonUtils.copyToFile(context.getContentResolver().openInputStream(uri), copy);
			return copy.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}
