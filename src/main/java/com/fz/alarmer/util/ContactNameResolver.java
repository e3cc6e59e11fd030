/*
 * One static lookup through PhoneLookup's filter URI, reading only the display name of the first
 * match.
 */
package com.fz.alarmer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Names phone numbers from the device's contacts.
 */
public class ContactNameResolver {
	/** The contact's name for the number, or null when there is none or contacts can't be read. */
	public static String getContactName(Context context, String phone) {
		if (phone == null || phone.isEmpty()) {
			return null;
		}
		try {
			Cursor cursor = context.getContentResolver().query(
					Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
					new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				// Closed in finally, so the cursor is released even when reading throws.
				cursor.close();
			}
		} catch (RuntimeException e) {
			return null;
		}
	}
}
