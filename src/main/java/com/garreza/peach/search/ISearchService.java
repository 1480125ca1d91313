/*
 * Common contract for the video sources: keyword search by page, a display name, and asynchronous
 * play-list and detail resolution.
 */
package com.garreza.peach.search;

import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;

public interface ISearchService {

    public void search(String keyword, int page, int pageSize, IAppCallback<Kv> callback);
    public String getName();
    public void resolvePlayList(Kv siteData, IAppCallback<Kv> callback);
    public void resolveDetail(Kv siteData, IAppCallback<Kv> callback);

}
