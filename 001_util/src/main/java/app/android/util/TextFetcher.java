/*
 * Runs one HTTP GET on its own thread and passes the response body as text to an optional
 * callback. A 404 or 504 is reported through onError with that status. Other statuses go on to
 * read the body, where a status of 400 or above makes getInputStream throw. Any exception is
 * reported with the last status read, or 0 if none was read.
 */
package app.android.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class TextFetcher implements Runnable{
	private final String url;
	private final FetchCallback callback;
	
	TextFetcher(String url, FetchCallback callback) { 
        this.url = url;
        this.callback = callback;
    }
	
	public void run() {
		
    	HttpURLConnection conn = null;
    	InputStream input = null;
    	ByteArrayOutputStream outstream = null;
    	int code = 0;
        try {
            URL sUrl = new URL(url);
            conn = (HttpURLConnection) sUrl.openConnection();
            conn.setConnectTimeout(8 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // code is kept outside the try so that the catch block can report the status already
            // received.
            code =  conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
            	if(callback != null)
            		callback.onError(code);
            	// The return still runs the finally block, which disconnects.
            	return;
            }
            input = conn.getInputStream();
            outstream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int len;

            while ((len = input.read(buffer)) != -1) { //读到流末尾时终止循环

                outstream.write(buffer, 0, len);

            }
            
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            if(callback != null)
        		callback.onSuccess(new String(outstream.toByteArray()));
            
        } catch (Exception e) {
            e.printStackTrace();
            if(callback != null)
            	callback.onError(code);
        }finally{
			try {
				if (input != null) {
					input.close();
				}
				if (outstream != null){
					outstream.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
}
