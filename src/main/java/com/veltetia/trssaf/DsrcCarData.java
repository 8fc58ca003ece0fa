/*
 * Holds one DSRC car report; construction sets the inherited length to 50 and position to (0, 0).
 */
package com.veltetia.trssaf;

import com.esri.core.geometry.Point;

public class DsrcCarData extends DsrcData {
	public Point position;
	public float speed;
	public float bearing;
	public int flag;
	public long timestamp;
	public float accuracy;
	public long size;
	
	public DsrcCarData(){
		length = 50; //预定的值
		position = new Point( 0, 0 );
	}
}
