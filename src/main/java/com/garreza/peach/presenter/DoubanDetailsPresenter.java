/*
 * Loads one subject's detail-page data from a remote JSON API and turns it into section maps for
 * the screen. loadData fires five requests at once: detail, photos, reviews, trailers and
 * recommendations. Each response callback stores its JSON in a field and counts down a shared
 * latch of five, whether the request succeeds or fails. A helper thread waits on the latch, then
 * posts to MyOkHttp's handler, which gives the caller either the detail section or an error.
 * getItems later assembles every section from the stored JSON, so it relies on loadData having
 * finished first.
 */
package com.garreza.peach.presenter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.utils.CommonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.tsy.sdk.myokhttp.MyOkHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.StringUtils;

public class DoubanDetailsPresenter extends DataPresenter<Kv> {

    /**
     * Format slots are the media category and subject id, then start and count for the paged
     * endpoints, with the dbKey config value last.
     */
    public static String DETAIL_URL = "https://frodo.douban.com/api/v2/%s/%s?apiKey=%s";
    public static String TRAILERS_URL = "https://frodo.douban.com/api/v2/%s/%s/trailers?start=%d&count=%d&apiKey=%s";
    public static String PHOTOS_URL = "https://frodo.douban.com/api/v2/%s/%s/photos?start=%d&count=%d&apiKey=%s";
    public static String REVIEWS_URL = "https://frodo.douban.com/api/v2/%s/%s/reviews?start=%d&count=%d&apiKey=%s";
    public static String RECOMMENDATIONS_URL = "https://frodo.douban.com/api/v2/%s/%s/recommendations?start=%d&count=%d&apiKey=%s";

    private String subjectType;
    private String subjectId;
    private JSONObject detailJson;
    private JSONObject trailersJson;
    private JSONObject photosJson;
    private JSONObject reviewsJson;
    private JSONObject recommendationsJson;
    /**
     * Sized to the five fetches and created once per instance; after one loadData round it stays
     * at zero, so a later await returns at once.
     */
    private CountDownLatch latch = new CountDownLatch(5);
    private String mediaCategory;

    public DoubanDetailsPresenter(Kv params) {
        this.subjectId = params.getStr("id");
        this.subjectType = params.getStr("type");
        // Any type other than movie uses tv in the request path; a null type throws here.
        this.mediaCategory = this.subjectType.equals("movie") ? "movie" : "tv";
    }

