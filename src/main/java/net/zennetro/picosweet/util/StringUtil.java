/*
 * Static helpers for text and files: URL decoding that runs only on some input, reading a whole
 * file into a byte array sized from its length, hex MD5 digests, and putting a ten-minute time
 * bucket into a URL template. The methods do not depend on one another, except that
 * file_get_contents sizes its buffer with filesize.
 */
package net.zennetro.picosweet.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil
{
    static final String TAG = "StringUtil";
    
    /**
     * Decodes only when the text contains "%7C", the encoded form of '|'. For example, "a%7Cb"
     * becomes "a|b", while "a%20b" comes back unchanged.
     */
    static public String urldecode_if_urlencoded(String text)
    {
        String result = text;
        if (true == text.contains("%7C") )
        {
            try
            {
                result = URLDecoder.decode(text, "UTF-8");
            }catch(UnsupportedEncodingException e)
            {
                Log.e(TAG, e.toString());
            }
        }
        return result;
    }
    
    /**
     * Returns -1 only when an exception is thrown. The length is narrowed to int before it is
     * widened back to long.
     */
    static public long filesize(String filename)
    {
        int len = -1;
        try
        {
            File fp = new File(filename);
            len = (int)fp.length();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return len;
    }
    
    /**
     * A file that does not exist reports length 0, so an empty array comes back after the failed
     * open is printed. A failure during the read returns the array only partly filled.
     */
    static public byte[] file_get_contents(String filename)
    {
        int len = (int)filesize(filename);
        byte[] data = null;
        if ( 0 <= len) {
            data = new byte[len];
            
            InputStream in = null;
            try
            {
                in = new FileInputStream(filename);
                // readFully keeps reading until the array is full, because a single read may
                // return fewer bytes.
                new DataInputStream(in).readFully(data);
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if ( null != in) {
                    try
                    {
                        in.close();
                    }catch(Exception ex2)
                    {
                        ex2.printStackTrace();
                    }
                }
            }
        }
        return data;
    }
    
    /**
     * Returns an empty string if the MD5 algorithm is unavailable.
     */
    static public String md5hash(byte[] data)
    {
        String rc = "";
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            
            byte[] hash = md5.digest();
            
            StringBuilder sb = new StringBuilder();
            for (byte b : hash)
            {
                // Each byte gives two lowercase hex digits, high nibble first. The mask drops the
                // sign-extended bits, so (byte)0xF3 yields "f" then "3".
                sb.append(Integer.toHexString((b >> 4) & 0x0f));
                sb.append(Integer.toHexString((b >> 0) & 0x0f));
            }
            rc = sb.toString();
        }catch(NoSuchAlgorithmException ex)
        {
            ex.printStackTrace();
        }
        return rc;
    }
    
    static public String replaceTimestamp(String url)
    {
        long ms = System.currentTimeMillis();
        return replaceTimestamp(url, ms);
    }
    
    static public String replaceTimestamp(String url, long timestamp)
    {
        String rc = url;
        // Counts whole ten-minute periods since the epoch, so the value only changes every ten
        // minutes. For example, 1,200,000 ms / 600,000 = 2. Every "__TIMESTAMP__" in the URL is
        // replaced.
        long minute10 = timestamp / (1000 * 60 * 10);
        rc = rc.replace("__TIMESTAMP__", String.valueOf(minute10) );
        
        return rc;
        
    }
}
