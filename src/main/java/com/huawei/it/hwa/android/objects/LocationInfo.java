/*
 * Mutable holder for coordinates and place names; unset values are 0.0 or null.
 */
package com.huawei.it.hwa.android.objects;

public class LocationInfo {
    public double latitude;
    public double longitude;
    public String city;
    public String address;
    public String province;
}
