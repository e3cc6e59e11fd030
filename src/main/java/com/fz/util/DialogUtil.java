/*
 * Builds an untitled, not-yet-shown upload progress dialog whose views the caller captures through
 * a callback. It also converts bitmaps to PNG bytes, checks whether a package is installed and
 * formats file sizes for people to read.
 */
package com.fz.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fz.alarmer.R;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

/**
 * Dialogs and sizes shared by the screens.
 */
public class DialogUtil {

	/** Lets the caller find and keep the progress views of a progress dialog. */
	public interface DialogViewInitializer {
		void initView(View dialogView);
	}

	/**
	 * A dialog with the message and the overall and per-file progress of an upload; not shown
	 * yet, and not closed by touches outside it.
	 */
	public static Dialog createProgressDialog(Activity activity, String message, DialogViewInitializer initializer) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with no parent, so the layout's root size attributes are ignored and the dialog
		// window decides the size.
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_upload_progress, null);
		((TextView) view.findViewById(R.id.progress_message)).setText(message);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		if (initializer != null) {
			// Runs after setContentView, so the views the caller keeps already belong to the
			// dialog.
			initializer.initView(view);
		}
		return dialog;
	}

	/** The bitmap as PNG bytes; with needRecycle the bitmap is recycled afterwards. */
	public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; recycling comes afterwards,
		// once the bytes are in out.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 10485760 gives "10.00MB". */
	public static String formatFileSize(long size) {
		DecimalFormat format = new DecimalFormat("#0.00");
		// Steps by 1024 and shows two decimals above plain bytes: 1023 gives "1023B" and 1536
		// gives "1.50KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
