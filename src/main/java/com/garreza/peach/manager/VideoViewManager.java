/*
 * Wraps a VideoView for a player activity. init hooks the media callbacks to the activity's
 * IVideoPlayer methods, play loads an address, and the seek methods gather key presses into one
 * target before a single jump. The constructor needs the activity to implement IVideoPlayer and
 * the layout to hold R.id.videoView. init must run before play for prepared to track the player's
 * state.
 */
package com.garreza.peach.manager;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.garreza.peach.R;
import com.garreza.peach.customInterface.IVideoPlayer;

/**
 * Plays one address in the layout's VideoView (id videoView) and tells the activity, an
 * IVideoPlayer, what happens. Seeking moves a target 10 s per key and jumps there on stopSeek.
 */
public class VideoViewManager
{
    private static final int SEEK_STEP = 10000;

    private final IVideoPlayer player;
    private final VideoView videoView;
    /**
     * Set only by onPrepared, and cleared by play, stop and errors; resume starts playback only
     * while it is true.
     */
    private boolean prepared;
    private boolean seeking;
    /**
     * While seeking is true, this holds the position in ms that stopSeek will jump to.
     */
    private int seekTarget;

    public VideoViewManager(Activity activity, View rootView)
    {
        this.player = (IVideoPlayer) activity;
        this.videoView = rootView.findViewById(R.id.videoView);
    }

    public void init()
    {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                prepared = true;
                player.onPrepared();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                player.onPlayFinished();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                prepared = false;
                player.onPlayError(what, extra);
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                return true;
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener()
        {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra)
            {
                if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
                {
                    player.onLoadingStart();
                }
                else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                {
                    player.onLoadingEnd();
                }
                // False leaves info events to VideoView's default handling as well.
                return false;
            }
        });
    }

    public void play(String title, String url)
    {
        // Cleared before loading so that resume cannot start the new address before it is
        // prepared.
        prepared = false;
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    public void pause()
    {
        videoView.pause();
    }

    public void resume()
    {
        if(prepared)
        {
            videoView.start();
        }
    }

    public void stop()
    {
        prepared = false;
        videoView.stopPlayback();
    }

    public void release()
    {
        stop();
        videoView.suspend();
    }

    public void seekForward()
    {
        seek(SEEK_STEP);
    }

    public void seekBackward()
    {
        seek(-SEEK_STEP);
    }

    private void seek(int step)
    {
        if(!seeking)
        {
            seeking = true;
            // The first key of a burst starts from the playing position; later keys build on the
            // stored target.
            seekTarget = videoView.getCurrentPosition();
        }
        int duration = videoView.getDuration();
        // Clamped to 0..duration when the duration is known. For example, at 50 s of a 55 s video,
        // forward gives min(55000, 60000) = 55000. When the duration is 0 or less, only the lower
        // bound applies.
        seekTarget = Math.max(0, duration > 0 ? Math.min(duration, seekTarget + step) : seekTarget + step);
        // Shows whole seconds of the target, e.g. 55000 ms as 55s.
        player.showStatus((step > 0 ? "快进 " : "快退 ") + seekTarget / 1000 + "s");
    }

    public boolean isSeeking()
    {
        return seeking;
    }

    public void stopSeek()
    {
        seeking = false;
        // Jumps once, after the keys stop, to the gathered target, then clears the status line.
        videoView.seekTo(seekTarget);
        player.showStatus("");
    }

    public String getLoadingSpeed()
    {
        return "已缓冲" + videoView.getBufferPercentage() + "%";
    }
}
