// Stand-in for the map SDK: told about a single tap on the map.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnSingleTapListener extends Serializable {
	/** x and y are screen pixels relative to the map view. */
	void onSingleTap(float x, float y);
}
