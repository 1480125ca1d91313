package com.garreza.peach.presenter;

import com.garreza.peach.entity.Kv;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of a site's page (its script's "sections": label and list of items), shown PAGE_SIZE
 * sections at a time: load more shows the next page of them. The shown count is always whole pages; the
 * places past the last section are empty.
 */
public class PageDataPresenter
{
    public static final int PAGE_SIZE = 2;

    private final List<Kv> sections;
    private int pageIndex;

    public PageDataPresenter(Kv kv)
    {
        List<Kv> list = kv == null ? null : kv.getAsKvList("sections");
        sections = list == null ? new ArrayList<Kv>() : list;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public int getPageSize()
    {
        return PAGE_SIZE;
    }

    public boolean hasMoreData()
    {
        return sections.size() > PAGE_SIZE;
    }

    /** Moves on to the next page; true while pages remain after it. */
    public boolean hasNextPage()
    {
        pageIndex++;
        return (pageIndex + 1) * PAGE_SIZE < sections.size();
    }

    public int getCount()
    {
        int pages = (sections.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        return Math.min(pageIndex + 1, pages) * PAGE_SIZE;
    }

    /** The section at a place, or null for an empty place. */
    public Kv getSection(int position)
    {
        return position < sections.size() ? sections.get(position) : null;
    }
}
