/*
 * One static helper, no state.
 */
package com.fz.alarmer.fzat.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtil {

    /** dp 换算成像素，四舍五入 */
    public static int dp2px(Context context, int dp) {
        // For example, 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
