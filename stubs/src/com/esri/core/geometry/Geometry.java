// Stand-in for the map SDK: common base of all geometries.
package com.esri.core.geometry;

/** Base class of the geometries; all coordinates are WGS84 degrees (x = longitude, y = latitude). */
public abstract class Geometry {
}
