/*
 * Holds one saved place of the passenger as twelve text values: its id, a first place with its
 * coordinates, a second place with its coordinates, comments, notes, a type, a flat number and a
 * building name. All values are set once by the constructor and only read afterwards.
 */
package com.ixdelio.data;

/**
 * One saved place of the passenger, in the field order of the get_favourite_list reply.
 */
public class FavouriteData {
    private String favouriteId;
    private String f_lat;
    private String f_lng;
    private String place;
    private String d_place;
    private String d_lat;
    private String d_lng;
    private String comments;
    private String notes;
    private String place_type;
    private String flatNo;
    private String buildName;

    /**
     * Every argument is a String, so the compiler cannot catch two arguments passed in the wrong
     * order; callers must keep exactly this order.
     */
    public FavouriteData(String p_favourite_id, String p_fav_latitude, String p_fav_longtitute,
                         String p_favourite_place, String d_favourite_place, String d_fav_latitude,
                         String d_fav_longtitute, String fav_comments, String _notes,
                         String fav_loction_type, String flat_number, String building_name) {
        this.favouriteId = p_favourite_id;
        this.f_lat = p_fav_latitude;
        this.f_lng = p_fav_longtitute;
        this.place = p_favourite_place;
        this.d_place = d_favourite_place;
        this.d_lat = d_fav_latitude;
        this.d_lng = d_fav_longtitute;
        this.comments = fav_comments;
        this.notes = _notes;
        this.place_type = fav_loction_type;
        this.flatNo = flat_number;
        this.buildName = building_name;
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    /**
     * Coordinates are kept as the text received, so callers parse them before placing them on a
     * map.
     */
    public String getF_lat() {
        return f_lat;
    }

    public String getF_lng() {
        return f_lng;
    }

    public String getPlace() {
        return place;
    }

    public String getD_Place() {
        return d_place;
    }

    /** The city of the place. */
    public String getNotes() {
        return notes;
    }

    /** Home, Work or Other. */
    public String getPlace_type() {
        return place_type;
    }

    public String getFlatNo() {
        return flatNo;
    }

    public String getBuildName() {
        return buildName;
    }
}
