// Stand-in for the map SDK: the map view (keeps layers, centre and resolution; draws nothing).
package com.esri.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A map in WGS84 degrees. The view's centre shows the map point getCenter() and one screen pixel
 * covers getResolution() degrees: x_screen = width/2 + (x - cx)/res and
 * y_screen = height/2 - (y - cy)/res. The only child views are callout contents.
 */
public class MapView extends ViewGroup {
	private static final double METRES_PER_DEGREE = 111000;
	private static final double METRES_PER_INCH = 0.0254;
	private static final double DPI = 96;

	private final List<Layer> layers = new ArrayList<Layer>();
	private double centerX;
	private double centerY;
	private double resolution = 1e-4;
	private double maxResolution = Double.MAX_VALUE;
	private int backgroundColor;
	private int gridColor;
	private float gridSize;
	private float gridLineWidth;
	private boolean paused;
	private OnSingleTapListener singleTapListener;
	private OnLongPressListener longPressListener;
	private Callout callout;

	public MapView(Context context) {
		super(context);
		setOnTouchListener(new MapOnTouchListener(context, this));
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(new MapOnTouchListener(context, this));
	}

	/** Adds a layer on top of the others and tells it that it belongs to this map. */
	public void addLayer(Layer layer) {
		synchronized (layers) {
			layers.add(layer);
		}
		layer.setMap(this);
	}

	/** The layers in the order they were added. */
	public Layer[] getLayers() {
		synchronized (layers) {
			return layers.toArray(new Layer[0]);
		}
	}

	/**
	 * Always WGS84 in this stub; the SDK's map reports the spatial reference of the layers it
	 * holds.
	 */
	public SpatialReference getSpatialReference() {
		return SpatialReference.create(SpatialReference.WKID_WGS84);
	}

	/** Map units (degrees) per pixel; values above the maximum resolution are capped. */
	public synchronized void setResolution(double res) {
		applyResolution(res);
	}

	public synchronized double getResolution() {
		return resolution;
	}

	/** The coarsest resolution the map may show; the current one is capped to it. */
	public synchronized void setMaxResolution(double maxRes) {
		maxResolution = maxRes;
		applyResolution(resolution);
	}

	public void setMapBackground(int color, int gridColor, float gridSize, float gridLineWidth) {
		this.backgroundColor = color;
		this.gridColor = gridColor;
		this.gridSize = gridSize;
		this.gridLineWidth = gridLineWidth;
	}

	/** Moves the map so that the point is at the view's centre; no animation is done. */
	public synchronized void centerAt(Point center, boolean animated) {
		centerX = center.getX();
		centerY = center.getY();
	}

	public synchronized Point getCenter() {
		return new Point(centerX, centerY);
	}

	public synchronized void zoomToResolution(Point center, double res) {
		centerAt(center, false);
		applyResolution(res);
	}

	/** Zooms to a map scale 1:scale, taking 96 pixels an inch and 111 km a degree. */
	public synchronized void zoomToScale(Point center, double scale) {
		zoomToResolution(center, scale * METRES_PER_INCH / DPI / METRES_PER_DEGREE);
	}

	public synchronized double getScale() {
		return resolution * METRES_PER_DEGREE * DPI / METRES_PER_INCH;
	}

	/** Halves the resolution. */
	public synchronized void zoomin() {
		applyResolution(resolution / 2);
	}

	/** Doubles the resolution, at most up to the maximum resolution. */
	public synchronized void zoomout() {
		applyResolution(resolution * 2);
	}

	/**
	 * Shows the geometry: an Envelope (or a Polyline's bounding box) is centred and fitted into
	 * the view less padding pixels on each side; a Point is only centred. When the box has no
	 * size, or the view has no room left, the box is only centred.
	 */
	public synchronized void setExtent(Geometry geometry, int padding) {
		if (geometry instanceof Point) {
			centerAt((Point) geometry, false);
			return;
		}
		Envelope env = null;
		if (geometry instanceof Envelope) {
			env = (Envelope) geometry;
		} else if (geometry instanceof Polyline) {
			env = ((Polyline) geometry).getExtent();
		}
		// Polygons and other geometries leave the map unchanged in this stub, unlike the SDK,
		// which fits any geometry's extent.
		if (env == null) {
			return;
		}
		centerX = (env.getXMin() + env.getXMax()) / 2;
		centerY = (env.getYMin() + env.getYMax()) / 2;
		double roomX = getWidth() - 2.0 * padding;
		double roomY = getHeight() - 2.0 * padding;
		if (roomX > 0 && roomY > 0) {
			double res = Math.max((env.getXMax() - env.getXMin()) / roomX, (env.getYMax() - env.getYMin()) / roomY);
			applyResolution(res);
		}
	}

	/** The map point under the screen pixel (x, y). */
	public synchronized Point toMapPoint(float x, float y) {
		return new Point(centerX + (x - getWidth() / 2.0) * resolution,
				centerY - (y - getHeight() / 2.0) * resolution);
	}

	public Point toMapPoint(Point screenPoint) {
		return toMapPoint((float) screenPoint.getX(), (float) screenPoint.getY());
	}

	/** The screen pixel position of a map point. */
	public synchronized Point toScreenPoint(Point mapPoint) {
		return new Point(getWidth() / 2.0 + (mapPoint.getX() - centerX) / resolution,
				getHeight() / 2.0 - (mapPoint.getY() - centerY) / resolution);
	}

	/** This map's one callout. */
	public synchronized Callout getCallout() {
		if (callout == null) {
			callout = new Callout(this);
		}
		return callout;
	}

	public void pause() {
		// Only sets a flag that nothing reads; the SDK's pause stops the map's drawing until
		// unpause.
		paused = true;
	}

	public void unpause() {
		paused = false;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		singleTapListener = listener;
	}

	public void setOnLongPressListener(OnLongPressListener listener) {
		longPressListener = listener;
	}

	OnSingleTapListener getOnSingleTapListener() {
		return singleTapListener;
	}

	OnLongPressListener getOnLongPressListener() {
		return longPressListener;
	}

	/** Non-positive values are ignored; larger ones are capped at the maximum resolution. */
	private void applyResolution(double res) {
		if (res > 0) {
			resolution = Math.min(res, maxResolution);
		}
	}

	/** Takes the size it is given, as for match_parent. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		Callout c = callout;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int maxWidth = width;
			if (c != null && child == c.getContent() && c.getMaxWidth() > 0) {
				maxWidth = width > 0 ? Math.min(width, c.getMaxWidth()) : c.getMaxWidth();
			}
			child.measure(atMost(maxWidth), atMost(height));
		}
	}

	private static int atMost(int size) {
		return size > 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	/**
	 * Places the callout content with its bottom centre on its map point's screen position, moved
	 * by the callout offset (x to the right, y upwards). Other children go to the top left.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Callout c = callout;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = 0;
			int top = 0;
			if (c != null && child == c.getContent() && c.getPoint() != null) {
				Point s = toScreenPoint(c.getPoint());
				left = (int) Math.round(s.getX() - w / 2.0) + c.getOffsetX();
				top = (int) Math.round(s.getY()) - h - c.getOffsetY();
			}
			child.layout(left, top, left + w, top + h);
		}
	}
}
