/*
 * Holds one map warning: a type, a name, an Esri Point position and a distance. The type is stored
 * twice, as a string and as an int code, and both forms are kept in step. Each constructor and
 * type setter takes one form and derives the other through typeStrToInt or typeIntToStr. The two
 * converters are not exact inverses for codes outside 1..4, so the stored pair can differ from a
 * fresh conversion.
 */
package com.veltetia.trssaf;

import com.esri.core.geometry.Point;

/** The Class WarningPoint. */
public class WarningPoint {
	// for type
		public static final int DEFAULT_TYPE = 0;
		public static final int DANGEROUS_SPOT = 1;
		public static final int ILLEGAL_DETECTOR = 2;
		public static final int ACCIDENT = 3;
		public static final int CONSTRUCTION = 4;
		public static final int COLOR_DANGEROUS_SPOT = -1001357;
		public static final int COLOR_ILLEGAL_DETECTOR = -1001357;
		public static final int COLOR_ACCIDENT = -2598870;
		public static final int COLOR_CONSTRUCTION = -12804878;
		

		/**
		 * String form of the type. It keeps whatever string was given, even one typeStrToInt does
		 * not recognise.
		 */
		private String source_type;
		/**
		 * Int form of the type. It is 1..4 for known names, 0 for an unknown string, -1 for null,
		 * or any int passed in directly.
		 */
		private int int_type;
		private String source_name;
		private Point position;
		private double distance;

		/**
		 * Instantiates a new warning point.
		 *
		 * @param type
		 *            the type
		 * @param name
		 *            the name
		 * @param pos
		 *            the position
		 * @param dis
		 *            the distance
		 */
		public WarningPoint(String type, String name, Point pos, double dis) {
			// For an unrecognised name such as "flood", int_type becomes 0 but source_type stays
			// "flood".
			int_type = this.typeStrToInt(type);
			source_type = type;
			source_name = name;
			position = pos;
			distance = dis;
		}

		public WarningPoint(int type, String name, Point pos, double dis) {
			int_type = type;
			// Any code other than 1..4, including DEFAULT_TYPE, leaves source_type null.
			source_type = this.typeIntToStr(type);
			source_name = name;
			position = pos;
			distance = dis;
		}
		
		public String getTypeStr() {
			return source_type;
		}

		public int getTypeInt() {
			return int_type;
		}
		
		public String getName() {
			return source_name;
		}

		public Point getPosition() {
			return position;
		}

		public double getDistance() {
			return distance;
		}

		public void setType(String type) {
			int_type = this.typeStrToInt(type);
			source_type = type;
		}

		public void setType(int type) {
			int_type = type;
			source_type = this.typeIntToStr(type);
		}

		public void setName(String name) {
			source_name = name;
		}
		
		public void setPosition(Point pos) {
			position = pos;
		}

		public void setDistance(double dis) {
			distance = dis;
		}
		
		public int typeStrToInt(String type) {
		
			// A null type gives -1. Any other unmatched string gives 0, which equals DEFAULT_TYPE.
			// Matching is exact and case-sensitive.
			if (type == null)
				return -1;
			else if (type.equals("dangerous_spot"))
				return DANGEROUS_SPOT;
			else if (type.equals("illegal_detector"))
				return ILLEGAL_DETECTOR;
			else if (type.equals("accident"))
				return ACCIDENT;
			else if (type.equals("construction"))
				return CONSTRUCTION;
			else
				return 0;
		}
		
		public String typeIntToStr(int type) {
			if(type == DANGEROUS_SPOT)
				return "dangerous_spot";
			else if(type == ILLEGAL_DETECTOR)
				return "illegal_detector";
			else if(type == ACCIDENT)
				return "accident";
			else if(type == CONSTRUCTION)
				return "construction";
		// Reached for every code other than the four known ones, for example 0 or -1.
		return null;
		}
}
