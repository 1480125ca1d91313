/*
 * Runs each ISearchService implementation through search, resolveDetail and resolvePlayList
 * against its site and checks that their answers agree. It also checks how a site config without a
 * search function is answered. The xiaoxiao config is shared and is restored in finally.
 */
package com.garreza.peach.search;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.presenter.MainDataPresenter;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchSourcesTest extends AppTestBase
{
    /**
     * Expects exactly one hit carrying the keyword as its title, the given format, a ".jpg" image
     * and a vodId such as "101". Detail and play-list resolution must then give equal play lists
     * with the given episode count.
     */
    private Kv searchAndResolve(ISearchService source, String format, String keyword, int episodes)
    {
        Kv result = (Kv) call(cb -> source.search(keyword, 1, 6, cb));
        List<Kv> list = result.getAsKvList("list");
        assertEquals(1, list.size());
        Kv item = list.get(0);
        assertEquals(keyword, item.getStr("title"));
        assertEquals(format, item.getStr("dataFormat"));
        assertTrue(item.getStr("image").endsWith(".jpg"));
        assertTrue(item.getStr("vodId").matches("10\\d"));
        Kv detail = (Kv) call(cb -> source.resolveDetail(item, cb));
        Kv played = (Kv) call(cb -> source.resolvePlayList(item, cb));
        assertEquals(detail.getAsKvList("playList"), played.getAsKvList("playList"));
        assertEquals(episodes, detail.getAsKvList("playList").size());
        // The first episode URL may follow either a "/media/10x/1" or an "/index/1" pattern,
        // depending on the source.
        assertTrue(detail.getAsKvList("playList").get(0).getStr("url").matches(".*(/media/10.|/index)/1.*"));
        Object none = call(cb -> source.search("没有这部", 1, 6, cb));
        // When there is no hit, a source may answer an empty list or one of two error texts.
        assertTrue(String.valueOf(none), none instanceof Kv ? ((Kv) none).getAsKvList("list").isEmpty() : "搜索失败...".equals(none) || "无可用数据".equals(none));
        return detail;
    }

    @Test
    public void eachSourceSearchesAndResolves()
    {
        // Daixiong details also carry recommendations, whose onClick repeats the format and puts
        // the vodId in "data".
        Kv like = searchAndResolve(new DaiXiongSearchImpl(), "daixiong", "三体", 3).getAsKv("recommendations").getAsKvList("list").get(0);
        assertEquals("daixiong", like.getAsKv("onClick").getStr("dataFormat"));
        assertEquals(like.getStr("vodId"), like.getAsKv("onClick").getStr("data"));
        searchAndResolve(new NanGuaSearchImpl(), "nangua", "三体", 3);
        searchAndResolve(new S1090Impl(), "1090s", "三体", 3);
        searchAndResolve(new XiaoXiaoSearchImpl(), "xiaoxiao", "山海情", 2);
    }

    @Test
    public void siteWithoutSearchFunctionAsksForUpgrade()
    {
        // Removing the key entirely gives the upgrade message for search.
        MainDataPresenter.getInstance().getHotSitesDataPresenter().getSiteConfig("xiaoxiao").getAsKv("function").remove("search");
        try
        {
            assertEquals("请升级到最新版本支持", call(cb -> new XiaoXiaoSearchImpl().search("山海情", 1, 6, cb)));
            // Calling buildSearch on the daixiong site answers the same message.
            assertEquals("请升级到最新版本支持", call(cb -> MainDataPresenter.getInstance().getHotSitesDataPresenter().callFunction("daixiong", "buildSearch", Kv.create(), cb)));
            MainDataPresenter.getInstance().getHotSitesDataPresenter().getSiteConfig("xiaoxiao").getAsKv("function").set("search", null);
            // A "search" key that is present but null fails the search instead, so presence and
            // value are handled differently.
            assertEquals("搜索失败...", call(cb -> new XiaoXiaoSearchImpl().search("山海情", 1, 6, cb)));
        }
        finally
        {
            MainDataPresenter.getInstance().getHotSitesDataPresenter().getSiteConfig("xiaoxiao").getAsKv("function").set("search", "x");
        }
    }
}
