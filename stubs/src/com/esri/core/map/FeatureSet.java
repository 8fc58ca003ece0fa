// Stand-in for the map SDK: the graphics a query gives back.
package com.esri.core.map;

/** The result of a feature query. */
public class FeatureSet {
	private final Graphic[] graphics;

	public FeatureSet(Graphic[] graphics) {
		this.graphics = graphics.clone();
	}

	public Graphic[] getGraphics() {
		return graphics;
	}
}
