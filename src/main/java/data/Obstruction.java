/*
 * Holds one obstruction record: an id, a position, a size, a speed and the record's fixed length
 * on the wire.
 */
package data;

/**
 * 一条障碍物数据
 */
public class Obstruction {
	public int id;
	/** 线上记录的长度：类型、id、长度三个int，再加六个double */
	public int data_length = 3 * 4 + 6 * 8;
	/**
	 * The six doubles arrive in this field order after the three ints, so 3*4 + 6*8 gives the 60
	 * bytes in data_length.
	 */
	public double latitude;
	public double longitude;
	public double length;
	public double width;
	public double height;
	public double speed;
}
