// Stand-in for the map SDK: a geometry with a symbol and attributes.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** An immutable graphic; it keeps its own copy of the attribute map it is given. */
public class Graphic {
	private final Geometry geometry;
	private final Symbol symbol;
	private final Map<String, Object> attributes;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null, null);
	}

	/** The fourth argument is accepted and ignored (the app passes null). */
	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, Object unused) {
		this.geometry = geometry;
		this.symbol = symbol;
		Map<String, Object> copy = new LinkedHashMap<String, Object>();
		if (attributes != null) {
			copy.putAll(attributes);
		}
		this.attributes = Collections.unmodifiableMap(copy);
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	/** A read-only view of this graphic's own attributes, in the order they were given. */
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public Object getAttributeValue(String name) {
		return attributes.get(name);
	}
}
