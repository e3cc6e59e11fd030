/*
 * Shows a fixed list of prebuilt page Views in a ViewPager. Each page View is both the child added
 * to the container and the key object returned for its position, which is why isViewFromObject
 * compares by identity. The list is kept as passed, so changing it needs notifyDataSetChanged.
 */
package com.fz.alarmer.Main;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewPagerAdapter(ArrayList<View> pages) {
        views = pages;
    }
    //销毁position位置的界面
    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        container.removeView(views.get(position));
    }
    //获取当前窗体界面数
    @Override
    public int getCount() {
        return views.size();
    }

    //初始化position位置的界面
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        container.addView(views.get(position));

        return views.get(position);
    }

    //判断是否由对象生成界面
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
