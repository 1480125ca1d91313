package com.garreza.peach.manager;

import com.garreza.peach.MainApp;
import com.garreza.peach.customInterface.IVideoPlayer;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;

/**
 * One download-while-play task at a time through XLTaskHelper, into the app's cache folder.
 */
public class DownloadManagerXL
{
    private static final DownloadManagerXL instance = new DownloadManagerXL();

    private IVideoPlayer videoPlayer;
    private long taskId = -1;
    private File file;

    public static DownloadManagerXL getInstance()
    {
        return instance;
    }

    public void setVideoPlayer(IVideoPlayer videoPlayer)
    {
        this.videoPlayer = videoPlayer;
    }

    public IVideoPlayer getVideoPlayer()
    {
        return videoPlayer;
    }

    /** Starts fetching url; false when the engine refuses the link. */
    public boolean startTask(String url)
    {
        stopTask();
        file = new File(new File(MainApp.getContext().getCacheDir(), "xl"), "cast" + System.currentTimeMillis() + ".mp4");
        taskId = XLTaskHelper.instance().addThunderTask(url, file.getParent(), file.getName());
        if(taskId < 0)
        {
            return false;
        }
        if(videoPlayer != null)
        {
            videoPlayer.showStatus("正在下载视频");
        }
        return true;
    }

    /** The local address to play, or "" when no task runs or it failed. */
    public String getPlayUrl()
    {
        XLTaskInfo info = taskId < 0 ? null : XLTaskHelper.instance().getTaskInfo(taskId);
        if(info == null || info.mTaskStatus == XLTaskInfo.TASK_FAILED)
        {
            return "";
        }
        return XLTaskHelper.instance().getLoclUrl(file.getAbsolutePath());
    }

    public void stopTask()
    {
        if(taskId >= 0)
        {
            XLTaskHelper.instance().stopTask(taskId);
            taskId = -1;
        }
    }
}
