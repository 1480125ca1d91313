/*
 * Drives SearchActivity through its key pad, hot words, hot movies, phone input and paging, and
 * checks what the screen shows along with the JSON queries that CatalogueSearch recorded for each
 * search. Each test starts with open, which waits for the key pad to lay out and then clears the
 * recorded queries and toasts, so query(0) is the first search the test itself caused. restore
 * undoes the two global changes tests make, the filterTips config value and the service URLs, so
 * the next test starts from the defaults.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garreza.peach.AppTestBase;
import com.garreza.peach.R;
import com.garreza.peach.ServiceList;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.presenter.MainDataPresenter;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.CatalogueSearch;
import standin.Launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestBase
{
    private SearchActivity activity;

    @After
    public void restore()
    {
        // filterTips lives in the MainDataPresenter singleton, which outlives one test, so it is
        // set back to true after tipsShowWhenTheConfigDoesNotFilterThem turns it off.
        MainDataPresenter.getInstance().getConfig().set("filterTips", true);
        // This also puts SEARCH_URL back after tests point it at a path that fails.
        ServiceList.changeServiceUrls(ServiceList.HTTP_SERVICE_URL, ServiceList.MQTT_SERVICE_URL);
    }

    private void open()
    {
        activity = start(SearchActivity.class, new Intent());
        // Waits up to 5000 ms for the key pad to have children, because click needs its rows laid
        // out.
        idle(() -> activity.hrvKeys != null && activity.hrvKeys.getChildCount() > 0, 5000);
        // Clearing only after the screen has opened drops anything sent while it opened, so
        // query(i) counts from the test's own actions.
        CatalogueSearch.QUERIES.clear();
        ShadowToast.reset();
    }

    static void click(TvRecyclerView list, int position)
    {
        // findViewByPosition gives null for a row not yet laid out, so this waits up to 3000 ms;
        // if the row never appears, the next line throws.
        idle(() -> list.getLayoutManager().findViewByPosition(position) != null, 3000);
        list.getLayoutManager().findViewByPosition(position).performClick();
    }

    /** A click through the binder's listener, which takes one click per turn of the main looper. */
    static void press(View view)
    {
        view.performClick();
        // The condition is never true, so the main looper simply runs for the full 50 ms before
        // the next press can be taken.
        idle(() -> false, 50);
    }

    private String word()
    {
        return activity.txtSearchWord.getText().toString();
    }

    private List<String> titles()
    {
        // Reads titles from contentList rather than the views, so rows scrolled off screen are
        // included.
        return activity.contentList.stream().map(kv -> kv.getStr("title")).collect(Collectors.toList());
    }

    private boolean shows(String... titles)
    {
        // Waits up to 5000 ms for the titles to match exactly and in order, and for the result
        // grid to be visible.
        return idle(() -> titles().equals(Arrays.asList(titles)) && activity.hrvContent.getVisibility() == View.VISIBLE, 5000);
    }

    private JSONObject query(int i)
    {
        return CatalogueSearch.QUERIES.get(i);
    }

    @Test
    public void keyPadBuildsTheWordOverTheTip()
    {
        open();
        // Before any key is pressed, the word field holds the tip text, not an empty string.
        assertEquals(activity.getString(R.string.STR_SEARCH_TIPS), word());
        click(activity.hrvKeys, 9);
        click(activity.hrvKeys, 3);
        assertEquals("JD", word());
        press(activity.btnDelete);
        assertEquals("J", word());
        // Deleting from a one letter word leaves an empty string, and one more delete brings the
        // tip back.
        press(activity.btnDelete);
        assertEquals("", word());
        press(activity.btnDelete);
        assertEquals(activity.getString(R.string.STR_SEARCH_TIPS), word());
        // Search with no word sends nothing, and clear after a key press restores the tip, so the
        // query list stays empty.
        press(activity.btnSearch);
        click(activity.hrvKeys, 0);
        press(activity.btnClear);
        assertEquals(activity.getString(R.string.STR_SEARCH_TIPS), word());
        assertTrue(CatalogueSearch.QUERIES.isEmpty());
    }

    @Test
    public void typedWordSearchesThenPagesToTheEnd()
    {
        open();
        click(activity.hrvKeys, 9);
        press(activity.btnSearch);
        // The first page brings at least 10 results, and focus moves to the result grid.
        assertTrue(idle(() -> activity.contentList.size() >= 10, 5000));
        assertTrue(activity.hrvContent.hasFocus());
        // scrolling to the end loads the next page, until one comes back empty
        assertTrue(idle(() -> {
            activity.hrvContent.scrollToPosition(activity.contentList.size() - 1);
            return activity.contentList.size() == 11 && "没有更多数据了".equals(ShadowToast.getTextOfLatestToast());
        }, 8000));
        assertEquals(View.GONE, activity.lloHot.getVisibility());
        assertEquals(3, CatalogueSearch.QUERIES.size());
        for(int page = 0; page < 3; page++)
        {
            // The single key typed is sent as vodPinYin in searchMode 0, and the page number
            // counts from 0.
            assertEquals("J", query(page).getString("vodPinYin"));
            assertEquals(0, query(page).getIntValue("searchMode"));
            assertEquals(page, query(page).getIntValue("page"));
        }
        assertTrue(titles().contains("人世间"));
        // While filterTips is on, no tip row such as 温馨提示 is mixed into the results.
        assertTrue(titles().stream().noneMatch(t -> t.contains("温馨提示")));
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain()
    {
        open();
        // The observer's onChanged runs once the first page is shown, so only the request for the
        // following page goes to the missing path.
        activity.hrvContent.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onChanged()
            {
                // the first page came: the next one fails
                ServiceList.SEARCH_URL = ServiceList.HTTP_SERVICE_URL + "api/none";
            }
        });
        click(activity.hrvKeys, 9);
        press(activity.btnSearch);
        assertTrue(idle(() -> activity.contentList.size() == 10, 5000));
        assertTrue(idle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加载更多失败"), 5000));
        // The URLs are restored before the retry, so the repeated request can succeed.
        ServiceList.changeServiceUrls(ServiceList.HTTP_SERVICE_URL, ServiceList.MQTT_SERVICE_URL);
        // moving along the last cards asks for the next page again
        assertTrue(idle(() -> {
            // Focuses position 8 plus the parity of the list size: 8 while 10 items are loaded, 9
            // once there are 11. Each pass asks again until the 11th item arrives.
            activity.hrvContent.getLayoutManager().findViewByPosition(8 + activity.contentList.size() % 2).requestFocus();
            return activity.contentList.size() == 11;
        }, 8000));
        // The retry asks for page 1 again rather than moving on to page 2, so the failed page is
        // not skipped.
        assertEquals(1, query(1).getIntValue("page"));
    }

    @Test
    public void hotWordAndHotMovieSearchAndAResultOpensItsDetail()
    {
        open();
        // A hot word searches in mode 1 by vodTitle, with vodType all.
        click(activity.tvrHotList, 2);
        assertTrue(shows("唐人街探案", "唐人街探案2", "唐人街探案3"));
        assertEquals(1, query(0).getIntValue("searchMode"));
        assertEquals("唐人街探案", query(0).getString("vodTitle"));
        assertEquals("all", query(0).getString("vodType"));

        press(activity.btnClear);
        assertEquals(View.VISIBLE, activity.lloHot.getVisibility());
        // Pending replies are awaited before the queries are cleared, so a late request from the
        // first search is not counted as the hot movie's.
        awaitReplies();
        CatalogueSearch.QUERIES.clear();
        click(activity.tvrRecommendations, 0);
        assertTrue(shows("漫长的季节"));
        // A hot movie searches in mode 2 by its vodId and keeps its own vodType.
        assertEquals(2, query(0).getIntValue("searchMode"));
        assertEquals("t06", query(0).getString("vodId"));
        assertEquals("tv", query(0).getString("vodType"));

        // Clicking a result starts a detail screen with dataFormat haiguai and the result as data,
        // marked with section detail and gridType 11. Starting VodDetailActivity with that intent
        // then shows the director and the intro.
        click(activity.hrvContent, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Kv arguments = detailArguments(intent);
        assertEquals("haiguai", arguments.getStr("dataFormat"));
        assertEquals("漫长的季节", arguments.getAsKv("data").getStr("title"));
        assertEquals("detail", arguments.getAsKv("data").getStr("section"));
        assertEquals(11, (int) arguments.getAsKv("data").getInt("gridType"));
        VodDetailActivity detail = start(VodDetailActivity.class, intent);
        assertTrue(idle(() -> detail.findViewById(R.id.txtIntro) != null, 5000));
        assertEquals("导演: 辛爽", ((TextView) detail.findViewById(R.id.txtDirectors)).getText().toString());
        assertEquals("一桩碎尸案牵出的十八年追凶。", ((TextView) detail.findViewById(R.id.txtIntro)).getText().toString());
    }

    @Test
    public void chineseShowsTheWeChatQrAndEnglishGoesBack()
    {
        open();
        // The button toggles between the letter pad and the WeChat input with its QR image, and
        // its text names the language it would switch to next.
        press(activity.btnChinese);
        assertEquals("英文", activity.btnChinese.getText().toString());
        assertEquals(View.GONE, activity.lloInputArea.getVisibility());
        assertEquals(View.VISIBLE, activity.lloWeiXinInput.getVisibility());
        assertTrue(idle(() -> activity.imgQrCode.getDrawable() != null, 5000));
        press(activity.btnChinese);
        assertEquals("中文", activity.btnChinese.getText().toString());
        assertEquals(View.VISIBLE, activity.lloInputArea.getVisibility());
    }

    @Test
    public void aWordFromThePhoneSearchesInModeThree() throws Exception
    {
        open();
        // Launch.sendCommand delivers a wxInput command, and a reply starting with 200 means it
        // was taken. The search then runs in mode 3 with the keyword as vodTitle and the given
        // vodType.
        assertTrue(Launch.sendCommand("wxInput", "{\"keyword\":\"三体\",\"vodType\":\"tv\"}").startsWith("200"));
        assertTrue(shows("三体"));
        assertEquals(3, query(0).getIntValue("searchMode"));
        assertEquals("三体", query(0).getString("vodTitle"));
        assertEquals("tv", query(0).getString("vodType"));
    }

    @Test
    public void tipsShowWhenTheConfigDoesNotFilterThem()
    {
        // Turning filterTips off before open lets the tip row appear among the results, ahead of
        // the film.
        MainDataPresenter.getInstance().getConfig().set("filterTips", false);
        open();
        click(activity.tvrHotList, 3);
        assertTrue(shows("温馨提示：本站影片仅供测试", "繁花"));
    }

    @Test
    public void aFailedRequestSaysSearchFailed()
    {
        open();
        // With SEARCH_URL on a missing path, the hot word search fails: a toast starting with 搜索失败
        // appears and the result grid stays hidden.
        ServiceList.SEARCH_URL = ServiceList.HTTP_SERVICE_URL + "api/none";
        click(activity.tvrHotList, 0);
        assertTrue(idle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("搜索失败"), 5000));
        assertEquals(View.GONE, activity.hrvContent.getVisibility());
    }
}
