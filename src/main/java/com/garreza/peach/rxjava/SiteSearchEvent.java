/*
 * Built by DeviceServer for the "siteSearch" command from the keyword, vodType and site keys of
 * its data; the three values are final and passed on unchanged.
 */
package com.garreza.peach.rxjava;

// A phone starts a search on one site.
public class SiteSearchEvent extends BusEvent
{
    private final String keyword;
    private final String vodType;
    private final String site;

    public SiteSearchEvent(String keyword, String vodType, String site)
    {
        this.keyword = keyword;
        this.vodType = vodType;
        this.site = site;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public String getVodType()
    {
        return vodType;
    }

    public String getSite()
    {
        return site;
    }
}
