package app.android.util;

public interface FetchCallback {
    public abstract void onSuccess(String data);
    public abstract void onError(int code);
}
