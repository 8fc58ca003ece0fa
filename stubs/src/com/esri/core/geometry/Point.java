// Stand-in for the map SDK: a point with x, y and optional z and m values.
package com.esri.core.geometry;

/** A point; as a map point x is the longitude and y the latitude, as a screen point they are pixels. */
public class Point extends Geometry {
	private double x;
	private double y;
	private double z;
	private double m;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public double getM() {
		return m;
	}

	public void setM(double m) {
		this.m = m;
	}
}
