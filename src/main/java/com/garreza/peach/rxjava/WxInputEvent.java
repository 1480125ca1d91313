/*
 * Built by DeviceServer for the "wxInput" command from the keyword and vodType keys of its data,
 * and kept unchanged.
 */
package com.garreza.peach.rxjava;

// A phone typed a search keyword.
public class WxInputEvent extends BusEvent
{
    private final String keyword;
    private final String vodType;

    public WxInputEvent(String keyword, String vodType)
    {
        this.keyword = keyword;
        this.vodType = vodType;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public String getVodType()
    {
        return vodType;
    }
}
