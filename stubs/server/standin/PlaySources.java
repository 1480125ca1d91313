// Part of the backend stand-in (BackendServer): the play sources of a title and the app list,
// computed from stubs/data/playsources.json. A title with sources answers type 0 with them, one
// that must be synced first type 1; an unknown title type 2 (play its own list) when asked from a
// detail (type 0), else type 0 with no sources.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import fi.iki.elonen.NanoHTTPD.Response;

class PlaySources
{
    static Response serve(String path, Map<String, String> params)
    {
        JSONObject data = JSON.parseObject(BackendServer.data("playsources.json"));
        if(path.equals("/api/appList"))
        {
            return BackendServer.reply(0, "ok", data.getJSONArray("apps"));
        }
        String title = params.get("title");
        if(title == null || title.isEmpty())
        {
            return BackendServer.reply(1, "缺少影片名称", null);
        }
        JSONObject known = data.getJSONObject("titles").getJSONObject(title);
        JSONObject result = new JSONObject().fluentPut("list", known == null || known.getJSONArray("list") == null ? new JSONArray() : known.getJSONArray("list"));
        if(known != null && known.getIntValue("type") == 1)
        {
            return BackendServer.reply(0, "ok", result.fluentPut("data", known));
        }
        int type = known != null ? known.getIntValue("type") : "0".equals(params.get("type")) ? 2 : 0;
        return BackendServer.reply(0, "ok", result.fluentPut("data", new JSONObject().fluentPut("type", type).fluentPut("title", title)));
    }
}
