package com.garreza.peach.rxjava;

// An update package is to be downloaded and installed.
public class InstallAPKEvent extends BusEvent
{
    private final String url;

    public InstallAPKEvent(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }
}
