/*
 * Collects a whole stream into a byte array, reading 1024 bytes at a time.
 */
package com.ixlavik.android.dark.item;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class Utils
{

    /**
     * Reads the stream to its end and closes it.
     */
    static byte[] getInputStreamAsBytes(InputStream in) throws IOException
    {
        // The finally closes the stream even when a read throws, so callers need not close it
        // themselves.
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int len; (len = in.read(buffer)) != -1;)
            {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }

}
