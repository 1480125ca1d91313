/*
 * Describes one play source of a title: its name, title, update note, sort value and an episode
 * list of Kv items. Sources compare by sort value, so a sorted list puts the lowest value first.
 */
package com.garreza.peach.entity;

import java.util.List;

// One play source of a title (a site with its episodes); sources sort by ascending sort value.
public class VodSource implements Comparable<VodSource>
{
    private String name;
    private String title;
    private String updateInfo;
    private int sort;
    private List<Kv> playList;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUpdateInfo()
    {
        return updateInfo;
    }

    public int getSort()
    {
        return sort;
    }

    public void setSort(int sort)
    {
        this.sort = sort;
    }

    public List<Kv> getPlayList()
    {
        return playList;
    }

    public void setPlayList(List<Kv> playList)
    {
        this.playList = playList;
    }

    /**
     * Integer.compare avoids the overflow that subtracting two sort values could hit. Equal sort
     * values compare as 0, so their order is kept under a stable sort such as Collections.sort.
     */
    @Override
    public int compareTo(VodSource other)
    {
        return Integer.compare(sort, other.sort);
    }
}
