/*
 * Combines an EditText with a drop button that opens a PopupWindow list; picking a row copies its
 * toString into the text. The constructor inflates the layout, inflates a detached WrapListView
 * and reads styled attributes. onFinishInflate then binds the children and listeners. setAdapter
 * builds the popup, so it must be called before the button is tapped. In mode 0, onLayout passes
 * this view's width to the list as its minimum width.
 */
package com.fz.alarmer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fz.alarmer.R;

public class DropEditText extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText editText;
    private ImageView dropButton;
    private WrapListView listView;
    private PopupWindow popupWindow;
    private int iconResId;          // 图标资源ID
    /**
     * 0 makes the list at least as wide as this view (see onLayout); other values leave the width
     * to WrapListView's own measuring.
     */
    private int dropWidthMode;      // 下拉列表宽度
    private String hint;            // 提示

    public DropEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_drop_edittext, this);
        // Inflated with no parent so the list is not attached here; it becomes the popup content
        // in setAdapter.
        listView = (WrapListView) LayoutInflater.from(context).inflate(R.layout.listview_debug, null);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DropEditText, defStyleAttr, 0);
        // Falls back to drop_down_flash when the attribute is absent.
        iconResId = typedArray.getResourceId(R.styleable.DropEditText_dropIcon, R.drawable.drop_down_flash);
        dropWidthMode = typedArray.getInt(R.styleable.DropEditText_dropMode, 0);
        // Null when the attribute is absent; onFinishInflate then keeps the hint from the layout.
        hint = typedArray.getString(R.styleable.DropEditText_dropPrompt);
        typedArray.recycle();
    }

    /**
     * No Context-only constructor exists, so this view must be created with an AttributeSet, as
     * XML inflation does.
     */
    public DropEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * editText is set in onFinishInflate, so getText, setText and setHint work only after
     * inflation has finished.
     */
    public String getText() {
        return editText.getText().toString();
    }

//    保存该View对外提供设置文本接口
    public void setText(String text) {
        editText.setText(text);
    }

//    提供内部设置提示文本的方法
    public void setHint(String text) {
        editText.setHint(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_view) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
//                先隐藏输入法
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Anchored under this whole view, not just the button, and offset 5 px downward.
                popupWindow.showAsDropDown(DropEditText.this, 0, 5);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = findViewById(R.id.edittext);
        dropButton = findViewById(R.id.right_view);
        // Selecting all on focus lets typing replace the current value.
        editText.setSelectAllOnFocus(true);
        dropButton.setImageResource(iconResId);
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        dropButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the adapter item's toString, so adapter items need a meaningful toString.
        editText.setText(listView.getAdapter().getItem(position).toString());
        popupWindow.dismiss();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
//        当组件大小发生改变,且下拉列表宽度模式为0的时候,下拉列表框的宽度和该组件是一样的
        if (changed && dropWidthMode == 0 ) {
            // changed is true only when the bounds moved; getMeasuredWidth becomes the list's
            // lower width bound in WrapListView.onMeasure.
            listView.setListWidth(getMeasuredWidth());
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
        // Each call replaces the popup. WRAP_CONTENT lets WrapListView's measured width decide the
        // popup's size.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable with a background set, so taps outside the popup or the back key dismiss it.
        popupWindow.setFocusable(true);
    }
}
