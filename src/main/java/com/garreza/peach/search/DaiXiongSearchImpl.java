/*
 * Adapts the DaiXiong video source to ISearchService. search posts a JSON payload through
 * MainApp's shared myOkHttp client, postSearch filters the raw body, and parseResponse turns the
 * infoList items into Kv entries tagged with dataFormat "daixiong" via parseSearchItem.
 * resolvePlayList and resolveDetail reuse siteData when it already carries a non-empty playList.
 * Otherwise they fetch the movie detail by vodId from DaiXiong and reshape it with parseDetail.
 * Results and errors reach the caller through the supplied IAppCallback.
 */
package com.garreza.peach.search;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garreza.peach.MainApp;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.DaiXiong;
import com.garreza.peach.parse.callback.IAppCallback;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaiXiongSearchImpl implements ISearchService {

    private static final Logger logger = LoggerFactory.getLogger(DaiXiongSearchImpl.class);

    /**
     * Maps one search hit to the shared item shape: vodId and uuid both take the item id, and
     * episodes and updateInfo both take the latest text. Actors and directors are split on a
     * single space, so "A B" gives [A, B], and a double space leaves an empty name between them.
     */
    private Kv parseSearchItem(JSONObject obj) {
        return Kv.by("title", obj.getString("name")).set("dataFormat", "daixiong")
                .set("score", obj.getString("score"))
                .set("intro", obj.getString("advWords"))
                .set("image", obj.getString("coverImageV"))
                .set("vodId", obj.getString("id"))
                .set("uuid", obj.getString("id"))
                .set("year", obj.getString("year"))
                .set("tags", obj.getString("content"))
                .set("area", obj.getString("areaName"))
                .set("actors", Arrays.asList(obj.getString("actors").split(" ")))
                .set("directors", Arrays.asList(obj.getString("director").split(" ")))
                .set("episodes", obj.getString("latest"))
                .set("updateInfo", obj.getString("latest"));
    }


    /**
     * Reshapes a detail response: movieInfo supplies the fields and the playList, and maybeLikes
     * supplies the recommendations. Unlike parseSearchItem, names are split on "/", and episodes
     * holds the number of movieSubsets rather than a text.
     */
    private Kv parseDetail(Kv data) {
        Kv movieInfo = data.getAsKv("movieInfo");
        List<Kv> maybeLikes = data.getAsKvList("maybeLikes");
        Kv detail = Kv.by("title", movieInfo.getStr("name")).set("dataFormat", "daixiong")
                .set("type", movieInfo.getStr("parentType").toLowerCase())
                .set("score", movieInfo.getStr("score"))
                .set("intro", movieInfo.getStr("profile"))
                .set("image", movieInfo.getStr("coverImageVertical"))
                .set("vodId", movieInfo.getStr("movieId"))
                .set("uuid", movieInfo.getStr("movieId"))
                .set("year", movieInfo.getStr("year"))
                .set("tags", movieInfo.getStr("tag"))
                .set("area", movieInfo.getStr("areaName"))
                .set("actors", Arrays.asList(movieInfo.getStr("actors").split("/")))
                .set("directors", Arrays.asList(movieInfo.getStr("director").split("/")))
                .set("episodes", movieInfo.getAsKvList("movieSubsets").size())
                .set("updateInfo", movieInfo.getStr("latest"));
        List<Kv> movieSubsets = movieInfo.getAsKvList("movieSubsets");
        List<Kv> playList = new ArrayList<>();
        // Episode numbers are 1-based and follow list order. With three subsets the entries get
        // episode 1, 2 and 3, and the same number ends each play URL after the movieId.
        for (int i = 0; i < movieSubsets.size(); i++) {
            playList.add(Kv.by("title", movieSubsets.get(i).getStr("term"))
                    .set("url", String.format("https://dxys.live/id/%s/index/%d", movieInfo.getStr("movieId"), i + 1))
                    .set("episode", i + 1));
        }
        detail.set("playList", playList);
        List<Kv> recommends = new ArrayList<Kv>();
        // Each recommendation carries an onClick that opens its own detail through the daixiong
        // format with its movieId as data; the grid and size numbers are the same for every item.
        for (Kv recommend : maybeLikes) {
            recommends.add(Kv.by("image", recommend.getStr("coverImage"))
                    .set("title", recommend.getStr("name"))
                    .set("info", recommend.getStr("latest"))
                    .set("vodId", recommend.getStr("movieId"))
                    .set("desc", recommend.getStr(""))
                    .set("onClick", Kv.by("action", "detail").set("dataFormat","daixiong").set("data", recommend.getStr("movieId")).set("siteType", 1))
                    .set("gridType", 5).set("col", 12).set("row", 20));
        }
        // The section is always set; when maybeLikes has no entries, total is 0 and list is empty.
        detail.set("recommendations", Kv.by("section", "recommendations").set("label", "猜你喜欢").set("total", recommends.size()).set("list", recommends).set("height", 230));
        return detail;
    }



    /**
     * Sends the search POST with headers and a JSON payload built by DaiXiong and reports the raw
     * body. A body counts as success only when it is non-empty and starts with "{". Anything else
     * gets the same search-failure message as an exception raised while building or enqueueing the
     * request.
     */
    private void postSearch(String keyword, int page, int pageSize, IAppCallback<String> callback) {
        Log.d("VIDEO_APP", "搜索袋熊视频");
        try {
            MainApp.getInstance().myOkHttp.post().url(DaiXiong.getInstance().buildUrl("search"))
                    .headers(DaiXiong.getInstance().buildHeaders())
                    .jsonParams(DaiXiong.getInstance().buildSearchPayload(keyword, page, pageSize))
                    .enqueue(new RawResponseHandler() {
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
                    });
        } catch (Exception e) {
            // log the exception
            e.printStackTrace();
            callback.onError("搜索失败...");
        }
    }

    /**
     * Chains postSearch into parseResponse, so the caller sees either one parsed result Kv or an
     * error string.
     */
    @Override
    public void search(String keyword, int page, int pageSize, IAppCallback<Kv> callback) {
        postSearch(keyword, page, pageSize, new IAppCallback<String>() {
            @Override
            public void onSuccess(String data) {
                parseResponse(data, callback);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public String getName() {
        return "高速线路3";
    }

    @Override
    public void resolvePlayList(Kv siteData, IAppCallback<Kv> callback) {
        // A siteData that already holds a non-empty playList is passed back unchanged, with no
        // network call.
        if (siteData.containsKey("playList") && siteData.getAsKvList("playList").size() > 0) {
            callback.onSuccess(siteData);
        } else {
            DaiXiong.getInstance().getMovieDetail(siteData.getStr("vodId"),
                    new IAppCallback<Kv>() {
                        @Override
                        public void onSuccess(Kv data) {
                            callback.onSuccess(parseDetail(data));
                        }

                        @Override
                        public void onError(String msg) {
                            callback.onError(msg);
                        }
                    });
        }
    }

    /**
     * Same path as resolvePlayList: a fetched detail always comes back in the parseDetail shape,
     * with title, playList and recommendations.
     */
    @Override
    public void resolveDetail(Kv siteData, IAppCallback<Kv> callback) {
        if (siteData.containsKey("playList") && siteData.getAsKvList("playList").size() > 0) {
            callback.onSuccess(siteData);
        } else {
            DaiXiong.getInstance().getMovieDetail(siteData.getStr("vodId"),
                    new IAppCallback<Kv>() {
                        @Override
                        public void onSuccess(Kv data) {
                            callback.onSuccess(parseDetail(data));
                        }

                        @Override
                        public void onError(String msg) {
                            callback.onError(msg);
                        }
                    });
        }
    }

    /**
     * Delivers exactly one outcome. It calls onSuccess only when at least one usable item exists;
     * every other path leaves failed true and ends in onError.
     */
    private void parseResponse(String data, IAppCallback<Kv> callback) {
        boolean failed = true;
        // Bodies that are empty or are not a JSON object fall through to the no-data error at the
        // end.
        if (StringUtils.isNotEmpty(data) && data.startsWith("{")) {
            JSONObject jsonData = JSON.parseObject(data);
            int code = jsonData.getInteger("code");
            // Only code 0 counts as success; the hits sit under datas.infoList.
            if (code == 0) {
                JSONObject result = jsonData.getJSONObject("datas");
                jsonData.getInteger("totalSize");
                jsonData.getInteger("totalPage");
                jsonData.getInteger("currPage");
                JSONArray searchList = result.getJSONArray("infoList");
                if (searchList.size() > 0) {
                    List<Kv> kvList = new ArrayList<Kv>();
                    for (int i = 0; i < searchList.size(); i++) {
                        JSONObject item = searchList.getJSONObject(i);
                        // Items without an id are skipped, so a page where every id is empty ends
                        // in the no-data error rather than an empty list.
                        if (StringUtils.isNotEmpty(item.getString("id"))) {
                            Kv kv = parseSearchItem(item);
                            kvList.add(kv);
                        }
                    }
                    if (kvList.size() > 0) {
                        callback.onSuccess(Kv.by("list", kvList).set("dataFormat", "daixiong"));
                        failed = false;
                    }
                }
            }
        }
        if (failed) {
            callback.onError("无可用数据");
        }
    }

}
