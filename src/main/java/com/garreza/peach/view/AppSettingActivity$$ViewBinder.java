/*
 * Connects the settings screen's layout views to the activity's fields and lets them go again.
 * bind looks up each view by resource id through the ButterKnife finder, casts it to the field's
 * declared type and assigns it. unbind sets the same seventeen fields back to null, so a field
 * added to one method has to be added to the other as well.
 */
package com.garreza.peach.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.garreza.peach.R;
import com.ruffian.library.widget.RRadioButton;

/**
 * The type parameter accepts AppSettingActivity or a subclass, so the field writes below compile
 * against the package-private fields declared in that activity.
 */
public class AppSettingActivity$$ViewBinder<T extends AppSettingActivity> implements ButterKnife.ViewBinder<T>
{
    /**
     * Runs once the layout is inflated. Any lookup that fails throws at that point, so the target
     * never ends up with some fields set and others left null.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        // Holds each found view until it is cast and assigned to its field.
        View view;
        // findRequiredView throws if the id is not in the inflated hierarchy. The quoted field
        // name is used only in that error message.
        view = finder.findRequiredView(source, R.id.radioSwitch1, "field 'radioSwitch1'");
        // castView takes its target type from the field being assigned, so a view whose class does
        // not match the declared field type fails here.
        target.radioSwitch1 = finder.castView(view, R.id.radioSwitch1, "field 'radioSwitch1'");

        view = finder.findRequiredView(source, R.id.radioSwitch2, "field 'radioSwitch2'");
        target.radioSwitch2 = finder.castView(view, R.id.radioSwitch2, "field 'radioSwitch2'");

        view = finder.findRequiredView(source, R.id.radioTimeOut1, "field 'radioTimeOut1'");
        target.radioTimeOut1 = finder.castView(view, R.id.radioTimeOut1, "field 'radioTimeOut1'");

        view = finder.findRequiredView(source, R.id.radioTimeOut2, "field 'radioTimeOut2'");
        target.radioTimeOut2 = finder.castView(view, R.id.radioTimeOut2, "field 'radioTimeOut2'");

        view = finder.findRequiredView(source, R.id.radioTimeOut3, "field 'radioTimeOut3'");
        target.radioTimeOut3 = finder.castView(view, R.id.radioTimeOut3, "field 'radioTimeOut3'");

        view = finder.findRequiredView(source, R.id.radioTimeOut4, "field 'radioTimeOut4'");
        target.radioTimeOut4 = finder.castView(view, R.id.radioTimeOut4, "field 'radioTimeOut4'");

        view = finder.findRequiredView(source, R.id.radioDecode1, "field 'radioDecode1'");
        target.radioDecode1 = finder.castView(view, R.id.radioDecode1, "field 'radioDecode1'");

        view = finder.findRequiredView(source, R.id.radioDecode2, "field 'radioDecode2'");
        target.radioDecode2 = finder.castView(view, R.id.radioDecode2, "field 'radioDecode2'");

        view = finder.findRequiredView(source, R.id.radioTexture1, "field 'radioTexture1'");
        target.radioTexture1 = finder.castView(view, R.id.radioTexture1, "field 'radioTexture1'");

        view = finder.findRequiredView(source, R.id.radioTexture2, "field 'radioTexture2'");
        target.radioTexture2 = finder.castView(view, R.id.radioTexture2, "field 'radioTexture2'");

        // lloMain is the screen's root LinearLayout. The activity scales it and attaches its focus
        // listener to it.
        view = finder.findRequiredView(source, R.id.lloMain, "field 'lloMain'");
        target.lloMain = finder.castView(view, R.id.lloMain, "field 'lloMain'");

        view = finder.findRequiredView(source, R.id.radioSite1, "field 'radioSite1'");
        target.radioSite1 = finder.castView(view, R.id.radioSite1, "field 'radioSite1'");

        view = finder.findRequiredView(source, R.id.radioSite2, "field 'radioSite2'");
        target.radioSite2 = finder.castView(view, R.id.radioSite2, "field 'radioSite2'");

        // radioHotSite and radioWebShow are RadioGroup containers, not single buttons.
        view = finder.findRequiredView(source, R.id.radioHotSite, "field 'radioHotSite'");
        target.radioHotSite = finder.castView(view, R.id.radioHotSite, "field 'radioHotSite'");

        view = finder.findRequiredView(source, R.id.radioWebShowClose, "field 'radioWebShowClose'");
        target.radioWebShowClose = finder.castView(view, R.id.radioWebShowClose, "field 'radioWebShowClose'");

        view = finder.findRequiredView(source, R.id.radioWebShowOpen, "field 'radioWebShowOpen'");
        target.radioWebShowOpen = finder.castView(view, R.id.radioWebShowOpen, "field 'radioWebShowOpen'");

        view = finder.findRequiredView(source, R.id.radioWebShow, "field 'radioWebShow'");
        target.radioWebShow = finder.castView(view, R.id.radioWebShow, "field 'radioWebShow'");
    }

    /**
     * Dropping every reference lets the views be collected once the activity is gone. Using any of
     * these fields after this call meets null.
     */
    @Override
    public void unbind(T target)
    {
        target.radioSwitch1 = null;
        target.radioSwitch2 = null;
        target.radioTimeOut1 = null;
        target.radioTimeOut2 = null;
        target.radioTimeOut3 = null;
        target.radioTimeOut4 = null;
        target.radioDecode1 = null;
        target.radioDecode2 = null;
        target.radioTexture1 = null;
        target.radioTexture2 = null;
        target.lloMain = null;
        target.radioSite1 = null;
        target.radioSite2 = null;
        target.radioHotSite = null;
        target.radioWebShowClose = null;
        target.radioWebShowOpen = null;
        target.radioWebShow = null;
    }
}
