package com.garreza.peach.rxjava;

// The page list is to scroll back to the top.
public class ScrollToTopEvent extends BusEvent
{
}
