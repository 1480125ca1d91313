package com.garreza.peach.presenter;

import com.alibaba.fastjson.JSON;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.VodSource;
import com.garreza.peach.parse.VideoApp;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The play sources of a title: info (the title's detail without its lists) and list (each source:
 * name, title, updateInfo, playList of {title, url, episode}). toData() / getSection() give both
 * as the "siteList" section, which is also what the player gets as its presenter.
 */
public class VodSourcesPresenter
{
    private final Kv info;
    private final List<Kv> sources = new ArrayList<>();

    /** data: what parsePlayList / parseAppSource / toData give. */
    public VodSourcesPresenter(Kv data)
    {
        Kv info = data.getAsKv("info");
        this.info = info == null ? Kv.create() : info;
        if(data.getAsKvList("list") != null)
        {
            sources.addAll(data.getAsKvList("list"));
        }
    }

    /** The sources in sort order, then the detail's own play list when it has one. */
    public VodSourcesPresenter(List<VodSource> list, Kv detail)
    {
        this(list, detail, 0, detail == null ? null : detail.getStr("dataFormat"));
    }

    public VodSourcesPresenter(List<VodSource> list, Kv detail, int type, String dataFormat)
    {
        this(detail == null || !hasPlayList(detail) ? Kv.by("info", infoOf(detail)) : parsePlayList(dataFormat, detail));
        info.set("type", type).set("dataFormat", dataFormat);
        List<Kv> own = new ArrayList<>(sources);
        sources.clear();
        if(list != null)
        {
            List<VodSource> sorted = new ArrayList<>(list);
            Collections.sort(sorted);
            for(VodSource source : sorted)
            {
                sources.add(Kv.by("name", source.getName()).set("title", source.getTitle()).set("updateInfo", source.getUpdateInfo())
                        .set("playList", numbered(source.getPlayList())));
            }
        }
        sources.addAll(own);
    }

    private static boolean hasPlayList(Kv data)
    {
        return (data.getAsKvList("playList") != null && !data.getAsKvList("playList").isEmpty()) || data.getAsKvList("multiPlayList") != null;
    }

    /** The source the player plays: the one named name when it has episodes, else the first that has any (or null). */
    public static Kv playableSource(List<Kv> list, String name)
    {
        Kv source = null;
        for(int i = 0; list != null && i < list.size(); i++)
        {
            Kv item = list.get(i);
            if(item.getAsKvList("playList") != null && !item.getAsKvList("playList").isEmpty() && (source == null
                    || StringUtils.equals(item.getStr("name"), name) && !StringUtils.equals(source.getStr("name"), name)))
            {
                source = item;
            }
        }
        return source;
    }

    private static Kv infoOf(Kv detail)
    {
        Kv info = detail == null ? Kv.create() : Kv.fromJson(detail.toJson());
        info.remove("playList");
        info.remove("multiPlayList");
        info.remove("recommendations");
        return info;
    }

    /** Episodes in order of their "episode" number (kept as given when they have none), numbered from 1. */
    private static List<Kv> numbered(List<Kv> playList)
    {
        List<Kv> list = playList == null ? new ArrayList<Kv>() : new ArrayList<>(playList);
        Collections.sort(list, new Comparator<Kv>()
        {
            @Override
            public int compare(Kv a, Kv b)
            {
                return Integer.compare(a.getToInt("episode", 0), b.getToInt("episode", 0));
            }
        });
        for(int i = 0; i < list.size(); i++)
        {
            list.get(i).set("episode", i + 1);
        }
        return list;
    }

    /**
     * A detail's own episodes as one source named by its dataFormat (playList), or one source per
     * entry of multiPlayList ({name, title, playList}).
     */
    public static Kv parsePlayList(String dataFormat, Kv data)
    {
        List<Kv> list = new ArrayList<>();
        if(data.getAsKvList("multiPlayList") != null)
        {
            for(Kv item : data.getAsKvList("multiPlayList"))
            {
                list.add(Kv.by("name", StringUtils.defaultString(item.getStr("name"), dataFormat)).set("title", item.getStr("title"))
                        .set("updateInfo", data.getStr("updateInfo")).set("playList", numbered(item.getAsKvList("playList"))));
            }
        }
        else
        {
            Kv site = MainDataPresenter.getInstance().getHotSitesDataPresenter() == null ? null
                    : MainDataPresenter.getInstance().getHotSitesDataPresenter().getSiteConfig(dataFormat);
            list.add(Kv.by("name", dataFormat).set("title", site == null ? dataFormat : site.getStr("title")).set("updateInfo", data.getStr("updateInfo"))
                    .set("playList", numbered(data.getAsKvList("playList"))));
        }
        return Kv.by("info", infoOf(data).set("dataFormat", dataFormat)).set("list", list);
    }

    /** The play list as a source of the app named dataFormat in the backend's app list. */
    public static Kv parseAppSource(String dataFormat, Kv data)
    {
        Kv result = parsePlayList(dataFormat, data);
        if(VideoApp.getAppList() != null)
        {
            for(Kv app : Kv.fromJson(VideoApp.getAppList()).getAsKvList("data"))
            {
                if(StringUtils.equals(app.getStr("name"), dataFormat))
                {
                    result.getAsKvList("list").get(0).set("title", app.getStr("title")).set("packageName", app.getStr("packageName"));
                }
            }
        }
        return result;
    }

    /** A source of the detail's own episodes (none when it has none) under the default name. */
    public static Kv parseDefaultSource(Kv data)
    {
        return Kv.by("name", "default").set("title", "默认线路").set("updateInfo", data.getStr("updateInfo")).set("playList", numbered(data.getAsKvList("playList")));
    }

    public void addSource(Kv source)
    {
        source.set("playList", numbered(source.getAsKvList("playList")));
        sources.add(source);
    }

    public Kv getInfo()
    {
        return info;
    }

    public Kv getSection()
    {
        return Kv.by("section", "siteList").set("label", "播放源").set("info", info).set("list", sources);
    }

    public Kv toData()
    {
        return Kv.fromJson(JSON.toJSONString(getSection()));
    }
}
