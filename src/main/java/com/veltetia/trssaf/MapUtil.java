/*
 * Returns the external storage root path when storage is mounted, otherwise null, so callers must
 * check for null.
 */
package com.veltetia.trssaf;

import android.os.Environment;

public class MapUtil {
	/**
	 * 获取sd卡根目录
	 * @return sd卡根目录，未挂载时为null
	 */
	public static String getSdcardFilePath(){
		String sdFilePath = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   
		if(sdCardExist) {
			sdFilePath = Environment.getExternalStorageDirectory().getPath();
		}
		return sdFilePath;
	}
}
