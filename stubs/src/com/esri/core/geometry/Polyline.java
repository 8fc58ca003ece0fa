// Stand-in for the map SDK: a line through a list of points.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

/** A single path through the given points, in order. */
public class Polyline extends Geometry {
	private final List<Point> points;

	public Polyline(List<Point> points) {
		this.points = new ArrayList<Point>(points);
	}

	public int getPointCount() {
		return points.size();
	}

	public Point getPoint(int index) {
		return points.get(index);
	}

	/** The bounding box of the points; null when there are none. */
	public Envelope getExtent() {
		if (points.isEmpty()) {
			return null;
		}
		double xmin = Double.MAX_VALUE, ymin = Double.MAX_VALUE;
		double xmax = -Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
		for (Point p : points) {
			xmin = Math.min(xmin, p.getX());
			xmax = Math.max(xmax, p.getX());
			ymin = Math.min(ymin, p.getY());
			ymax = Math.max(ymax, p.getY());
		}
		return new Envelope(new Point((xmin + xmax) / 2, (ymin + ymax) / 2), xmax - xmin, ymax - ymin);
	}
}
