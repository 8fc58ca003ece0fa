// Stand-in for the map SDK: a dynamic map layer (no images are fetched or drawn).
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISDynamicMapServiceLayer extends Layer {
	private final String url;

	public ArcGISDynamicMapServiceLayer(String url) {
		this.url = url;
	}
}
