/*
 * Stand-in for blankj AndroidUtilCode's ToastUtils (its static style setters left the served
 * release): a platform Toast with the gravity, background, text colour and size that were set.
 */
package com.blankj.utilcode.util;

import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    private static int gravity = -1, xOffset, yOffset;
    private static Integer bgColor, msgColor;
    private static int msgTextSize = -1;

    private ToastUtils() {
    }

    public static void setGravity(int g, int x, int y) {
        gravity = g;
        xOffset = x;
        yOffset = y;
    }

    public static void setBgColor(int color) {
        bgColor = color;
    }

    public static void setMsgColor(int color) {
        msgColor = color;
    }

    public static void setMsgTextSize(int sp) {
        msgTextSize = sp;
    }

    public static void showShort(CharSequence text) {
        // Made and shown on the calling thread, without cancelling a toast still on screen;
        // AndroidUtilCode posts to the main thread and cancels the previous toast first.
        Toast toast = Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT);
        if (bgColor != null || msgColor != null || msgTextSize > 0) {
            TextView view = new TextView(Utils.getApp());
            view.setText(text);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    Utils.getApp().getResources().getDisplayMetrics());
            view.setPadding(pad, pad / 2, pad, pad / 2);
            if (bgColor != null) view.setBackgroundColor(bgColor);
            if (msgColor != null) view.setTextColor(msgColor);
            if (msgTextSize > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, msgTextSize);
            toast.setView(view);
        }
        if (gravity != -1) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
