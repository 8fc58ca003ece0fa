// Stand-in for the map SDK: the device location service (unused by the app beyond its type).
package com.esri.android.map;

public class LocationService {
}
