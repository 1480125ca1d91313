/*
 * Opens the settings screen with chosen stored values and checks that the radio groups reflect the
 * store and that an empty home site is replaced by the first site. It checks that each radio
 * change is written to SPUtils at once, and that a site change posts a SwitchContentEvent asking
 * for that site's home page. The menu popup's "确定" button then restores the defaults both in the
 * store and on screen.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.SwitchContentEvent;
import com.garreza.peach.utils.SPUtils;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppSettingActivityTest extends AppTestBase
{
    @Test
    public void settingsOpenFromStoreChangeAndRestore()
    {
        // An empty home site and a timeout of 60000 are set before the screen opens, because it
        // reads them at start.
        SPUtils.putString(SPUtils.KEY_HOME_PAGE_SITE, "");
        SPUtils.putInt(SPUtils.KEY_SETTING_TIMEOUT, 60000);
        List<Object> events = new ArrayList<>();
        RxBus2.getInstance().toObservable(SwitchContentEvent.class).subscribe(events::add);

        AppSettingActivity activity = start(AppSettingActivity.class, new Intent());

        assertEquals(R.id.radioSwitch1, ((RadioGroup) activity.findViewById(R.id.radioSwitch)).getCheckedRadioButtonId());
        // A stored timeout of 60000 checks the second timeout button.
        assertEquals(R.id.radioTimeOut2, ((RadioGroup) activity.findViewById(R.id.radioTimeOut)).getCheckedRadioButtonId());
        assertEquals(R.id.radioWebShowClose, ((RadioGroup) activity.findViewById(R.id.radioWebShow)).getCheckedRadioButtonId());
        // Opening with an empty home site stores "90高清" and checks the first site button.
        assertEquals("90高清", SPUtils.getString(SPUtils.KEY_HOME_PAGE_SITE));
        assertEquals(R.id.radioSite1, ((RadioGroup) activity.findViewById(R.id.radioHotSite)).getCheckedRadioButtonId());
        assertEquals("南瓜影视", activity.radioSite2.getText().toString());
        // The second site button shows "南瓜影视", and the third is hidden.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.radioSite3).getVisibility());

        activity.radioTimeOut4.setChecked(true);
        // Checking the fourth timeout button stores 120000 at once.
        assertEquals(120000, SPUtils.getInt(SPUtils.KEY_SETTING_TIMEOUT));
        activity.radioDecode2.setChecked(true);
        // The second decode button stores false.
        assertEquals(false, SPUtils.getBoolean(SPUtils.KEY_SETTING_DECODE, true));

        activity.radioSite2.setChecked(true);
        assertEquals("南瓜影视", SPUtils.getString(SPUtils.KEY_HOME_PAGE_SITE));
        // The event asks the home content to show nangua's home page.
        Kv data = ((SwitchContentEvent) events.get(0)).getData().getAsKv("data");
        assertEquals("nangua", data.getStr("dataFormat"));
        assertEquals("page", data.getStr("dataType"));
        assertEquals("home", data.getStr("data"));

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu key opens a popup, which is fetched as the application's latest popup window.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Button confirm = findButton(popup.getContentView(), "确定");
        // Confirming resets the timeout to 60000, decode to true and the home site to "90高清", and
        // checks the matching buttons again.
        confirm.performClick();
        assertEquals(60000, SPUtils.getInt(SPUtils.KEY_SETTING_TIMEOUT));
        assertEquals(true, SPUtils.getBoolean(SPUtils.KEY_SETTING_DECODE, false));
        assertEquals("90高清", SPUtils.getString(SPUtils.KEY_HOME_PAGE_SITE));
        assertEquals(R.id.radioTimeOut2, ((RadioGroup) activity.findViewById(R.id.radioTimeOut)).getCheckedRadioButtonId());
        assertTrue(((RadioButton) activity.findViewById(R.id.radioDecode1)).isChecked());
    }
}
