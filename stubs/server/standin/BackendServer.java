// Stand-in for the app's backend (the real one cannot be had here). It serves the main data that
// it holds as a data file (stubs/data/main.json) at ServiceList's paths, on this machine only.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class BackendServer extends NanoHTTPD
{
    public static final int PORT = 18600;
    public static final String ADDRESS = "http://127.0.0.1:" + PORT + "/";

    public BackendServer()
    {
        super("127.0.0.1", PORT);
    }

    public static void startServer()
    {
        try
        {
            new BackendServer().start(SOCKET_READ_TIMEOUT, false);
        }
        catch(IOException e)
        {
            // one is running already
        }
    }

    /** A data file of stubs/data, with {backend} standing for this server's address. */
    public static String data(String name)
    {
        try(InputStream in = BackendServer.class.getResourceAsStream("/" + name))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for(int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8).replace("{backend}", ADDRESS).replace("{douban}", DoubanServer.ADDRESS).replace("{sites}", SitesServer.ADDRESS);
        }
        catch(IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a data file names this address (an update's APK, a title's cover or episode): the only files served. */
    static boolean named(String address)
    {
        for(String name : new String[] {"main.json", "sites.json", "playsources.json"})
        {
            if(data(name).contains("\"" + address + "\""))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        Map<String, String> params = session.getParms();
        String path = session.getUri();
        if(path.equals("/api/main"))
        {
            return reply(0, "ok", JSON.parseObject(data("main.json")));
        }
        if(path.equals("/api/search") || path.equals("/api/vodSearch"))
        {
            return CatalogueSearch.serve(params);
        }
        if(path.startsWith("/img/"))
        {
            return DoubanSubjects.serve(path, params);
        }
        if(path.equals("/api/playSources") || path.equals("/api/appList"))
        {
            return PlaySources.serve(path, params);
        }
        if(path.startsWith("/qrcode/") || path.startsWith("/download/") && named(ADDRESS + path.substring(1)))
        {
            try
            {
                return QrCodes.serve(path, params);
            }
            catch(Exception e)
            {
                return reply(1, String.valueOf(e), null);
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such path: " + path);
    }

    static Response reply(int code, String message, Object data)
    {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        return json(Response.Status.OK, body.toJSONString());
    }

    /** A JSON answer (every stand-in server's). */
    static Response json(Response.Status status, String body)
    {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", body);
    }
}
