// The backend stand-in's search (SEARCH_URL, VOD_SEARCH) over the catalogue it holds (stubs/data/catalogue.json,
// its posters the backend's /img/ pictures). The request's `data` parameter is
// {vodPinYin, vodTitle, vodType, vodId, page, searchMode}: mode 0 matches the typed letters, 1 and 3 the word,
// 2 the title of vodId; vodType other than "all" keeps that type. The tip entry leads a first page that found titles.
// QUERIES keeps every request's data, for tests.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

public class CatalogueSearch
{
    static final int PAGE_SIZE = 10;
    public static final List<JSONObject> QUERIES = new CopyOnWriteArrayList<>();

    static NanoHTTPD.Response serve(Map<String, String> params)
    {
        JSONObject q = params.get("data") == null ? null : JSON.parseObject(params.get("data"));
        if(q == null)
        {
            return BackendServer.reply(1, "no data", null);
        }
        QUERIES.add(q);
        int mode = q.getIntValue("searchMode"), page = q.getIntValue("page");
        String type = q.getString("vodType");
        String word = (mode == 0 ? q.getString("vodPinYin") : q.getString("vodTitle"));
        word = word == null ? "" : word.trim();
        List<JSONObject> found = new ArrayList<>();
        JSONObject tip = null;
        for(Object o : JSON.parseArray(BackendServer.data("catalogue.json")))
        {
            JSONObject e = (JSONObject) o;
            e.put("gridType", 16);
            if(e.getBooleanValue("tip"))
            {
                tip = e;
            }
            else if((type == null || type.isEmpty() || "all".equals(type) || type.equals(e.getString("vodType")))
                    && (mode == 2 ? e.getString("vodId").equals(q.getString("vodId"))
                    : !word.isEmpty() && (e.getString("title").contains(word) || e.getString("pinyin").contains(word.toUpperCase()))))
            {
                found.add(e);
            }
        }
        JSONArray list = new JSONArray();
        if(page == 0 && !found.isEmpty())
        {
            list.add(tip);
        }
        list.addAll(found.subList(Math.min(found.size(), page * PAGE_SIZE), Math.min(found.size(), (page + 1) * PAGE_SIZE)));
        JSONObject result = new JSONObject();
        result.put("total", found.size());
        result.put("list", list);
        return BackendServer.reply(0, "ok", result);
    }
}
