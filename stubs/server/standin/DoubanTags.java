// Part of the douban stand-in (DoubanServer): the tag lists (search_tags, search_subjects), the tag search
// (new_search_subjects: sort, tags, genres, countries, year_range, start, range), computed from the items of
// stubs/data/douban_tags.json; the covers they name are DoubanSubjects' /img/ pictures.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Each answer item carries only id, title, rate, url, cover, playable and is_new. The url points
 * at this server rather than douban's site, and playable is fixed at true for every item, whereas
 * douban reports it per title.
 */
class DoubanTags
{
    private static final JSONObject DATA = JSON.parseObject(BackendServer.data("douban_tags.json"));

    /** The answer for this path, or null when the path is not one of these. */
    static Response serve(String path, Map<String, String> params)
    {
        String type = params.getOrDefault("type", "movie");
        if(path.equals("/j/search_tags"))
        {
            return BackendServer.json(Response.Status.OK, new JSONObject().fluentPut("tags", DATA.getJSONObject("tags").getJSONArray(type)).toJSONString());
        }
        if(path.equals("/j/search_subjects"))
        {
            String tag = params.getOrDefault("tag", "热门");
            List<JSONObject> list = new ArrayList<>();
            for(JSONObject item : items())
            {
                if(type.equals(item.getString("type")) && (Arrays.asList("热门", "最新", "豆瓣高分").contains(tag) ? !tag.equals("豆瓣高分") || item.getDoubleValue("rate") >= 8.5 : matches(item, tag)))
                {
                    list.add(item);
                }
            }
            sort(list, tag.equals("最新") ? "R" : tag.equals("豆瓣高分") ? "S" : "U");
            return BackendServer.json(Response.Status.OK, new JSONObject().fluentPut("subjects", page(list, SitesServer.num(params.get("page_start"), 0), SitesServer.num(params.get("page_limit"), 20))).toJSONString());
        }
        if(path.equals("/j/new_search_subjects"))
        {
            String tags = params.getOrDefault("tags", ""), years = params.get("year_range");
            List<JSONObject> list = new ArrayList<>();
            for(JSONObject item : items())
            {
                boolean ok = has(item, "genres", params.get("genres")) && has(item, "countries", params.get("countries"));
                for(String tag : tags.isEmpty() ? new String[0] : tags.split(","))
                {
                    ok &= matches(item, tag);
                }
                if(ok && years != null)
                {
                    int year = SitesServer.num(item.getString("date").substring(0, 4), 0);
                    ok = year >= SitesServer.num(years.split(",")[0], 0) && year <= SitesServer.num(years.split(",")[1], 9999);
                }
                if(ok)
                {
                    list.add(item);
                }
            }
            sort(list, params.getOrDefault("sort", "U"));
            String[] range = params.getOrDefault("range", "0,20").split(",");
            return BackendServer.json(Response.Status.OK, new JSONObject().fluentPut("data", page(list, SitesServer.num(params.get("start"), 0), SitesServer.num(range[1], 20) - SitesServer.num(range[0], 0))).toJSONString());
        }
        return null;
    }

    private static List<JSONObject> items()
    {
        return DATA.getJSONArray("items").toJavaList(JSONObject.class);
    }

    private static boolean has(JSONObject item, String field, String value)
    {
        return value == null || value.isEmpty() || item.getJSONArray(field).contains(value);
    }

    // A tag is the item's form (电影, 电视剧) or one of its tags, genres, countries, or a region naming its country.
    private static boolean matches(JSONObject item, String tag)
    {
        JSONArray region = DATA.getJSONObject("regions").getJSONArray(tag);
        return has(item, "tags", tag) || has(item, "genres", tag) || has(item, "countries", tag)
                || region != null && region.contains(item.getJSONArray("countries").getString(0));
    }

    // U by popularity, T by marks, S by rating, R by release date; the newest or largest first.
    private static void sort(List<JSONObject> list, String sort)
    {
        String field = sort.equals("T") ? "votes" : sort.equals("S") ? "rate" : sort.equals("R") ? "date" : "hot";
        list.sort(Comparator.comparing((JSONObject item) -> (Comparable) item.get(field)).reversed());
    }

    private static JSONArray page(List<JSONObject> list, int start, int count)
    {
        JSONArray page = new JSONArray();
        for(JSONObject item : list.subList(Math.min(start, list.size()), Math.min(start + count, list.size())))
        {
            String id = item.getString("id");
            page.add(new JSONObject().fluentPut("id", id).fluentPut("title", item.getString("title"))
                    .fluentPut("rate", item.getString("rate")).fluentPut("url", DoubanServer.ADDRESS + "/subject/" + id + "/")
                    .fluentPut("cover", DoubanServer.ADDRESS + "/img/" + id + ".png").fluentPut("playable", true)
                    .fluentPut("is_new", item.getString("date").compareTo("2020") > 0));
        }
        return page;
    }
}
