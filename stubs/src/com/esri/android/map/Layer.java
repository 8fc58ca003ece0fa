// Stand-in for the map SDK: base of the layers a map holds.
package com.esri.android.map;

/** A map layer; MapView.addLayer tells the layer which map it belongs to. */
public abstract class Layer {
	private volatile MapView map;

	void setMap(MapView map) {
		this.map = map;
	}

	MapView getMap() {
		return map;
	}
}
