/*
 * Adapts the NanGua source, driven by the Pumpkin helper, to ISearchService. search issues a GET
 * through MainApp's myOkHttp client, with url, headers and params built by Pumpkin. postSearch
 * keeps only bodies that start with "{". parseResponse unwraps the payload and maps each list item
 * through parseSearchItem into entries tagged "nangua". Detail and play-list resolution reuse an
 * existing non-empty playList or hand siteData and the caller's callback straight to
 * Pumpkin.fetchVodDetail.
 */
package com.garreza.peach.search;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garreza.peach.MainApp;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.Pumpkin;
import com.garreza.peach.parse.callback.IAppCallback;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NanGuaSearchImpl implements ISearchService {

    private static final Logger logger = LoggerFactory.getLogger(NanGuaSearchImpl.class);

    /**
     * The type name comes from Pumpkin.getTypeName on t_id, the score is read from the key spelled
     * vod_scroe, and intro is always empty. Actors and directors are split on commas, so "A,B"
     * gives [A, B].
     */
    private Kv parseSearchItem(JSONObject obj) {
        return Kv.by("title", obj.getString("vod_name")).set("dataFormat", "nangua")
                .set("type", Pumpkin.getInstance().getTypeName(obj.getString("t_id")))
                .set("score", obj.getString("vod_scroe"))
                .set("intro", "")
                .set("image", obj.getString("vod_pic"))
                .set("vodId", obj.getString("vod_id"))
                .set("uuid", obj.getString("vod_id"))
                .set("actors", Arrays.asList(obj.getString("vod_actor").split(",")))
                .set("directors", Arrays.asList(obj.getString("vod_director").split(",")))
                .set("year", obj.getString("vod_year"))
                .set("episodes", obj.getString("vod_continu"))
                .set("updateInfo", obj.getString("vod_continu"));
    }

    /**
     * Parses without checking the body, because postSearch has already required one that starts
     * with "{". The outer object must carry code 200. The hits are inside data.response_key, a
     * string passed through Pumpkin.decryptText and parsed again as JSON whose list array holds
     * them. Any path that does not end with a non-empty kvList ends in the no-data error.
     */
    private void parseResponse(String data, IAppCallback<Kv> callback) {
        boolean failed = true;
        JSONObject result = JSON.parseObject(data);
        int code = result.getInteger("code");
        if (code == 200) {
            result = result.getJSONObject("data");
            String content = result.getString("response_key");
            JSONObject info = JSON.parseObject(Pumpkin.getInstance().decryptText(content));
            JSONArray searchList = info.getJSONArray("list");
            if (searchList.size() > 0) {
                List<Kv> kvList = new ArrayList<Kv>();
                for (int i = 0; i < searchList.size(); i++) {
                    JSONObject item = searchList.getJSONObject(i);
                    // Items with an empty vod_id are dropped.
                    if (StringUtils.isNotEmpty(item.getString("vod_id"))) {
                        Kv kv = parseSearchItem(item);
                        kvList.add(kv);
                    }
                }
                if (kvList.size() > 0) {
                    callback.onSuccess(Kv.by("list", kvList).set("dataFormat", "nangua"));
                    failed = false;
                }
            }
        }
        if (failed) {
            callback.onError("无可用数据");
        }
    }

    /**
     * Uses the same body filter and failure message as the other sources, but the search goes out
     * as GET query params rather than a JSON body.
     */
    private void postSearch(String keyword, int page, int pageSize, IAppCallback<String> callback) {
        Log.d("VIDEO_APP", "搜索南瓜视频");
        try {
            MainApp.getInstance().myOkHttp.get()
                    .url(Pumpkin.getInstance().buildApiUrl("search"))
                    .headers(Pumpkin.getInstance().buildRequestHeaders())
                    .params(Pumpkin.getInstance().buildSearchRequest(keyword, page, pageSize))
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
        return "高速线路2";
    }

    /**
     * Both resolve methods are identical. A non-empty playList short-circuits; otherwise
     * Pumpkin.fetchVodDetail reports directly to the caller, so the result shape is whatever that
     * method produces.
     */
    @Override
    public void resolvePlayList(Kv siteData, IAppCallback<Kv> callback) {
        if (siteData.containsKey("playList") && siteData.getAsKvList("playList").size() > 0) {
            callback.onSuccess(siteData);
        } else {
            Pumpkin.getInstance().fetchVodDetail(siteData, callback);
        }
    }

    @Override
    public void resolveDetail(Kv siteData, IAppCallback<Kv> callback) {
        if (siteData.containsKey("playList") && siteData.getAsKvList("playList").size() > 0) {
            callback.onSuccess(siteData);
        } else {
            Pumpkin.getInstance().fetchVodDetail(siteData, callback);
        }
    }

}
