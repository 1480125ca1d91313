package com.garreza.peach.entity;

/**
 * State of this device towards the backend.
 */
public class DeviceInfo
{
    private boolean bindDevice;

    public void setBindDevice(boolean bindDevice)
    {
        this.bindDevice = bindDevice;
    }
}
