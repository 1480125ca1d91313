/*
 * Pairs the action name of the clicked history-card button with the card's Kv, so a subscriber can
 * choose by action what to do with the data.
 */
package com.garreza.peach.rxjava;

import com.garreza.peach.entity.Kv;

// A button of a history card was clicked.
public class HistoryClickEvent extends BusEvent
{
    private final String action;
    private final Kv data;

    public HistoryClickEvent(String action, Kv data)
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
