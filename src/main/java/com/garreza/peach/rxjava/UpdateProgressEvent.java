package com.garreza.peach.rxjava;

// Progress of the phone sync (status "3" is the end).
public class UpdateProgressEvent extends BusEvent
{
    private final String status;

    public UpdateProgressEvent(String status)
    {
        this.status = status;
    }

    public String getStatus()
    {
        return status;
    }
}
