/*
 * Measures with a huge AT_MOST height, so the grid takes the full height of every row instead of
 * scrolling itself.
 */
package com.fz.alarmer.fzat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView：高度展开到全部子项，由外层滚动
 */
public class GridViewForScrollView extends GridView {

    public interface OnChildClickListener {
        void onChildClick(View childView, int position);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two bits carry
        // the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
