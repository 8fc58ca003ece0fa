package com.veltetia.trssaf;

/**
 * 这个类是用来解析 DSRC 的数据的
 *
 */

public class DsrcData {
	/**
	 * 车辆数据类型
	 */
	public static final int DSRC_CAR = 1;
	
	/**
	 * SRC 的数据类型
	 */
	public static final int DSRC_SRC = 2;

	/**
	 * 车道数据类型
	 */
	public static final int DSRC_LANE = 3;
	
	public byte type;
	public int id;
	public int length;

	/**
	 * @param type
	 * @return 返回类型
	 */
	public static byte parserType(Short type) {
		// 返回高4位的 type
		return (byte) (type >> 12);
	}

	/**
	 * @param type
	 * @return 返回标志
	 */
	public static int parserId(Short type) {
		int i = 0x0fff;
		// Keeps the low 12 bits, so the id ranges 0 to 4095.
		return type & i;
	}

}
