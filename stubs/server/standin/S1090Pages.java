// Part of the sites stand-in (SitesServer): the 1090s HTML pages (search results, detail) that the
// 1090s site script of the main data parses, and the list item that these and S1090Browse's pages show.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

class S1090Pages
{
    static String search(List<JSONObject> found)
    {
        StringBuilder html = new StringBuilder("<html><body><ul class=\"list\">\n");
        for(JSONObject t : found)
        {
            item(html, t, t.getString("latest"));
        }
        return html.append("</ul></body></html>").toString();
    }

    /** A title in a list: its link, cover, note and actors (the search script reads the actors, the page scripts stop at the note). */
    static void item(StringBuilder html, JSONObject t, String note)
    {
        html.append("<li><a class=\"item\" href=\"").append(SitesServer.ADDRESS).append("1090s/detail/").append(t.getString("id"))
                .append(".html\" title=\"").append(t.getString("title")).append("\"><img src=\"").append(t.getString("image"))
                .append("\"/></a><span class=\"note\">").append(note).append("</span><p class=\"actor\">")
                .append(String.join(",", t.getJSONArray("actors").toJavaList(String.class))).append("</p></li>\n");
    }

    static String detail(JSONObject t)
    {
        StringBuilder html = new StringBuilder("<html><head><link rel=\"canonical\" href=\"").append(SitesServer.ADDRESS).append("1090s/detail/")
                .append(t.getString("id")).append(".html\"/></head><body><h1>").append(t.getString("title")).append("</h1><img class=\"cover\" src=\"")
                .append(t.getString("image")).append("\"/><p class=\"intro\">").append(t.getString("intro")).append("</p><ul class=\"episodes\">\n");
        for(Object o : t.getJSONArray("episodes"))
        {
            JSONObject e = (JSONObject) o;
            html.append("<li><a href=\"").append(e.getString("url")).append("\">").append(e.getString("title")).append("</a></li>\n");
        }
        return html.append("</ul></body></html>").toString();
    }
}
