/*
 * Stand-in for the map SDK's Geocoder (com.mapabc.mapapi): reverse geocoding from the small city
 * table in core.Cities instead of the vendor's server. The key is kept, not checked.
 */
package com.mapabc.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import com.mapabc.mapapi.core.Cities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Geocoder {
    private final Context context;
    private final String key;

    public Geocoder(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    /** At most maxResults addresses naming the city of the point; empty when it is in none. */
    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> addresses = new ArrayList<Address>();
        String[] city = Cities.nearest(latitude, longitude);
        if (city != null && maxResults > 0) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city[0]);
            address.setFeatureName(city[1]);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            addresses.add(address);
        }
        return addresses;
    }
}
