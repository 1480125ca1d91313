/*
 * Runs XiaoXiao searches by script. runSearch reads the "xiaoxiao" site config from
 * HotSitesDataPresenter. When the config's function map has a search entry, runSearch feeds the
 * config's scripts, that entry, and the keyword and page to a VideoAppSpider. Results are
 * forwarded unchanged, and both resolve methods hand siteData straight back without any request.
 */
package com.garreza.peach.search;

import android.util.Log;

import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.spider.VideoAppSpider;
import com.blankj.utilcode.util.ObjectUtils;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;

import org.apache.commons.lang3.StringUtils;

public class XiaoXiaoSearchImpl implements ISearchService {

    /**
     * pageSize is accepted here, but only words and page are handed to the spider.
     */
    private void runSearch(String keyword, int page, int pageSize, IAppCallback<Kv> callback) {
        Log.d("VIDEO_APP", "搜索小小视频");
        // needsUpgrade is set when the config lacks a function map or its search entry. The caller
        // then gets the upgrade-prompt error.
        boolean needsUpgrade = false;
        Kv engineConfig = MainDataPresenter.getInstance().getHotSitesDataPresenter().getSiteConfig("xiaoxiao");
        if (ObjectUtils.isNotEmpty(engineConfig) && engineConfig.containsKey("function")) {
            String scripts = engineConfig.getStr("scripts");
            Kv functions = engineConfig.getAsKv("function");
            if (ObjectUtils.isNotEmpty(functions) && functions.containsKey("search")) {
                String uri = functions.getStr("search");
                // Errors thrown while building or starting the spider become the generic
                // search-failure message; the spider's own outcomes go to callback through run.
                try {
                    VideoAppSpider spider = new VideoAppSpider(scripts, uri, Kv.by("words", keyword).set("page", page));
                    spider.run(callback);
                } catch (Exception e) {
                    // 输出异常信息
                    e.printStackTrace();
                    callback.onError("搜索失败...");
                }
            } else {
                needsUpgrade = true;
            }
        } else {
            needsUpgrade = true;
        }
        if (needsUpgrade) {
            callback.onError("请升级到最新版本支持");
        }
    }


    @Override
    public void search(String keyword, int page, int pageSize, IAppCallback<Kv> callback) {
        // Wraps the caller's callback in a pass-through, so the result and error reach it
        // unchanged.
        runSearch(keyword, page, pageSize, new IAppCallback<Kv>() {
            @Override
            public void onSuccess(Kv result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public String getName() {
        return "高速线路1";
    }

    @Override
    public void resolvePlayList(Kv siteData, IAppCallback<Kv> callback) {
        callback.onSuccess(siteData);
    }

    @Override
    public void resolveDetail(Kv siteData, IAppCallback<Kv> callback) {
        callback.onSuccess(siteData);
    }

    /**
     * Response handler that forwards a raw body to callback when it is non-empty and starts with
     * "{", and sends a search-failure message otherwise.
     */
    static class SearchResponseHandler extends RawResponseHandler {
        /**
         * Raw-typed, so onSuccess can pass the body String; it must be assigned before the handler
         * receives a response.
         */
        IAppCallback callback;
        @Override
        public void onFailure(int statusCode, String error) {
            callback.onError(error);
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            if (StringUtils.isNotEmpty(content) && content.startsWith("{")) {
                callback.onSuccess(content);
            } else {
                callback.onError("搜索失败...");
            }
        }
    }
}
