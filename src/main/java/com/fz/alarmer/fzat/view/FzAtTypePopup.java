/*
 * Shows a full-width popup listing FzAtType entries in a vertical RecyclerView over a
 * half-transparent overlay. The constructor stores the data and listener, then initView inflates
 * the layout, binds the adapter, sets the content view and only then applies the window settings.
 * Tapping the overlay or outside the popup dismisses it, while item taps go from TypeListAdapter
 * straight to the supplied listener.
 */
package com.fz.alarmer.fzat.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fz.alarmer.fzat.adapter.TypeListAdapter;
import com.fz.alarmer.fzat.model.FzAtType;

import java.util.List;

import com.fz.alarmer.R;

public class FzAtTypePopup extends PopupWindow {
    private Context context;
    private List<FzAtType> types;
    private TypeListAdapter.OnTypeClickListener listener;
    private View overlay;
    private RecyclerView recyclerView;

    /**
     * types and listener are handed unchanged to the adapter.
     */
    public FzAtTypePopup(Context context, List<FzAtType> types, TypeListAdapter.OnTypeClickListener listener) {
        this.context = context;
        this.types = types;
        this.listener = listener;
        initView();
    }

    private void configurePopup() {
        // 宽度全屏，高度自适应
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take the back key, which dismisses it along with outside
        // touches.
        setFocusable(true);
        setOutsideTouchable(true);
        // Applies the size and flags set above to the window.
        update();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.popup_cmd_list, null);

        // 找到 RecyclerView 和遮罩
        recyclerView = popupView.findViewById(R.id.rv_types);
        overlay = popupView.findViewById(R.id.view_overlay);

        // 设置遮罩透明度
        overlay.getBackground().setAlpha(127);
        // 点击遮罩关闭
        overlay.setOnClickListener(v -> dismiss());
        // 一次性创建并绑定 Adapter
        TypeListAdapter adapter = new TypeListAdapter(context, types, listener);

        // 创建线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        // 应用 Adapter 与布局管理器
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created once here, so the list shows the types given to the constructor.
        recyclerView.setAdapter(adapter);

        // 设置 PopupWindow 内容视图
        setContentView(popupView);
        // 应用 Popup 配置
        configurePopup();
    }
}
