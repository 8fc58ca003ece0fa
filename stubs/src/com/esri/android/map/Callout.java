// Stand-in for the map SDK: a map's callout, a view shown at a map point.
package com.esri.android.map;

import android.view.View;

import com.esri.core.geometry.Point;

/**
 * Shows one content view as a child of its MapView; the map lays it out at the point's screen
 * position (see MapView.onLayout).
 */
public class Callout {
	private final MapView map;
	private View content;
	private Point point;
	private int offsetX;
	private int offsetY;
	private int maxWidth;

	Callout(MapView map) {
		this.map = map;
	}

	/** Pixel offset of the content from the point: x to the right, y upwards. */
	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/** Replaces the shown content (if any) with the given view at the map point. */
	public void show(Point mapPoint, View view) {
		if (content != null) {
			map.removeView(content);
		}
		point = new Point(mapPoint.getX(), mapPoint.getY());
		content = view;
		map.addView(view);
	}

	/** Removes the shown content, if any. */
	public void hide() {
		if (content != null) {
			map.removeView(content);
		}
		content = null;
		point = null;
	}

	View getContent() {
		return content;
	}

	Point getPoint() {
		return point;
	}

	int getOffsetX() {
		return offsetX;
	}

	int getOffsetY() {
		return offsetY;
	}

	int getMaxWidth() {
		return maxWidth;
	}
}
