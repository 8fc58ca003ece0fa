// Stand-in for the map SDK: a stop of a route.
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;

public class StopGraphic extends Graphic {
	public StopGraphic(Geometry geometry) {
		super(geometry, null);
	}
}
