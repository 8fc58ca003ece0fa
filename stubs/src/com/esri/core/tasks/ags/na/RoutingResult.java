// Stand-in for the map SDK: the result of a route solve.
package com.esri.core.tasks.ags.na;

import java.util.Collections;
import java.util.List;

public class RoutingResult {
	private final List<Route> routes;

	RoutingResult(Route route) {
		routes = Collections.singletonList(route);
	}

	/** Always a single route. */
	public List<Route> getRoutes() {
		return routes;
	}
}
