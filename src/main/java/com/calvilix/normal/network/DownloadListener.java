/*
 * Callbacks for a download's lifecycle: start, percent progress, saved file path, failure reason.
 */
package com.calvilix.normal.network;

public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onFinish(String path);

    void onFail(String error);
}
