/*
 * Downloads one URL into downloadDir plus fileName on its own thread. It resumes from the bytes
 * already on disk and checks the result against an MD5 cut from the file name. It asks
 * ReportClient for the remote length and lets it create the file, then writes through a
 * RandomAccessFile in batches and hashes the whole file at the end. Before each return the URL is
 * removed from ReportClient.pendingDownloads. The listener gets code 0 for a matching hash and 1
 * otherwise.
 */
package app.android.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class FileDownloader implements Runnable 
{
    private final String fileName;
    private final String downloadDir;
    private final DownloadCallback listener;
    private final String url;

    FileDownloader(String fileName, String downloadDir, DownloadCallback listener, String url) {
        this.fileName = fileName;
        this.downloadDir = downloadDir;
        this.listener = listener;
        this.url = url;
    }

    /**
     * The MD5 is the text after the last "-" with the last four characters dropped, so
     * "game-abc123.apk" yields "abc123". A name without "-" gives the whole name minus four
     * characters. A name where the "-" falls inside the last four characters, or one shorter than
     * four, throws before anything else runs.
     */
    public void run() {
    	
    	// 文件名中最后一个"-"之后、扩展名之前的部分为文件的md5
    	String md5 = fileName.substring(fileName.lastIndexOf("-")+1, fileName.length() - 4);
    	
    	File file = new File(downloadDir + fileName);
    	long downloadSize = 0;
    	// An existing file either already matches and finishes at once with code 0, or its length
    	// becomes the resume offset.
    	if (file.exists()) {
    		downloadSize = file.length();
			if(md5.equals(ReportClient.fileMd5(file))){
				ReportClient.pendingDownloads.remove(url);
				listener.onDownloadComplete(fileName, 0);
				return;
			}
		}
    	
        // getContentLength returns 0 on any failure or on a status other than 200 or 206, and -1
        // when the length is unknown. Both end the download with code 1 and leave the file
        // untouched.
        long totalSize = ReportClient.getContentLength(url);
        if(totalSize < 1){
        	ReportClient.pendingDownloads.remove(url);
        	listener.onDownloadComplete(fileName, 1);
        	return;
        }
        // ensureFile creates the parent directories and an empty file. It does not preallocate
        // totalSize bytes.
        if (!file.exists()){
        	ReportClient.ensureFile(downloadDir + fileName, totalSize);
        }
    	
        HttpURLConnection conn = null;
        InputStream input = null;
        RandomAccessFile rf = null;
        ByteArrayOutputStream outstream = null;
        
        try {
			URL sUrl = new URL(url);
			conn = (HttpURLConnection) sUrl.openConnection();

			conn.setConnectTimeout(30 * 1000);   // 连接主机超时
			conn.setReadTimeout(30 * 1000);      // 从主机读取数据超时

			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");

			// Mode "rwd" writes content synchronously, so a later run's file.length() counts only
			// bytes actually stored.
			rf = new RandomAccessFile(file, "rwd");

			// With more than one byte on disk, the request asks for the rest and writing resumes
			// at that offset. For example, 5000 of 20000 bytes sends "bytes=5000-20000". Zero or
			// one byte restarts from the beginning.
			if (downloadSize > 1) {
				conn.setRequestProperty("range", "bytes=" + downloadSize + "-"	+ totalSize);
				rf.seek(downloadSize);
			}
			input = conn.getInputStream();
			outstream = new ByteArrayOutputStream();
			byte[] buffer = new byte[ReportClient.bufferSize];
			int len;
			int tempLen = 0;
			while ((len = input.read(buffer)) != -1) { //读到流末尾时终止循环
				tempLen += len;
				outstream.write(buffer, 0, len);
				// Bytes collect in memory and are flushed to the file once at least five buffers
				// have arrived, which is 80 KiB with the 16 KiB size.
				if(tempLen >= ReportClient.bufferSize * 5){
					rf.write(outstream.toByteArray(), 0, tempLen);
					outstream.reset();
					tempLen = 0;
				}
			}
			// Writes whatever stayed under the flush threshold when the stream ended.
			if(tempLen > 0){
				rf.write(outstream.toByteArray(), 0, tempLen);
				outstream.reset();
			}
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
        	try {
        		if (input != null) {
        			input.close();
        		}
        		if (outstream != null){
        			outstream.close();
        		}
        		if (rf != null) {
        			rf.close();
        		}
        		if (conn != null) {
        			conn.disconnect();
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}

        	// Success is decided only by re-hashing the finished file. A mismatch, including one
        	// left by an exception above or a null hash, deletes the file, so the next attempt
        	// starts from zero.
        	int res = 0;
        	if(!md5.equals(ReportClient.fileMd5(file))){
        		file.delete();
        		res = 1;
        	}
        	listener.onDownloadComplete(fileName, res);
        	// Removing the URL lets startDownload accept it again.
        	ReportClient.pendingDownloads.remove(url);
        }
    }
}
