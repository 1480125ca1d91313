/*
 * Keeps the state of one site's filter page: the filter sections from the first reply, the chosen
 * filters, and the contents and paging of the pages loaded so far. setFilter only stages a change.
 * loadPage sends it through the site script's buildFilter and loads the url that comes back. It
 * commits the staged filters and new contents only when the reply has a content part, so a failed
 * or empty load leaves the earlier selection and contents in place.
 */
package com.garreza.peach.presenter;

import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A site's filter page (pageConfig: dataFormat = site, data = the list page): its filter sections (key, label,
 * list of title/value words), the contents of the pages loaded so far and the page count. A filter word
 * reloads page 1; it stays chosen only when something matches.
 */
public class FilterPageDataPresenter
{
    private final Kv pageConfig;
    private final List<Kv> contents = new ArrayList<>();
    private final List<Kv> sections;
    /**
     * Committed filters keyed by section key, in the order the keys were first chosen.
     */
    private Map<String, String> filters = new LinkedHashMap<>();
    /**
     * A staged copy of filters with one change; null when nothing is staged.
     */
    private Map<String, String> pending;
    private int page;
    private int pageCount;

    public FilterPageDataPresenter(Kv pageConfig, Kv kv)
    {
        this.pageConfig = pageConfig;
        List<Kv> list = kv.getAsKvList("filters");
        sections = list == null ? new ArrayList<Kv>() : list;
        // The constructor's reply counts as the first load and replaces any contents.
        take(kv, true);
    }

    private void take(Kv kv, boolean reset)
    {
        Kv content = kv.getAsKv("content");
        if(content != null)
        {
            if(reset)
            {
                contents.clear();
            }
            // A content part must carry a data list; the new items go after the kept ones unless
            // reset.
            contents.addAll(content.getAsKvList("data"));
            // Missing numbers default to 1, so a reply without them reports no more data.
            page = content.getToInt("page", 1);
            pageCount = content.getToInt("pageCount", 1);
        }
    }

    public void setFilter(String key, String value)
    {
        // Copies the committed filters rather than the staged ones, so a second setFilter before
        // loadPage drops the first change: choosing year and then type stages only type.
        pending = new LinkedHashMap<>(filters);
        pending.put(key, value);
    }

    /** Page 1 with the chosen filters (reset) or the next page; answers the script's reply. */
    public void loadPage(final boolean reset, final IAppCallback<Kv> cb)
    {
        // The staged set is taken and cleared at once, so after a failed load the next one uses
        // the committed filters again.
        final Map<String, String> wanted = pending != null ? pending : filters;
        pending = null;
        final HotSitesDataPresenter sites = MainDataPresenter.getInstance().getHotSitesDataPresenter();
        final String site = pageConfig.getStr("dataFormat");
        // With page 3 loaded, reset false asks for page 4 and reset true asks for page 1.
        Kv params = Kv.by("data", pageConfig.getStr("data")).set("page", reset ? 1 : page + 1).set("filters", wanted);
        sites.callFunction(site, "buildFilter", params, new IAppCallback<Kv>()
        {
            @Override
            public void onSuccess(Kv result)
            {
                // The url the script built is loaded as a filter request of the same site.
                sites.loadData(Kv.by("dataFormat", site).set("dataType", "filter").set("data", result.getStr("url")), "", new IAppCallback<Kv>()
                {
                    @Override
                    public void onSuccess(Kv data)
                    {
                        if(data.containsKey("content"))
                        {
                            // Committed only on a reply with content, so the shown selection
                            // matches the shown contents.
                            filters = wanted;
                            take(data, reset);
                        }
                        // The caller gets every reply, with or without content.
                        cb.onSuccess(data);
                    }

                    @Override
                    public void onError(String error)
                    {
                        cb.onError(error);
                    }
                });
            }

            @Override
            public void onError(String error)
            {
                cb.onError(error);
            }
        });
    }

    public List<Kv> getContents()
    {
        return contents;
    }

    public Kv getContent(int position)
    {
        return contents.get(position);
    }

    public int getContentCount()
    {
        return contents.size();
    }

    public int getPageCount()
    {
        return pageCount;
    }

    public Kv getSection(int position)
    {
        return sections.get(position);
    }

    public int getSectionCount()
    {
        return sections.size();
    }

    /** The chosen value of a section ("" when none is). */
    public String getSelection(int position)
    {
        // Looks the section's key up among the committed filters, so a staged choice does not show
        // until its load succeeds.
        String value = filters.get(sections.get(position).getStr("key"));
        return value == null ? "" : value;
    }

    public boolean hasMoreData()
    {
        // For example, page 2 of pageCount 5 has more; page 5 of 5 does not.
        return page < pageCount;
    }
}
