/*
 * Reads a whole stream into a byte array in 4096-byte chunks, either from a URL that it opens
 * itself and closes in a finally block, or from a stream the caller passes in, which it leaves
 * open.
 */
package com.obsalio.mobile.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HttpUtils {
	
    private static final int DEFAULT_BUFFER_SIZE = 4096;
    
    public static byte[] toByteArray(URL url) throws IOException {
    	InputStream is = url.openStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] data = new byte[DEFAULT_BUFFER_SIZE];
			int n = 0;
			long count = 0;
			// read returns -1 only at end of stream, so the loop stops only there. Only the n
			// bytes actually read are copied, because a chunk can come back partly filled.
			while (-1 != (n = is.read(data))) {
				buffer.write(data, 0, n);
				count += n;
			}
			buffer.flush();
			
			// Content larger than an int can address is rejected
			if (count > Integer.MAX_VALUE) {
	            return null;
	        }
			return buffer.toByteArray();
		} finally {
			is.close();
		}
    }
    
    /**
     * The caller keeps ownership of the stream: it is read to the end but not closed here. A
     * stream that never ends keeps this loop blocked.
     */
    public static byte[] toByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] data = new byte[DEFAULT_BUFFER_SIZE];
		int n = 0;
		long count = 0;
		while (-1 != (n = is.read(data, 0, data.length))) {
		    buffer.write(data, 0, n);
		    count += n;
		}
		buffer.flush();
		
		// Content larger than an int can address is rejected
		if (count > Integer.MAX_VALUE) {
            return null;
        }
		return buffer.toByteArray();
    }
}
