package com.garreza.peach.entity;

// One search result: a grid card that also serves as the title's detail data, so every key the backend sends is kept.
public class SearchResultEntity extends Kv
{
}
