/*
 * Receives a fetched text body, or an error code when the fetch fails.
 */
package app.android.util;

public interface FetchCallback {
    void onSuccess(String data);
    void onError(int code);
}
