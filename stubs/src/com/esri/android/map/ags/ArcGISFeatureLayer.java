// Stand-in for the map SDK: a feature service layer that can be queried (nothing is drawn).
package com.esri.android.map.ags;

import com.esri.android.map.Layer;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

/** Queries its service's features the same way QueryTask does. */
public class ArcGISFeatureLayer extends Layer {
	public enum MODE {
		ONDEMAND
	}

	private final String url;
	private final MODE mode;

	public ArcGISFeatureLayer(String url, MODE mode) {
		this.url = url;
		this.mode = mode;
	}

	/**
	 * Runs the query on the caller's thread and then calls onCallback with the result (an empty
	 * FeatureSet when nothing matches), or onError if the features cannot be read or filtered.
	 */
	public void queryFeatures(Query query, CallbackListener<FeatureSet> callback) {
		FeatureSet result;
		try {
			result = new QueryTask(url).execute(query);
		} catch (Exception e) {
			callback.onError(e);
			return;
		}
		callback.onCallback(result != null ? result : new FeatureSet(new Graphic[0]));
	}
}
