/*
 * Settings screen that shows each stored preference as a checked radio button and writes any
 * change straight back through SPUtils. For each group, initSettings reads the stored value or its
 * default, checks the matching button, and then attaches a listener that saves the new choice. The
 * home-site group takes its labels from the shared hot-sites presenter and also posts a
 * SwitchContentEvent on RxBus2 to change the content. Pressing the menu key asks for confirmation,
 * writes the default values, and runs initSettings again so the buttons match them.
 */
package com.garreza.peach.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.R;
import com.garreza.peach.dialog.SnackPopupWindow;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.presenter.HotSitesDataPresenter;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.SwitchContentEvent;
import com.garreza.peach.utils.SPUtils;
import com.garreza.peach.utils.ToastUtil;
import com.blankj.utilcode.util.ObjectUtils;
import com.ruffian.library.widget.RRadioButton;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AppSettingActivity extends BaseActivity
{
    @Bind(R.id.radioSwitch1)
    RRadioButton radioSwitch1;
    @Bind(R.id.radioSwitch2)
    RRadioButton radioSwitch2;
    @Bind(R.id.radioTimeOut1)
    RRadioButton radioTimeOut1;
    @Bind(R.id.radioTimeOut2)
    RRadioButton radioTimeOut2;
    @Bind(R.id.radioTimeOut3)
    RRadioButton radioTimeOut3;
    @Bind(R.id.radioTimeOut4)
    RRadioButton radioTimeOut4;
    @Bind(R.id.radioDecode1)
    RRadioButton radioDecode1;
    @Bind(R.id.radioDecode2)
    RRadioButton radioDecode2;
    @Bind(R.id.radioTexture1)
    RRadioButton radioTexture1;
    @Bind(R.id.radioTexture2)
    RRadioButton radioTexture2;
    @Bind(R.id.lloMain)
    LinearLayout lloMain;
    @Bind(R.id.radioSite1)
    RRadioButton radioSite1;
    @Bind(R.id.radioSite2)
    RRadioButton radioSite2;
    @Bind(R.id.radioHotSite)
    RadioGroup radioHotSite;
    @Bind(R.id.radioWebShowClose)
    RRadioButton radioWebShowClose;
    @Bind(R.id.radioWebShowOpen)
    RRadioButton radioWebShowOpen;
    @Bind(R.id.radioWebShow)
    RadioGroup radioWebShow;
    /**
     * Nothing in this class reads or writes this list.
     */
    ArrayList<Integer> integerList = new ArrayList<>();

    /**
     * setContentView has to come before ButterKnife.bind, because binding looks up views in the
     * inflated layout. lloMain has to be bound before it is scaled and before initSettings
     * attaches its focus listener to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_setting);

        ButterKnife.bind(this);

        DisplayManager.scaleView(lloMain);

        initSettings();
    }

    /**
     * Does nothing here. The settings come from SPUtils and the presenter already loaded, not from
     * the presenter callback.
     */
    @Override
    void onDataLoaded() { }

    /**
     * The check call for each group comes before its listener. On the first run, restoring the
     * saved state therefore writes nothing back. When reset runs this again, the listeners from
     * the earlier call are still attached and receive the new checks.
     */
    private void initSettings()
    {
        RadioGroup radioSwitch = findViewById(R.id.radioSwitch);
        // Default true selects radioSwitch1. The listener stores true only for radioSwitch1, so
        // every other id in the group stores false.
        boolean switchFlag = SPUtils.getBoolean("KEY_SETTING_SWITCH", true);
        radioSwitch.check(switchFlag ? R.id.radioSwitch1 : R.id.radioSwitch2);
        radioSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                SPUtils.putBoolean("KEY_SETTING_SWITCH", id == R.id.radioSwitch1);
            }
        });

        // Button texts are seconds with a "秒" suffix; the setting is stored in milliseconds
        RadioGroup radioTimeOut = findViewById(R.id.radioTimeOut);
        for(int i = 0; i < radioTimeOut.getChildCount(); i++)
        {
            RadioButton radioButton = (RadioButton) radioTimeOut.getChildAt(i);
            // Example: a button labelled with 30 plus the suffix gives 30 * 1000 = 30000. A label
            // that is not an integer once the suffix is removed makes Integer.valueOf throw
            // NumberFormatException.
            int timeLength = Integer.valueOf(radioButton.getText().toString().replace("秒", "")) * 1000;
            int timeOut = SPUtils.getInt("KEY_SETTING_TIMEOUT", 60000);
            // Only an exact match is checked. If the stored timeout matches no label, the group is
            // left with whatever the layout checked.
            if (timeLength == timeOut)
            {
                radioTimeOut.check(radioButton.getId());
                break;
            }
        }
        radioTimeOut.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                // Parses the label of the button now checked, using the same rule as the restore
                // loop, so the value saved is one the loop can match again.
                int selectedTimeOut = Integer.valueOf(((RadioButton) radioGroup.findViewById(id)).getText().toString().replace("秒", "")) * 1000;
                SPUtils.putInt("KEY_SETTING_TIMEOUT", selectedTimeOut);
            }
        });

        RadioGroup radioDecode = findViewById(R.id.radioDecode);
        boolean decodeFlag = SPUtils.getBoolean("KEY_SETTING_DECODE", true);
        radioDecode.check(decodeFlag ? R.id.radioDecode1 : R.id.radioDecode2);
        radioDecode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                SPUtils.putBoolean("KEY_SETTING_DECODE", id == R.id.radioDecode1);
            }
        });

        RadioGroup radioTexture = findViewById(R.id.radioTexture);
        boolean textureFlag = SPUtils.getBoolean("KEY_SETTING_TEXTURE", true);
        radioTexture.check(textureFlag ? R.id.radioTexture1 : R.id.radioTexture2);
        radioTexture.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                SPUtils.putBoolean("KEY_SETTING_TEXTURE", id == R.id.radioTexture1);
            }
        });

        RadioGroup radioHotSite = findViewById(R.id.radioHotSite);
        // Home-site preference, stored as the display title of a hot site, not its name.
        String defaultHotSite = SPUtils.getString("KEY_HOME_PAGE_SITE");
        HotSitesDataPresenter hotSitesDataPresenter = MainDataPresenter.getInstance().getHotSitesDataPresenter();
        // When nothing is stored yet, the first presenter item's title becomes the default and is
        // saved at once. This assumes the presenter holds at least one item.
        if(StringUtils.isEmpty(defaultHotSite))
        {
            defaultHotSite = hotSitesDataPresenter.getItem(0).getStr("title");
            SPUtils.putString("KEY_HOME_PAGE_SITE", defaultHotSite);
        }
        for(int i = 0; i < radioHotSite.getChildCount(); i++)
        {
            RadioButton radioButton = (RadioButton) radioHotSite.getChildAt(i);
            // The layout supplies a fixed number of buttons and the presenter fills them in order.
            // Example: with 5 buttons and 3 sites, buttons 0 to 2 are relabelled and buttons 3 and
            // 4 are hidden.
            if(i < hotSitesDataPresenter.getCount())
            {
                String hotSiteName = hotSitesDataPresenter.getItem(i).getStr("title");
                radioButton.setText(hotSiteName);
                // Matching is by title text, so the stored value has to equal a current title
                // exactly for any button to come up checked.
                if(StringUtils.equals(hotSiteName, defaultHotSite))
                {
                    radioHotSite.check(radioButton.getId());
                }
            }
            else
            {
                radioButton.setVisibility(View.GONE);
            }
        }
        radioHotSite.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                RadioButton radioButton = radioGroup.findViewById(id);
                // Looks the site up again by the button's text. A title that the presenter no
                // longer holds gives an empty Kv, and the else branch handles that.
                Kv kv = MainDataPresenter.getInstance().getHotSitesDataPresenter().findByTitle(radioButton.getText().toString());
                if (ObjectUtils.isNotEmpty(kv))
                {
                    SPUtils.putString("KEY_HOME_PAGE_SITE", radioButton.getText().toString());

                    // The event payload nests a Kv under data, holding dataFormat set to the
                    // site's name, dataType set to page and data set to home. Subscribers read it
                    // to load that site's home page.
                    RxBus2.getInstance().post(new SwitchContentEvent(
                            Kv.by("data", Kv.by("dataFormat", kv.getStr("name")).set("dataType", "page").set("data", "home"))
                    ));
                }
                else
                {
                    ToastUtil.showToast("切换失败...");
                }
            }
        });

        RadioGroup radioWebShow = findViewById(R.id.radioWebShow);
        // Unlike the other boolean settings, this one defaults to false, which maps to
        // radioWebShowClose.
        boolean webShowFlag = SPUtils.getBoolean("KEY_SETTING_WEB_SHOW", false);
        radioWebShow.check(webShowFlag ? R.id.radioWebShowOpen : R.id.radioWebShowClose);
        radioWebShow.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                SPUtils.putBoolean("KEY_SETTING_WEB_SHOW", id == R.id.radioWebShowOpen);
            }
        });

        // Moves the selected state along with focus, so the focused RRadioButton is drawn as
        // selected and the one losing focus is not. Views of other types are ignored on either
        // side.
        ViewTreeObserver.OnGlobalFocusChangeListener onGlobalFocusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener()
        {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus)
            {
                if (oldFocus instanceof RRadioButton)
                {
                    oldFocus.setSelected(false);
                }
                if (newFocus instanceof RRadioButton)      //得到目前的焦点
                {
                    newFocus.setSelected(true);
                }
            }
        };
        // Attached to the root's tree observer, so it sees focus changes anywhere in this screen.
        lloMain.getViewTreeObserver().addOnGlobalFocusChangeListener(onGlobalFocusChangeListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the menu key opens the reset prompt. Every key, this one included, still goes on to
        // super below.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            SnackPopupWindow snackPopupWindow = new SnackPopupWindow.SnackPopupWindowBuilder(this).build();

            snackPopupWindow.setMessage("是否将所有参数恢复为缺省值?");

            snackPopupWindow.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // These values mirror the defaults used by the getters in initSettings.
                    // Writing them and then calling initSettings makes each group check the button
                    // for its default.
                    SPUtils.putBoolean("KEY_SETTING_SWITCH", true);
                    SPUtils.putInt("KEY_SETTING_TIMEOUT", 60000);
                    SPUtils.putBoolean("KEY_SETTING_DECODE", true);
                    SPUtils.putBoolean("KEY_SETTING_TEXTURE", true);
                    SPUtils.putString("KEY_HOME_PAGE_SITE", MainDataPresenter.getInstance().getHotSitesDataPresenter().getItem(0).getStr("title"));
                    SPUtils.putBoolean("KEY_SETTING_WEB_SHOW", false);
                    // initSettings has to run after all the writes above, because it reads the
                    // stored values to decide which buttons to check.
                    initSettings();
                    snackPopupWindow.dismiss();
                }
            });

            snackPopupWindow.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    snackPopupWindow.dismiss();
                }
            });

            // The popup is anchored to the root layout, so it needs a bound lloMain.
            snackPopupWindow.show(lloMain);
        }

        // Passing the event to super keeps the default key handling, including for the menu key
        // after the popup is shown.
        return super.onKeyDown(keyCode, event);
    }
}
