/*
 * Holds one position record received from the server: latitude and longitude as doubles plus an
 * integer flag, exposed through getters and setters.
 */
package com.veltetia.trssaf;

/**
 * 服务器发来的一条定位数据
 */
public class SatelliteDto {
	private double latitude;
	private double longitude;
	private int flag;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
