// Stand-in for the outside video sites the search sources call (they cannot be reached here), on
// this machine only, each under its path prefix: DaiXiong's JSON API (/daixiong/), Pumpkin's API
// with its AES-enciphered payload (/nangua/), the 1090s HTML pages its script parses (/1090s/) and
// the xiaoxiao search (/xiaoxiao/). Answers are computed from stubs/data/sites.json.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;

public class SitesServer extends NanoHTTPD
{
    public static final int PORT = 18601;
    public static final String ADDRESS = "http://127.0.0.1:" + PORT + "/";

    public SitesServer()
    {
        super("127.0.0.1", PORT);
    }

    public static void startServer()
    {
        try
        {
            new SitesServer().start(SOCKET_READ_TIMEOUT, false);
        }
        catch(IOException e)
        {
            // one is running already
        }
    }

    static JSONArray titles()
    {
        return JSON.parseObject(BackendServer.data("sites.json")).getJSONArray("titles");
    }

    /** The titles of site whose name holds the keyword, one page of them. */
    static List<JSONObject> find(String site, String keyword, int page, int size)
    {
        List<JSONObject> found = new ArrayList<>();
        for(Object o : titles())
        {
            JSONObject t = (JSONObject) o;
            if(t.getJSONArray("sites").contains(site) && keyword != null && !keyword.isEmpty() && t.getString("title").contains(keyword))
            {
                found.add(t);
            }
        }
        int from = Math.min(found.size(), Math.max(0, page - 1) * size);
        return found.subList(from, Math.min(found.size(), from + size));
    }

