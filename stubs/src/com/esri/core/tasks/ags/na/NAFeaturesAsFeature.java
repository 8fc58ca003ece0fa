// Stand-in for the map SDK: the stops handed to a routing task.
package com.esri.core.tasks.ags.na;

import com.esri.core.map.Graphic;

public class NAFeaturesAsFeature {
	private Graphic[] features;
	private boolean compressedRequest;

	public void setFeatures(Graphic[] features) {
		this.features = features == null ? null : features.clone();
	}

	/** Stored only; no request is made. */
	public void setCompressedRequest(boolean compressed) {
		this.compressedRequest = compressed;
	}

	Graphic[] getFeatures() {
		return features;
	}
}
