/*
 * Wraps a content view in a popup sized to that content, shown at a gravity and offset within a
 * parent view.
 */
package com.fz.alarmer.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The popup of a map marker; a touch outside closes it.
 */
public class MarkerPopup extends PopupWindow {

	public MarkerPopup(Context context, View contentView) {
		super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets outside touches and Back dismiss the popup; being transparent, it
		// keeps the content's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void showAt(View parent, int gravity, int x, int y) {
		showAtLocation(parent, gravity, x, y);
	}
}
