/*
 * Receives the outcome of UpdateManager's check and download, one status callback per server
 * reply, plus error and cancel notices.
 */
package com.calvilix.normal.update;

public interface IUpdateInterface {
    /**
     * 有新版本但可以正常使用App
     */
    void onRecommendUpdate();

    /**
     * Error
     */
    void onError(String reason);

    /**
     * App强制升级，更新App之前无法正常使用App
     */
    void onForceUpdate();

    /**
     * 已经是最新版本
     */
    void onAlreadyLatest();



    /**
     * 用户取消了更新
     */
    void onDownloadCancel(boolean needClean);
}
