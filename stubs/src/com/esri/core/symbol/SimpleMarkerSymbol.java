// Stand-in for the map SDK: a plain marker symbol.
package com.esri.core.symbol;

/** A marker of one colour, size and shape; it only holds its values. */
public class SimpleMarkerSymbol extends Symbol {
	public enum STYLE {
		CIRCLE
	}

	private final int color;
	private final int size;
	private final STYLE style;

	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		this.color = color;
		this.size = size;
		this.style = style;
	}

	public int getColor() {
		return color;
	}
}
