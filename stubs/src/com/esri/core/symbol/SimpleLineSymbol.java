// Stand-in for the map SDK: a plain line symbol.
package com.esri.core.symbol;

/** A line of one colour and width; it only holds its values. */
public class SimpleLineSymbol extends Symbol {
	private final int color;
	private final float width;
	private int alpha = 255;

	public SimpleLineSymbol(int color, float width) {
		this.color = color;
		this.width = width;
	}

	/** Opacity from 0 (transparent) to 255 (opaque). */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getColor() {
		return color;
	}

	public int getAlpha() {
		return alpha;
	}
}
