/*
 * A LinearLayout that implements all three marker interfaces. Its protected constructor passes a
 * null Context to LinearLayout, so only subclasses or code in the same package can create it.
 */
package com.fz.alarmer.ChatUI.ui.dynamicForm.ercmptree;

import android.annotation.SuppressLint;
import android.widget.LinearLayout;

import com.fz.alarmer.ChatUI.ui.dynamicForm.custom.CustomLayoutMarker;
import com.fz.alarmer.ChatUI.ui.dynamicForm.custom.CustomViewMarker;
import com.fz.alarmer.ChatUI.ui.dynamicForm.custom.DynamicFormMarker;

@SuppressLint({"InflateParams", "ViewConstructor"}) //屏蔽AS没有构造方法的警告
public class DynamicViewToLayout extends LinearLayout implements DynamicFormMarker, CustomLayoutMarker, CustomViewMarker {

    protected DynamicViewToLayout() {
        super(null);
    }
}
