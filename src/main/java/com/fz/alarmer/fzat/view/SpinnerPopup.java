package com.fz.alarmer.fzat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.fz.alarmer.Main.RoomClickListener;
import com.fz.alarmer.fzat.adapter.SpinnerAdapter2;
import com.fz.alarmer.fzat.model.BaseSpinnerData;

import java.util.List;

import com.fz.alarmer.R;

/**
 * 在锚点 View 下方弹出的下拉选择列表
 * <p>
 * 成员变量:
 * - context: 上下文Context
 * - anchor: 锚点View，弹窗宽度与其一致
 * - pickerType: 选择器类型，点击选项时原样回传给 itemListener
 * - items：选项数据列表
 * - itemListener: 列表项被单击的侦听器
 * - dismissCallback: 弹窗关闭时的回调
 */
public class SpinnerPopup extends PopupWindow {
    // 定义回调接口
    private interface PopupCallback {
        /**
         * Private base interface. Callers implement it through the two public abstract classes
         * below: ShowCallback provides onShown and DismissCallback provides onDismissed.
         */
        void onShown();

        void onDismissed();
    }

    public abstract static class ShowCallback implements PopupCallback { public void onDismissed() {} }
    public abstract static class DismissCallback implements PopupCallback { public void onShown() {} }

    private Context context;
    private View anchor;
    private int pickerType;
    private List<BaseSpinnerData> items;
    private RoomClickListener itemListener;
    private LayoutInflater inflater;
    private DismissCallback dismissCallback;

    public SpinnerPopup(Context context, View anchor, int pickerType, List<BaseSpinnerData> items
            , RoomClickListener itemListener) {
        this.context = context;
        // The width is taken from this anchor once, in setupPopup. Build the popup after the
        // anchor is laid out, or getWidth() returns 0.
        this.anchor = anchor;
        // Passed to SpinnerAdapter2 only, which hands it back through onRoomOpenAt so the listener
        // can tell its pickers apart.
        this.pickerType = pickerType;
        this.items = items;
        this.itemListener = itemListener;
        // 获取 LayoutInflater
        inflater = LayoutInflater.from(context);
        // 初始化内容视图并设置适配器
        initContent();
    }

    /**
     * 初始化 PopupWindow 内 RecyclerView 与适配器
     * <p>
     * 主要步骤：
     * 1. 加载布局 spinner_popup.xml
     * 2. 创建 SpinnerAdapter2 适配器（绑定选择器类型、数据、点击监听）
     * 3. 初始化 RecyclerView 及其布局管理器，绑定适配器
     * 4. 调用 setContentView 并配置 Popup 样式
     */
    private void initContent() {
        // 加载 popup layout 文件
        View popupView = inflater.inflate(R.layout.spinner_popup, null);
        // 创建并配置自定义适配器
        SpinnerAdapter2 adapter = new SpinnerAdapter2(
                context,
                pickerType,
                items,
                itemListener
        );

        // 初始化 RecyclerView 及布局管理器
        RecyclerView optionList = popupView.findViewById(R.id.rv_report_pro_popup);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        optionList.setLayoutManager(layoutManager);
        optionList.setAdapter(adapter);

        // 设置内容视图并配置 Popup
        setContentView(popupView);
        // Must follow setContentView because setupPopup ends with update().
        setupPopup();
    }

    /**
     * 配置 Popup 窗口样式与行为
     * <p>
     * 1. setBackgroundDrawable(ColorDrawable(0)): 避免默认背景遮挡
     * 2. setWidth/setHeight: 宽度绑定到 anchor 控件宽度，高度包裹内容
     * 3. setFocusable/setOutsideTouchable: 点击外部区域自动关闭
     * 4. update(): 应用上述配置生效
     */
    private void setupPopup() {
        // 去除默认背景
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 动态设置宽度
        if (anchor != null) {
            // 绑定到 anchor 宽度
            this.setWidth(anchor.getWidth());
        } else {
            // 回退：全屏宽度
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        }
        // 高度根据内容自适应
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // 允许获取焦点并在外部点击时自动关闭
        this.setFocusable(true);
        // With a background set and focusable true, a touch outside dismisses the popup through
        // dismiss() below.
        this.setOutsideTouchable(true);
        update();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismissal, including outside touches, so setDismissCallback must be called
        // before the popup is shown.
        dismissCallback.onDismissed();
    }

    /**
     * 显示popupWindow
     *
     * @param anchor
     * @param showCallback
     */
    public void showAt(View anchor, ShowCallback showCallback) {
        // Positions the popup under the view passed here. Its width still comes from the
        // constructor's anchor.
        showAsDropDown(anchor);
        // Called right after showAsDropDown returns. showCallback must be non-null.
        showCallback.onShown();
    }

    /**
     * 设置dismissCallback
     *
     * @param dismissCallback
     */
    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }
}