    static JSONObject byId(String id)
    {
        for(Object o : titles())
        {
            if(((JSONObject) o).getString("id").equals(id))
            {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        String path = session.getUri();
        Map<String, String> p = session.getParms();
        try
        {
            if(path.startsWith("/daixiong/"))
            {
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                return json(daiXiong(path.substring(10), JSON.parseObject(files.get("postData"))));
            }
            if(path.startsWith("/nangua/"))
            {
                return json(pumpkin(path.substring(8), p));
            }
            if(path.equals("/1090s/search"))
            {
                return html(S1090Pages.search(find("1090s", p.get("wd"), num(p.get("page"), 1), 10)));
            }
            if(path.startsWith("/1090s/detail/"))
            {
                JSONObject t = byId(path.substring(14).replace(".html", ""));
                return t == null ? notFound() : html(S1090Pages.detail(t));
            }
            if(path.equals("/xiaoxiao/search"))
            {
                return json(xiaoXiao(find("xiaoxiao", p.get("wd"), num(p.get("page"), 1), 10)));
            }
        }
        catch(Exception e)
        {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
        return notFound();
    }

    static int num(String text, int def)
    {
        try
        {
            return Integer.parseInt(text);
        }
        catch(Exception e)
        {
            return def;
        }
    }

    static JSONObject daiXiong(String path, JSONObject body)
    {
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        if(path.equals("search"))
        {
            JSONArray list = new JSONArray();
            for(JSONObject t : find("daixiong", body.getString("keyword"), body.getIntValue("pageIndex"), body.getIntValue("pageSize")))
            {
                list.add(new JSONObject().fluentPut("id", t.getString("id")).fluentPut("name", t.getString("title")).fluentPut("score", t.getString("score"))
                        .fluentPut("advWords", t.getString("intro")).fluentPut("coverImageV", t.getString("image")).fluentPut("year", t.getString("year"))
                        .fluentPut("content", t.getString("tags")).fluentPut("areaName", t.getString("area")).fluentPut("latest", t.getString("latest"))
                        .fluentPut("actors", String.join(" ", t.getJSONArray("actors").toJavaList(String.class)))
                        .fluentPut("director", String.join(" ", t.getJSONArray("directors").toJavaList(String.class))));
            }
            return reply.fluentPut("totalSize", list.size()).fluentPut("totalPage", 1).fluentPut("currPage", body.getIntValue("pageIndex"))
                    .fluentPut("datas", new JSONObject().fluentPut("infoList", list));
        }
        JSONObject t = byId(body.getString("movieId"));
        if(t == null || !path.equals("detail"))
        {
            return reply.fluentPut("code", 404).fluentPut("msg", "影片不存在");
        }
        JSONArray subsets = new JSONArray();
        for(Object e : t.getJSONArray("episodes"))
        {
            subsets.add(new JSONObject().fluentPut("term", ((JSONObject) e).getString("title")));
        }
        JSONArray likes = new JSONArray();
        for(Object o : titles())
        {
            JSONObject other = (JSONObject) o;
            if(!other.equals(t))
            {
                likes.add(new JSONObject().fluentPut("coverImage", other.getString("image")).fluentPut("name", other.getString("title"))
                        .fluentPut("latest", other.getString("latest")).fluentPut("movieId", other.getString("id")));
            }
        }
        JSONObject info = new JSONObject().fluentPut("name", t.getString("title")).fluentPut("parentType", t.getString("type").toUpperCase())
                .fluentPut("score", t.getString("score")).fluentPut("profile", t.getString("intro")).fluentPut("coverImageVertical", t.getString("image"))
                .fluentPut("movieId", t.getString("id")).fluentPut("year", t.getString("year")).fluentPut("tag", t.getString("tags"))
                .fluentPut("areaName", t.getString("area")).fluentPut("latest", t.getString("latest")).fluentPut("movieSubsets", subsets)
                .fluentPut("actors", String.join("/", t.getJSONArray("actors").toJavaList(String.class)))
                .fluentPut("director", String.join("/", t.getJSONArray("directors").toJavaList(String.class)));
        return reply.fluentPut("data", new JSONObject().fluentPut("movieInfo", info).fluentPut("maybeLikes", likes));
    }

    static JSONObject pumpkin(String path, Map<String, String> p) throws Exception
    {
        JSONObject payload = new JSONObject();
        if(path.equals("search"))
        {
            JSONArray list = new JSONArray();
            for(JSONObject t : find("nangua", p.get("keywords"), num(p.get("page"), 1), num(p.get("limit"), 10)))
            {
                list.add(pumpkinVod(t));
            }
            payload.put("list", list);
        }
        else
        {
            JSONObject t = byId(p.get("vod_id"));
            if(t == null || !path.equals("detail"))
            {
                return new JSONObject().fluentPut("code", 404).fluentPut("msg", "影片不存在");
            }
            StringBuilder urls = new StringBuilder();
            for(Object o : t.getJSONArray("episodes"))
            {
                JSONObject e = (JSONObject) o;
                urls.append(urls.length() > 0 ? "#" : "").append(e.getString("title")).append('$').append(e.getString("url"));
            }
            payload.put("vod", pumpkinVod(t).fluentPut("vod_content", t.getString("intro")).fluentPut("vod_url", urls.toString()));
        }
        return new JSONObject().fluentPut("code", 200).fluentPut("data", new JSONObject().fluentPut("response_key", encipher(payload.toJSONString())));
    }

    static JSONObject pumpkinVod(JSONObject t)
    {
        return new JSONObject().fluentPut("vod_id", t.getString("id")).fluentPut("vod_name", t.getString("title")).fluentPut("t_id", t.getString("typeId"))
                .fluentPut("vod_scroe", t.getString("score")).fluentPut("vod_pic", t.getString("image")).fluentPut("vod_year", t.getString("year"))
                .fluentPut("vod_actor", String.join(",", t.getJSONArray("actors").toJavaList(String.class)))
                .fluentPut("vod_director", String.join(",", t.getJSONArray("directors").toJavaList(String.class)))
                .fluentPut("vod_continu", t.getString("latest"));
    }

    /** AES/CBC/PKCS5 with the key and iv of the nangua site config, base64 text. */
    public static String encipher(String text) throws Exception
    {
        JSONObject site = null;
        for(Object o : JSON.parseObject(BackendServer.data("main.json")).getJSONArray("hotSites"))
        {
            site = "nangua".equals(((JSONObject) o).getString("name")) ? (JSONObject) o : site;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(site.getString("key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(site.getString("iv").getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static JSONObject xiaoXiao(List<JSONObject> found)
    {
        JSONArray list = new JSONArray();
        for(JSONObject t : found)
        {
            StringBuilder urls = new StringBuilder();
            for(Object o : t.getJSONArray("episodes"))
            {
                urls.append(urls.length() > 0 ? "#" : "").append(((JSONObject) o).getString("title")).append('$').append(((JSONObject) o).getString("url"));
            }
            list.add(new JSONObject().fluentPut("vod_id", t.getString("id")).fluentPut("vod_name", t.getString("title")).fluentPut("vod_pic", t.getString("image"))
                    .fluentPut("vod_actor", String.join(",", t.getJSONArray("actors").toJavaList(String.class))).fluentPut("vod_year", t.getString("year"))
                    .fluentPut("vod_remarks", t.getString("latest")).fluentPut("vod_play_url", urls.toString()));
        }
        return new JSONObject().fluentPut("code", 1).fluentPut("total", list.size()).fluentPut("list", list);
    }

    static Response json(JSONObject body)
    {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body.toJSONString());
    }

    static Response html(String body)
    {
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", body);
    }

    static Response notFound()
    {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such path");
    }
}
