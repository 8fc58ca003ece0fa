// Stand-in for the map SDK: a layer of graphics kept under int ids (nothing is drawn).
package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Graphics get ids 1, 2, 3, ... in the order they are added; an id is never reused. */
public class GraphicsLayer extends Layer {
	private final TreeMap<Integer, Graphic> graphics = new TreeMap<Integer, Graphic>();
	private int nextId = 1;
	private SimpleRenderer renderer;

	/** Adds the graphic and returns its new id. */
	public synchronized int addGraphic(Graphic graphic) {
		int id = nextId++;
		graphics.put(id, graphic);
		return id;
	}

	/** The graphic with that id, or null. */
	public synchronized Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	/** Gives the graphic a new symbol, keeping its geometry and attributes; unknown ids are ignored. */
	public synchronized void updateGraphic(int id, Symbol symbol) {
		Graphic old = graphics.get(id);
		if (old != null) {
			graphics.put(id, new Graphic(old.getGeometry(), symbol, old.getAttributes(), null));
		}
	}

	public synchronized void removeAll() {
		graphics.clear();
	}

	public synchronized int getNumberOfGraphics() {
		return graphics.size();
	}

	/** The ids of all graphics, ascending. */
	public synchronized int[] getGraphicIDs() {
		return toArray(graphics.keySet());
	}

	public synchronized void setRenderer(SimpleRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * The ids (ascending) of the graphics within tolerance pixels of the screen point (x, y) on
	 * the map this layer was added to: a Point by its screen distance, a Polyline by the distance
	 * to its nearest segment, an Envelope if the point is inside it grown by the tolerance. Half a
	 * pixel is allowed for rounding. Empty when the layer is on no map.
	 */
	public synchronized int[] getGraphicIDs(float x, float y, int tolerance) {
		MapView map = getMap();
		List<Integer> ids = new ArrayList<Integer>();
		if (map != null) {
			double limit = tolerance + 0.5;
			for (Map.Entry<Integer, Graphic> entry : graphics.entrySet()) {
				if (isNear(map, entry.getValue().getGeometry(), x, y, limit)) {
					ids.add(entry.getKey());
				}
			}
		}
		return toArray(ids);
	}

	private static boolean isNear(MapView map, Geometry geometry, double x, double y, double limit) {
		if (geometry instanceof Point) {
			Point s = map.toScreenPoint((Point) geometry);
			return Math.hypot(s.getX() - x, s.getY() - y) <= limit;
		}
		if (geometry instanceof Polyline) {
			Polyline line = (Polyline) geometry;
			Point prev = null;
			for (int i = 0; i < line.getPointCount(); i++) {
				Point s = map.toScreenPoint(line.getPoint(i));
				Point a = prev == null ? s : prev;
				if (segmentDistance(x, y, a, s) <= limit) {
					return true;
				}
				prev = s;
			}
			return false;
		}
		if (geometry instanceof Envelope) {
			Envelope env = (Envelope) geometry;
			Point corner1 = map.toScreenPoint(new Point(env.getXMin(), env.getYMax()));
			Point corner2 = map.toScreenPoint(new Point(env.getXMax(), env.getYMin()));
			return x >= Math.min(corner1.getX(), corner2.getX()) - limit
					&& x <= Math.max(corner1.getX(), corner2.getX()) + limit
					&& y >= Math.min(corner1.getY(), corner2.getY()) - limit
					&& y <= Math.max(corner1.getY(), corner2.getY()) + limit;
		}
		// Polygons and any other geometry are never hit in this stub, unlike the SDK, which
		// hit-tests them as well.
		return false;
	}

	/** Distance from (x, y) to the segment a-b, all in screen pixels. */
	private static double segmentDistance(double x, double y, Point a, Point b) {
		double dx = b.getX() - a.getX();
		double dy = b.getY() - a.getY();
		double lengthSq = dx * dx + dy * dy;
		double t = 0;
		if (lengthSq > 0) {
			t = ((x - a.getX()) * dx + (y - a.getY()) * dy) / lengthSq;
			t = Math.max(0, Math.min(1, t));
		}
		return Math.hypot(a.getX() + t * dx - x, a.getY() + t * dy - y);
	}

	private static int[] toArray(Collection<Integer> values) {
		return values.stream().mapToInt(Integer::intValue).toArray();
	}
}
