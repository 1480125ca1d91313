/*
 * Plays one video whose title and link come from the intent extras "title" and "url". Links that
 * start or end with an entry of castPrefixes go through DownloadManagerXL: a task is started, and
 * 2000 ms later its play URL is handed to VideoViewManager. Any other link goes to
 * VideoViewManager directly. The activity registers itself with DownloadManagerXL and implements
 * IVideoPlayer, whose callbacks switch the status, loading and speed overlays and set the ready
 * flag that gates D-pad seeking. Back and the end of playback run release, which cancels the
 * timers, stops the task and finishes; onDestroy repeats the cleanup for other ways of closing.
 */
package com.garreza.peach.view;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.R;
import com.garreza.peach.customInterface.IVideoPlayer;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.manager.DownloadManagerXL;
import com.garreza.peach.manager.VideoViewManager;
import com.garreza.peach.utils.ToastUtil;
import com.wang.avi.AVLoadingIndicatorView;
import com.xunlei.downloadlib.XLTaskHelper;

import java.util.Timer;
import java.util.TimerTask;

public class CastPlayerActivity extends BaseActivity implements IVideoPlayer {

    private VideoViewManager videoViewManager;
    private View rootView;
    private String videoTitle;
    private String playUrl;
    /**
     * ready is false until onPrepared and false again after onPlayError; only while it is true do
     * left and right seek.
     */
    private boolean ready;
    /**
     * paused follows onPause and onResume so that onPrepared can hold playback when the video
     * becomes ready while the screen is in the background.
     */
    private boolean paused;
    private Timer loadTimer;
    private Timer progressTimer;
    private Timer speedTimer;
    private final String[] castPrefixes = {
            "magnet:?",
            "thunder://",
            "ed2k://",
            "ftp://",
            ".torrent",
            ".mp4"
    };
    @Bind(R.id.rloMain)
    RelativeLayout rloMain;
    @Bind(R.id.txtTitle)
    TextView txtTitle;
    @Bind(R.id.lloLoadInfo)
    LinearLayout lloLoadInfo;
    @Bind(R.id.txtStatusInfo)
    TextView txtStatusInfo;
    @Bind(R.id.txtStatusInfoLoading)
    AVLoadingIndicatorView txtStatusInfoLoading;
    @Bind(R.id.lloLoading)
    LinearLayout lloLoading;
    @Bind(R.id.txtLoadingSpeed)
    TextView txtLoadingSpeed;

