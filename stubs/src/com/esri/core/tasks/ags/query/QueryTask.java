// Stand-in for the map SDK: runs a query on a service's features, read from a classpath file.
package com.esri.core.tasks.ags.query;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Queries the features of the service named in the url. The features are read from the classpath
 * resource named after the path segment before /MapServer or /FeatureServer, plus ".json" (for
 * ".../V10/pois/MapServer/0" that is "/pois.json"), in the form
 * {"features":[{"attributes":{...},"geometry":{"x":..,"y":..}}]}. Numbers become Double, strings
 * String. There is no network access.
 */
public class QueryTask {
	private static final Pattern CLAUSE = Pattern.compile("(\\w+)\\s*=\\s*'(.*)'");

	private final String url;

	public QueryTask(String url) {
		this.url = url;
	}

	/** The matching features as Graphics with a Point geometry; null when nothing matches. */
	public FeatureSet execute(Query query) throws Exception {
		JSONArray features = new JSONObject(readResource(resourceName(url))).getJSONArray("features");
		List<Graphic> result = new ArrayList<Graphic>();
		for (int i = 0; i < features.length(); i++) {
			JSONObject feature = features.getJSONObject(i);
			Map<String, Object> attributes = readAttributes(feature.optJSONObject("attributes"));
			JSONObject geometry = feature.optJSONObject("geometry");
			Point point = geometry == null ? null : new Point(geometry.getDouble("x"), geometry.getDouble("y"));
			if (matches(query, attributes, point)) {
				if (point != null && query.getOutSpatialReference() != null) {
					point = (Point) GeometryEngine.project(point,
							SpatialReference.create(SpatialReference.WKID_WGS84), query.getOutSpatialReference());
				}
				result.add(new Graphic(query.isReturnGeometry() ? point : null, null, attributes, null));
			}
		}
		return result.isEmpty() ? null : new FeatureSet(result.toArray(new Graphic[0]));
	}

	private static boolean matches(Query query, Map<String, Object> attributes, Point point) {
		String text = query.getText();
		if (text != null) {
			Object name = attributes.get("NAME");
			if (name == null || !name.toString().contains(text)) {
				return false;
			}
		}
		if (query.getGeometry() != null) {
			// The real service can also filter by other geometry types, but this stub throws for
			// anything that is not an Envelope.
			if (!(query.getGeometry() instanceof Envelope)) {
				throw new UnsupportedOperationException("only an Envelope can filter a query");
			}
			if (point == null || !((Envelope) query.getGeometry()).contains(point)) {
				return false;
			}
		}
		String where = query.getWhere();
		if (where != null && where.trim().length() > 0) {
			// Unlike the ArcGIS service, which runs a full SQL where clause, this stub handles
			// only FIELD='value' clauses split on an upper-case OR and throws on anything else. It
			// compares values as text, so a numeric attribute read as 5.0 matches '5.0' but not
			// '5'.
			for (String clause : where.trim().split("\\s+OR\\s+")) {
				Matcher m = CLAUSE.matcher(clause.trim());
				if (!m.matches()) {
					throw new IllegalArgumentException("unsupported where clause: " + clause);
				}
				Object value = attributes.get(m.group(1));
				if (value != null && String.valueOf(value).equals(m.group(2).replace("''", "'"))) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private static Map<String, Object> readAttributes(JSONObject json) {
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = json.opt(key);
				if (value == JSONObject.NULL) {
					value = null;
				} else if (value instanceof Number) {
					value = ((Number) value).doubleValue();
				}
				attributes.put(key, value);
			}
		}
		return attributes;
	}

	/** "/NAME.json" for a url with ".../NAME/MapServer..." or ".../NAME/FeatureServer...". */
	private static String resourceName(String url) {
		int end = url.indexOf("/MapServer");
		if (end < 0) {
			end = url.indexOf("/FeatureServer");
		}
		if (end < 0) {
			throw new IllegalArgumentException("not a map or feature service url: " + url);
		}
		return url.substring(url.lastIndexOf('/', end - 1), end) + ".json";
	}

	private static String readResource(String name) throws IOException {
		InputStream in = QueryTask.class.getResourceAsStream(name);
		if (in == null) {
			throw new FileNotFoundException("no feature data " + name + " on the classpath");
		}
		try (InputStream data = in) {
			return new String(data.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
