/*
 * Stand-in for the Baidu location SDK: one fix, taken from the platform's last known location.
 * With no fix the type is TypeCriteriaException and the coordinates are Double.MIN_VALUE.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float speed;
    private final String coorType;
    private final Address address;

    BDLocation(Location fix, String coorType, Address address) {
        this.coorType = coorType;
        this.address = address;
        if (fix == null) {
            locType = TypeCriteriaException;
            latitude = Double.MIN_VALUE;
            longitude = Double.MIN_VALUE;
            radius = 0;
            speed = 0;
        } else {
            // Only the GPS provider gives 61, and every other provider counts as 161. The real SDK
            // also returns further result codes, such as those for offline and server-side
            // results, which this stub never produces.
            locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
            latitude = fix.getLatitude();
            longitude = fix.getLongitude();
            radius = fix.getAccuracy();
            speed = fix.getSpeed();
        }
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public String getCoorType() {
        return coorType;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address.address;
    }

    public String getCountry() {
        return address.country;
    }

    public String getProvince() {
        return address.province;
    }

    public String getCity() {
        return address.city;
    }

    public String getDistrict() {
        return address.district;
    }

    public String getStreet() {
        return address.street;
    }
}