    @Override
    void onDataLoaded() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_cast_player, null);
        setContentView(rootView);
        //绑定控件
        ButterKnife.bind(this);
        DisplayManager.scaleView(rloMain);
        videoTitle = getIntent().getStringExtra("title");
        playUrl = getIntent().getStringExtra("url");
        DownloadManagerXL.getInstance().setVideoPlayer(this);
        // stopTask is called here, before startPlayback may call startTask for this link.
        DownloadManagerXL.getInstance().stopTask();
        // initPlayer must come before bindTitle, because bindTitle calls startPlayback, which
        // plays through videoViewManager.
        initPlayer();
        bindTitle();
    }

    private void initPlayer() {
        videoViewManager = new VideoViewManager(this, rootView);
        videoViewManager.init();
    }

    private void bindTitle() {
        txtTitle.setText(videoTitle);
        startPlayback();
    }

    private void startCastPlayback(String url) {
        // When startTask refuses the link, the error overlay is shown and no timer is scheduled,
        // so getPlayUrl is never asked.
        if (!DownloadManagerXL.getInstance().startTask(url)) {
            onPlayError(0, 0);
            txtStatusInfo.setText("播放出错,该视频种子已被下架");
            txtStatusInfoLoading.setVisibility(View.GONE);
            return;
        }
        // One-shot timer: after 2000 ms the play URL is read from the started task. The work is
        // moved onto the UI thread because it updates views and videoViewManager.
        loadTimer = new Timer();
        loadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //启动迅雷边下边播
                            String playUrl = DownloadManagerXL.getInstance().getPlayUrl();
                            Log.i("CastPlayerActivity", "开始迅雷边下边播..." + videoTitle + ":" + playUrl);
                            // The local playUrl shadows the field, which keeps the original link.
                            // An empty result is shown as a parse failure and nothing is played.
                            if (playUrl.isEmpty()) {
                                onPlayError(0, 0);
                                txtStatusInfo.setText("播放出错,视频解析失败");
                                txtStatusInfoLoading.setVisibility(View.GONE);
                            } else {
                                txtStatusInfo.setText("正在加载视频");
                                videoViewManager.play(videoTitle, playUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 2000);

    }

    public void startPlayback() {
        Log.d("CastPlayerActivity", "当前播放地址：" + playUrl);
        if (isCastLink(playUrl)) {
            startCastPlayback(playUrl);
        } else {
            Log.i("CastPlayerActivity", "开始正常播放..." + videoTitle + ":" + playUrl);
            txtStatusInfo.setText("正在加载视频");
            videoViewManager.play(videoTitle, playUrl);
        }
    }

    @Override
    public void showStatus(String msg) {
        txtStatusInfo.setText(msg);
    }

    private boolean isCastLink(String url) {
        boolean isCastLink = false;
        for (String prefix : castPrefixes) {
            if (url.startsWith(prefix) || url.endsWith(prefix)) {
                isCastLink = true;
                break;
            }
        }
        return isCastLink;
    }

    @Override
    public void onPrepared() {
        // If the activity was paused while loading, the player is paused as soon as it is ready,
        // so it does not play in the background; onResume later calls resume.
        if (paused) {
            videoViewManager.pause();
        }
        ready = true;
        lloLoadInfo.setVisibility(View.GONE);
        txtStatusInfo.setText("");
        txtStatusInfoLoading.setVisibility(View.GONE);
    }

    @Override
    public void onPlayFinished() {
        ToastUtil.showToastLong("播放完成");
        // release finishes the activity, so a finished video closes the screen.
        release();
    }

    @Override
    public void onPlayError(int what, int extra) {
        // Clearing ready blocks seek keys after a failure. startCastPlayback calls this and then
        // replaces the generic 播放失败 text with a more specific message.
        ready = false;
        lloLoadInfo.setVisibility(View.VISIBLE);
        txtStatusInfo.setText("播放失败");
        txtStatusInfoLoading.setVisibility(View.GONE);
        videoViewManager.stop();
    }

    @Override
    public void onLoadingStart() {
        // Only one speed timer is created. It refreshes every 1000 ms from the first call and
        // keeps running after onLoadingEnd, until release or onDestroy cancels it.
        if (speedTimer == null) {
            speedTimer = new Timer();
            speedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                txtLoadingSpeed.setText(videoViewManager.getLoadingSpeed());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
        lloLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingEnd() {
        lloLoading.setVisibility(View.GONE);
    }


    private void cancelLoadTimer() {
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Nulling the field after cancel lets onLoadingStart create a new speed timer and makes
     * repeated cancel calls do nothing.
     */
    private void cancelSpeedTimer() {
        if (speedTimer != null) {
            speedTimer.cancel();
            speedTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until onPrepared sets ready, keys get the default handling, so the seek keys do nothing
        // while loading.
        if (!ready) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right are consumed here. Each key-down, including key repeats, calls
                // seekBackward or seekForward.
                cancelProgressTimer();
                videoViewManager.seekBackward();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                cancelProgressTimer();
                videoViewManager.seekForward();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!ready) {
            return super.onKeyUp(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // When left or right is released during a seek, stopSeek ends it and the key is
                // consumed; otherwise default handling applies.
                if (videoViewManager.isSeeking() && ready) {
                    videoViewManager.stopSeek();
                    return true;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        Log.i("CastPlayerActivity", "onPause");
        super.onPause();
        paused = true;
        if (videoViewManager != null) {
            videoViewManager.pause();
        }
    }

    @Override
    protected void onResume() {
        Log.i("CastPlayerActivity", "onResume");
        super.onResume();
        paused = false;
        if (videoViewManager != null) {
            videoViewManager.resume();
        }
    }


    @Override
    protected void onDestroy() {
        Log.i("CastPlayerActivity", "onDestroy");
        // Closed without back or the end of playback (rotation, the system, a newer cast): the
        // timers and the player stop here, and the task too unless a newer player has taken over.
        cancelLoadTimer();
        cancelProgressTimer();
        cancelSpeedTimer();
        if (videoViewManager != null) {
            videoViewManager.release();
        }
        if (DownloadManagerXL.getInstance().getVideoPlayer() == this) {
            DownloadManagerXL.getInstance().stopTask();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called; release ends the screen through finish instead.
        release();
    }

    /**
     * Unlike onDestroy, release always stops the task and also calls XLTaskHelper unInit before
     * finish. The finish then leads to onDestroy, where the timer cancels find null fields and
     * skip.
     */
    private void release() {
        cancelLoadTimer();
        cancelProgressTimer();
        cancelSpeedTimer();
        if (videoViewManager != null) {
            videoViewManager.release();
        }
        DownloadManagerXL.getInstance().stopTask();
        XLTaskHelper.instance().unInit();
        finish();
    }


}
