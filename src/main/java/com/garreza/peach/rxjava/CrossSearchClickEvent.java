package com.garreza.peach.rxjava;

import com.garreza.peach.entity.Kv;

// A button of a cross-search result card was clicked.
public class CrossSearchClickEvent extends BusEvent
{
    private final String action;
    private final Kv data;

    public CrossSearchClickEvent(String action, Kv data)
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
