// Stand-in for the map SDK: told about a long press on the map.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnLongPressListener extends Serializable {
	/** x and y are screen pixels relative to the map view. */
	void onLongPress(float x, float y);
}
