// Stand-in for AppUpdater's UpdateCallback (the Maven Central versions need androidx, which is not served),
// with the names the app implements; called on the main thread.
package com.king.app.updater.callback;

import java.io.File;

public interface UpdateCallback {
    /** Before a start: true when this URL is already being downloaded (then nothing else follows). */
    void onDownloading(boolean isDownloading);

    /** Download started. */
    void onStart(String url);

    /** Bytes so far of total (-1 when unknown); isChange when the whole percent moved. */
    void onProgress(long progress, long total, boolean isChange);

    /** Download done. */
    void onFinish(File file);

    void onError(Exception e);

    /** Download cancelled. */
    void onCancel();
}
