/*
 * Registers the device by posting the app credentials to a registry URL built from the device uid,
 * and returns the server's reply string as received.
 */
package com.veltetia.trssaf;

import android.util.Log;

/**
 * 用于设备的注册
 *
 */
public class Regist_dev {
	
	private static String uid;
	
	/**
	 * 设备注册
	 * @return 注册的结果
	 */
	public String regist(){

		uid="YOUR_DEVICE_UID";
		
		
		//首先发送注册包
		String urlstr="https://registry.example:38008/api/v1/devices/android/reg/"+uid;
		
		String params="appid=YOUR_APP_ID&appsecret=YOUR_APP_SECRET";
		
		//发送注册请求并获得结果
		String regi=new NetUtil().httpPost(urlstr, params);
		Log.d("123", "result:"+regi);
		
		
		return regi;
	}

}
