package com.garreza.peach.rxjava;

// The phone finished the WeChat sign-in.
public class WeiXinSignedEvent extends BusEvent
{
}
