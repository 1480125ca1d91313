/*
 * Robolectric tests for the filter page screen. A site whose page fails ("nangua") must show a
 * failure text. For "1090s", the test loads both pages (11 items), opens the filter panel with
 * MENU and closes it with BACK, then posts filter words on RxBus2. Area 美国 narrows the list to 2
 * items on one page, and adding year 2022 matches nothing, so a toast appears and the old items
 * stay. The second test picks a filter word by D-pad keys on a landscape TV-sized screen. The
 * third destroys the screen during a filter reload, both before and after the reply arrives.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.rxjava.FilterWordsEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VodFilterPageActivityTest extends AppTestBase
{
    /**
     * Builds the intent each test opens the screen with: pageConfig JSON holding the site under
     * dataFormat, dataType filter, a movie-list path, and the title the header later shows with a
     * page count appended, e.g. "90高清电影,共2页".
     */
    static Intent page(String site)
    {
        return new Intent().putExtra("pageConfig", Kv.by("dataFormat", site).set("dataType", "filter").set("data", "list/movie").set("title", "90高清电影").toJson());
    }

    @Test
    public void filterPageLoadsFiltersAndPages()
    {
        // The "nangua" page is expected to fail. The test waits up to 5000 ms for the failure text
        // anywhere in the window, then destroys this controller so it does not run alongside the
        // 1090s screen below.
        ActivityController<VodFilterPageActivity> failing = Robolectric.buildActivity(VodFilterPageActivity.class, page("nangua")).setup();
        assertTrue(idle(() -> Launch.texts(failing.get().getWindow().getDecorView()).contains("访问页面失败"), 5000));
        failing.destroy();

        VodFilterPageActivity activity = start(VodFilterPageActivity.class, page("1090s"));
        TvRecyclerView content = activity.findViewById(R.id.tvContentView), sections = activity.findViewById(R.id.trvFilterSectionView);
        TextView title = activity.findViewById(R.id.txtMenuName);
        // Waits for at least 6 items of the first page. The array from announced(content) is read
        // again after the second page is in, when its first entry must equal 11, the full count.
        assertTrue(idle(() -> count(content) >= 6, 5000));
        int[] announced = announced(content);
        assertEquals("90高清电影,共2页", title.getText().toString());
        // Scrolling to the last item brings in page 2. The count must then be exactly 11, so the
        // two pages together hold 11 items.
        content.scrollToPosition(count(content) - 1);
        assertTrue(idle(() -> count(content) == 11, 5000));
        assertEquals(11, announced[0]);
        // the list asks for more once the last page is in: nothing to load, and no loading left showing
        idle(() -> false, 500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        View panel = activity.findViewById(R.id.lloFilter);
        // onKeyDown is called directly. MENU must show the panel with its 3 sections, and BACK
        // must be consumed (true) and only hide the panel rather than leave the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(3, count(sections));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());

        // The filter word arrives on the bus as an event. Area 美国 reloads to 2 items on a single
        // page, and 1000 ms more looper time lets the title and the border view update before they
        // are checked.
        RxBus2.getInstance().post(new FilterWordsEvent("area", "美国"));
        assertTrue(idle(() -> count(content) == 2, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("90高清电影,共1页", title.getText().toString());
        assertEquals(View.VISIBLE, border(activity).getVisibility());
        // Year 2022 on top of area 美国 matches nothing: the screen shows the toast and keeps the 2
        // items it already lists instead of clearing them.
        RxBus2.getInstance().post(new FilterWordsEvent("year", "2022"));
        assertTrue(idle(() -> "无符合过滤条件的影片!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(2, count(content));
        idle(() -> false, 300);
        // Clicking the second remaining item must open a detail page on the same site. Either
        // detail/205.html or detail/206.html is accepted, so item order does not matter.
        content.findViewHolderForAdapterPosition(1).itemView.performClick();
        Kv arguments = detailArguments(shadowOf(activity).getNextStartedActivity());
        assertEquals("1090s", arguments.getStr("dataFormat"));
        assertTrue(arguments.getStr("data").matches(".*/1090s/detail/20[56].html"));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void filterWordPickedByKeysChangesTheResults()
    {
        // Out of touch mode, focus follows D-pad keys as on a TV, which the key sequence below
        // depends on.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        VodFilterPageActivity activity = start(VodFilterPageActivity.class, page("1090s"));
        TvRecyclerView content = activity.findViewById(R.id.tvContentView), sections = activity.findViewById(R.id.trvFilterSectionView);
        // both pages and the filter words are in before the first key
        assertTrue(idle(() -> count(content) == 11 && count(sections) == 3, 5000));
        int before = count(content);
        // The four keys open the panel, move focus onto a filter word and pick it. The result only
        // has to drop below 11, so which word gets picked does not matter.
        for(int code : new int[] {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER})
        {
            sendKey(activity, code);
        }
        assertTrue(idle(() -> count(content) < before, 5000));
        // No screen may start, so the CENTER key must have gone to the filter word and not to a
        // list item.
        assertNull(shadowOf(activity).getNextStartedActivity());
        sendKey(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.lloFilter).getVisibility());
    }

    @Test
    public void leavingWhileAFilterReloadsIsQuiet()
    {
        // Two rounds. With replied false, the screen is torn down while the filtered reload may
        // still be in flight; with true, teardown comes only after the 2 filtered items show.
        // awaitReplies and the 1000 ms idle let late answers land after destroy, and the round
        // passes if nothing fails then.
        for(boolean replied : new boolean[] {false, true})
        {
            ActivityController<VodFilterPageActivity> c = Robolectric.buildActivity(VodFilterPageActivity.class, page("1090s")).setup();
            TvRecyclerView content = c.get().findViewById(R.id.tvContentView);
            assertTrue(idle(() -> count(content) == 11, 5000));
            RxBus2.getInstance().post(new FilterWordsEvent("area", "美国"));
            // Runs what the event queued on the main looper, so the reload has begun before any
            // teardown.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(idle(() -> !replied || count(content) == 2, 5000));
            c.pause().stop().destroy();
            awaitReplies();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
    }
}
