/*
 * Plain holder with public fields for one geofence record: ids, coordinates, radius and type.
 */
package com.garnorex.serviceimpl.map.geo;

public class GeoFenceRequestBean {

    public int id;
    public String houseId;
    public double latitude;
    public double longitude;
    public double radius;
    public String type;

}
