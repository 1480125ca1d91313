package com.garreza.peach.presenter;

import com.alibaba.fastjson.JSON;
import com.garreza.peach.MainApp;
import com.garreza.peach.ServiceList;
import com.garreza.peach.entity.CommonLayoutModel;
import com.garreza.peach.entity.FilterParameters;
import com.garreza.peach.entity.AppAd;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.ResponseData;
import com.garreza.peach.entity.UpdateInfo;
import com.tsy.sdk.myokhttp.response.GsonResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main data of the app (config, settings, update info, hot sites, ...), loaded once from the
 * backend. The one callback set by the newest screen is answered when the data is there.
 */
public class MainDataPresenter
{
    private static MainDataPresenter instance;

    private Kv mainData;
    private boolean loading;
    private IPresenterCallback callback;
    private HotSitesDataPresenter hotSitesDataPresenter;
    private Kv playData;
    private KvLocalDataPresenter historyPresenter, favoritePresenter, followPresenter;

    public static MainDataPresenter getInstance()
    {
        if(instance == null)
        {
            instance = new MainDataPresenter();
        }
        return instance;
    }

    public void load()
    {
        if(loading || mainData != null)
        {
            return;
        }
        loading = true;
        MainApp.getInstance().myOkHttp.get().url(ServiceList.MAIN_DATA_URL).params(MainApp.getCommonParams()).enqueue(new GsonResponseHandler<ResponseData<Kv>>()
        {
            @Override
            public void onSuccess(int statusCode, ResponseData<Kv> response)
            {
                loading = false;
                if(response.getCode() == 0 && response.getData() != null)
                {
                    setMainData(response.getData());
                }
                else
                {
                    onFailure(statusCode, response.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg)
            {
                loading = false;
                if(callback != null)
                {
                    callback.onError("加载数据失败:" + errorMsg);
                }
            }
        });
    }

    private void setMainData(Kv data)
    {
        mainData = data;
        // The layout pages (<name>Page) are read as CommonLayoutModel.
        for(String key : new ArrayList<>(data.keySet()))
        {
            if(key.endsWith("Page") && data.get(key) instanceof Map)
            {
                data.put(key, JSON.parseObject(JSON.toJSONString(data.get(key)), CommonLayoutModel.class));
            }
        }
        hotSitesDataPresenter = new HotSitesDataPresenter(data.getAsKvList("hotSites"));
        if(callback != null)
        {
            callback.onSuccess(mainData);
        }
    }

    /**
     * Answers at once, within the caller's onCreate, when the data is there; else when it arrives,
     * loading it again after a failure.
     */
    public void setCallback(IPresenterCallback callback)
    {
        this.callback = callback;
        if(mainData != null)
        {
            callback.onSuccess(mainData);
        }
        else
        {
            load();
        }
    }

    /** Drops the callback if it is still the one set; a screen calls this when it is destroyed. */
    public void removeCallback(IPresenterCallback callback)
    {
        if(this.callback == callback)
        {
            this.callback = null;
        }
    }

    public Kv getMainData()
    {
        return mainData;
    }

    public Kv getConfig()
    {
        return mainData.getAsKv("config");
    }

    public Kv getSettings()
    {
        return mainData.getAsKv("settings");
    }

    public UpdateInfo getUpdateInfo()
    {
        Kv updateInfo = mainData.getAsKv("updateInfo");
        return updateInfo == null ? null : JSON.parseObject(updateInfo.toJson(), UpdateInfo.class);
    }

    public HotSitesDataPresenter getHotSitesDataPresenter()
    {
        return hotSitesDataPresenter;
    }

    public List<Kv> getHotWords()
    {
        return mainData.getAsKvList("hotWords");
    }

    public Kv getHotMovies()
    {
        return mainData.getAsKv("hotMovies");
    }

    public Kv getAppConfig()
    {
        return mainData.getAsKv("appConfig");
    }

    /** The filter sections of a filter key (a form such as 电影), or null when it has none. */
    public FilterParameters getFilterParameters(String key)
    {
        Kv parameters = mainData.getAsKv("filterParameters");
        Object sections = key == null || parameters == null ? null : parameters.get(key);
        return sections == null ? null : JSON.parseObject(JSON.toJSONString(sections), FilterParameters.class);
    }

    /** The ad of that name for that type (an ad of type "all" serves every type), or null. */
    public AppAd getAppAd(String name, String type)
    {
        List<Kv> ads = mainData.getAsKvList("appAds");
        for(int i = 0; ads != null && i < ads.size(); i++)
        {
            Kv ad = ads.get(i);
            if(name.equals(ad.getStr("name")) && (type.equals(ad.getStr("type")) || "all".equals(ad.getStr("type"))))
            {
                AppAd appAd = new AppAd();
                appAd.putAll(ad);
                return appAd;
            }
        }
        return null;
    }

    public boolean isFilterTips()
    {
        return getConfig().getBoolean("filterTips", false);
    }

    public void setPlayData(Kv playData)
    {
        this.playData = playData;
    }

    public Kv getPlayData()
    {
        return playData;
    }

    public KvLocalDataPresenter getHistoryPresenter()
    {
        return historyPresenter == null ? historyPresenter = new KvLocalDataPresenter("KEY_HISTORY") : historyPresenter;
    }

    public KvLocalDataPresenter getFavoritePresenter()
    {
        return favoritePresenter == null ? favoritePresenter = new KvLocalDataPresenter("KEY_FAVORITE") : favoritePresenter;
    }

    public KvLocalDataPresenter getFollowPresenter()
    {
        return followPresenter == null ? followPresenter = new KvLocalDataPresenter("KEY_FOLLOW") : followPresenter;
    }
}
