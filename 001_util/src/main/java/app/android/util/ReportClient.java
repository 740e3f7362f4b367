/*
 * Sends HTTP GET reports to a fixed endpoint, fetches a text payload, and starts resumable file
 * downloads, each on a new thread. Each report builder gathers the package name, device info as
 * URL-encoded JSON, the app version, and the channel and key from Prefs. It then hands the URL to
 * sendRequest, which starts a TextFetcher only when the network is connected and otherwise drops
 * the request. startDownload checks pendingDownloads so that a URL already recorded is not started
 * again, and FileDownloader removes the entry when it finishes. fileMd5, getContentLength and
 * ensureFile serve that downloader.
 */
package app.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportClient
{
    /**
     * This is the download read size. FileDownloader also flushes to disk after every five of
     * these.
     */
    static int bufferSize = 1024 * 16;
    /**
     * Maps a URL to its download thread. The map is synchronized because downloader threads remove
     * entries while callers add them.
     */
    public static Map pendingDownloads = Collections.synchronizedMap(new HashMap());
    
    /**
     * Maps the whole file read-only, hashes it in one update, and formats the digest as 32 hex
     * digits. The zero-padding of %032x keeps leading zero bytes. Any failure, such as a missing
     * file, returns null, which never equals a real hash.
     */
    public static String fileMd5(File file) {
        MappedByteBuffer buffer = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            buffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(buffer);
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return String.format("%032x", bigInt);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Device info that fails to parse leaves an empty JSON object, and an encoding failure leaves
     * json empty. Either way the report is still sent.
     */
    public static void reportRecord(final Context context, int id){
    	String pkg = context.getPackageName();
        JSONObject obj = new JSONObject();
    	try {
			obj = new JSONObject(AndroidUtil.getDeviceInfo(context));
		} catch (Exception e1) {
		}
    	String json = "";
		try {
			json = URLEncoder.encode(obj.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        // Only the JSON is URL-encoded. Channel, key, package and version are placed in the query
        // as returned.
        String url = "http://report.example/ss?m=rd&id=" + id + "&v=16&av="+AndroidUtil.getVersionStr(context)+"&ch="+Prefs.getInstance(context).getChannel() + "&k=" +Prefs.getInstance(context).getKey()+ "&pkg=" + pkg + "&json="+json;
        sendRequest(context, url, null);
    }
    
    /**
     * Builds the same query as reportRecord with method rtd and an added code parameter.
     */
    public static void reportRecordCode(final Context context, int id, int code){
    	String pkg = context.getPackageName();
        JSONObject obj = new JSONObject();
    	try {
			obj = new JSONObject(AndroidUtil.getDeviceInfo(context));
		} catch (Exception e1) {
		}
    	String json = "";
		try {
			json = URLEncoder.encode(obj.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        String url = "http://report.example/ss?m=rtd&id=" + id + "&code="+code+"&v=16&av="+AndroidUtil.getVersionStr(context)+"&ch="+Prefs.getInstance(context).getChannel() + "&k=" +Prefs.getInstance(context).getKey()+ "&pkg=" + pkg + "&json="+json;
        sendRequest(context, url, null);
    }
    
    /**
     * msg goes into the mtype parameter without URL-encoding.
     */
    public static void reportRecordMessage(final Context context, int id, int code, String msg){
    	String pkg = context.getPackageName();
        JSONObject obj = new JSONObject();
    	try {
			obj = new JSONObject(AndroidUtil.getDeviceInfo(context));
		} catch (Exception e1) {
		}
    	String json = "";
		try {
			json = URLEncoder.encode(obj.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        String url = "http://report.example/ss?m=rmd&id=" + id + "&code="+code+"&mtype="+msg+"&v=16&av="+AndroidUtil.getVersionStr(context)+"&ch="+Prefs.getInstance(context).getChannel() + "&k=" +Prefs.getInstance(context).getKey()+ "&pkg=" + pkg + "&json="+json;
        sendRequest(context, url, null);
    }
    
    /**
     * This is the only builder that passes a callback, so the response body reaches the caller. It
     * sends the channel as c rather than ch and adds action. If the network is down, the callback
     * is never called.
     */
    public static void fetchGame(final Context context, int action, FetchCallback callback){
    	String pkg = context.getPackageName();
        JSONObject obj = new JSONObject();
    	try {
			obj = new JSONObject(AndroidUtil.getDeviceInfo(context));
		} catch (Exception e1) {
		}
    	String json = "";
		try {
			json = URLEncoder.encode(obj.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        String url = "http://report.example/ss?m=gd&g=1&v=16&av="+AndroidUtil.getVersionStr(context)+"&c="+Prefs.getInstance(context).getChannel() + "&k=" +Prefs.getInstance(context).getKey()+ "&pkg=" + pkg + "&action="+action+"&json="+json;
        sendRequest(context, url, callback);
    }
    
    /**
     * appId is sent unencoded as app_id, and type is sent as code.
     */
    public static void reportAppId(final Context context, String appId, int type){
    	String pkg = context.getPackageName();
        JSONObject obj = new JSONObject();
    	try {
			obj = new JSONObject(AndroidUtil.getDeviceInfo(context));
		} catch (Exception e1) {
		}
    	String json = "";
		try {
			json = URLEncoder.encode(obj.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        String url = "http://report.example/ss?m=rxd&app_id=" + appId + "&code="+type+"&v=16&av="+AndroidUtil.getVersionStr(context)+"&ch="+Prefs.getInstance(context).getChannel() + "&k=" +Prefs.getInstance(context).getKey()+ "&pkg=" + pkg + "&json="+json;
        sendRequest(context, url, null);
    }
    
    /**
     * Each request gets its own new thread. With no connection nothing runs, and any callback gets
     * no answer.
     */
    private static void sendRequest(Context context, String url, FetchCallback callback){
    	if(AndroidUtil.isNetworkConnected(context)) {
        	Thread thread = new Thread(new TextFetcher(url, callback));
        	thread.start();
        }
    }
    
    /**
     * The thread is recorded before it starts, so the downloader's own remove cannot run before
     * the put. A URL already present is ignored, and its listener is never called.
     */
    public static void startDownload(String url, String fileName, String downloadDir, DownloadCallback listener) {
        if(!pendingDownloads.containsKey(url)) {
            Thread thread = new Thread(new FileDownloader(fileName, downloadDir, listener, url));
            pendingDownloads.put(url, thread);
            thread.start();
        }
    }
    
    /**
     * Makes a plain request just to read the length. It returns the declared length for 200 or
     * 206, and 0 for any other status or failure. HttpURLConnection reports -1 when the length is
     * unknown or does not fit in an int.
     */
    static int getContentLength(String url) 
    {
        HttpURLConnection conn = null;
        try {
            URL sUrl = new URL(url);
            conn = (HttpURLConnection) sUrl.openConnection();
            conn.setConnectTimeout(6 * 1000);
            conn.setReadTimeout(8 * 1000);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                return conn.getContentLength();
            } else {
                return 0; 
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    
    public static void reportClick(final Context context, int id){
    	String pkg = context.getPackageName();
        JSONObject obj = new JSONObject();
    	try {
			obj = new JSONObject(AndroidUtil.getDeviceInfo(context));
		} catch (Exception e1) {
		}
    	String json = "";
		try {
			json = URLEncoder.encode(obj.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        String url = "http://report.example/ss?m=rcd&id=" + id + "&v=16&av="+AndroidUtil.getVersionStr(context)+"&ch="+Prefs.getInstance(context).getChannel() + "&k=" +Prefs.getInstance(context).getKey() + "&pkg=" + pkg + "&json="+json;
        sendRequest(context, url, null);
    }
    
    /**
     * Creates missing parent directories and an empty file. length is unused, and opening then
     * closing the RandomAccessFile leaves the size unchanged. A path without a parent makes
     * getParentFile return null; the resulting exception is caught and printed.
     */
    static void ensureFile(String fileName, long length)
    {
        File file = null;
        try {    
        	file = new File(fileName);

        	File dirFile = file.getParentFile();
        	if (!dirFile.exists()){
        		dirFile.mkdirs();
        	}

        	if (!file.exists()){
        		try {
        			file.createNewFile();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        	// Mode "rwd" creates the file if createNewFile did not, and the handle is closed at
        	// once.
        	RandomAccessFile rf = new RandomAccessFile(file, "rwd"); 
        	rf.close(); 
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
