package com.garreza.peach.rxjava;

// The cross search over all sources has ended.
public class CrossSearchCompleteEvent extends BusEvent
{
}
