/*
 * Runs 1090s searches and detail loads through the HotSitesDataPresenter held by MainDataPresenter
 * instead of through its own HTTP calls. A search takes two asynchronous steps. First, the
 * presenter's buildSearch function turns page, word and pageSize into a page URL. Then loadData
 * with dataType "search" fetches and parses that page. Detail and play-list resolution load the
 * entry's url with dataType "detail" and return the detail part of the result.
 */
package com.garreza.peach.search;

import android.util.Log;

import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.presenter.HotSitesDataPresenter;
import com.garreza.peach.presenter.MainDataPresenter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S1090Impl implements ISearchService {

    private static final Logger logger = LoggerFactory.getLogger(S1090Impl.class);


    @Override
    public void search(String keyword, int page, int pageSize, IAppCallback<Kv> callback) {
        Log.d("VIDEO_APP", "搜索1090s网站");
        Kv params = Kv.by("page", page).set("word", keyword).set("pageSize", pageSize);
        HotSitesDataPresenter presenter = MainDataPresenter.getInstance().getHotSitesDataPresenter();
        // This step only builds the URL; a failure here reaches the caller before any page is
        // loaded.
        presenter.callFunction("1090s", "buildSearch", params, new IAppCallback<Kv>() {
            @Override
            public void onSuccess(Kv result) {
                Log.d("VIDEO_APP", "获取页面地址成功" + result.getStr("url"));
                Kv config = Kv.by("dataFormat", "1090s").set("data", result.getStr("url")).set("dataType", "search");
                presenter.loadData(config, "", new IAppCallback<Kv>() {
                    @Override
                    public void onSuccess(Kv kv) {
                        // The loaded result itself is returned, with list copied from
                        // content.data, so callers read hits from list as with the other sources.
                        // A result without content counts as a failed search.
                        if (kv.containsKey("content")) {
                            kv.set("list", kv.getAsKv("content").getAsKvList("data"));
                            callback.onSuccess(kv);
                        } else {
                            callback.onError("搜索失败...");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        callback.onError(error);
                    }
                });

            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public String getName() {
        return "90高清";
    }

    @Override
    public void resolvePlayList(Kv siteData, IAppCallback<Kv> callback) {
        // Unlike the API-backed sources, resolution here keys on the entry's url, not its vodId.
        if (siteData.containsKey("playList") && siteData.getAsKvList("playList").size() > 0) {
            callback.onSuccess(siteData);
        } else {
            // Loads the detail page from url and hands back the parsed detail (title, playList,
            // dataFormat "1090s"), as resolveDetail does.
            Kv config = Kv.by("dataFormat", "1090s").set("data", siteData.getStr("url")).set("dataType", "detail");
            MainDataPresenter.getInstance().getHotSitesDataPresenter().loadData(config, "", new IAppCallback<Kv>() {
                @Override
                public void onSuccess(Kv kv) {
                    callback.onSuccess(kv.getAsKv("detail"));
                }

                @Override
                public void onError(String error) {
                    callback.onError(error);
                }
            });
        }
    }

    @Override
    public void resolveDetail(Kv siteData, IAppCallback<Kv> callback) {
        // Same steps as resolvePlayList; an already-filled playList returns siteData as is.
        if (siteData.containsKey("playList") && siteData.getAsKvList("playList").size() > 0) {
            callback.onSuccess(siteData);
        } else {
            Kv config = Kv.by("dataFormat", "1090s").set("data", siteData.getStr("url")).set("dataType", "detail");
            MainDataPresenter.getInstance().getHotSitesDataPresenter().loadData(config, "", new IAppCallback<Kv>() {
                @Override
                public void onSuccess(Kv kv) {
                    // Only the detail part of the loaded result reaches the caller.
                    callback.onSuccess(kv.getAsKv("detail"));
                }

                @Override
                public void onError(String error) {
                    callback.onError(error);
                }
            });
        }
    }

}
