/*
 * One picked filter word as a key and value pair, both final and handed to subscribers unchanged.
 */
package com.garreza.peach.rxjava;

// A filter word was picked.
public class FilterWordsEvent extends BusEvent
{
    private final String key;
    private final String value;

    public FilterWordsEvent(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}
