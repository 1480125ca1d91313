/*
 * Puts a VideoView into the given container and starts the trailer at once. It then announces
 * itself on RxBus2, so its screen can call pause, resume and release later. A click on the
 * container asks for full screen with the same data.
 */
package com.garreza.peach.adapter;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.garreza.peach.entity.Kv;
import com.garreza.peach.rxjava.FullScreenEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.SetVodVideoAdapterEvent;

/**
 * The trailer playing silently in the detail block. Its screen learns of it by
 * SetVodVideoAdapterEvent (to pause, resume and release it); a click asks for full screen.
 */
public class VodVideoAdapter
{
    private final VideoView videoView;
    private final Kv data;

    public VodVideoAdapter(FrameLayout container, Kv video)
    {
        // Renames the trailer's video_url and cover_url to url and image, the keys FullScreenEvent
        // receives.
        data = Kv.by("title", video.getStr("title")).set("url", video.getStr("video_url")).set("image", video.getStr("cover_url"));
        videoView = new VideoView(container.getContext());
        // Afterwards the container holds only this VideoView.
        container.removeAllViews();
        container.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RxBus2.getInstance().post(new FullScreenEvent(true, data));
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // VideoView offers no volume or looping calls of its own, so mute and loop are set
                // on its MediaPlayer once the video is prepared.
                mp.setVolume(0f, 0f);
                mp.setLooping(true);
            }
        });
        videoView.setVideoURI(Uri.parse(data.getStr("url")));
        videoView.start();
        RxBus2.getInstance().post(new SetVodVideoAdapterEvent(this));
    }

    public void pause()
    {
        videoView.pause();
    }

    public void resume()
    {
        videoView.start();
    }

    public void release()
    {
        // Also hides the container the view was added to.
        videoView.stopPlayback();
        ((ViewGroup) videoView.getParent()).setVisibility(View.GONE);
    }
}
