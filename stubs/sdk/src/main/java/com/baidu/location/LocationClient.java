/*
 * Stand-in for the Baidu location SDK's client: hands on the platform's newest last known fix
 * (LocationManager) with its address (Geocoder), on the main thread, once per start or
 * requestLocation, and every scan span (at least 1 s) while started.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable periodic = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(periodic);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(periodic);
    }

    public void requestLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        BDLocation location = locate();
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getAllProviders()) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        android.location.Address found = null;
        if (best != null && option.needAddress) {
            try {
                List<android.location.Address> list = new Geocoder(context)
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                found = list == null || list.isEmpty() ? null : list.get(0);
            } catch (Exception e) {
                found = null;
            }
        }
        // The coordinates stay as the platform gives them, and only the label takes the option's
        // type. The real SDK converts the coordinates into that system.
        return new BDLocation(best, option.coorType, new Address(found));
    }
}
