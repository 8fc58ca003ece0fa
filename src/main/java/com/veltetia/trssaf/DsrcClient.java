/*
 * Runs a background loop that connects to a DSRC server over TCP, sends an 8-byte request, then
 * parses the little-endian reply stream into car and lane records. Each record starts with a
 * 16-bit header whose high 4 bits give the kind and low 12 bits the id, and the whole header is
 * the map key, so a newer record replaces the older one with the same kind and id. Other threads
 * read the latest records through getDataIterator and drop them with removeAll.
 */
package com.veltetia.trssaf;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class DsrcClient extends Thread {
	
	/**
	 * Reused for every read; one read fills at most 1024 bytes.
	 */
	private byte[] buff = new byte[1024];
	
	/**
	 * 数据类型对应的Id下的数据
	 */
    private ConcurrentHashMap<Integer, DsrcData> dsrcDataMap = new ConcurrentHashMap<>();
	

	@Override
	@SuppressLint("NewApi")
	public void run() {

		// Reconnects forever, ten seconds after a closed or failed connection; an interrupt during
		// the sleep is only printed, so it does not end the thread.
		while (true) {
			Log.d("123", "DsrcClient");
			try (Socket socket = new Socket(System.getProperty("dsrc.host", "192.168.43.122"), 8001);
				 OutputStream os = socket.getOutputStream()) {
				try (BufferedInputStream bis = new BufferedInputStream(socket.getInputStream())) {
					os.write(getMessage());
					// 获得输入流的一直读取
					Log.d("123", "socket:" + socket);

					while (true) {
						int count = bis.read(buff);
						Log.d("123", "count:" + count);
						if (count < 0) {
							// 服务器关闭了连接，退出后重新连接
							break;
						}
						// Each read is parsed on its own from byte 0 of buff, and only the first
						// count bytes are valid.
						ByteBuffer bb = ByteBuffer.wrap(buff);
						bb.order(ByteOrder.LITTLE_ENDIAN);

						// type为3是车道数据，1为车辆数据
						while (count > 0) {
							// Example: header 0x1005 gives kind 1 (car) and id 5, and is stored
							// under key 4101.
							short type = bb.getShort();
							// 集合中没有数据时填进去，否则更新数据
							Log.d("123", "type :" + DsrcData.parserType(type));
							switch (DsrcData.parserType(type)) {
								// 解析车辆数据
							case DsrcData.DSRC_CAR:
								Log.d("123", "DsrcData.DSRC_CAR:" + DsrcData.DSRC_CAR);
								DsrcCarData dcd = new DsrcCarData();
								if (count < dcd.length) {
									Log.d("123", "count:" + count);
									Log.d("123", "length:" + dcd.length);
									// 如果读入的数据长度小于车辆数据实际长度，将count置0，跳出循环
									count = 0;
									// This break leaves only the switch; setting count to 0 is
									// what ends the record loop and drops the rest of this read.
									break;
								}

								dcd.type = DsrcData.parserType(type);
								dcd.id = DsrcData.parserId(type);
								Log.d("123", "dcd.type :" + dcd.type);
								Log.d("123", "dcd.id :" + dcd.id);
								dcd.size = bb.getShort();
								dcd.flag = bb.getShort();

								dcd.position.setY(bb.getDouble());
								Log.d("123", "dcd.latitude :" + dcd.position.getY());

								dcd.position.setX(bb.getDouble());
								Log.d("123", "dcd.longitude :" + dcd.position.getX());

								dcd.position.setZ(bb.getDouble());

								dcd.speed = bb.getFloat();

								dcd.bearing = bb.getFloat();

								dcd.accuracy = bb.getFloat();

								// Clears the sign bit so the timestamp is never negative.
								dcd.timestamp = bb.getLong() & 0x7fffffffffffffffL;
								// 将解析的信息放入集合
								dsrcDataMap.put((int) type, dcd);
								count -= dcd.length;
								break;
							// 解析车道数据
							case DsrcData.DSRC_LANE:
								DsrcLaneData dld = new DsrcLaneData();
								// A lane record needs 18 bytes: the 2-byte header plus two
								// doubles.
								if (count < dld.length) {
									count = 0;
									break;
								}
								dld.type = DsrcData.parserType(type);
								dld.id = DsrcData.parserId(type);

								dld.leftDistance = bb.getDouble();
								dld.rightDistance = bb.getDouble();
								// 将解析的信息放入集合
								dsrcDataMap.put((int) type, dld);

								count -= dld.length;
								break;
							default:
								// 出现其他类型的将count置0，跳出循环
								count = 0;
								break;
							}
						}
					}
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// 当服务器不通的时候会抛出IOException
				e.printStackTrace();
			}
			try {
				// 10秒中之后去重连服务区
				sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return 返回发送信息
	 */
	private byte[] getMessage() {
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(23130);
		bb.putInt(1);
		return bb.array();
	}

	/**
	 * @return 返回dsrcDataMap的迭代器
	 */
	public Iterator<DsrcData> getDataIterator() {
		// The ConcurrentHashMap iterator is weakly consistent, so it can be walked while the
		// reader thread keeps updating entries.
		return dsrcDataMap.values().iterator();
	}

	/**
	 * 移除map集合中所有的数据
	 */
	public void removeAll () {
		dsrcDataMap.clear();
	}

}
