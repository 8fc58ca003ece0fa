// Stand-in for the map SDK: geometry operations.
package com.esri.core.geometry;

/** Projection between spatial references; only the identity projection is supported. */
public class GeometryEngine {
	private GeometryEngine() {
	}

	/**
	 * Projects between two references with the same id, which keeps the coordinates: a Point
	 * comes back as a new Point with the same values, any other geometry as itself. Different ids
	 * are not supported and throw IllegalArgumentException.
	 */
	public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
		// The SDK reprojects between different ids; this stub throws.
		if (from != null && to != null && from.getID() != to.getID()) {
			throw new IllegalArgumentException("projection from " + from.getID() + " to " + to.getID()
					+ " is not supported");
		}
		if (geometry instanceof Point) {
			Point p = (Point) geometry;
			Point copy = new Point(p.getX(), p.getY());
			copy.setZ(p.getZ());
			copy.setM(p.getM());
			return copy;
		}
		return geometry;
	}
}
