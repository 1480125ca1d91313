package com.garreza.peach.rxjava;

import com.garreza.peach.adapter.VodVideoAdapter;

// The trailer player of the detail page was created.
public class SetVodVideoAdapterEvent extends BusEvent
{
    private final VodVideoAdapter adapter;

    public SetVodVideoAdapterEvent(VodVideoAdapter adapter)
    {
        this.adapter = adapter;
    }

    public VodVideoAdapter getAdapter()
    {
        return adapter;
    }
}
