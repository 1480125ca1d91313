package com.garreza.peach.presenter;

import com.garreza.peach.entity.Kv;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot sites of the main data: each has a title, a name, a type, its scripts and functions.
 */
public class HotSitesDataPresenter
{
    private final List<Kv> sites;

    public HotSitesDataPresenter(List<Kv> sites)
    {
        this.sites = sites == null ? new ArrayList<Kv>() : sites;
    }

    public Kv getItem(int index)
    {
        return sites.get(index);
    }

    public int getCount()
    {
        return sites.size();
    }

    public Kv findByTitle(String title)
    {
        for(Kv site : sites)
        {
            if(StringUtils.equals(site.getStr("title"), title))
            {
                return site;
            }
        }
        return null;
    }

    public Kv getSiteConfig(String name)
    {
        for(Kv site : sites)
        {
            if(StringUtils.equals(site.getStr("name"), name))
            {
                return site;
            }
        }
        return null;
    }
}
