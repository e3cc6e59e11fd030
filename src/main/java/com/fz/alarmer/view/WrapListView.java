/*
 * ListView whose measured width is the widest of its attached children and any width given through
 * setListWidth; the height comes from ListView's own measure. DropEditText uses it as its popup
 * list.
 */
package com.fz.alarmer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WrapListView extends ListView {
    private int maxChildWidth = 0;
    public WrapListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WrapListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Measures only the currently attached children, so unmeasured rows beyond the visible
        // ones do not count.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
//        获取子控件的宽度
        for (int i = 0; i < getChildCount(); i++) {
            int childWidth = getChildAt(i).getMeasuredWidth();
            // maxChildWidth is never lowered here, so the width only grows across passes; e.g.
            // setListWidth(300) with children 250 and 320 measures 320.
            maxChildWidth = Math.max(maxChildWidth, childWidth);
        }

//        重新设置该控件的宽度
        setMeasuredDimension(maxChildWidth, height);
    }

    /**
     * Protected, yet DropEditText can call it because both classes share a package.
     */
    protected void setListWidth(int width) {
//        保存这个宽度值,后面重新测量时会以该宽度值为下限进行设置(见onMeasure)
        maxChildWidth = width;
        System.out.println("setWidth");
    }
}
