// Stand-in for the map SDK: one leg of a route with its direction text.
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Geometry;

public class RoutingDirection {
	private final String text;
	private final Geometry geometry;
	private final double length;
	private final double time;

	RoutingDirection(String text, Geometry geometry, double length, double time) {
		this.text = text;
		this.geometry = geometry;
		this.length = length;
		this.time = time;
	}

	/** The direction to drive, e.g. "向东北行驶". */
	public String getText() {
		return text;
	}

	/** A Polyline from the leg's start to its end. */
	public Geometry getGeometry() {
		return geometry;
	}

	/** Great-circle length in kilometres. */
	public double getLength() {
		return length;
	}

	/** Driving time in hours. */
	public double getTime() {
		return time;
	}
}
