// Part of the douban stand-in (DoubanServer): the subject paths of the frodo v2 API (detail, trailers,
// photos, reviews, recommendations, search), computed from stubs/data/douban_subjects.json, the trailer
// files those answers point at, and the pictures (/img/, a PNG drawn from the name) that they, DoubanTags
// and the data files name (the backend serves them too).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Serves generated media instead of douban's real files. A picture is always 32 by 18 pixels,
 * whatever size or kind of still the path names: the top half is the colour of the low 24 bits of
 * the path's hash, and the bottom half is dark grey. A trailer address gives only the short MP4
 * header plus the path, which no player can play as video. Trailer, photo and cover addresses
 * point at this server rather than at douban's hosts.
 */
class DoubanSubjects
{
    private static final Pattern SUBJECT = Pattern.compile("/api/v2/(movie|tv)/(\\w+)(/(trailers|photos|reviews|recommendations))?");
    private static JSONObject subjects;

    /** The answer for this path, or null when the path is not one of these. */
    static Response serve(String path, Map<String, String> params)
    {
        if(path.startsWith("/img/"))
        {
            return file("image/png", png(path));
        }
        if(path.startsWith("/video/"))
        {
            // an MP4 file-type box naming the trailer: enough for a player to fetch
            return file("video/mp4", ("\0\0\0\030ftypisom\0\0\0\0" + path).getBytes(StandardCharsets.UTF_8));
        }
        Matcher m = SUBJECT.matcher(path);
        boolean search = path.equals("/api/v2/search/movie");
        if(!search && !m.matches())
        {
            return null;
        }
        if(params.get("apiKey") == null)
        {
            return BackendServer.json(Response.Status.FORBIDDEN, "{\"msg\":\"apiKey missing\"}");
        }
        if(search)
        {
            return search(params);
        }
        JSONObject subject = subjects().getJSONObject(m.group(2));
        if(subject == null || !subject.getString("type").equals(m.group(1)))
        {
            return BackendServer.json(Response.Status.NOT_FOUND, "{\"msg\":\"subject not found\",\"code\":1001}");
        }
        String part = m.group(4);
        String id = subject.getString("id");
        List<Object> list = new ArrayList<>();
        if(part == null)
        {
            JSONObject detail = (JSONObject) subject.clone();
            for(String key : new String[] {"trailers", "photos", "reviews", "recommendations"})
            {
                detail.remove(key);
            }
            return BackendServer.json(Response.Status.OK, detail.toJSONString());
        }
        else if(part.equals("trailers"))
        {
            JSONArray trailers = subject.getJSONArray("trailers");
            for(int i = 0; i < trailers.size(); i++)
            {
                JSONObject trailer = (JSONObject) trailers.getJSONObject(i).clone();
                trailer.put("id", id + "_" + i);
                trailer.put("cover_url", DoubanServer.ADDRESS + "/img/t" + id + "_" + i + ".png");
                trailer.put("video_url", DoubanServer.ADDRESS + "/video/" + id + "_" + i + ".mp4");
                list.add(trailer);
            }
        }
        else if(part.equals("photos"))
        {
            for(int i = 0; i < subject.getIntValue("photos"); i++)
            {
                JSONObject normal = new JSONObject();
                normal.put("url", DoubanServer.ADDRESS + "/img/s" + id + "_" + i + ".png");
                JSONObject image = new JSONObject();
                image.put("normal", normal);
                JSONObject photo = new JSONObject();
                photo.put("id", id + "_" + i);
                photo.put("image", image);
                list.add(photo);
            }
        }
        else if(part.equals("reviews"))
        {
            list.addAll(subject.getJSONArray("reviews"));
        }
        else
        {
            for(Object other : subject.getJSONArray("recommendations"))
            {
                list.add(card(subjects().getJSONObject((String) other)));
            }
            part = "list";
        }
        return BackendServer.json(Response.Status.OK, page(list, params, part).toJSONString());
    }

    private static Response search(Map<String, String> params)
    {
        String q = params.get("q") == null ? "" : params.get("q").trim();
        List<Object> items = new ArrayList<>();
        for(String id : subjects().keySet())
        {
            JSONObject subject = subjects().getJSONObject(id);
            String title = subject.getString("title");
            if(!q.isEmpty() && (title.contains(q) || q.contains(title)))
            {
                JSONObject item = new JSONObject();
                item.put("target_type", subject.getString("type"));
                item.put("target_id", id);
                item.put("target", card(subject));
                items.add(item);
            }
        }
        return BackendServer.json(Response.Status.OK, page(items, params, "items").toJSONString());
    }

    private static JSONObject card(JSONObject subject)
    {
        JSONObject card = new JSONObject();
        for(String key : new String[] {"id", "title", "type", "year", "pic", "rating"})
        {
            card.put(key, subject.get(key));
        }
        card.put("card_subtitle", subject.getString("year") + " / " + String.join(" ", subject.getJSONArray("countries").toJavaList(String.class)));
        return card;
    }

    private static JSONObject page(List<Object> all, Map<String, String> params, String key)
    {
        int start = Math.max(0, SitesServer.num(params.get("start"), 0));
        int count = Math.max(0, SitesServer.num(params.get("count"), 20));
        JSONObject page = new JSONObject();
        page.put("start", start);
        page.put("count", count);
        page.put("total", all.size());
        page.put(key, all.subList(Math.min(start, all.size()), Math.min(start + count, all.size())));
        return page;
    }

    private static synchronized JSONObject subjects()
    {
        if(subjects == null)
        {
            subjects = JSON.parseObject(BackendServer.data("douban_subjects.json"));
        }
        return subjects;
    }

    /** A small picture whose colour follows its name, so each still looks different. */
    private static byte[] png(String name)
    {
        BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        int hash = name.hashCode();
        for(int x = 0; x < 32; x++)
        {
            for(int y = 0; y < 18; y++)
            {
                image.setRGB(x, y, y < 9 ? hash & 0xffffff : Color.DARK_GRAY.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ImageIO.write(image, "png", out);
        }
        catch(IOException e)
        {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** An answer of these bytes. */
    static Response file(String mime, byte[] bytes)
    {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(bytes), bytes.length);
    }
}
