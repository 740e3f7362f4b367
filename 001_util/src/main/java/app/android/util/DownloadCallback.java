package app.android.util;

public interface DownloadCallback {
    public abstract void onDownloadComplete(String filename, int code);
}
