package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): the name of a point.
 */
public class ReverseGeoCodeResult extends SearchResult {
    private LatLng location;
    private String address;
    private AddressComponent addressDetail;

    /**
     * Only province, city and district are kept, unlike the SDK's component, which also carries
     * street and street number.
     */
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    void set(LatLng location, String address, AddressComponent detail) {
        this.location = location;
        this.address = address;
        this.addressDetail = detail;
    }
}