    /**
     * Counts the latch down on success and on error alike, so one failed request cannot leave
     * loadData waiting; trailersJson stays null on error.
     */
    private void fetchTrailers(int start, int count, final IAppCallback<JSONObject> appCallback) {
        CommonUtils.fakeWeiXinRequest(String.format(TRAILERS_URL, mediaCategory, subjectId, start, count, MainDataPresenter.getInstance().getConfig().getStr("dbKey")), new IAppCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject res) {
                trailersJson = res;
                latch.countDown();
                if(appCallback != null){
                    appCallback.onSuccess(res);
                }
            }

            @Override
            public void onError(String errorMsg) {
                latch.countDown();
                if(appCallback != null){
                    appCallback.onError(errorMsg);
                }
            }
        });
    }

    /**
     * Same latch handling as the other fetches; photosJson is left null when the request fails.
     */
    private void fetchPhotos(int start, int count, final IAppCallback<JSONObject> appCallback) {
        CommonUtils.fakeWeiXinRequest(String.format(PHOTOS_URL, mediaCategory, subjectId, start, count, MainDataPresenter.getInstance().getConfig().getStr("dbKey")), new IAppCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject res) {
                photosJson = res;
                latch.countDown();
                if(appCallback != null){
                    appCallback.onSuccess(res);
                }
            }

            @Override
            public void onError(String errorMsg) {
                latch.countDown();
                if(appCallback != null){
                    appCallback.onError(errorMsg);
                }
            }
        });
    }

    /**
     * reviewsJson is stored, but none of the section builders reads it.
     */
    private void fetchReviews(int start, int count, final IAppCallback<JSONObject> appCallback) {
        CommonUtils.fakeWeiXinRequest(String.format(REVIEWS_URL, mediaCategory, subjectId, start, count, MainDataPresenter.getInstance().getConfig().getStr("dbKey")), new IAppCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject res) {
                reviewsJson = res;
                latch.countDown();
                if(appCallback != null){
                    appCallback.onSuccess(res);
                }
            }

            @Override
            public void onError(String errorMsg) {
                latch.countDown();
                if(appCallback != null){
                    appCallback.onError(errorMsg);
                }
            }
        });
    }

    /**
     * On error recommendationsJson stays null and its section ends up with total 0.
     */
    private void fetchRecommendations(int start, int count, final IAppCallback<JSONObject> appCallback) {
        CommonUtils.fakeWeiXinRequest(String.format(RECOMMENDATIONS_URL, mediaCategory, subjectId, start, count, MainDataPresenter.getInstance().getConfig().getStr("dbKey")), new IAppCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject res) {
                recommendationsJson = res;
                latch.countDown();
                if(appCallback != null){
                    appCallback.onSuccess(res);
                }
            }

            @Override
            public void onError(String errorMsg) {
                latch.countDown();
                if(appCallback != null){
                    appCallback.onError(errorMsg);
                }
            }
        });
    }

    /**
     * detailJson is the one response the page cannot do without; the other builders first check
     * their JSON for emptiness.
     */
    private void fetchDetail(final IAppCallback<JSONObject> appCallback) {
        CommonUtils.fakeWeiXinRequest(String.format(DETAIL_URL, mediaCategory, subjectId, MainDataPresenter.getInstance().getConfig().getStr("dbKey")), new IAppCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject res) {
                detailJson = res;
                latch.countDown();
                if (appCallback != null) {
                    appCallback.onSuccess(res);
                }
            }

            @Override
            public void onError(String errorMsg) {
                latch.countDown();
                if(appCallback != null){
                    appCallback.onError(errorMsg);
                }
            }
        });
    }

    @Override
    public void loadData(Kv params, final IPresenterCallback<Kv> callback) {
        // Every callback passed is null, so the results reach only the fields and the latch.
        fetchDetail(null);
        fetchPhotos(0, 10, null);
        fetchReviews(0, 10, null);
        fetchTrailers(0, 10, null);
        fetchRecommendations(0, 10, null);
        // Waits on a separate thread, because await blocks until all five callbacks have run.
        new Thread(new Runnable() {
            boolean interrupted = false;
            public void run() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupted = true;
                }
                // Posting to the handler delivers the outcome on that handler's thread instead of
                // the waiting thread.
                MyOkHttp.mHandler.post(new Runnable() {
                    public void run() {
                        // without the detail response there is nothing to build
                        if (interrupted || detailJson == null) {
                            callback.onError("获取影片数据失败");
                        } else {
                            callback.onSuccess(buildDetailSection());
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public List<Kv> getItems() {
        List<Kv> list = new ArrayList<>();
        // 构建详情信息
        Kv detailSection = buildDetailSection();
        list.add(detailSection);
        // 构建预告片
        Kv trailersSection = buildTrailersSection();
        Kv photosSection = buildPhotosSection();
        // 剧照
        Kv galleriesSection = Kv.by("section", "photos").set("label", "预告片/剧照").set("total", trailersSection.getInt("total") + photosSection.getInt("total"));
        List photos = photosSection.getAs("list");
        List galleriesList = new ArrayList(photos);
        galleriesSection.set("list", galleriesList);
        // Only the first trailer joins the gallery, inserted at the front.
        if (trailersSection.getInt("total") > 0) {
            galleriesList.add(0, trailersSection.getAsKvList("list").get(0));
        }
        if (galleriesList.size() > 0) {
            list.add(galleriesSection);
        }
        // 推荐影片
        Kv recommendationsSection = buildRecommendationsSection();
        // Recommendations and cast are added only when their total is above 0; the gallery only
        // when its list has items.
        if (recommendationsSection.getToInt("total", 0) > 0) {
            list.add(recommendationsSection);
        }
        // 演员信息
        Kv celebritySection = buildCelebritySection();
        if (celebritySection.getToInt("total", 0) > 0) {
            list.add(celebritySection);
        }
        return list;
    }

    /**
     * These getters read detailJson directly and need it loaded; getPicUrl, getDirectors,
     * getActors and getCountries expect their keys to be present.
     */
    public String getPicUrl() {
        return detailJson.getJSONObject("pic").getString("normal");
    }

    public String getTitle() {
        return detailJson.getString("title");
    }

    public String getType() {
        return subjectType;
    }

    /**
     * A missing rating object gives null instead of throwing.
     */
    public String getScore() {
        JSONObject rating = detailJson.getJSONObject("rating");
        return rating == null ? null : rating.getString("value");
    }

    public List<String> getDirectors() {
        List<String> directorsList = new ArrayList<>();
        // Reads the name of each directors entry, in the order of the response.
        int size = detailJson.getJSONArray("directors").size();
        JSONArray jsonArray = detailJson.getJSONArray("directors");
        for (int i = 0; i < size; i++) {
            directorsList.add(jsonArray.getJSONObject(i).getString("name"));
        }
        return directorsList;
    }

    public List<String> getActors() {
        List<String> actorsList = new ArrayList<>();
        int size = detailJson.getJSONArray("actors").size();
        JSONArray jsonArray = detailJson.getJSONArray("actors");
        for (int i = 0; i < size; i++) {
            actorsList.add(jsonArray.getJSONObject(i).getString("name"));
        }
        return actorsList;
    }

    public List<String> getCountries() {
        return detailJson.getJSONArray("countries").toJavaList(String.class);
    }

    public String getIntro() {
        return detailJson.getString("intro");
    }

    public List<String> getGenres() {
        // An absent or empty genres array gives a new empty list.
        if (ObjectUtils.isNotEmpty(detailJson.getJSONArray("genres"))) {
            return detailJson.getJSONArray("genres").toJavaList(String.class);
        }
        return new ArrayList<>();
    }

    public String getYear() {
        return detailJson.getString("year");
    }

    public String getDuration() {
        // Only the first durations entry is used; with none, the string 0 is returned.
        if (ObjectUtils.isNotEmpty(detailJson.getJSONArray("durations"))) {
            List<String> durationList = detailJson.getJSONArray("durations").toJavaList(String.class);
            return durationList.get(0);
        }
        return "0";
    }

    public String getSampleInfo() {
        // Genres Drama and Romance, countries France and Italy and duration 120 min give "Drama
        // Romance / France Italy / 120 min".
        return StringUtils.join(getGenres(), " ") + " / " + StringUtils.join(getCountries(), " ") + " / " + getDuration();
    }

    /**
     * Builds the header map; colorLight and colorDark get a leading #, and the colors, honor and
     * video are set only when their JSON is present.
     */
    public Kv buildDetailSection() {
        Kv info = Kv.by("section", "detail").set("label", "详情").set("gridType", 0).set("col", 15).set("row", 20);
        info.set("title", getTitle());
        info.set("image", getPicUrl());
        info.set("type", getType());
        info.set("score", getScore());
        info.set("directors", getDirectors());
        info.set("actors", getActors());
        info.set("intro", getIntro());
        info.set("countries", getCountries());
        info.set("year", getYear());
        info.set("genres", getGenres());
        info.set("sampleInfo", getSampleInfo());
        info.set("bgColor", detailJson.getString("body_bg_color"));
        if (ObjectUtils.isNotEmpty(detailJson.getJSONObject("color_scheme"))) {
            info.set("colorLight", "#" + detailJson.getJSONObject("color_scheme").getString("primary_color_light"));
            info.set("colorDark", "#" + detailJson.getJSONObject("color_scheme").getString("primary_color_dark"));
        }
        // getIntValue gives 0 when episodes_count is missing.
        info.set("episodesCount", detailJson.getIntValue("episodes_count"));
        if (ObjectUtils.isNotEmpty(detailJson.getJSONArray("honor_infos"))) {
            // Only the first honor entry is kept, copied into a Kv through its JSON text.
            info.set("honor", Kv.fromJson(detailJson.getJSONArray("honor_infos").getJSONObject(0).toJSONString()));
        }
        if (ObjectUtils.isNotEmpty(detailJson.getJSONObject("video"))) {
            info.set("video", Kv.fromJson(detailJson.getJSONObject("video").toJSONString()));
        }
        info.set("onClick", Kv.by("action", "openDetail"));
        return info;
    }

    /**
     * Directors come before actors, and each entry is tagged with the role label for its group;
     * all entries share gridType 1 and the openCelebrity click.
     */
    public Kv buildCelebritySection() {
        List<String> castKeys = new ArrayList<>();
        castKeys.add("directors");
        castKeys.add("actors");
        List<Kv> celebrityList = new ArrayList<>();
        for (String key : castKeys) {
            int size = detailJson.getJSONArray(key).size();
            JSONArray jsonArray = detailJson.getJSONArray(key);
            for (int i = 0; i < size; i++) {
                Kv celebrity = Kv.create();
                celebrity.set("name", jsonArray.getJSONObject(i).getString("name"));
                celebrity.set("image", jsonArray.getJSONObject(i).getString("cover_url"));
                celebrity.set("id", jsonArray.getJSONObject(i).getString("id"));
                celebrity.set("role", key.equals("directors") ? "导演" : "演员");
                celebrity.set("gridType", 1).set("col", 15).set("row", 20);
                celebrity.set("onClick", Kv.by("action", "openCelebrity"));
                celebrityList.add(celebrity);
            }
        }
        return Kv.by("section", "celebrity").set("label", "演职员").set("list", celebrityList).set("total", celebrityList.size());
    }

    public Kv buildTrailersSection() {
        Kv trailers = Kv.by("section", "trailers").set("label", "预告片").set("total", 0);
        List<Kv> list = new ArrayList<>();
        if (ObjectUtils.isNotEmpty(trailersJson)) {
            // total here is the size of the trailers array, not a count reported by the API.
            trailers.set("total", trailersJson.getJSONArray("trailers").size());
            JSONArray jsonArray = trailersJson.getJSONArray("trailers");
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Kv subItem = Kv.create();
                subItem.set("image", jsonObject.getString("cover_url"));
                subItem.set("title", jsonObject.getString("title"));
                subItem.set("runtime", jsonObject.getString("runtime"));
                subItem.set("url", jsonObject.getString("video_url"));
                subItem.set("desc", jsonObject.getString("desc"));
                subItem.set("gridType", 2).set("col", 35).set("row", 20);
                subItem.set("onClick", Kv.by("action", "openTrailers"));
                list.add(subItem);
            }
        }
        trailers.set("list", list);
        return trailers;
    }

    public Kv buildPhotosSection() {
        Kv photos = Kv.by("section", "photos").set("label", "剧照").set("total", 0);
        List<Kv> list = new ArrayList<>();
        if (ObjectUtils.isNotEmpty(photosJson)) {
            // Unlike the trailer count, total comes from the response's total field, not from the
            // list size, so it can differ from the list's length.
            photos.set("total", photosJson.getInteger("total"));
            JSONArray jsonArray = photosJson.getJSONArray("photos");
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Kv subItem = Kv.create();
                // Each photo uses the normal image URL, nested two levels down.
                subItem.set("image", jsonObject.getJSONObject("image").getJSONObject("normal").getString("url"));
                subItem.set("gridType", 3).set("col", 35).set("row", 20);
                subItem.set("onClick", Kv.by("action", "openPhotos"));
                list.add(subItem);
            }
        }
        photos.set("list", list);
        return photos;
    }

    public Kv buildRecommendationsSection() {
        Kv recommendations = Kv.by("section", "recommendations").set("label", "推荐影片").set("total", 0).set("height", 230);
        List<Kv> list = new ArrayList<>();
        if (ObjectUtils.isNotEmpty(recommendationsJson)) {
            int size = recommendationsJson.getJSONArray("list").size();
            recommendations.set("total", size);
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = recommendationsJson.getJSONArray("list").getJSONObject(i);
                // Each entry and its onClick carry dataFormat douban; a missing rating becomes the
                // string 0.
                Kv subItem = Kv.by("dataFormat", "douban");
                subItem.set("image", jsonObject.getJSONObject("pic").getString("normal"));
                subItem.set("title", jsonObject.getString("title"));
                subItem.set("id", jsonObject.getString("id"));
                subItem.set("rating", jsonObject.getJSONObject("rating") != null ? jsonObject.getJSONObject("rating").getString("value") : "0");
                subItem.set("type", jsonObject.getString("type"));
                subItem.set("gridType", 5).set("col", 12).set("row", 20);
                subItem.set("onClick", Kv.by("action", "openDetail").set("dataFormat", "douban"));
                list.add(subItem);
            }
        }
        recommendations.set("list", list);
        return recommendations;
    }

}
