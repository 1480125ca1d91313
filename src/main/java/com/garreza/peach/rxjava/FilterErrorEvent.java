/*
 * Same shape as ErrorEvent but not a subclass of it, so RxBus2 subscribers of ErrorEvent do not
 * receive it; only subscribers of this type do.
 */
package com.garreza.peach.rxjava;

// A filter page failed to load its data.
public class FilterErrorEvent extends BusEvent
{
    private final String title;
    private final String message;

    public FilterErrorEvent(String title, String message)
    {
        this.title = title;
        this.message = message;
    }

    public String getTitle()
    {
        return title;
    }

    public String getMessage()
    {
        return message;
    }
}
