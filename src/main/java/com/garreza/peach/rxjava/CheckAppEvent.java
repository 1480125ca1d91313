package com.garreza.peach.rxjava;

// The play-source apps are loaded; the named app is to be checked.
public class CheckAppEvent extends BusEvent
{
    private final String appName;

    public CheckAppEvent(String appName)
    {
        this.appName = appName;
    }

    public String getAppName()
    {
        return appName;
    }
}
