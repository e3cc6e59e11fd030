/*
 * Relays fixes from the Baidu location SDK to one LocationCallback, passing each fix on with its
 * location type code. setListener has to be called before the SDK delivers the first fix, because
 * onReceiveLocation calls the listener directly.
 */
package com.fz.alarmer.Main;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public class LocationReceiver extends BDAbstractLocationListener {
    LocationCallback listener;
    public void setListener(LocationCallback listener){
        this.listener  = listener;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // The location details are read here but only the type and the location itself are passed on
        location.getLatitude();
        location.getLongitude();
        location.getRadius();
        location.getCoorType();
        int locationType = location.getLocType();
        location.getAddrStr();
        location.getCountry();
        location.getProvince();
        location.getCity();
        location.getDistrict();
        location.getStreet();

        listener.onLocation(locationType, location);

    }
}
