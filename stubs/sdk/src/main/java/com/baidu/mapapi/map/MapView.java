/*
 * Stand-in for the Baidu map SDK's MapView: a plain view (a renderer isn't rebuilt) holding its
 * BaiduMap; a tap reaches the map's markers.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The real view releases its renderer here; this one has none. */
    public void onDestroy() {
    }

    /**
     * Consumes every touch but acts only on a finger lift, as a marker tap; the real view also
     * pans and zooms on gestures.
     */
    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
            map.tap(event.getX(), event.getY());
        }
        return true;
    }
}
