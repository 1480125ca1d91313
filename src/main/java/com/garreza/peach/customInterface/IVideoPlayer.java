package com.garreza.peach.customInterface;

/**
 * What a player screen is told by VideoViewManager and DownloadManagerXL.
 */
public interface IVideoPlayer
{
    void showStatus(String msg);

    void onPrepared();

    void onPlayFinished();

    void onPlayError(int what, int extra);

    void onLoadingStart();

    void onLoadingEnd();
}
