/*
 * Rebuilds a java.rmi.server.UID from its text form of three colon-separated hex fields. It writes
 * the fields as int, long and short into a byte buffer and reads them back with UID.read.
 * Malformed text throws from the parse calls, while an IOException is only printed.
 */
package nl.tudelft.pedestrians.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.rmi.server.UID;

public class NomadUidTools {

	public NomadUidTools() {
	}

	public static UID toUid(String uidStr) {
		
		// If the read fails, this freshly generated UID is returned instead.
		UID result = new UID();
		
		// get the components
		String[] uid = uidStr.split(":");
		int mostSignificantInt32 = Integer.parseInt(uid[0], 16);
		long time = Long.parseLong(uid[1], 16);
		short count = Short.parseShort(uid[2], 16);
		
		// write them into the outputstream
		ByteArrayOutputStream bos = new ByteArrayOutputStream();  
		DataOutput out = new DataOutputStream(bos);
		try {
			out.writeInt(mostSignificantInt32);  
			out.writeLong(time);  
			out.writeShort(count);
		} catch (IOException e1) {
			System.out.println(e1.toString());
		}
		
		// read it back again in an inputstream 
		byte[] data = bos.toByteArray();
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(bis);
		try {
			result = UID.read(in);
		} catch (IOException e) {
			System.out.println(e.toString());
		}  
	    
		return result;
	}
}
