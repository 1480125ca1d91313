package com.garreza.peach.rxjava;

import com.garreza.peach.entity.Kv;

// An item action to be run by the page.
public class KvActionEvent extends BusEvent
{
    private final Kv data;

    public KvActionEvent(Kv data)
    {
        this.data = data;
    }

    public Kv getData()
    {
        return data;
    }
}
