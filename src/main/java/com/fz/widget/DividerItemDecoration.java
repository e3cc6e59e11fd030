/*
 * Draws a divider after each laid-out child of a RecyclerView, using the theme's listDivider
 * drawable at 2 pixels thick. For a VERTICAL list onDraw calls drawHorizontal, which draws a line
 * under each child; for HORIZONTAL it calls drawVertical, which draws a bar to each child's right.
 * getItemOffsets reserves the 2 pixels at every item's bottom whichever orientation is chosen, and
 * dividers are painted beneath the item views.
 */
package com.fz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[] {
            android.R.attr.listDivider
    };
    private Drawable divider;
    private int orientation;
    /**
     * Thickness in pixels, used both for the reserved offset and for the divider's bounds, so the
     * drawable is stretched or squeezed to it whatever its own size.
     */
    private int dividerSize = 2;
    private boolean showLastDivider = true;
    private Paint paint;

    public DividerItemDecoration(Context context, int orientation, boolean showLastDivider) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        this.showLastDivider = showLastDivider;
        // Resolves listDivider from the context's theme. getDrawable gives null when the theme
        // defines none, which is why both draw loops check divider first. recycle returns the
        // TypedArray to its pool, so it must not be read afterwards.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);

        a.recycle();
    }

    private void drawHorizontal(Canvas c, RecyclerView parent){
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Only currently attached children are counted. With showLastDivider false the last one on
        // screen is skipped, so 5 children give 4 lines.
        for (int i = 0; i < childCount - (showLastDivider ? 0 : 1); i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin: a bottom of 100 and a margin of 8
            // give top 108 and bottom 110.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if(divider != null){
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if(paint != null){
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }


    /**
     * Used for HORIZONTAL orientation. It draws a bar to the right of each child and ignores
     * showLastDivider.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight()
                - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // A right edge of 200 with margin 0 puts the bar from 200 to 202, spanning the padded
            // height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if(divider != null){
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if(paint != null){
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(0, 0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if(orientation == LinearLayoutManager.VERTICAL){
            drawHorizontal(c, parent);
        }else {
            drawVertical(c, parent);
        }
    }
}
