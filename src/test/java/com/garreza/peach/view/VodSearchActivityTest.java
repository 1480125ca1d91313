/*
 * Robolectric tests for the search screen. It opens on the pageConfig site, naming that site in
 * the info line and showing a QR code with the result grid hidden. A "siteSearch" command sent
 * through Launch.sendCommand searches on the site it names. Clicking another entry in the site
 * list repeats the keyword there. An unknown title leaves the grid hidden, with a toast on 1090s,
 * and clicking a result starts VodPlayerActivity. The helpers open the screen, read the info line,
 * send the command and wait for a single matching result.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.view.View;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.presenter.MainDataPresenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VodSearchActivityTest extends AppTestBase
{
    private VodSearchActivity activity;

    /**
     * Waits up to 5000 ms for the site list to get children but ignores whether it did; a test
     * that needs the list then fails on its own assertions.
     */
    private void open(String site)
    {
        activity = start(VodSearchActivity.class, new Intent().putExtra("pageConfig", Kv.by("dataFormat", site).toJson()));
        idle(() -> activity.tvSearchSite != null && activity.tvSearchSite.getChildCount() > 0, 5000);
    }

    private String info()
    {
        return activity.txtInfo.getText().toString();
    }

    /**
     * Sends keyword, vodType all and site as JSON. A reply starting with "200" is taken as the
     * command being accepted.
     */
    private void phoneSearch(String keyword, String site) throws Exception
    {
        String data = Kv.by("keyword", keyword).set("vodType", "all").set("site", site).toJson();
        assertTrue(Launch.sendCommand("siteSearch", data).startsWith("200"));
    }

    /**
     * True only when exactly one result is listed, the grid is visible, and that result carries
     * the given title and dataFormat, within 8000 ms.
     */
    private boolean found(String title, String dataFormat)
    {
        return idle(() -> activity.results.size() == 1 && activity.hrvContent.getVisibility() == View.VISIBLE
                && title.equals(activity.results.get(0).getStr("title")) && dataFormat.equals(activity.results.get(0).getStr("dataFormat")), 8000);
    }

    @Test
    public void startsOnThePageConfigSiteWithItsQrCode()
    {
        open("1090s");
        assertEquals("当前搜索站点:90高清,关键字:", info());
        assertTrue(idle(() -> activity.imgQrCode.getDrawable() != null, 5000));
        assertEquals(View.GONE, activity.hrvContent.getVisibility());
    }

    @Test
    public void aQrCodeThatCameAfterTheScreenClosedIsDropped()
    {
        // the screen closes before the main looper hands it the answer
        Robolectric.buildActivity(VodSearchActivity.class, new Intent().putExtra("pageConfig", Kv.by("dataFormat", "1090s").toJson())).create().destroy();
        // awaitReplies lets the QR code answer for the destroyed screen arrive; the test passes if
        // it causes no failure.
        awaitReplies();
    }

    @Test
    public void aPhoneSearchSearchesThatSiteAndAnotherSiteSearchesTheSameWord() throws Exception
    {
        // The screen opens on daixiong, but the command names 1090s. The search and the info line
        // must therefore move to 90高清, and its single result has gridType 16.
        open("daixiong");
        phoneSearch("流浪地球", "1090s");
        assertTrue(found("流浪地球", "1090s"));
        assertEquals(16, (int) activity.results.get(0).getInt("gridType"));
        assertEquals("当前搜索站点:90高清,关键字:流浪地球", info());

        // Clicking entry 0 of the site list, here daixiong (小熊视频), reruns the same keyword there.
        SearchActivityTest.click(activity.tvSearchSite, 0);
        assertTrue(found("流浪地球", "daixiong"));
        assertEquals("当前搜索站点:小熊视频,关键字:流浪地球", info());
    }

    @Test
    public void aTitleFoundNowhereLeavesTheGridHidden() throws Exception
    {
        open("daixiong");
        phoneSearch("不存在的片", "daixiong");
        // Once the info line ends with the keyword, 1500 ms more lets the reply land before
        // checking that the grid stays hidden and results is empty.
        assertTrue(idle(() -> info().endsWith("不存在的片"), 5000));
        idle(() -> false, 1500);
        assertEquals(View.GONE, activity.hrvContent.getVisibility());
        assertTrue(activity.results.isEmpty());
    }

    @Test
    public void a1090sSearchForAMissingWordSaysSo() throws Exception
    {
        open("1090s");
        phoneSearch("不存在的片", "1090s");
        assertTrue(idle(() -> "未搜索到影片...不存在的片".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertEquals(View.GONE, activity.hrvContent.getVisibility());
    }

    @Test
    public void aResultLoadsItsPlaySourcesAndPlays() throws Exception
    {
        open("daixiong");
        phoneSearch("流浪地球", "daixiong");
        assertTrue(found("流浪地球", "daixiong"));
        SearchActivityTest.click(activity.hrvContent, 0);
        assertTrue(idle(() -> shadowOf(activity).peekNextStartedActivity() != null, 8000));
        assertEquals(VodPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clicking the result loads its play sources before the player starts. The play data left
        // in MainDataPresenter must hold current -1 and a presenter.
        Kv play = MainDataPresenter.getInstance().getPlayData();
        assertEquals(-1, (int) play.getInt("current"));
        assertNotNull(play.get("presenter"));
    }
}
