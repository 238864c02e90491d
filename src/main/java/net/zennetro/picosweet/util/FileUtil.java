/*
 * Reads text from app assets, local files, raw resources and HTTP URLs, writes strings to files,
 * and reports file existence and modification time, all through one Context-bound helper.
 * createInstance makes one shared instance and getInstance hands it out. getInstance returns null
 * until createInstance has run, and http_get_contents_new_thread depends on it. The text readers
 * drop line breaks and turn any failure into a plain Exception. The HTTP methods add Basic
 * authentication when the parsed user string is not empty.
 */
package net.zennetro.picosweet.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {
    final static String TAG = "FileUtil";
    
    /**
     * The shared instance, set only by the first createInstance call.
     */
    static FileUtil mInstance = null;
    Context mContext = null;
    
    /**
     * Leaves mContext null, so methods that read assets, raw resources or the cache path need an
     * instance made with a Context instead.
     */
    public FileUtil(){
        
    }
    
    public FileUtil(Context i_context){
        this.mContext = i_context;
    }
    
    public static FileUtil getInstance(){
        return mInstance;
    }
    
    public static FileUtil createInstance(Context i_context){
        // Creates the instance only on the first call. Later calls return that same instance and
        // ignore the Context they pass.
        if(mInstance == null){
            mInstance = new FileUtil(i_context);
        }
        return mInstance;
    }
    
    public String getCachePath(){
        File cacheDir = mContext.getCacheDir();
        return cacheDir.getPath();
    }
    
    /**
     * Reads the asset line by line and joins the lines with no separator, so "a\nb" comes back as
     * "ab"; an empty asset gives "". Bytes are decoded with the default charset.
     */
    public String assets_get_contents(String i_path)  throws Exception{
        String contents = null;
        InputStream in = null;
        BufferedReader buf_reader = null;

        try{
            AssetManager assetManager = mContext.getResources().getAssets();
            in = assetManager.open(i_path);
            buf_reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str_builder = new StringBuilder();
            while ((contents = buf_reader.readLine()) != null) {
                str_builder.append(contents);
            }
            contents = str_builder.toString();
        } catch (Exception e){
            // Any failure, including a missing asset, is logged and rethrown as a plain Exception
            // whose message is "ERROR:" plus the original text; the original exception is not
            // attached as its cause.
            String errmsg = "ERROR:"+e.toString();
            Log.e(TAG, errmsg);
            throw new Exception(errmsg);
        } finally {
            // Closing the reader also closes the stream beneath it. Each close sits in its own try
            // so that an error there is ignored and can't hide the result.
            if(buf_reader != null){
                try{
                    buf_reader.close();
                }catch(Exception e){}
            }
            if(in != null){
                try{
                    in.close();
                }catch(Exception e){}
            }
        }
        return contents;
    }
    
    /**
     * Same line joining as assets_get_contents, but reading a path on disk; for example, a file
     * holding "x\r\ny\n" gives "xy".
     */
    public String file_get_contents(String i_path) throws Exception{
        FileInputStream in = null;
        InputStreamReader input = null;
        BufferedReader buf_reader = null;
        String contents = null;
        
        try{
            in = new FileInputStream(i_path);
            input = new InputStreamReader(in);
            buf_reader = new BufferedReader(input);
            StringBuffer buf = new StringBuffer();
            while((contents = buf_reader.readLine()) != null){
                buf.append(contents);
            }
            contents = new String(buf);
        }catch(Exception e){
            String errmsg = "ERROR:"+e.toString();
            Log.e(TAG, errmsg);
            throw new Exception(errmsg);
            
        }finally{
            if(buf_reader != null){
                try{
                    buf_reader.close();
                }catch(Exception e){}
            }
            if(in != null){
                try{
                    in.close();
                }catch(Exception e){}
            }
        }
        return contents;
    }
    
    /**
     * Same line joining and error wrapping as assets_get_contents, reading a raw resource by its
     * id.
     */
    public String resraw_get_contents(int i_resraw_id) throws Exception{
        String contents = null;
        InputStream in = null;
        BufferedReader buf_reader = null;

        try{
            Resources res = mContext.getResources();
            in = res.openRawResource(i_resraw_id);
            buf_reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str_builder = new StringBuilder();
            while ((contents = buf_reader.readLine()) != null) {
                str_builder.append(contents);
            }
            contents = str_builder.toString();
        } catch (Exception e){
            String errmsg = "ERROR:"+e.toString();
            Log.e(TAG, errmsg);
            throw new Exception(errmsg);
        } finally {
            if(buf_reader != null){
                try{
                    buf_reader.close();
                }catch(Exception e){}
            }
            if(in != null){
                try{
                    in.close();
                }catch(Exception e){}
            }
        }
        return contents;
    }
    
    public boolean file_exists(String i_path){
        File file = new File(i_path);
        boolean f = file.exists();
        return f;
    }
    /**
     * Fetches a URL and decodes the whole body as UTF-8. UriParseHelper first splits the input
     * into the address to open and a user string. When that string is not empty, it is
     * Base64-encoded and sent as a Basic Authorization header.
     */
    public String http_get_contents(String i_url) throws Exception{
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        
        Bundle bundle = UriParseHelper.parseUserPass(i_url);
        String urlstr = bundle.getString("urlstr");
        String userpass = bundle.getString("userpass");
        
        try{
            URL url = new URL(urlstr);
            urlConnection = (HttpURLConnection)url.openConnection();
            if(!userpass.isEmpty()){
                byte[] userpass_b64 = Base64.encode(userpass.getBytes(), Base64.DEFAULT);
                String userpass_b64str = new String(userpass_b64);
                urlConnection.setRequestProperty("Authorization", "Basic "+userpass_b64str );
            }
            in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            
            byte[] readbuf = new byte[8192];
            int len = -1;
            int total_len = 0;
            ByteArrayOutputStream strbuf = new ByteArrayOutputStream();
            // The loop ends when read returns -1. A read of 0 bytes adds nothing. total_len is
            // only logged, next to strbuf.size().
            while( (len = in.read(readbuf)) >= 0 ){
                // A full read keeps the whole buffer. A short read copies just len bytes first,
                // so leftover bytes from an earlier read are not kept. The bytes are decoded once
                // at the end, so a character split between two reads stays whole.
                if(readbuf.length == len){
                    strbuf.write(readbuf);
                }else if(len>0){
                    byte[] tmpbuf = new byte[len];
                    for(int i=0; i<len; i++){
                        tmpbuf[i] = readbuf[i];
                    }
                    strbuf.write(tmpbuf);
                }
                total_len += len;
            }
            Log.v(TAG, "length="+strbuf.size()+","+total_len);
            return strbuf.toString("UTF-8");
            
        }catch(IOException e){
            Log.e(TAG, String.format("http_get_contents %s %s", i_url, e.toString()));
            throw new Exception("Network Error");
        } finally {
            // These run on success and on failure alike, disconnecting before the stream is
            // closed.
            if(urlConnection!=null){
                urlConnection.disconnect();
            }
            if(in != null){
                try{in.close();}catch(IOException e){}
            }
        }
    }
    /**
     * Returns the body as a string with one char per byte, decoded through ISO-8859-1, so binary
     * data is kept; for example, byte 0xFF becomes char U+00FF. file_put_contents reverses this
     * with the same charset.
     */
    public String http_get_contents_bin(String i_url) throws Exception{
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        
        Bundle bundle = UriParseHelper.parseUserPass(i_url);
        String urlstr = bundle.getString("urlstr");
        String userpass = bundle.getString("userpass");
        
        try{
            URL url = new URL(urlstr);
            urlConnection = (HttpURLConnection)url.openConnection();
            if(!userpass.isEmpty()){
                byte[] userpass_b64 = Base64.encode(userpass.getBytes(), Base64.DEFAULT);
                String userpass_b64str = new String(userpass_b64);
                urlConnection.setRequestProperty("Authorization", "Basic "+userpass_b64str );
            }
            in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            
            byte[] readbuf = new byte[8192];
            int len = -1;
            int total_len = 0;
            StringBuffer strbuf = new StringBuffer();
            while( (len = in.read(readbuf)) >= 0 ){
                // Each chunk can be decoded on its own because ISO-8859-1 maps every single byte
                // to one char, so no character can span two reads.
                if(readbuf.length == len){
                    strbuf.append(new String(readbuf, "ISO-8859-1"));
                }else if(len>0){
                    byte[] tmpbuf = new byte[len];
                    for(int i=0; i<len; i++){
                        tmpbuf[i] = readbuf[i];
                    }
                    strbuf.append(new String(tmpbuf, "ISO-8859-1"));
                }
                total_len += len;
            }
            Log.v(TAG, "length="+strbuf.length()+","+total_len);
            return new String(strbuf);
            
        }catch(IOException e){
            Log.e(TAG, String.format("http_get_contents %s %s", i_url, e.toString()));
            throw new Exception("Network Error");
        } finally {
            if(urlConnection!=null){
                urlConnection.disconnect();
            }
            if(in != null){
                try{in.close();}catch(IOException e){}
            }
        }
    }
    /**
     * Encodes with ISO-8859-1, so a string from http_get_contents_bin is written back byte for
     * byte. Characters above U+00FF can't be encoded and are written as '?'. An existing file at
     * i_path is overwritten.
     */
    public void file_put_contents(String i_path, String i_contents) throws Exception{
        FileOutputStream out = null;
        byte[] contents = i_contents.getBytes("ISO-8859-1");
        
        try{
            out = new FileOutputStream(i_path);
            out.write(contents);
            
        }catch(Exception e){
            String errmsg = "ERROR:"+e.toString();
            Log.e(TAG, errmsg);
            throw new Exception(errmsg);
            
        }finally{
            if(out != null){
                try{
                    out.close();
                }catch(Exception e){}
            }
        }
    }
    
    public long filemtime(String i_path){
        File file = new File(i_path);
        // lastModified returns 0 when the file doesn't exist or its time can't be read.
        long t = file.lastModified();
        return t;
    }
    
    /**
     * Starts a background thread that fetches the URL through the shared instance from
     * getInstance, not through this object, and discards the body. Errors are only printed.
     * createInstance must have run first; otherwise getInstance returns null and the call fails
     * inside the thread.
     */
    public void http_get_contents_new_thread(final String i_url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil fileUtil;
                Log.v(TAG, "http_get_contents_new_thread url="+i_url);
                try {
                    fileUtil = FileUtil.getInstance();
                    fileUtil.http_get_contents(i_url);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
}
