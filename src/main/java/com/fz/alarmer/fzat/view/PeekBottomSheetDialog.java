/*
 * Provides a bottom sheet dialog that can open at a given peek height and with a fixed window
 * height, both in pixels as passed to the constructor. onCreate first sets the peek height on the
 * BottomSheetBehavior of the design library's bottom sheet view, then sets the window height and
 * anchors the window to the bottom. A value of zero or less leaves that setting at its default,
 * and the one-argument constructor leaves both at zero.
 */
package com.fz.alarmer.fzat.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.R;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 底部Dialog带预览高度
 */
public class PeekBottomSheetDialog extends BottomSheetDialog {

    /**
     * 定义窗口
     */
    private Window window = getWindow();
    /**
     * dialog在界面中显示的高度
     */
    private int peekHeight;
    /**
     * dialog显示的高度
     */
    private int height;
    /**
     * 定义底部流动面板
     */
    private BottomSheetBehavior behavior;

    /**
     * 调用父类构造方法BottomSheetDialog(Context context)
     *
     * @param context
     */
    public PeekBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * 带预览高度和窗口高度的构造方法
     *
     * @param context       上下文对象
     * @param peekHeight    预览高度
     * @param height        窗口高度
     */
    public PeekBottomSheetDialog(@NonNull Context context, int peekHeight, int height) {
        this(context);
        this.peekHeight = peekHeight;
        this.height = height;
    }

    /**
     * 获取BottomSheetBehavior实例对象
     *
     * @return
     */
    private BottomSheetBehavior getBehavior() {
        // The behavior is looked up once and cached, so later calls skip the view search.
        if (behavior != null) {
            return behavior;
        }
        // The sheet container is found by the design library's own id, which the parent dialog's
        // layout provides. If it is not found, null is returned and no peek height is applied.
        View bottomSheet = window.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return null;
        }
        behavior = BottomSheetBehavior.from(bottomSheet);
        return behavior;
    }

    /**
     * 设置window窗口，显示在屏幕下方
     */
    private void applyWindowSize() {
        if (height <= 0) {
            return;
        }

        // The width wraps its content while the height is the fixed value, for example 800 pixels,
        // with the sheet pinned to the bottom edge.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                height);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * 设置流动面板预览高度
     */
    private void applyPeekHeight() {
        if (peekHeight <= 0) {
            return;
        }

        if (getBehavior() == null) {
            return;
        }
        // Reads the field directly, because the getBehavior call just above has set it when it
        // returned non-null.
        behavior.setPeekHeight(peekHeight);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs first so the dialog's sheet views and window layout exist
        // before they are adjusted.
        super.onCreate(savedInstanceState);

        applyPeekHeight();

        applyWindowSize();
    }

}
