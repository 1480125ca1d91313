package com.garreza.peach.rxjava;

// An episode of the detail page was picked.
public class OpenPlayEvent extends BusEvent
{
    private final int index;

    public OpenPlayEvent(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }
}
