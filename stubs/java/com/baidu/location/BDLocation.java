package com.baidu.location;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): one reported place, taken from
 * {@link PlaceSetting}.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final Address address;

    BDLocation(PlaceSetting place) {
        this.latitude = place.latitude;
        this.longitude = place.longitude;
        this.address = new Address(place.province, place.city, place.district);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres; the setting is taken as exact. */
    public float getRadius() {
        return 0f;
    }

    public Address getAddress() {
        return address;
    }
}
