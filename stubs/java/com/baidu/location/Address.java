package com.baidu.location;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): the address parts of a reported place.
 */
public class Address {
    public final String province;
    public final String city;
    public final String district;

    Address(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }
}
