// Stand-in for the map SDK: an axis-aligned rectangle.
package com.esri.core.geometry;

/** A rectangle given by its centre, width and height (in map units). */
public class Envelope extends Geometry {
	private final double xmin;
	private final double ymin;
	private final double xmax;
	private final double ymax;

	public Envelope(Point center, double width, double height) {
		xmin = center.getX() - width / 2;
		xmax = center.getX() + width / 2;
		ymin = center.getY() - height / 2;
		ymax = center.getY() + height / 2;
	}

	public double getXMin() {
		return xmin;
	}

	public double getYMin() {
		return ymin;
	}

	public double getXMax() {
		return xmax;
	}

	public double getYMax() {
		return ymax;
	}

	/** True if the point lies inside or on the border. */
	public boolean contains(Point p) {
		return p.getX() >= xmin && p.getX() <= xmax && p.getY() >= ymin && p.getY() <= ymax;
	}
}
