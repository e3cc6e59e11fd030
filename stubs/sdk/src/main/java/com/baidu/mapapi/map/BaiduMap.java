/*
 * Stand-in for the Baidu map SDK: the map of a MapView. It keeps what the app sets and, as the
 * real map does when it has moved or drawn, tells the listeners on the main thread.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

public final class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapRenderCallback {
        void onMapRenderFinished();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnMapStatusChangeListener statusListener;
    private MapStatus status;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private OnMarkerClickListener markerListener;
    private final java.util.List<Overlay> overlays = new java.util.ArrayList<>();
    private final MapView view;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlays.add(overlay);
        return overlay;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    /** A tap on the map: the marker drawn within 48 px of it, if any, is clicked. */
    void tap(float x, float y) {
        if (markerListener == null) {
            return;
        }
        Projection projection = getProjection();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i) instanceof Marker) {
                android.graphics.Point p = projection.toScreenLocation(((Marker) overlays.get(i)).position);
                if (Math.hypot(p.x - x, p.y - y) <= 48) {
                    markerListener.onMarkerClick((Marker) overlays.get(i));
                    return;
                }
            }
        }
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return new Projection(this, view.getWidth(), view.getHeight());
    }

    /**
     * Nothing animates: the status changes at once, exactly as in setMapStatus.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Kept, but never drawn; the real map shows this data as its location layer.
     */
    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.target != null && status != null ? new MapStatus(update.target, status.zoom)
                : update.status != null ? update.status : new MapStatus(update.target, 12);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onMapStatusChangeStart(status);
                    statusListener.onMapStatusChange(status);
                    statusListener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    /**
     * Calls the callback once on the next main-loop turn, since nothing renders here; the real map
     * calls it after drawing.
     */
    public void setOnMapRenderCallbadk(final OnMapRenderCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapRenderFinished();
            }
        });
    }
}
