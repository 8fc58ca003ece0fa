// Stand-in for the map SDK: a solved route.
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Route {
	private final Polyline line;
	private final List<RoutingDirection> directions;

	Route(Polyline line, List<RoutingDirection> directions) {
		this.line = line;
		this.directions = Collections.unmodifiableList(new ArrayList<RoutingDirection>(directions));
	}

	/** One direction per leg, in order. */
	public List<RoutingDirection> getRoutingDirections() {
		return directions;
	}

	/** A graphic (without symbol) whose geometry is the Polyline through all stops. */
	public Graphic getRoute() {
		return new Graphic(line, null);
	}

	/** The bounding box of the route. */
	public Envelope getEnvelope() {
		return line.getExtent();
	}
}
