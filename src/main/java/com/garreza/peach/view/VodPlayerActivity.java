package com.garreza.peach.view;

import android.os.Bundle;

import com.garreza.peach.entity.Kv;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.presenter.VodSourcesPresenter;
import com.garreza.peach.utils.ToastUtil;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Plays episode `current` of the play data's presenter (of source sourceName, else the first with episodes;
 * for -1 the episode its history entry reached, or the first when forceDuration is 0) with
 * CastPlayerActivity's player, and records the history entry.
 */
public class VodPlayerActivity extends CastPlayerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Kv playData = MainDataPresenter.getInstance().getPlayData();
        Kv presenter = playData == null ? null : playData.getAsKv("presenter");
        Kv source = presenter == null ? null : VodSourcesPresenter.playableSource(presenter.getAsKvList("list"), playData.getStr("sourceName"));
        Kv info = presenter == null || presenter.getAsKv("info") == null ? Kv.create() : presenter.getAsKv("info");
        List<Kv> playList = source == null ? null : source.getAsKvList("playList");
        Kv episode = playList == null ? null : playList.get(Math.min(Math.max(current(playData, info.getStr("title")), 0), playList.size() - 1));
        getIntent().putExtra("title", episode == null ? "" : info.getStr("title") + " " + episode.getStr("title"));
        getIntent().putExtra("url", episode == null ? "" : episode.getStr("url"));
        super.onCreate(savedInstanceState);
        if(episode == null)
        {
            ToastUtil.showToast("暂无可播放的视频");
            finish();
            return;
        }
        Kv detail = Kv.fromJson(info.toJson()).set("playList", playList);
        MainDataPresenter.getInstance().getHistoryPresenter().addFavorite(Kv.by("title", info.getStr("title")).set("image", info.getStr("image"))
                .set("gridType", 15).set("detail", detail).set("current", playList.indexOf(episode))
                .set("sourceName", StringUtils.defaultString(playData.getStr("sourceName"), source.getStr("name")))
                .set("sourceTitle", StringUtils.defaultString(playData.getStr("sourceTitle"), source.getStr("title")))
                .set("idsList", info.getStr("idsList")));
    }

    /** current -1 goes on from the title's history entry, unless forceDuration 0 asks to start over. */
    private static int current(Kv playData, String title)
    {
        int current = playData.getToInt("current", -1);
        Kv entry = current < 0 && playData.getToInt("forceDuration", -1) != 0 ? MainDataPresenter.getInstance().getHistoryPresenter().find(title) : null;
        return entry != null ? entry.getToInt("current", 0) : current;
    }
}
