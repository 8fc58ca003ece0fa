/*
 * Lane record of 18 bytes: a 2-byte header plus two doubles.
 */
package com.veltetia.trssaf;

public class DsrcLaneData extends DsrcData {

	public double leftDistance;
	public double rightDistance;

	public DsrcLaneData() {
		length = 18;
	}

}
