// Stand-in for the map SDK: a coordinate system known by its well-known id.
package com.esri.core.geometry;

/** A spatial reference; only the id is kept. */
public class SpatialReference {
	public static final int WKID_WGS84 = 4326;

	private final int id;

	private SpatialReference(int id) {
		this.id = id;
	}

	public static SpatialReference create(int wkid) {
		return new SpatialReference(wkid);
	}

	public int getID() {
		return id;
	}
}
