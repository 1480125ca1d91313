package com.garreza.peach.rxjava;

// A phone has connected to this device.
public class PhoneLinkEvent extends BusEvent
{
    private final String phoneName;

    public PhoneLinkEvent(String phoneName)
    {
        this.phoneName = phoneName;
    }

    public String getPhoneName()
    {
        return phoneName;
    }
}
