/*
 * Holder for a poster tile of adapter_movie_content: bind reads image, title and rating from a Kv
 * item, and show, also used by MovieContentAdapter, puts them on the views.
 */
package com.garreza.peach.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;

import org.apache.commons.lang3.StringUtils;

/**
 * A content tile of the filter screens (adapter_movie_content): poster, title and rating of an item.
 */
public class VodContentAdapter extends RecyclerView.ViewHolder
{
    final SimpleDraweeView imgPoster;
    final TextView txtTitle;
    final TextView txtRating;

    public VodContentAdapter(View view)
    {
        super(view);
        imgPoster = view.findViewById(R.id.imgPoster);
        txtTitle = view.findViewById(R.id.txtTitle);
        txtRating = view.findViewById(R.id.txtRating);
    }

    public void bind(Kv item)
    {
        // The rating falls back to subTitle. For example, with rating null and subTitle "HD" the
        // tile shows "HD"; with both null, show receives null.
        show(item.getStr("image"), item.getStr("title"), StringUtils.defaultString(item.getStr("rating"), item.getStr("subTitle")));
    }

    void show(String image, String title, String rating)
    {
        imgPoster.setImageURI(image);
        txtTitle.setText(title);
        // A null rating, which MovieContentAdapter always passes, shows as empty text.
        txtRating.setText(StringUtils.defaultString(rating));
    }
}
