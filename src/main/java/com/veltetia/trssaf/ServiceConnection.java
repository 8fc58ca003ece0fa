/*
 * Connects to a position server, sends an 8-byte request and reads fixed 24-byte little-endian
 * records holding latitude, longitude and a flag. run opens the socket through
 * getServiceInputStream, then getMapCoord loops on readRecord until the stream ends, turning each
 * full record into a new SatelliteDto sent to the handler as message 0. The shared buffers suit
 * one reading loop per instance at a time.
 */
package com.veltetia.trssaf;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 用于从服务器得到计算好的信息数据
 *
 */
public class ServiceConnection implements Runnable {
	/**
	 * Holds one record: bytes 0-7 latitude, 8-15 longitude, 16-19 flag; bytes 20-23 are not read.
	 */
	private byte[] buff = new byte[24];
	private byte[] doubleBuff = new byte[8];
	private byte[] intBuff = new byte[4];

	private double latitude = 0;
	private double longitude = 0;

	private SatelliteDto satelliteDto;
	
	private InputStream is = null;//服务器输入流
	
	private BufferedInputStream bis = null;

	private Handler handler;

	public  ServiceConnection() {}

	public  ServiceConnection(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		Log.d("123", "进入服务端");
		is=getServiceInputStream(System.getProperty("position.host", "172.16.4.182"), 8002);
		bis=new BufferedInputStream(is);
		getMapCoord(bis);
		try {
			bis.close();// 关闭连接
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("123", "run 结束");
	}



	/**
	 * @return 返回发送信息
	 */
	private static byte[] getMessage() {
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(23130);
		bb.putInt(1);
		return bb.array();
	}

	/**
	 * 	获得服务器数据的输入流
	 * @param serviceIp 服务器ip地址
	 * @param port		系统端口号
	 * @return			服务器输入流
	 */
	public InputStream getServiceInputStream(String serviceIp,int port){
		InputStream is = null;
		try {
				Log.d("123", "进入getserviceInputString");
				@SuppressWarnings("resource")
				Socket serviceSocket = new Socket(serviceIp, port);
				Log.d("123", "socket:" + serviceSocket);
				OutputStream serviceOs = serviceSocket.getOutputStream();
				serviceOs.write(getMessage());
				is=serviceSocket.getInputStream();
		}catch (UnknownHostException e){
			e.printStackTrace();
		}catch (ConnectException e){
		}catch (IOException e){
			e.printStackTrace();
		}
		// Returns null when connecting or writing fails; the socket is not closed here, and
		// closing the returned stream closes it.
		return is;
	}


	public void getMapCoord(InputStream is){
		try {
			Log.d("123", "在getMapCoord:::%d" + readRecord(is));
		while (true) {
				int length=readRecord(is);
			if (length == -1) {
				break;
			} else if (length == 24) {
				//从buff中获取有效数据
				//获取纬度
				satelliteDto = new SatelliteDto();
				System.arraycopy(buff,0,doubleBuff,0,8);
				latitude=byteArrToDouble(doubleBuff);
				satelliteDto.setLatitude(latitude);

				//获取经度
				System.arraycopy(buff,8,doubleBuff,0,8);
				longitude=byteArrToDouble(doubleBuff);
				satelliteDto.setLongitude(longitude);

				//获取flag
				System.arraycopy(buff,16,intBuff,0,4);
				int flag=byteArrToInt(intBuff);
				satelliteDto.setFlag(flag);

				System.out.println("服务器纬度:" + latitude + " 经度:" + longitude + " flag:" + flag);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = satelliteDto;
				handler.sendMessage(msg);
			}
		}

		}catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * 读满一条24字节的记录：一条记录可能分几次到达
	 * @return 读到的字节数，流结束时为-1
	 */
	private int readRecord(InputStream is) throws IOException {
		int length = is.read(buff);
		// Keeps reading into the remaining space until 24 bytes arrive; example: reads of 10 then
		// 14 bytes give 24, while end of stream mid-record gives -1 and the partial record is
		// dropped.
		while (length > 0 && length < buff.length) {
			int n = is.read(buff, length, buff.length - length);
			length = n == -1 ? -1 : length + n;
		}
		return length;
	}

	/**
	 * byte 数组转化为double
	 * @param b 低字节在前的8个字节
	 * @return 转换得到的double
	 */
	public static double byteArrToDouble(byte[] b){
		long l;
		// Each mask clears the sign-extended high bits left by the byte just added; example: b[1]
		// = 0x80 shifts to 0xFFFFFFFFFFFF8000, and the 0xffff mask keeps only 0x8000. b[7] needs
		// no mask because its shift fills the top bits.
		l = b[0];
		l &= 0xff;
		l |= ((long) b[1] << 8);
		l &= 0xffff;
		l |= ((long) b[2] << 16);
		l &= 0xffffff;
		l |= ((long) b[3] << 24);
		l &= 0xffffffffl;
		l |= ((long) b[4] << 32);
		l &= 0xffffffffffl;
		l |= ((long) b[5] << 40);
		l &= 0xffffffffffffl;
		l |= ((long) b[6] << 48);
		l &= 0xffffffffffffffl;
		l |= ((long) b[7] << 56);
		return Double.longBitsToDouble(l);
	}
	/*
	* 将一个长度为四的字节数组转换为一个整形数
	* */
	public int byteArrToInt(byte[] bytes) {
		// Bytes are little-endian: {0x01, 0, 0, 0} gives 1 and {0xFF, 0xFF, 0xFF, 0xFF} gives -1.
		int b0 = bytes[0] & 0xFF;
		int b1 = bytes[1] & 0xFF;
		int b2 = bytes[2] & 0xFF;
		int b3 = bytes[3] & 0xFF;
		// 因为java 默认使用大端，所以这里低字节在前和高字节在后不一样
		return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
	}

}
