/*
 * Stand-in for the Baidu location SDK: the address of a fix, from the platform's Geocoder.
 */
package com.baidu.location;

public final class Address {
    public final String address;
    public final String country;
    public final String province;
    public final String city;
    public final String district;
    public final String street;

    /** An unknown address (null) has every field null, as the SDK gives it. */
    Address(android.location.Address a) {
        address = a != null && a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
        country = a == null ? null : a.getCountryName();
        province = a == null ? null : a.getAdminArea();
        city = a == null ? null : a.getLocality();
        district = a == null ? null : a.getSubLocality();
        street = a == null ? null : a.getThoroughfare();
    }
}
