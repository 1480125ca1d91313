package com.garreza.peach.rxjava;

import com.garreza.peach.entity.Kv;

// A button or item of the detail page was clicked.
public class ClickEvent extends BusEvent
{
    private final String action;
    private final Kv data;

    public ClickEvent(String action, Kv data)
    {
        this.action = action;
        this.data = data;
    }

    public String getAction()
    {
        return action;
    }

    public Kv getData()
    {
        return data;
    }
}
