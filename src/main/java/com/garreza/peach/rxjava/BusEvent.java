package com.garreza.peach.rxjava;

// Base of every event posted on RxBus2; subscribers take toObservable(BusEvent.class) and test the type.
public abstract class BusEvent
{
}
