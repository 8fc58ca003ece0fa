// Stand-in for the map SDK: the parameters of a route solve.
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.SpatialReference;

public class RoutingParameters {
	private NAFeaturesAsFeature stops;
	private SpatialReference outSpatialReference;

	public void setStops(NAFeaturesAsFeature stops) {
		this.stops = stops;
	}

	public void setOutSpatialReference(SpatialReference sr) {
		this.outSpatialReference = sr;
	}

	NAFeaturesAsFeature getStops() {
		return stops;
	}

	SpatialReference getOutSpatialReference() {
		return outSpatialReference;
	}
}
