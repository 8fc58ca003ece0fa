// Stand-in for the map SDK: solves a route through the stops without any network service.
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The route runs straight from each stop (WGS84 points, in order) to the next. Each leg's length
 * is its great-circle distance, its time that length at SPEED_KMH, and its text the compass
 * direction of the leg.
 */
public class RoutingTask {
	private static final double EARTH_RADIUS_KM = 6371.0;
	private static final double SPEED_KMH = 40.0;
	private static final String[] COMPASS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private final String url;

	public RoutingTask(String url) {
		this.url = url;
	}

	/** Throws when there are fewer than two stops or a stop is not a Point. */
	public RoutingResult solve(RoutingParameters parameters) throws Exception {
		NAFeaturesAsFeature stops = parameters.getStops();
		Graphic[] features = stops == null ? null : stops.getFeatures();
		if (features == null || features.length < 2) {
			throw new Exception("a route needs at least two stops");
		}
		SpatialReference out = parameters.getOutSpatialReference();
		List<Point> points = new ArrayList<Point>();
		for (Graphic g : features) {
			if (g == null || !(g.getGeometry() instanceof Point)) {
				throw new Exception("every stop must be a point");
			}
			Point p = (Point) g.getGeometry();
			if (out != null) {
				p = (Point) GeometryEngine.project(p, SpatialReference.create(SpatialReference.WKID_WGS84), out);
			}
			points.add(p);
		}
		List<RoutingDirection> directions = new ArrayList<RoutingDirection>();
		for (int i = 1; i < points.size(); i++) {
			Point a = points.get(i - 1);
			Point b = points.get(i);
			double km = distanceKm(a, b);
			directions.add(new RoutingDirection("向" + compass(a, b) + "行驶", new Polyline(Arrays.asList(a, b)),
					km, km / SPEED_KMH));
		}
		return new RoutingResult(new Route(new Polyline(points), directions));
	}

	/** Haversine distance in kilometres. */
	private static double distanceKm(Point a, Point b) {
		double lat1 = Math.toRadians(a.getY());
		double lat2 = Math.toRadians(b.getY());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.getX() - a.getX());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** One of eight compass points for the initial bearing from a to b ("北" when they coincide). */
	private static String compass(Point a, Point b) {
		double lat1 = Math.toRadians(a.getY());
		double lat2 = Math.toRadians(b.getY());
		double dLon = Math.toRadians(b.getX() - a.getX());
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
		return COMPASS[(int) Math.round(bearing / 45) % 8];
	}
}
