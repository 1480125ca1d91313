/*
 * Event posted on the bus that carries six strings: source site, title, subtitle, url, vod id and
 * image. All are fixed at construction and read back through getters.
 */
package com.garreza.peach.rxjava;

// A phone asks this device to play a video.
public class CastVodEvent extends BusEvent
{
    private final String sourceSite;
    private final String title;
    private final String subTitle;
    private final String url;
    private final String vodId;
    private final String image;

    /**
     * Stores each value exactly as given, nulls included.
     */
    public CastVodEvent(String sourceSite, String title, String subTitle, String url, String vodId, String image)
    {
        this.sourceSite = sourceSite;
        this.title = title;
        this.subTitle = subTitle;
        this.url = url;
        this.vodId = vodId;
        this.image = image;
    }

    public String getSourceSite()
    {
        return sourceSite;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubTitle()
    {
        return subTitle;
    }

    public String getUrl()
    {
        return url;
    }

    public String getVodId()
    {
        return vodId;
    }

    public String getImage()
    {
        return image;
    }
}
