package com.ixdelio.data;

/**
 * Position of one nearby driver, as the server sends it (latitude and longitude as text).
 */
public class DriverData {
    private String lat;
    private String lng;

    public DriverData(String _lat, String _lng) {
        this.lat = _lat;
        this.lng = _lng;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
