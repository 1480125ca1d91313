package com.garreza.peach.entity;

// An ad of the main data (image, text, action), read by key.
public class AppAd extends Kv
{
}
