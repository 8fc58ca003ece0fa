package data;

import android.annotation.SuppressLint;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentHashMap;

public class ObsControl extends Thread{
	/**
	 * Reused for every read, so each read holds at most 1024 bytes.
	 */
	private byte[] buffer=new byte[1024];
	private ConcurrentHashMap<Integer,Obstruction> dataMap=new ConcurrentHashMap<>();
	@SuppressLint("NewApi")
	@Override
	public void run()
	{
		while(true){
		try(Socket socket=new Socket("127.0.0.1",8001);
				OutputStream os=socket.getOutputStream();
				BufferedInputStream bis=new BufferedInputStream(socket.getInputStream())){
			// The handshake is sent once per connection, before any reading.
			os.write(getMessage());
			while(true){
				int count=bis.read(buffer);
				if(count<0)
				{
					// the server closed the connection: reconnect
					break;
				}
				// Wrapping again on each read starts parsing at byte 0 of the bytes just read.
				ByteBuffer bb=ByteBuffer.wrap(buffer);
				/*set order of bytebuffer*/
				bb.order(ByteOrder.LITTLE_ENDIAN);
				while(count>0){
					int type;
				    // Each record starts with a 4-byte type, and only type 1 is parsed.
				    type=bb.getInt();
					switch(type){
					case 1:
						Obstruction obs_data=new Obstruction();
						// If fewer bytes are left than a record needs, the rest of this read is
						// dropped.
						if(count<obs_data.data_length)
						{
							count=0;
							continue;
						}
						// The layout after the type is two ints and then six doubles: 8 + 48 = 56
						// bytes, or 60 bytes with the type.
						obs_data.id=bb.getInt();
						obs_data.data_length=bb.getInt();
						obs_data.latitude=bb.getDouble();
						obs_data.longitude=bb.getDouble();
						obs_data.length=bb.getDouble();
						obs_data.width=bb.getDouble();
						obs_data.height=bb.getDouble();
						obs_data.speed=bb.getDouble();
						// Keyed by id, so a newer record of the same obstruction replaces the older one.
						dataMap.put(obs_data.id, obs_data);
						// The length field read from the record decides how many bytes count drops
						// by.
						count-=obs_data.data_length;
						break;
					}
				}
			}
			
			}
		catch(Exception ex){
			
		}
		}

	}

	

	
	/** The latest record of each obstruction, by id. */
	public ConcurrentHashMap<Integer,Obstruction> getDataMap(){
		return dataMap;
	}

	/**
	 * Builds two little-endian ints, a header and a version, for 8 bytes in all.
	 */
	private byte[] getMessage(){
		ByteBuffer buffer=ByteBuffer.allocate(8);
		buffer.order(ByteOrder.LITTLE_ENDIAN );
		/*header*/
    	buffer.putInt(23130);
    	/*version*/
    	buffer.putInt(1);
		return buffer.array();
	}

}
