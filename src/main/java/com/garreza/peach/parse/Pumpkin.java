/*
 * Client for the Pumpkin API, configured by the "nangua" site config (url, key, iv, types).
 * fetchVodDetail requests a title by vodId. decryptText turns the reply's data.response_key back
 * into JSON text, and parseDetail maps its vod object into the app's detail Kv with a numbered
 * episode list. Every call reads the config afresh through site(), so a config change applies from
 * the next request on.
 */
package com.garreza.peach.parse;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garreza.peach.MainApp;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.presenter.MainDataPresenter;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Pumpkin's API ("nangua" site config: url, key, iv, types). Its payloads (data.response_key) are
 * AES/CBC/PKCS5 ciphertext in base64, keyed by the config's key and iv.
 */
public class Pumpkin
{
    private static final Pumpkin instance = new Pumpkin();

    public static Pumpkin getInstance()
    {
        return instance;
    }

    private Kv site()
    {
        Kv site = MainDataPresenter.getInstance().getHotSitesDataPresenter().getSiteConfig("nangua");
        // Without the config an empty Kv is returned instead of null, so callers can always call
        // its getters.
        return site == null ? Kv.create() : site;
    }

    public String buildApiUrl(String path)
    {
        return site().getStr("url") + path;
    }

    public Map<String, String> buildRequestHeaders()
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Client", MainApp.getAppChannel());
        return headers;
    }

    public Map<String, String> buildSearchRequest(String keyword, int page, int size)
    {
        Map<String, String> params = new HashMap<>();
        params.put("keywords", keyword);
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(size));
        return params;
    }

    /** The plain text of a payload; null when it cannot be deciphered. */
    public String decryptText(String text)
    {
        try
        {
            Kv site = site();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key and iv are the UTF-8 bytes of the config strings. AES takes keys of 16, 24 or 32
            // bytes and CBC needs a 16-byte iv, so other lengths make init throw and the method
            // return null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(site.getStr("key").getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(site.getStr("iv").getBytes(StandardCharsets.UTF_8)));
            // Base64.DEFAULT accepts line breaks inside the text, and doFinal strips the PKCS5
            // padding.
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        }
        catch(Exception e)
        {
            // Any failure, such as bad base64 or wrong padding, yields null rather than an
            // exception.
            return null;
        }
    }

    public String getTypeName(String typeId)
    {
        Kv types = site().getAsKv("types");
        // Type ids with no entry, or no types config at all, fall back to the fixed label for
        // other.
        return types == null || types.getStr(typeId) == null ? "其他" : types.getStr(typeId);
    }

    /** The detail of siteData's vodId with its playList (episodes "title$url" joined by "#"). */
    public void fetchVodDetail(Kv siteData, final IAppCallback<Kv> callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("vod_id", siteData.getStr("vodId"));
        MainApp.getInstance().myOkHttp.get().url(buildApiUrl("detail")).headers(buildRequestHeaders()).params(params).enqueue(new RawResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, String content)
            {
                // Stays null unless every step succeeds, so the single check below chooses between
                // onError and onSuccess.
                Kv detail = null;
                try
                {
                    JSONObject reply = JSON.parseObject(content);
                    // This API signals success with code 200, not 0 as DaiXiong does.
                    if(reply.getIntValue("code") == 200)
                    {
                        // A missing data object, undecipherable text or absent vod object ends in
                        // an exception, which the catch turns into no data.
                        detail = parseDetail(JSON.parseObject(decryptText(reply.getJSONObject("data").getString("response_key"))).getJSONObject("vod"));
                    }
                }
                catch(Exception e)
                {
                    detail = null;
                }
                if(detail == null)
                {
                    callback.onError("无可用数据");
                }
                else
                {
                    // The callback calls sit outside the try, so an exception thrown by the
                    // callback is not turned into onError.
                    callback.onSuccess(detail);
                }
            }

            @Override
            public void onFailure(int statusCode, String error)
            {
                callback.onError(error);
            }
        });
    }

    private Kv parseDetail(JSONObject vod)
    {
        List<Kv> playList = new ArrayList<>();
        for(String item : vod.getString("vod_url").split("#"))
        {
            // A limit of 2 splits only at the first '$', so a url that itself holds '$' stays
            // whole; entries without '$' are skipped.
            String[] parts = item.split("\\$", 2);
            if(parts.length == 2)
            {
                // episode is the 1-based position among the kept entries: "ep1$u1#bad#ep2$u2"
                // gives episodes 1 and 2.
                playList.add(Kv.by("title", parts[0]).set("url", parts[1]).set("episode", playList.size() + 1));
            }
        }
        // vod_id fills both vodId and uuid. Actors and directors are split on commas, so an empty
        // field gives a list with one empty name. episodes counts only the kept entries.
        return Kv.by("title", vod.getString("vod_name")).set("dataFormat", "nangua").set("type", getTypeName(vod.getString("t_id")))
                .set("score", vod.getString("vod_scroe")).set("intro", vod.getString("vod_content")).set("image", vod.getString("vod_pic"))
                .set("vodId", vod.getString("vod_id")).set("uuid", vod.getString("vod_id")).set("year", vod.getString("vod_year"))
                .set("actors", Arrays.asList(vod.getString("vod_actor").split(","))).set("directors", Arrays.asList(vod.getString("vod_director").split(",")))
                .set("episodes", playList.size()).set("updateInfo", vod.getString("vod_continu")).set("playList", playList);
    }
}
