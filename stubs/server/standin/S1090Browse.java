// Part of the sites stand-in (SitesServer): the 1090s home page (sections of titles) and its list pages
// (/1090s/list/<type>: filter words of area, year and tag, the matching titles PAGE_SIZE a page) that the
// 1090s site script's parsePage and parseFilter read. Computed from the 1090s titles of sites.json.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

class S1090Browse
{
    static final int PAGE_SIZE = 6;
    private static final String[][] FILTERS = {{"area", "地区", "area"}, {"year", "年份", "year"}, {"tag", "类型", "tags"}};

    static String home()
    {
        StringBuilder html = new StringBuilder("<html><body>\n");
        section(html, "热播电影", t -> t.getString("type").equals("movie"), "score");
        section(html, "热播剧集", t -> t.getString("type").equals("tv"), "score");
        section(html, "最新上线", t -> t.getIntValue("year") >= 2019, "year");
        section(html, "华语佳作", t -> t.getString("area").startsWith("中国"), "score");
        section(html, "海外精选", t -> !t.getString("area").startsWith("中国"), "score");
        return html.append("</body></html>").toString();
    }

    static String list(String type, Map<String, String> p)
    {
        StringBuilder html = new StringBuilder("<html><body>\n");
        List<JSONObject> found = new ArrayList<>();
        for(JSONObject t : titles(x -> x.getString("type").equals(type)))
        {
            boolean ok = true;
            for(String[] filter : FILTERS)
            {
                String value = p.get(filter[0]);
                ok &= value == null || value.isEmpty() || words(t, filter[2]).contains(value);
            }
            if(ok)
            {
                found.add(t);
            }
        }
        for(String[] filter : FILTERS)
        {
            TreeSet<String> values = new TreeSet<>(Comparator.reverseOrder());
            titles(x -> x.getString("type").equals(type)).forEach(t -> values.addAll(words(t, filter[2])));
            html.append("<dl class=\"filter\" data-key=\"").append(filter[0]).append("\"><dt>").append(filter[1]).append("</dt><dd><a data-value=\"\">全部</a>");
            values.forEach(v -> html.append("<a data-value=\"").append(v).append("\">").append(v).append("</a>"));
            html.append("</dd></dl>\n");
        }
        int count = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE, page = Math.max(1, Math.min(count, SitesServer.num(p.get("page"), 1)));
        html.append("<ul class=\"list\">\n");
        found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE)).forEach(t -> S1090Pages.item(html, t, t.getString("latest") + " " + t.getString("score")));
        return html.append("</ul><div class=\"pages\" data-page=\"").append(page).append("\" data-count=\"").append(count).append("\"></div></body></html>").toString();
    }

    private static List<String> words(JSONObject t, String key)
    {
        List<String> words = new ArrayList<>();
        for(String word : t.getString(key).split(","))
        {
            words.add(word.trim());
        }
        return words;
    }

    private static List<JSONObject> titles(Predicate<JSONObject> which)
    {
        List<JSONObject> list = new ArrayList<>();
        for(Object o : SitesServer.titles())
        {
            JSONObject t = (JSONObject) o;
            if(t.getJSONArray("sites").contains("1090s") && which.test(t))
            {
                list.add(t);
            }
        }
        return list;
    }

    private static void section(StringBuilder html, String label, Predicate<JSONObject> which, String order)
    {
        List<JSONObject> list = titles(which);
        list.sort(Comparator.comparing((JSONObject t) -> t.getString(order)).reversed());
        html.append("<div class=\"section\"><h2>").append(label).append("</h2><ul class=\"list\">\n");
        list.subList(0, Math.min(8, list.size())).forEach(t -> S1090Pages.item(html, t, t.getString("latest") + " " + t.getString("score")));
        html.append("</ul></div>\n");
    }
}
