/*
 * Connects the six view fields of CrossSearchActivity to views in the given source and later
 * disconnects them. ButterKnife.bind reaches bind, which looks up each id and writes the cast view
 * into the matching field on target. ButterKnife.unbind reaches unbind, which clears those same
 * fields.
 */
package com.garreza.peach.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garreza.peach.R;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

public class CrossSearchActivity$$ViewBinder<T extends CrossSearchActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required, so a layout lacking any of the six ids fails here instead of
        // leaving a null field. The quoted text only names the field in that failure message, and
        // the single view local is reused for every id.
        view = finder.findRequiredView(source, R.id.txtMenuName, "field 'txtMenuName'");

        target.txtMenuName = finder.castView(view, R.id.txtMenuName, "field 'txtMenuName'");

        view = finder.findRequiredView(source, R.id.txtVodTitle, "field 'txtVodTitle'");

        target.txtVodTitle = finder.castView(view, R.id.txtVodTitle, "field 'txtVodTitle'");

        view = finder.findRequiredView(source, R.id.txtDataSize, "field 'txtDataSize'");

        target.txtDataSize = finder.castView(view, R.id.txtDataSize, "field 'txtDataSize'");

        view = finder.findRequiredView(source, R.id.tvrSiteList, "field 'tvrSiteList'");

        target.tvrSiteList = finder.castView(view, R.id.tvrSiteList, "field 'tvrSiteList'");

        view = finder.findRequiredView(source, R.id.tvrContentView, "field 'tvrContentView'");

        target.tvrContentView = finder.castView(view, R.id.tvrContentView, "field 'tvrContentView'");

        view = finder.findRequiredView(source, R.id.lloMain, "field 'lloMain'");

        target.lloMain = finder.castView(view, R.id.lloMain, "field 'lloMain'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields bind set, so the activity no longer holds its old views once
        // unbound.
        target.txtMenuName = null;

        target.txtVodTitle = null;
        target.txtDataSize = null;
        target.tvrSiteList = null;
        target.tvrContentView = null;
        target.lloMain = null;
    }
}
