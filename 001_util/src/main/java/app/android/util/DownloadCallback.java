/*
 * Reports a finished download as its file name and a result code.
 */
package app.android.util;

public interface DownloadCallback {
    void onDownloadComplete(String filename, int code);
}
