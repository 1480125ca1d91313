package com.garreza.peach.entity;

import java.util.List;

// Backend answer to a play-source request: data.type (0 play, 1 sync first, 2 site's own list) and the sources.
public class PlaySourcesResult
{
    private Kv data;
    private List<VodSource> list;

    public Kv getData()
    {
        return data;
    }

    public List<VodSource> getList()
    {
        return list;
    }
}
