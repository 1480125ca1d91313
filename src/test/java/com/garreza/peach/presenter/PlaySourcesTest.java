/*
 * Covers how play sources are found and shaped. It runs VideoDetailsPresenter.loadPlaySources
 * against the backend for several titles and types, and checks VodSourcesPresenter's ordering and
 * episode numbering. It checks Pumpkin's decipher with the site key, script-function errors from
 * HotSitesDataPresenter, and DaiXiongSearchImpl's failures when the site URL points at the wrong
 * place. Tests that change the shared site config restore it in finally.
 */
package com.garreza.peach.presenter;

import com.alibaba.fastjson.JSON;
import com.garreza.peach.AppTestBase;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.PlaySourcesResult;
import com.garreza.peach.entity.VodSource;
import com.garreza.peach.parse.Pumpkin;
import com.garreza.peach.search.DaiXiongSearchImpl;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PlaySourcesTest extends AppTestBase
{
    /**
     * Answers a PlaySourcesResult, or the error text, for the title, with the detail's dataFormat
     * set to "daixiong".
     */
    private Object playSources(String title, int type)
    {
        return call(cb -> new VideoDetailsPresenter(Kv.by("title", title).set("dataFormat", "daixiong")).loadPlaySources(type, cb));
    }

    @Test
    public void backendAnswersEachKindOfPlaySources()
    {
        // For a known title, the data type is 0 and the list holds two sources.
        PlaySourcesResult known = (PlaySourcesResult) playSources("流浪地球", 0);
        assertEquals(0, known.getData().getToInt("type", -1));
        assertEquals(2, known.getList().size());
        // The type in the answer can differ from the one asked for: asking 3 for "三体" gives 1, and
        // asking 0 for "山海情" gives 2.
        assertEquals(1, ((PlaySourcesResult) playSources("三体", 3)).getData().getToInt("type", -1));
        assertEquals(2, ((PlaySourcesResult) playSources("山海情", 0)).getData().getToInt("type", -1));
        // Asking type 3 for "山海情" answers type 0 with an empty list.
        PlaySourcesResult fromSearch = (PlaySourcesResult) playSources("山海情", 3);
        assertEquals(0, fromSearch.getData().getToInt("type", -1));
        assertTrue(fromSearch.getList().isEmpty());
        // A null title fails with "缺少影片名称".
        assertEquals("缺少影片名称", playSources(null, 0));
    }

    @Test
    public void sourcesAreOrderedAndEpisodesNumbered()
    {
        // The sources are given out of order, with sort 5 before sort 1.
        VodSource late = new VodSource(), early = new VodSource();
        late.setName("b");
        late.setSort(5);
        late.setPlayList(Arrays.asList(Kv.by("title", "第2集").set("episode", 2), Kv.by("title", "第1集").set("episode", 1)));
        early.setName("a");
        early.setSort(1);
        Kv detail = Kv.by("title", "T").set("dataFormat", "nangua").set("playList", Arrays.asList(Kv.by("title", "x").set("url", "u")));
        // toData sorts by sort ("a" before "b") and appends the detail's own playList as a third
        // entry, named after its dataFormat "nangua" and titled "南瓜影视".
        Kv data = new VodSourcesPresenter(Arrays.asList(late, early), detail).toData();
        List<Kv> list = data.getAsKvList("list");
        assertEquals("siteList", data.getStr("section"));
        assertEquals(Arrays.asList("a", "b", "nangua"), Arrays.asList(list.get(0).getStr("name"), list.get(1).getStr("name"), list.get(2).getStr("name")));
        // Episodes are ordered by number, so "第1集" comes first even though it was given second.
        assertEquals("第1集", list.get(1).getAsKvList("playList").get(0).getStr("title"));
        assertEquals("南瓜影视", list.get(2).getStr("title"));
        assertEquals("T", data.getAsKv("info").getStr("title"));
        // The info entry carries the detail without its playList.
        assertNull(data.getAsKv("info").get("playList"));
        // A multiPlayList gives one entry per named list, so "m1" and "m2" become two entries.
        Kv multi = VodSourcesPresenter.parsePlayList("x", Kv.by("multiPlayList", Arrays.asList(Kv.by("name", "m1").set("playList", Arrays.asList(Kv.by("url", "1"))),
                Kv.by("name", "m2").set("playList", Arrays.asList(Kv.by("url", "2"))))));
        assertEquals(2, new VodSourcesPresenter(multi).toData().getAsKvList("list").size());
        // The data, parsed back from JSON with fastjson into a Kv, still yields the third entry
        // with its single episode.
        assertEquals(1, new VodSourcesPresenter(JSON.parseObject(data.toJson(), Kv.class)).toData().getAsKvList("list").get(2).getAsKvList("playList").size());
    }

    @Test
    public void pumpkinDeciphersOnlyWithItsKey() throws Exception
    {
        String cipher = standin.SitesServer.encipher("{\"list\":[1]}");
        assertEquals("{\"list\":[1]}", Pumpkin.getInstance().decryptText(cipher));
        // Text that is not one of its ciphers deciphers to null.
        assertNull(Pumpkin.getInstance().decryptText("bm90IGEgY2lwaGVy"));
        // Pumpkin reads the key from the nangua site config at decipher time, so replacing the key
        // changes the outcome; the original key is restored in finally.
        Kv site = MainDataPresenter.getInstance().getHotSitesDataPresenter().getSiteConfig("nangua");
        String key = site.getStr("key");
        site.set("key", "0000000000000000");
        try
        {
            assertTrue(Pumpkin.getInstance().decryptText(cipher) == null || !Pumpkin.getInstance().decryptText(cipher).startsWith("{\"list\""));
        }
        finally
        {
            site.set("key", key);
        }
        assertEquals("电视剧", Pumpkin.getInstance().getTypeName("2"));
        // An unknown type id maps to "其他".
        assertEquals("其他", Pumpkin.getInstance().getTypeName("99"));
    }

    @Test
    public void scriptFunctionThatFailsAnswersAnError()
    {
        HotSitesDataPresenter sites = MainDataPresenter.getInstance().getHotSitesDataPresenter();
        // A detail request aimed at a search page makes the script fail, and the error carries the
        // "解析数据失败" prefix plus the script's own message.
        Object answer = call(cb -> sites.loadData(Kv.by("dataFormat", "1090s").set("dataType", "detail").set("data", standin.SitesServer.ADDRESS + "1090s/search?wd=x"), "", cb));
        assertTrue(String.valueOf(answer), String.valueOf(answer).startsWith("解析数据失败") && String.valueOf(answer).contains("detail page not understood"));
        assertTrue(String.valueOf(call(cb -> sites.callFunction("1090s", "noSuchFunction", Kv.create(), cb))).startsWith("解析数据失败"));
        // buildSearch percent-encodes the word in UTF-8 and appends the page number.
        assertEquals("http://127.0.0.1:18601/1090s/search?wd=%E4%B8%89%E4%BD%93&page=2",
                ((Kv) call(cb -> sites.callFunction("1090s", "buildSearch", Kv.by("word", "三体").set("page", 2), cb))).getStr("url"));
    }

    @Test
    public void badSiteRepliesFailTheSearch()
    {
        Kv site = MainDataPresenter.getInstance().getHotSitesDataPresenter().getSiteConfig("daixiong");
        String url = site.getStr("url");
        // Pointing the daixiong site at another site's path makes its reply unreadable, which
        // gives "搜索失败...".
        site.set("url", standin.SitesServer.ADDRESS + "1090s/");
        try
        {
            assertEquals("搜索失败...", call(cb -> new DaiXiongSearchImpl().search("三体", 1, 6, cb)));
            site.set("url", standin.SitesServer.ADDRESS + "none/");
            Object missing = call(cb -> new DaiXiongSearchImpl().search("三体", 1, 6, cb));
            // An unknown path gives a status failure whose text starts with "fail status=4".
            assertTrue(String.valueOf(missing), String.valueOf(missing).startsWith("fail status=4"));
            // The URL is restored before resolveDetail, so "影片不存在" comes from the real site for an
            // unknown vodId.
            site.set("url", url);
            assertEquals("影片不存在", call(cb -> new DaiXiongSearchImpl().resolveDetail(Kv.by("vodId", "999"), cb)));
        }
        finally
        {
            site.set("url", url);
        }
    }
}
