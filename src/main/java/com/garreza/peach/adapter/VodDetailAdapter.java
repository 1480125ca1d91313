/*
 * Holder for the detail block of the detail page. The constructor tags each of the five buttons
 * with its action name from the parallel BUTTONS and ACTIONS arrays, and makes the holder their
 * click and focus listener. bind fills the texts from a Kv detail, turning lists into " / "-joined
 * text through join. It also looks up the title in the favorites to label the favorite button and
 * starts a VodVideoAdapter on the video frame once per detail. A click posts a ClickEvent carrying
 * the button's tag and the bound detail on RxBus2.
 */
package com.garreza.peach.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garreza.peach.R;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.rxjava.ClickEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.utils.CommonUtils;

import java.util.List;

/**
 * The detail block of the detail page: cover, title, score, directors, actors, genres / countries /
 * duration, intro, the trailer when the detail has one, and the buttons, which post ClickEvent
 * play, favorite, trailers, score or crossSearch with the detail as `vod`.
 */
public class VodDetailAdapter extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener
{
    /**
     * BUTTONS and ACTIONS must keep the same length and order; the button at index i sends
     * ACTIONS[i].
     */
    private static final int[] BUTTONS = {R.id.btnPlay, R.id.btnFavorite, R.id.btnTrailers, R.id.btnScore, R.id.btnCrossSearch};
    private static final String[] ACTIONS = {"play", "favorite", "trailers", "score", "crossSearch"};

    private final FocusBorder focusBorder;
    private final SimpleDraweeView imgCover;
    private final TextView txtTitle, txtScore, txtDirectors, txtActors, txtInfo, txtIntro;
    private final Button btnFavorite;
    private final FrameLayout floVideo;
    /**
     * The last detail bound; onClick sends it as `vod`.
     */
    private Kv detail;
    /**
     * The detail whose video is already set up. It is compared by reference, so rebinding the same
     * object creates no second VodVideoAdapter, while a new Kv does.
     */
    private Kv videoDetail;

    public VodDetailAdapter(View itemView, FocusBorder focusBorder)
    {
        super(itemView);
        this.focusBorder = focusBorder;
        imgCover = itemView.findViewById(R.id.imgCover);
        txtTitle = itemView.findViewById(R.id.txtTitle);
        txtScore = itemView.findViewById(R.id.txtScore);
        txtDirectors = itemView.findViewById(R.id.txtDirectors);
        txtActors = itemView.findViewById(R.id.txtActors);
        txtInfo = itemView.findViewById(R.id.txtInfo);
        txtIntro = itemView.findViewById(R.id.txtIntro);
        btnFavorite = itemView.findViewById(R.id.btnFavorite);
        floVideo = itemView.findViewById(R.id.floVideo);
        for(int i = 0; i < BUTTONS.length; i++)
        {
            View button = itemView.findViewById(BUTTONS[i]);
            button.setTag(ACTIONS[i]);
            button.setOnClickListener(this);
            button.setOnFocusChangeListener(this);
        }
    }

    public void bind(Kv detail)
    {
        this.detail = detail;
        if(detail.getStr("image") != null)
        {
            imgCover.setImageURI(detail.getStr("image"));
        }
        txtTitle.setText(detail.getStr("title"));
        // With no score the view is cleared rather than showing the prefix alone.
        txtScore.setText(detail.getStr("score") == null ? "" : "豆瓣评分 " + detail.getStr("score"));
        txtDirectors.setText("导演: " + join(detail.get("directors")));
        txtActors.setText("主演: " + join(detail.get("actors")));
        String info = detail.getStr("sampleInfo");
        // sampleInfo is preferred. Otherwise, genres ["Drama","Crime"], area "US" and year 1994
        // give "Drama / Crime / US / 1994". Missing parts leave empty segments, for example " /  /
        // 1994".
        txtInfo.setText(info != null ? info : join(detail.get("genres")) + " / " + join(detail.get("area")) + " / " + join(detail.get("year")));
        txtIntro.setText(join(detail.get("intro")));
        // Favorites are matched by title; a null result from find means the title is not a
        // favorite.
        btnFavorite.setText(MainDataPresenter.getInstance().getFavoritePresenter().find(detail.getStr("title")) != null ? "已收藏" : "收藏");
        Kv video = detail.getAsKv("video");
        // Without a video the frame is left untouched.
        if(video != null && videoDetail != detail)
        {
            videoDetail = detail;
            new VodVideoAdapter(floVideo, video);
        }
    }

    private static String join(Object value)
    {
        // Null gives "", a List is joined with " / ", and anything else uses toString; for
        // example, the number 1994 gives "1994".
        return value == null ? "" : value instanceof List ? TextUtils.join(" / ", (List) value) : value.toString();
    }

    @Override
    public void onClick(View v)
    {
        // The tag is the action string set in the constructor; the detail is the one bound last.
        RxBus2.getInstance().post(new ClickEvent((String) v.getTag(), Kv.by("vod", detail)));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if(hasFocus)
        {
            // The border follows whichever button gains focus; losing focus changes nothing.
            CommonUtils.onMoveFocusBorder(focusBorder, v, 1.0f, 0.0f);
        }
    }
}
