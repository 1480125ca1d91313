/*
 * Holds one page of search results as the backend sends them: the total number of matches and the
 * entries of this page.
 */
package com.garreza.peach.entity;

import java.util.List;

// One page of backend search results.
public class SearchResult
{
    private int total;
    private List<SearchResultEntity> list;

    public int getTotal()
    {
        return total;
    }

    public List<SearchResultEntity> getList()
    {
        return list;
    }
}
