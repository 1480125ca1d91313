/*
 * Connects each @Bind field of AboutActivity to its view in the inflated layout and clears those
 * fields again. bind looks up every id in the source, casts the view to the field's declared type
 * and stores it on the target; unbind sets the same fields back to null. The local variable view
 * is reused for every lookup, so the order of pairs does not matter, but bind and unbind must list
 * the same fields.
 */
package com.garreza.peach.view;

import android.view.View;

import butterknife.ButterKnife;

import com.garreza.peach.R;

public class AboutActivity$$ViewBinder<T extends com.garreza.peach.view.AboutActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView stops with an error naming the quoted field if its id is absent from
   * source, so a layout missing any of these ids fails here rather than at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtMenuName, "field 'txtMenuName'");
    // castView casts to the field's type, so a layout element of a different class fails on this
    // line with the same field name in the message.
    target.txtMenuName = finder.castView(view, R.id.txtMenuName, "field 'txtMenuName'");
    view = finder.findRequiredView(source, R.id.lloHeader, "field 'lloHeader'");
    target.lloHeader = finder.castView(view, R.id.lloHeader, "field 'lloHeader'");
    view = finder.findRequiredView(source, R.id.lloNetworkInfo, "field 'lloNetworkInfo'");
    target.lloNetworkInfo = finder.castView(view, R.id.lloNetworkInfo, "field 'lloNetworkInfo'");
    view = finder.findRequiredView(source, R.id.lloDeviceInfo, "field 'lloDeviceInfo'");
    target.lloDeviceInfo = finder.castView(view, R.id.lloDeviceInfo, "field 'lloDeviceInfo'");
    view = finder.findRequiredView(source, R.id.lloModel, "field 'lloModel'");
    target.lloModel = finder.castView(view, R.id.lloModel, "field 'lloModel'");
    view = finder.findRequiredView(source, R.id.lloMain, "field 'lloMain'");
    target.lloMain = finder.castView(view, R.id.lloMain, "field 'lloMain'");
    view = finder.findRequiredView(source, R.id.vBorder, "field 'vBorder'");
    // Assigned without a cast because vBorder is declared as a plain View.
    target.vBorder = view;
    view = finder.findRequiredView(source, R.id.txtRouteName, "field 'txtRouteName'");
    target.txtRouteName = finder.castView(view, R.id.txtRouteName, "field 'txtRouteName'");
    view = finder.findRequiredView(source, R.id.txtIp, "field 'txtIp'");
    target.txtIp = finder.castView(view, R.id.txtIp, "field 'txtIp'");
    view = finder.findRequiredView(source, R.id.lloInfoNet, "field 'lloInfoNet'");
    target.lloInfoNet = finder.castView(view, R.id.lloInfoNet, "field 'lloInfoNet'");
    view = finder.findRequiredView(source, R.id.txtDevice, "field 'txtDevice'");
    target.txtDevice = finder.castView(view, R.id.txtDevice, "field 'txtDevice'");
    view = finder.findRequiredView(source, R.id.lloInfoDevice, "field 'lloInfoDevice'");
    target.lloInfoDevice = finder.castView(view, R.id.lloInfoDevice, "field 'lloInfoDevice'");
    view = finder.findRequiredView(source, R.id.txtModel, "field 'txtModel'");
    target.txtModel = finder.castView(view, R.id.txtModel, "field 'txtModel'");
    view = finder.findRequiredView(source, R.id.lloInfoModel, "field 'lloInfoModel'");
    target.lloInfoModel = finder.castView(view, R.id.lloInfoModel, "field 'lloInfoModel'");
    view = finder.findRequiredView(source, R.id.lloCast, "field 'lloCast'");
    target.lloCast = finder.castView(view, R.id.lloCast, "field 'lloCast'");
    view = finder.findRequiredView(source, R.id.lloHttp, "field 'lloHttp'");
    target.lloHttp = finder.castView(view, R.id.lloHttp, "field 'lloHttp'");
    view = finder.findRequiredView(source, R.id.txtMqtt, "field 'txtMqtt'");
    target.txtMqtt = finder.castView(view, R.id.txtMqtt, "field 'txtMqtt'");
    view = finder.findRequiredView(source, R.id.lloInfoMqtt, "field 'lloInfoMqtt'");
    target.lloInfoMqtt = finder.castView(view, R.id.lloInfoMqtt, "field 'lloInfoMqtt'");
    view = finder.findRequiredView(source, R.id.txtHttp, "field 'txtHttp'");
    target.txtHttp = finder.castView(view, R.id.txtHttp, "field 'txtHttp'");
    view = finder.findRequiredView(source, R.id.lloInfoHttp, "field 'lloInfoHttp'");
    target.lloInfoHttp = finder.castView(view, R.id.lloInfoHttp, "field 'lloInfoHttp'");
  }

  /**
   * Drops every reference taken in bind so the activity no longer holds its views; any field added
   * to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.txtMenuName = null;
    target.lloHeader = null;
    target.lloNetworkInfo = null;
    target.lloDeviceInfo = null;
    target.lloModel = null;
    target.lloMain = null;
    target.vBorder = null;
    target.txtRouteName = null;
    target.txtIp = null;
    target.lloInfoNet = null;
    target.txtDevice = null;
    target.lloInfoDevice = null;
    target.txtModel = null;
    target.lloInfoModel = null;
    target.lloCast = null;
    target.lloHttp = null;
    target.txtMqtt = null;
    target.lloInfoMqtt = null;
    target.txtHttp = null;
    target.lloInfoHttp = null;
  }
}
