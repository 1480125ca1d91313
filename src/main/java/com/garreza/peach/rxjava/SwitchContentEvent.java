package com.garreza.peach.rxjava;

import com.garreza.peach.entity.Kv;

// The home page is to show another page.
public class SwitchContentEvent extends BusEvent
{
    private final Kv data;

    public SwitchContentEvent(Kv data)
    {
        this.data = data;
    }

    public Kv getData()
    {
        return data;
    }
}
