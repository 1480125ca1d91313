/*
 * Runs DoubanDetailsPresenter against the backend for a subject id and type. It checks the ordered
 * sections built for a full subject, the lone detail section for a sparse one, and the error for
 * an unknown id or a wrong type. It also runs two DoubanSearchPresenter searches at once. Every
 * callback adds its data or its error text to the shared answers list.
 */
package com.garreza.peach.presenter;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DoubanDetailsPresenterTest extends AppTestBase
{
    /**
     * JUnit creates a new instance for each test, so the list starts empty every time; within one
     * test it must be cleared between lookups, because sections reads index 0.
     */
    private final List<Object> answers = new ArrayList<>();

    /**
     * Loads one subject and waits up to 10 seconds. It returns the presenter's items only when the
     * first answer was a Kv; otherwise it returns null and leaves the error text in answers.
     */
    private List<Kv> sections(String id, String type)
    {
        DoubanDetailsPresenter presenter = new DoubanDetailsPresenter(Kv.by("id", id).set("type", type));
        presenter.loadData(Kv.create(), new IPresenterCallback<Kv>()
        {
            public void onSuccess(Kv data) { answers.add(data); }

            public void onError(String message) { answers.add(message); }
        });
        // Asserting idle's result makes a timeout fail here instead of failing later on an empty
        // list.
        assertTrue(idle(() -> !answers.isEmpty(), 10000));
        return answers.get(0) instanceof Kv ? presenter.getItems() : null;
    }

    /**
     * Joins the values with a trailing comma, for example "a,b,", which is why every expected
     * string ends with a comma.
     */
    private static String titles(List<Kv> list, String key)
    {
        StringBuilder text = new StringBuilder();
        for(Kv kv : list)
        {
            text.append(kv.getStr(key)).append(',');
        }
        return text.toString();
    }

    @Test
    public void fullSubjectGivesEverySection()
    {
        List<Kv> sections = sections("1001", "movie");
        assertEquals("detail,photos,recommendations,celebrity,", titles(sections, "section"));
        Kv detail = sections.get(0);
        assertEquals("星际归途", detail.getStr("title"));
        assertEquals("8.6", detail.getStr("score"));
        assertEquals("科幻 冒险 / 中国大陆 / 128分钟", detail.getStr("sampleInfo"));
        assertEquals("#4a6a8a", detail.getStr("colorLight"));
        assertTrue(detail.getAsKv("video").getStr("video_url").endsWith("/video/1001_0.mp4"));
        Kv gallery = sections.get(1);
        assertEquals("预告片/剧照", gallery.getStr("label"));
        // total reports 7, while the list asserted below holds six entries.
        assertEquals(7, (int) gallery.getInt("total"));
        // The first gallery entry has gridType 2 and the rest have 3.
        assertEquals("2,3,3,3,3,3,", titles(gallery.getAsKvList("list"), "gridType"));
        assertEquals("正式预告", gallery.getAsKvList("list").get(0).getStr("title"));
        assertEquals("长河往事,山海小记,", titles(sections.get(2).getAsKvList("list"), "title"));
        assertEquals("openDetail", sections.get(2).getAsKvList("list").get(0).getAsKv("onClick").getStr("action"));
        assertEquals("导演,演员,演员,演员,", titles(sections.get(3).getAsKvList("list"), "role"));
    }

    @Test
    public void sparseSubjectGivesTheDetailOnly()
    {
        List<Kv> sections = sections("1003", "movie");
        assertEquals(1, sections.size());
        // With its genre and duration missing, the sparse subject still joins three parts with " /
        // ", giving an empty first part and "0" at the end.
        assertEquals(" / 中国香港 / 0", sections.get(0).getStr("sampleInfo"));
        assertNull(sections.get(0).getStr("colorLight"));
        assertNull(sections.get(0).getStr("score"));
    }

    @Test
    public void unknownSubjectOrWrongTypeFails()
    {
        assertNull(sections("9999", "movie"));
        assertEquals("获取影片数据失败", answers.get(0));
        answers.clear();
        // The same id fails when asked for as type "tv", so the type takes part in the lookup.
        assertNull(sections("1001", "tv"));
    }

    @Test
    public void searchAnswersTheSectionsOfTheTitle()
    {
        // The two searches run at once and may answer in either order.
        new DoubanSearchPresenter().search(Kv.by("title", "长河往事"), new IAppCallback<List<Kv>>()
        {
            public void onSuccess(List<Kv> data) { answers.add(data); }

            public void onError(String message) { answers.add(message); }
        });
        new DoubanSearchPresenter().search(Kv.by("title", "没有这部片"), new IAppCallback<List<Kv>>()
        {
            public void onSuccess(List<Kv> data) { answers.add(data); }

            public void onError(String message) { answers.add(message); }
        });
        assertTrue(idle(() -> answers.size() == 2, 10000));
        // One answer is an empty list, so the non-empty one is chosen whatever its position.
        List<Kv> found = (List<Kv>) (((List<?>) answers.get(0)).isEmpty() ? answers.get(1) : answers.get(0));
        assertEquals("detail,photos,recommendations,celebrity,", titles(found, "section"));
        assertEquals("长河往事", found.get(0).getStr("title"));
        assertEquals(24, (int) found.get(0).getInt("episodesCount"));
        assertTrue(((List<?>) answers.get(0)).isEmpty() || ((List<?>) answers.get(1)).isEmpty());
    }
}
