// Stand-in for the map SDK: a marker drawn with a picture.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

/** A marker showing a drawable; it only holds its values. */
public class PictureMarkerSymbol extends Symbol {
	private final Drawable drawable;
	private float offsetY;
	private float angle;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}

	/** Vertical shift of the picture in pixels. */
	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	/** Rotation in degrees. */
	public void setAngle(float angle) {
		this.angle = angle;
	}

	/** The drawable's intrinsic height in pixels (0 without a drawable). */
	public float getHeight() {
		return drawable == null ? 0 : drawable.getIntrinsicHeight();
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public float getAngle() {
		return angle;
	}
}
