/*
 * Reads and writes boolean switches in one private SharedPreferences file chosen by name when the
 * object is built.
 */
package com.veltetia.trssaf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写一个命名的配置文件中的开关值
 */
public class ShrefUtil {
	private SharedPreferences sp;

	public ShrefUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean read(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public void write(String key, boolean value) {
		// commit writes synchronously before returning, so a read straight afterwards sees the new
		// value; its success result is ignored.
		sp.edit().putBoolean(key, value).commit();
	}
}
