/*
 * Robolectric tests, run on a landscape 960x540 configuration, of the screen that lists the stored
 * history, favorite and follow entries. Each test empties the three stored lists first, seeds
 * history with entries from entry(), and opens HistoryActivity with a "menu" extra. Cards are then
 * driven by focus, clicks and key events. One click opens a card's button row, DPAD_DOWN moves the
 * btnIndex stored on the entry, and a second click runs that button. Results are read from view
 * text, the play data held by MainDataPresenter, the next started intent, and lists read back from
 * storage by key.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garreza.peach.AppTestBase;
import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.presenter.KvLocalDataPresenter;
import com.garreza.peach.presenter.MainDataPresenter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w960dp-h540dp-land")
public class HistoryActivityTest extends AppTestBase
{
    /**
     * Base of every episode address, so the tests can compare the address a player picked against
     * the expected source and episode.
     */
    private static final String URL = "http://127.0.0.1:18602/media/101/";

    private static KvLocalDataPresenter history()
    {
        return MainDataPresenter.getInstance().getHistoryPresenter();
    }

    /**
     * Builds a history item with a two-episode playList in its detail. current is a zero-based
     * episode index, so current 1 is the second episode. sourceName and sourceTitle name the
     * source the player resumes from.
     */
    static Kv entry(String title, int current)
    {
        Kv detail = Kv.by("title", title).set("dataFormat", "nangua")
                .set("playList", JSON.parseArray("[{\"title\":\"第1集\",\"url\":\"" + URL + "1.m3u8\"},{\"title\":\"第2集\",\"url\":\"" + URL + "2.m3u8\"}]"));
        return Kv.by("title", title).set("gridType", 15).set("detail", detail).set("current", current)
                .set("sourceName", "daixiong").set("sourceTitle", "小熊视频").set("idsList", "101");
    }

    /**
     * Stored lists outlive a screen, since a new KvLocalDataPresenter for the same key reads them
     * back. Clearing all three here keeps counts and positions from leaking between tests.
     */
    @Before
    public void emptyLists()
    {
        for(KvLocalDataPresenter p : new KvLocalDataPresenter[] {history(), MainDataPresenter.getInstance().getFavoritePresenter(), MainDataPresenter.getInstance().getFollowPresenter()})
        {
            call(p::clear);
        }
    }

    private HistoryActivity open(String menu)
    {
        HistoryActivity a = openScreen(HistoryActivity.class, new Intent().putExtra("menu", menu)).get();
        // && binds before ||, so for "favorite" the whole condition is true at once. Any other
        // menu waits up to 5 s until the list shows one child per history entry.
        assertTrue(idle(() -> a.vrvContentView != null && a.vrvContentView.getChildCount() == history().size() || "favorite".equals(menu), 5000));
        return a;
    }

    private static View card(HistoryActivity a, int position)
    {
        // Positions that are not laid out have no view holder, so this returns null. One test
        // polls on that.
        RecyclerView.ViewHolder h = a.vrvContentView.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    private static void key(HistoryActivity a, int code)
    {
        // DPAD_CENTER is delivered as a click on the first card rather than as a key event. Every
        // other code goes to the activity's onKeyDown.
        if(code == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            card(a, 0).performClick();
        }
        else
        {
            a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        // The condition never holds, so this serves only as a pause of up to 200 ms for queued
        // work after each key.
        idle(() -> false, 200);
    }

    /**
     * Button order, as the tests use it: 0 continues play, 1 starts over (forceDuration 0), 2
     * opens the detail screen, 3 deletes the entry. The first click opens the row, and each DOWN
     * adds one to btnIndex on the stored entry.
     */
    private static Intent pressButton(HistoryActivity a, int downs)
    {
        card(a, 0).requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        for(int i = 0; i < downs; i++)
        {
            key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(downs, history().get(0).getToInt("btnIndex", -1));
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // One-element array, so the lambda below can store the intent it finds.
        Intent[] started = new Intent[1];
        // Delete (3) starts no screen and the result is null, so only a short wait is spent. Every
        // other button may wait up to 20 s for its screen.
        idle(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null, downs == 3 ? 300 : 20000);
        return started[0];
    }

    @Test
    public void tabsShowTheirListAndCount()
    {
        history().addFavorite(entry("流浪地球", 0));
        history().addFavorite(entry("三体", 1));
        MainDataPresenter.getInstance().getFavoritePresenter().addFavorite(entry("星际归途", 0));
        HistoryActivity a = open("history");
        assertEquals("历史记录", a.txtMenuName.getText().toString());
        assertEquals("共2部影片", a.txtDataSize.getText().toString());
        // The list shows the newest entry first, so card 0 is "三体", whose current of 1 is shown as
        // 第2集.
        assertEquals("小熊视频 看到第2集", text(card(a, 0), R.id.txtInfo));
        // Switching tabs reloads the list in place. The favorite tab holds the one entry added
        // above, and follow holds none.
        a.txtFavorite.performClick();
        assertTrue(idle(() -> a.vrvContentView.getChildCount() == 1, 3000));
        assertEquals("收藏记录", a.txtMenuName.getText().toString());
        assertEquals("共1部影片", a.txtDataSize.getText().toString());
        a.txtFollow.performClick();
        assertEquals("追剧记录", a.txtMenuName.getText().toString());
        assertEquals("共0部影片", a.txtDataSize.getText().toString());
    }

    @Test
    public void cardButtonsContinueRestartDetailDeleteAndBack()
    {
        history().addFavorite(entry("流浪地球", 1));
        HistoryActivity a = open("history");
        card(a, 0).requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // While the button row is open the focus border is hidden, and BACK closes the row and
        // brings the border back.
        assertEquals(View.VISIBLE, card(a, 0).findViewById(R.id.lloButtons).getVisibility());
        assertEquals(View.INVISIBLE, border(a).getVisibility());
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, card(a, 0).findViewById(R.id.lloButtons).getVisibility());
        assertEquals(View.VISIBLE, border(a).getVisibility());

        Intent play = pressButton(a, 0);
        assertEquals(VodPlayerActivity.class.getName(), play.getComponent().getClassName());
        Kv data = MainDataPresenter.getInstance().getPlayData();
        assertEquals("daixiong", data.getStr("sourceName"));
        // Continue passes current -1 together with the entry's sourceName. The player then takes
        // the episode from the stored history entry, as
        // playerGoesOnFromTheHistoryEntryOrStartsOver shows.
        assertEquals(-1, data.getToInt("current", 0));
        assertFalse(data.containsKey("forceDuration"));
        assertEquals(3, data.getAsKv("presenter").getAsKvList("list").size());
        key(a, KeyEvent.KEYCODE_BACK);

        pressButton(a, 1);
        assertEquals(0, MainDataPresenter.getInstance().getPlayData().getToInt("forceDuration", -1));
        key(a, KeyEvent.KEYCODE_BACK);

        // The detail button starts a screen whose arguments extra holds the dataFormat and the
        // entry as data. detailArguments reads that extra back.
        Kv arguments = detailArguments(pressButton(a, 2));
        assertEquals("haiguai", arguments.getStr("dataFormat"));
        assertEquals("流浪地球", arguments.getAsKv("data").getStr("title"));
        key(a, KeyEvent.KEYCODE_BACK);

        // Delete starts nothing, empties the stored list and updates the count text on the same
        // screen.
        assertNull(pressButton(a, 3));
        assertEquals(0, history().size());
        assertEquals("共0部影片", a.txtDataSize.getText().toString());
    }

    @Test
    public void cardButtonsWorkAfterTheScreenWasPaused() throws Exception
    {
        // the screen is showing before the main data is in
        StartTest.forgetMainData();
        history().addFavorite(entry("流浪地球", 1));
        HistoryActivity a = open("history");
        // controllers.get(0) is the controller of the history screen opened just above, the first
        // screen this test opens.
        controllers.get(0).pause().resume();
        assertTrue(idle(() -> card(a, 0) != null, 3000));
        assertEquals(VodPlayerActivity.class.getName(), pressButton(a, 0).getComponent().getClassName());
        // back from the player: out of edit mode, and the border shows again
        controllers.get(0).pause().resume();
        assertEquals(View.VISIBLE, border(a).getVisibility());
    }

    @Test
    public void menuClearsTheList()
    {
        history().addFavorite(entry("流浪地球", 0));
        HistoryActivity a = open("history");
        // MENU opens a confirm popup. Pressing 确定 clears the list, shows a toast and sets the
        // count to zero.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(Launch.texts(popup.getContentView()).contains("是否清空历史记录?"));
        findButton(popup.getContentView(), "确定").performClick();
        assertTrue(idle(() -> "历史记录已清空!".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals("共0部影片", a.txtDataSize.getText().toString());
        // A fresh presenter on the same key reads an empty list, so the clear reached storage and
        // not only the screen.
        assertEquals(0, new KvLocalDataPresenter("KEY_HISTORY").size());
    }

    @Test
    public void removalAtTheLastPositionKeepsTheRest()
    {
        history().addFavorite(entry("流浪地球", 0));
        history().addFavorite(entry("三体", 0));
        HistoryActivity a = open("history");
        // Position 1 is the older entry, "流浪地球". Three DOWNs reach delete (index 3), and the
        // second click removes it, leaving "三体".
        card(a, 1).requestFocus();
        card(a, 1).performClick();
        for(int i = 0; i < 3; i++)
        {
            key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        card(a, 1).performClick();
        assertTrue(idle(() -> history().size() == 1, 3000));
        assertEquals("三体", history().get(0).getStr("title"));
        assertEquals("共1部影片", a.txtDataSize.getText().toString());
        assertTrue(idle(() -> a.vrvContentView.getChildCount() == 1, 3000));
        // After removing the last position the border must show again on the remaining card.
        assertEquals(View.VISIBLE, border(a).getVisibility());
    }

    private static Kv source(String name)
    {
        // A source named name whose episode addresses contain that name, so the chosen source can
        // be read from the played address.
        return Kv.by("name", name).set("title", name).set("playList", JSON.parseArray("[{\"title\":\"第1集\",\"url\":\"" + URL + name + "1.m3u8\"},{\"title\":\"第2集\",\"url\":\"" + URL + name + "2.m3u8\"}]"));
    }

    private String play(Kv playData)
    {
        // The player gets its data only through MainDataPresenter's play data, so it is set before
        // the screen opens. The presenter list holds nangua first, then daixiong.
        MainDataPresenter.getInstance().setPlayData(playData.set("presenter", Kv.by("info", Kv.by("title", "流浪地球")).set("list", java.util.Arrays.asList(source("nangua"), source("daixiong")))));
        // Returns the url extra that the opened player screen carries on its own intent.
        return openScreen(VodPlayerActivity.class, new Intent()).get().getIntent().getStringExtra("url");
    }

    @Test
    public void playerGoesOnFromTheHistoryEntryOrStartsOver()
    {
        history().addFavorite(entry("流浪地球", 1));
        // The stored entry has current 1 on daixiong. current -1 with that sourceName resumes
        // there and plays daixiong2.
        assertEquals(URL + "daixiong2.m3u8", play(Kv.by("current", -1).set("sourceName", "daixiong")));
        // forceDuration 0 starts over at episode 1, and the stored current is reset to 0.
        assertEquals(URL + "daixiong1.m3u8", play(Kv.by("current", -1).set("sourceName", "daixiong").set("forceDuration", 0)));
        assertEquals(0, history().get(0).getToInt("current", -1));
        // An explicit current of 1 with no sourceName uses the first source in the list (nangua),
        // episode 2. The stored entry then records nangua as its source.
        assertEquals(URL + "nangua2.m3u8", play(Kv.by("current", 1)));
        assertEquals("nangua", history().get(0).getStr("sourceName"));
    }

    @Test
    public void playedAndFavouriteTitlesSurviveARestart()
    {
        // Plays episode 2 of the first source, which writes a history entry.
        play(Kv.by("current", 1));
        Intent detail = new Intent().putExtra("arguments", Kv.by("dataFormat", "douban").set("id", "1002").set("type", "tv").toJson());
        ActivityController<VodDetailActivity> c = openScreen(VodDetailActivity.class, detail);
        // The detail screen loads its data for douban id 1002 from the backend, so the favorite
        // button can take up to 30 s to appear.
        assertTrue(idle(() -> c.get().findViewById(R.id.btnFavorite) != null, 30000));
        c.get().findViewById(R.id.btnFavorite).performClick();
        assertTrue(idle(() -> MainDataPresenter.getInstance().getFavoritePresenter().size() == 1, 5000));
        assertTrue(idle(() -> "已收藏".contentEquals(((TextView) c.get().findViewById(R.id.btnFavorite)).getText()), 5000));
        // New presenters reread storage, so these checks see what a restarted app would load.
        Kv played = new KvLocalDataPresenter("KEY_HISTORY").get(0);
        assertEquals("流浪地球", played.getStr("title"));
        assertEquals(1, played.getToInt("current", -1));
        assertEquals(2, played.getAsKv("detail").getAsKvList("playList").size());
        Kv favorite = new KvLocalDataPresenter("KEY_FAVORITE").get(0);
        assertEquals("长河往事", favorite.getStr("title"));
        assertEquals(15, favorite.getToInt("gridType", 0));
        assertEquals("tv", favorite.getAsKv("detail").getStr("type"));
    }

    @Test
    public void listKeepsOneEntryPerTitleNewestFirstWhenReloaded()
    {
        // Adding a title that is already stored replaces it and moves it to the front. The list
        // becomes [流浪地球 (current 1), 三体], and remove(1) drops 三体, leaving one entry with current
        // 1.
        history().addFavorite(entry("流浪地球", 0));
        history().addFavorite(entry("三体", 0));
        history().addFavorite(entry("流浪地球", 1));
        history().remove(1);
        KvLocalDataPresenter reloaded = new KvLocalDataPresenter("KEY_HISTORY");
        assertEquals(1, reloaded.size());
        assertEquals(1, reloaded.get(0).getToInt("current", -1));
        assertEquals("小熊视频", reloaded.get(0).getStr("sourceTitle"));
    }
}
