package com.garreza.peach.rxjava;

// The sync page ended after a finished sync.
public class WeiXinSignedLocalEvent extends BusEvent
{
}
