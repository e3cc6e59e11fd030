/*
 * Replaces the platform Geocoder with answers built from one static list that every instance
 * reads. Tests add places made by place to PLACES; the list is static, so it stays filled across
 * tests in the same JVM until it is cleared.
 */
package com.fz.alarmer;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The platform's Geocoder for every test: it knows the places a test gives it (Robolectric's own
 * shadow answers only per instance, and the app makes its own instances). A point has the places
 * within 5 km, nearest first; a name finds the places whose feature name it contains.
 */
@Implements(Geocoder.class)
public class ShadowPlaces {
    public static final List<Address> PLACES = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /**
     * Flat-earth distance in km, 111 km per degree, with longitude shrunk by the cosine of the
     * latitude: 0.01 degree north is 1.11 km.
     */
    private static double km(Address a, double lat, double lng) {
        double dLat = (a.getLatitude() - lat) * 111;
        double dLng = (a.getLongitude() - lng) * 111 * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dLat * dLat + dLng * dLng);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> near = new ArrayList<>();
        for (Address a : PLACES) {
            if (km(a, latitude, longitude) <= 5) {
                near.add(a);
            }
        }
        near.sort(Comparator.comparingDouble(a -> km(a, latitude, longitude)));
        // Capped at maxResults and copied, since subList is only a view of near.
        return new ArrayList<>(near.subList(0, Math.min(maxResults, near.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address a : PLACES) {
            // The query must contain the feature name, not the reverse, so a longer query such as
            // a full address finds a place by its short name; results keep the list's order and
            // stop at maxResults.
            if (a.getFeatureName() != null && name.contains(a.getFeatureName()) && found.size() < maxResults) {
                found.add(a);
            }
        }
        return found;
    }

    /** A place, in the area of a province, city and district. */
    public static Address place(String name, double lat, double lng, String province, String city, String district) {
        Address address = new Address(java.util.Locale.CHINA);
        address.setFeatureName(name);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        // The first address line joins province, city, district and name with no separators.
        address.setAddressLine(0, province + city + district + name);
        return address;
    }
}
