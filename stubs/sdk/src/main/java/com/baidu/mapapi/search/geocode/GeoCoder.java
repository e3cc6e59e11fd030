/*
 * Stand-in for the Baidu map SDK's geocoder: answers from the platform's Geocoder, on the main
 * thread.
 */
package com.baidu.mapapi.search.geocode;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;

public final class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    private static Geocoder platform() {
        Application app = Utils.getApp();
        return new Geocoder(app);
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.poiList = new ArrayList<PoiInfo>();
                try {
                    List<Address> found = platform().getFromLocation(option.location.latitude,
                            option.location.longitude, 10);
                    for (Address a : found == null ? new ArrayList<Address>() : found) {
                        PoiInfo poi = new PoiInfo();
                        poi.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                        poi.name = a.getFeatureName() != null ? a.getFeatureName() : poi.address;
                        poi.location = a.hasLatitude() && a.hasLongitude()
                                ? new LatLng(a.getLatitude(), a.getLongitude()) : option.location;
                        result.poiList.add(poi);
                    }
                } catch (Exception e) {
                    // Any platform failure, such as no network or no Geocoder backend, ends as
                    // RESULT_NOT_FOUND here; the Baidu SDK reports network trouble as
                    // NETWORK_ERROR, a value this SearchResult lacks.
                    result.poiList.clear();
                }
                if (result.poiList.isEmpty()) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean geocode(final GeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GeoCodeResult result = new GeoCodeResult();
                try {
                    String name = (option.city == null ? "" : option.city) + option.address;
                    List<Address> found = platform().getFromLocationName(name, 1);
                    if (found != null && !found.isEmpty() && found.get(0).hasLatitude()) {
                        result.location = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
                    }
                } catch (Exception e) {
                    result.location = null;
                }
                if (result.location == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
