// Stand-in for the map SDK: the parameters of a feature query.
package com.esri.core.tasks.ags.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

/** What QueryTask filters on; unset parts do not filter. */
public class Query {
	private Geometry geometry;
	private String where;
	private String text;
	private SpatialReference outSpatialReference;
	private boolean returnGeometry = true;

	/** Only an Envelope is supported: a feature's point must lie in it. */
	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	/** Clauses of the form FIELD='value' joined by OR. */
	public void setWhere(String where) {
		this.where = where;
	}

	/** The NAME attribute must contain this text. */
	public void setText(String text) {
		this.text = text;
	}

	public void setOutSpatialReference(SpatialReference sr) {
		this.outSpatialReference = sr;
	}

	/** Whether the result graphics carry their point; true unless set otherwise. */
	public void setReturnGeometry(boolean returnGeometry) {
		this.returnGeometry = returnGeometry;
	}

	Geometry getGeometry() {
		return geometry;
	}

	String getWhere() {
		return where;
	}

	String getText() {
		return text;
	}

	SpatialReference getOutSpatialReference() {
		return outSpatialReference;
	}

	boolean isReturnGeometry() {
		return returnGeometry;
	}
}
