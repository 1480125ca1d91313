package com.garreza.peach.presenter;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ThreadUtils;
import com.garreza.peach.MainApp;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;
import com.tsy.sdk.myokhttp.MyOkHttp;

import org.apache.commons.lang3.StringUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The hot sites of the main data: each has a title, a name, a type, its scripts (JavaScript run
 * with Rhino) and its function map (dataType -> name of a script function). Sites of type 0 only
 * serve searches: they have a config but are not among the hot sites shown.
 */
public class HotSitesDataPresenter
{
    private final List<Kv> sites = new ArrayList<>();
    private final List<Kv> configs;

    public HotSitesDataPresenter(List<Kv> configs)
    {
        this.configs = configs == null ? new ArrayList<Kv>() : configs;
        for(Kv site : this.configs)
        {
            if(site.getToInt("type", 0) > 0)
            {
                sites.add(site);
            }
        }
    }

    public Kv getItem(int index)
    {
        return sites.get(index);
    }

    public int getCount()
    {
        return sites.size();
    }

    public Kv findByTitle(String title)
    {
        for(Kv site : sites)
        {
            if(StringUtils.equals(site.getStr("title"), title))
            {
                return site;
            }
        }
        return null;
    }

    public Kv getSiteConfig(String name)
    {
        for(Kv site : configs)
        {
            if(StringUtils.equals(site.getStr("name"), name))
            {
                return site;
            }
        }
        return null;
    }

    /** Calls the site's script function fn with params; answers its returned object. */
    public void callFunction(String site, String fn, Kv params, IAppCallback<Kv> callback)
    {
        run(site, fn, null, params, callback);
    }

    /**
     * Fetches the page named by config.data and hands its text (and config.parameter) to the
     * site's function for config.dataType.
     */
    public void loadData(Kv config, String tag, IAppCallback<Kv> callback)
    {
        Kv site = getSiteConfig(config.getStr("dataFormat"));
        Kv functions = site == null ? null : site.getAsKv("function");
        String fn = functions == null ? null : functions.getStr(config.getStr("dataType"));
        Kv parameter = config.getAsKv("parameter");
        run(config.getStr("dataFormat"), fn, config.getStr("data"), parameter == null ? Kv.create() : parameter, callback);
    }

    /** A page of a site: pageConfig names the site (dataFormat) and the page address (url or data). */
    public void requestPage(Kv pageConfig, String tag, IAppCallback<Kv> callback)
    {
        Kv site = getSiteConfig(pageConfig.getStr("dataFormat"));
        String page = StringUtils.defaultIfEmpty(pageConfig.getStr("url"), pageConfig.getStr("data"));
        // A page named without an address (e.g. "home") is one of the site's own pages.
        if(site != null && page != null && !page.contains("://"))
        {
            page = site.getStr("url") + page;
        }
        loadData(Kv.by("dataFormat", pageConfig.getStr("dataFormat")).set("dataType", StringUtils.defaultIfEmpty(pageConfig.getStr("dataType"), "page"))
                .set("data", page).set("parameter", pageConfig), tag, callback);
    }

    private void run(final String name, final String fn, final String url, final Kv params, final IAppCallback<Kv> callback)
    {
        final Kv site = getSiteConfig(name);
        if(site == null || StringUtils.isEmpty(fn) || StringUtils.isEmpty(site.getStr("scripts")))
        {
            answer(callback, null, "请升级到最新版本支持");
            return;
        }
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>()
        {
            @Override
            public Void doInBackground()
            {
                try
                {
                    Kv result = url == null ? runScript(site, fn, params) : runScript(site, fn, fetch(url), params);
                    if(!result.containsKey("dataFormat"))
                    {
                        result.set("dataFormat", name);
                    }
                    answer(callback, result, null);
                }
                catch(Exception e)
                {
                    answer(callback, null, "解析数据失败:" + e.getMessage());
                }
                return null;
            }

            @Override
            public void onSuccess(Void result)
            {
            }
        });
    }

    private static void answer(final IAppCallback<Kv> callback, final Kv data, final String error)
    {
        MyOkHttp.mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(error == null)
                {
                    callback.onSuccess(data);
                }
                else
                {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Runs function fn of the site's scripts with args (on the calling thread). The scripts see
     * `site` (the site config).
     */
    public static Kv runScript(Kv site, String fn, Object... args)
    {
        Context cx = Context.enter();
        try
        {
            cx.setOptimizationLevel(-1);
            ScriptableObject scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "__site", site.toJson());
            ScriptableObject.putProperty(scope, "__args", JSON.toJSONString(Arrays.asList(args)));
            cx.evaluateString(scope, "var site = JSON.parse(__site);", "site", 1, null);
            cx.evaluateString(scope, site.getStr("scripts"), site.getStr("name"), 1, null);
            Object result = cx.evaluateString(scope, "JSON.stringify(" + fn + ".apply(null, JSON.parse(__args)))", fn, 1, null);
            return Kv.fromJson(Context.toString(result));
        }
        finally
        {
            Context.exit();
        }
    }

    public static String fetch(String url) throws Exception
    {
        try(Response response = MainApp.getInstance().myOkHttp.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute())
        {
            if(!response.isSuccessful())
            {
                throw new IllegalStateException("fail status=" + response.code());
            }
            return response.body().string();
        }
    }
}
