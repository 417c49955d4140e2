package com.baidu.location;

/**
 * Part of the stand-in for the Baidu location/map/search SDK (a host, not rebuilt): the one place this
 * machine reports. It is read from the system property {@code guoguo.location} each time a place is
 * reported, as "province,city,district,latitude,longitude[,street address]", for example
 * "山东省,济南市,历下区,36.65,117.12". Without the property (or with a malformed one) the place is
 * 山东省 济南市 历下区 at 36.65, 117.12.
 */
public final class PlaceSetting {
    public static final String PROPERTY = "guoguo.location";
    static final String DEFAULT = "山东省,济南市,历下区,36.65,117.12";

    public final String province;
    public final String city;
    public final String district;
    public final double latitude;
    public final double longitude;
    /** Full address line: the sixth field, or province + city + district. */
    public final String address;

    private PlaceSetting(String province, String city, String district, double latitude, double longitude, String address) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public static PlaceSetting current() {
        PlaceSetting p = parse(System.getProperty(PROPERTY));
        return p != null ? p : parse(DEFAULT);
    }

    private static PlaceSetting parse(String value) {
        if (value == null) {
            return null;
        }
        String[] f = value.split("[,，]");
        if (f.length < 5) {
            return null;
        }
        try {
            double lat = Double.parseDouble(f[3].trim());
            double lng = Double.parseDouble(f[4].trim());
            String province = f[0].trim();
            String city = f[1].trim();
            String district = f[2].trim();
            String address = province + city + district;
            if (f.length > 5 && f[5].trim().length() > 0) {
                address = address + f[5].trim();
            }
            return new PlaceSetting(province, city, district, lat, lng, address);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
