/*
 * Holds the title and message to show when a page's data fails to load; both are final and are
 * returned as given.
 */
package com.garreza.peach.rxjava;

// A page failed to load its data.
public class ErrorEvent extends BusEvent
{
    private final String title;
    private final String message;

    public ErrorEvent(String title, String message)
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
