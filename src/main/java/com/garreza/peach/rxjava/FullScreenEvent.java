package com.garreza.peach.rxjava;

import com.garreza.peach.entity.Kv;

// The trailer player asks to go (or leave) full screen.
public class FullScreenEvent extends BusEvent
{
    private final boolean fullScreen;
    private final Kv data;

    public FullScreenEvent(boolean fullScreen, Kv data)
    {
        this.fullScreen = fullScreen;
        this.data = data;
    }

    public boolean isFullScreen()
    {
        return fullScreen;
    }

    public Kv getData()
    {
        return data;
    }
}
