package com.garreza.peach.view;

import android.os.Bundle;

import com.garreza.peach.entity.Kv;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.utils.ToastUtil;

import java.util.List;

/**
 * Plays episode `current` (the first for -1) of the first source of the play data's presenter
 * with CastPlayerActivity's player, and records the history entry.
 */
public class VodPlayerActivity extends CastPlayerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Kv playData = MainDataPresenter.getInstance().getPlayData();
        Kv presenter = playData == null ? null : playData.getAsKv("presenter");
        Kv source = null;
        if(presenter != null && presenter.getAsKvList("list") != null)
        {
            for(Kv item : presenter.getAsKvList("list"))
            {
                if(source == null && item.getAsKvList("playList") != null && !item.getAsKvList("playList").isEmpty())
                {
                    source = item;
                }
            }
        }
        Kv info = presenter == null || presenter.getAsKv("info") == null ? Kv.create() : presenter.getAsKv("info");
        List<Kv> playList = source == null ? null : source.getAsKvList("playList");
        Kv episode = playList == null ? null : playList.get(Math.min(Math.max(playData.getToInt("current", -1), 0), playList.size() - 1));
        getIntent().putExtra("title", episode == null ? "" : info.getStr("title") + " " + episode.getStr("title"));
        getIntent().putExtra("playUrl", episode == null ? "" : episode.getStr("url"));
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
                .set("sourceName", playData.getStr("sourceName") != null ? playData.getStr("sourceName") : source.getStr("name"))
                .set("sourceTitle", playData.getStr("sourceTitle") != null ? playData.getStr("sourceTitle") : source.getStr("title"))
                .set("idsList", playData.getStr("idsList") != null ? playData.getStr("idsList") : info.getStr("idsList")));
    }
}
