/*
 * Shows one of three locally kept video lists (history, favorites and followed series), chosen by
 * the intent extra "menu" and switched with three tab views; each list comes from a presenter held
 * by MainDataPresenter. The screen is built in onDataLoaded, not onCreate: it binds views, builds
 * the focus border, subscribes to the event bus and loads the list. Clicking an item puts it in
 * edit mode, where D-pad keys are stored on its Kv as "onKey" and the item is rebound.
 * HistoryClickEvent objects arriving on RxBus2 go to handleClick, which resumes or restarts
 * playback, opens details or deletes the entry. The menu key offers to clear the whole list.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garreza.peach.Process.EventProcess;
import com.garreza.peach.R;
import com.garreza.peach.adapter.VodBaseAdapter;
import com.garreza.peach.adapter.VodBaseHolder;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.dialog.SnackPopupWindow;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.PlaySourcesResult;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.presenter.KvLocalDataPresenter;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.presenter.VideoDetailsPresenter;
import com.garreza.peach.presenter.VodSourcesPresenter;
import com.garreza.peach.rxjava.BusEvent;
import com.garreza.peach.rxjava.HistoryClickEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.utils.CommonUtils;
import com.garreza.peach.utils.ToastUtil;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.owen.tvrecyclerview.widget.SpannableGridLayoutManager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.pedaily.yc.ycdialoglib.loading.ViewLoading;
import com.pedaily.yc.ycdialoglib.toast.ToastUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;

public class HistoryActivity extends BaseActivity {
    @Bind(R.id.lloMain)
    LinearLayout lloMain;
    @Bind(R.id.txtHistory)
    TextView txtHistory;
    @Bind(R.id.txtFavorite)
    TextView txtFavorite;
    @Bind(R.id.txtFollow)
    TextView txtFollow;
    @Bind(R.id.txtDataSize)
    TextView txtDataSize;
    @Bind(R.id.txtMenuName)
    TextView txtMenuName;
    @Bind(R.id.vrvContentView)
    TvRecyclerView vrvContentView;
    /**
     * currentMenu is expected to be "history", "favorite" or "follow". loadData picks the
     * presenter, title and tab from it, and any other value leaves the previous presenter in
     * place.
     */
    private String currentMenu;
    /**
     * presenter is the list shown now. The adapter, the key handling and the bus actions all read
     * it, so switching tabs redirects all of them.
     */
    private KvLocalDataPresenter presenter;
    private ContentBaseAdapter adapter;
    private FocusBorder focusBorder;
    private final String logTag = "HistoryActivity";
    /**
     * editing is true while the item at selectedPosition is in edit mode; the focus border stays
     * hidden for that time.
     */
    private boolean editing = false;
    /**
     * tabFocused is true while one of the three tabs holds focus; a grid click is then ignored
     * unless editing.
     */
    private boolean tabFocused = false;
    /**
     * The last position reported by onItemSelected. Every edit, key and delete acts on this index,
     * not on the position passed to onItemClick.
     */
    private int selectedPosition = 0;
    private TextView currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    void onDataLoaded() {
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        DisplayManager.scaleView(lloMain);
        currentMenu = getIntent().getStringExtra("menu");
        // The border is built only once, so a repeated onDataLoaded reuses it.
        if (focusBorder == null) {
            focusBorder = new FocusBorder.Builder()
                    .asColor()
                    .borderColor(getResources().getColor(android.R.color.white))
                    .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2.0f)
                    .shadowColor(getResources().getColor(android.R.color.white))
                    .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 4.0f)
                    .build(this);
        }
        subscribeBus();
        initListeners();
        // refreshList loads the presenter for currentMenu and attaches a new adapter; the item and
        // tab listeners are already registered at this point.
        refreshList();
    }

    private void initListeners() {
        vrvContentView.setSpacingWithMargins(20, 20);
        vrvContentView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // The border is drawn around the item's lloMain child when it has one, else around
                // the whole item view.
                View target = itemView.findViewById(R.id.lloMain);
                if (target != null) {
                    CommonUtils.onMoveFocusBorder(focusBorder, target, 1.0f, 0f);
                } else {
                    CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1.0f, 0f);
                }
                selectedPosition = position;
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Click rules: while editing, the click is passed to the item as onKey
                // DPAD_CENTER. With a tab focused and not editing, it is ignored. Otherwise the
                // selected item enters edit mode with isEdit true and the border hidden.
                if (editing || tabFocused) {
                    if (!editing) {
                        return;
                    }
                    presenter.get(selectedPosition).set("onKey", KeyEvent.KEYCODE_DPAD_CENTER);
                } else {
                    editing = true;
                    presenter.get(selectedPosition).set("isEdit", editing);
                    focusBorder.setVisible(false);
                }
                // notifyItemChanged makes the adapter bind this item again with the changed Kv.
                adapter.notifyItemChanged(selectedPosition);
            }
        });
        txtHistory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each tab keeps tabFocused in step with its own focus and moves the border onto
                // itself when focused. The three tab listeners differ only in the view and the
                // menu name.
                tabFocused = hasFocus;
                if (hasFocus) {
                    CommonUtils.onMoveFocusBorder(focusBorder, v, 1.0f, 0f);
                }
            }
        });
        txtHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab of the list already shown does nothing.
                if (!currentMenu.equals("history")) {
                    switchMenu("history");
                }
            }
        });
        txtFavorite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                tabFocused = hasFocus;
                if (hasFocus) {
                    CommonUtils.onMoveFocusBorder(focusBorder, v, 1.0f, 0f);
                }
            }
        });
        txtFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentMenu.equals("favorite")) {
                    switchMenu("favorite");
                }
            }
        });
        txtFollow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                tabFocused = hasFocus;
                if (hasFocus) {
                    CommonUtils.onMoveFocusBorder(focusBorder, v, 1.0f, 0f);
                }
            }
        });
        txtFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentMenu.equals("follow")) {
                    switchMenu("follow");
                }
            }
        });
    }

    private void switchMenu(
            String menu
    ) {
        // The previous tab goes back to white before loadData highlights the new one with
        // key_select.
        if (currentTab != null) {
            currentTab.setTextColor(getResources().getColor(R.color.white));
        }
        currentMenu = menu;
        loadData();
        refreshList();
    }

    private void loadData() {
        String currentTitle = "";
        // currentTab starts as txtHistory, so it is set even when currentMenu matches none of the
        // cases.
        currentTab = txtHistory;
        switch (currentMenu) {
            case "favorite":
                currentTab = txtFavorite;
                currentTitle = "收藏记录";
                presenter = MainDataPresenter.getInstance().getFavoritePresenter();
                break;
            case "history":
                currentTab = txtHistory;
                presenter = MainDataPresenter.getInstance().getHistoryPresenter();
                currentTitle = "历史记录";
                break;
            case "follow":
                currentTab = txtFollow;
                presenter = MainDataPresenter.getInstance().getFollowPresenter();
                currentTitle = "追剧记录";
                break;
        }
        // Entries lose their isEdit key here, so the list is shown with no item in edit mode.
        presenter.clearKey("isEdit");
        currentTab.setTextColor(getResources().getColor(R.color.key_select));
        // With 12 entries the count reads 共12部影片.
        txtDataSize.setText(String.format("共%d部影片", presenter.size()));
        txtMenuName.setText(currentTitle);
        // The tab is kept in a final local, so the focus request 100 ms later goes to this tab
        // even if currentTab changes in the meantime.
        final TextView tab = currentTab;
        lloMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tab != null) {
                    tab.requestFocus();
                }
            }
        }, 100);
    }

    private void refreshList() {
        loadData();
        if (presenter != null) {
            // A new adapter is attached on each refresh. It is given presenter.getList(), but its
            // count and bound items come from the presenter field it reads at bind time.
            adapter = new ContentBaseAdapter(presenter.getList(), focusBorder, null);
            vrvContentView.setAdapter(adapter);
        }
    }

    @OnClick({R.id.txtHistory, R.id.txtFavorite, R.id.txtFollow})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtHistory:
                break;
            case R.id.txtFavorite:
                break;
            case R.id.txtFollow:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU outside edit mode asks whether to clear the current list, putting the tab title
        // into the question.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (!editing) {
                    SnackPopupWindow popup = new SnackPopupWindow.SnackPopupWindowBuilder(this).build();
                    popup.setMessage("是否清空" + txtMenuName.getText() + "?");
                    popup.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // clear reports through a callback, and both outcomes are posted to
                            // lloMain so the views change on the UI thread. The popup is dismissed
                            // only on success; on error it stays open while the toast shows.
                            presenter.clear(new IAppCallback<String>() {
                                @Override
                                public void onSuccess(String msg) {
                                    lloMain.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            popup.dismiss();
                                            adapter.notifyDataSetChanged();
                                            txtDataSize.setText(String.format("共%d部影片", presenter.size()));
                                            ToastUtils.showRoundRectToast(txtMenuName.getText() + "已清空!");
                                        }
                                    });
                                }

                                @Override
                                public void onError(String msg) {
                                    lloMain.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showRoundRectToast(msg);
                                        }
                                    });
                                }
                            });
                        }
                    });
                    popup.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                        }
                    });
                    popup.show(lloMain);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // In edit mode the four D-pad keys are stored on the selected item as onKey and
                // consumed, so focus does not leave the item.
                if (editing) {
                    presenter.get(selectedPosition).set("onKey", keyCode);
                    adapter.notifyItemChanged(selectedPosition);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // BACK in edit mode only leaves edit mode and shows the border again. Outside edit
                // mode it falls through to default and gets the normal back handling.
                if (editing) {
                    editing = false;
                    presenter.get(selectedPosition).set("isEdit", editing);
                    focusBorder.setVisible(true);
                    adapter.notifyItemChanged(selectedPosition);
                    return true;
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen cancels any edit mode and shows the border again. The size
        // check skips this when the selection is past the end of the list.
        if (adapter != null && ObjectUtils.isNotEmpty(presenter) && presenter.size() > selectedPosition) {
            presenter.clearKey("isEdit");
            editing = false;
            focusBorder.setVisible(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inner adapter that reads the activity's presenter field directly, so after a tab switch it
     * counts and binds the entries of the newly chosen list.
     */
    class ContentBaseAdapter extends VodBaseAdapter {

        public ContentBaseAdapter(List<Kv> mDatas, FocusBorder focusBorder, EventProcess eventProcess) {
            super(mDatas, focusBorder, eventProcess);
        }

        @Override
        public int getItemCount() {
            return presenter.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each item spans 5 rows and 3 columns; the cast requires the grid to use
            // SpannableGridLayoutManager.
            SpannableGridLayoutManager.LayoutParams params = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            params.rowSpan = 5;
            params.colSpan = 3;
            holder.itemView.setLayoutParams(params);
            // Only VodBaseHolder items are bound to their Kv; other holders get the span but no
            // data.
            if (holder instanceof VodBaseHolder) {
                ((VodBaseHolder) holder).bind(presenter.get(position));
            }
        }
    }

    /**
     * Builds play data for VodPlayerActivity and passes it through MainDataPresenter.setPlayData
     * rather than the intent. Sources come from the server result when it has a list, which is
     * sorted first and so needs comparable elements. Otherwise they come from the detail's own
     * playList, parsed by its dataFormat. With neither, only a toast is shown.
     */
    private void openVodPlayer(PlaySourcesResult pResult, Kv kv, Kv historyEntry, boolean isReset) {
        VodSourcesPresenter vsp = null;
        if (ObjectUtils.isNotEmpty(pResult) && ObjectUtils.isNotEmpty(pResult.getList())) {
            List sources = pResult.getList();
            Collections.sort(sources);
            vsp = new VodSourcesPresenter(sources, kv);
        } else if (ObjectUtils.isNotEmpty(kv) && kv.containsKey("playList")) {
            Kv vodPlayList = VodSourcesPresenter.parsePlayList(kv.getStr("dataFormat"), kv);
            vsp = new VodSourcesPresenter(vodPlayList);
        }
        if (ObjectUtils.isNotEmpty(vsp)) {
            Intent intent = new Intent(this, VodPlayerActivity.class);
            // sourceName and sourceTitle come from the history entry, and current starts at -1.
            Kv playData = Kv.by("sourceName", historyEntry.getStr("sourceName"))
                    .set("sourceTitle", historyEntry.getStr("sourceTitle"))
                    .set("current", -1)
                    .set("presenter", vsp.toData());
            // Only a reset play sets forceDuration to 0; continuing leaves it unset.
            if (isReset) {
                playData.set("forceDuration", 0);
            }
            MainDataPresenter.getInstance().setPlayData(playData);
            startActivity(intent);
        } else {
            ToastUtil.showToast("数据错误,请升级到最新版本...");
        }
    }

    private void handlePlaySources(PlaySourcesResult pResult, Kv kv, Kv historyEntry, boolean isReset) {
        ViewLoading.dismiss(getApplicationContext());
        // A null result counts as type 0, so openVodPlayer falls back to the detail's playList.
        // Types 0 and 2 open the player, 1 opens SynchronizationActivity with the result data as
        // JSON, and any other value asks the user to upgrade.
        int type = pResult != null ? pResult.getData().getToInt("type", 0) : 0;
        switch (type) {
            case 0:
                this.openVodPlayer(pResult, kv, historyEntry, isReset);
                break;
            case 1:
                Intent intent = new Intent(this, SynchronizationActivity.class);
                intent.putExtra("data", pResult.getData().toJson());
                startActivity(intent);
                break;
            case 2:
                this.openVodPlayer(pResult, kv, historyEntry, isReset);
                break;
            default:
                ToastUtil.showToast("客户端版本过低,请升级到最新版本...");
                break;
        }

    }

    /**
     * Shows a loading view and loads play sources for the entry's detail; the view is dismissed in
     * handlePlaySources or on error.
     */
    private void playHistory(final boolean isReset, HistoryClickEvent event) {
        ViewLoading.show(HistoryActivity.this, "加载中");
        final Kv kv = Kv.fromJson(event.getData().getAsKv("detail").toJson());
        VideoDetailsPresenter videoDetailsPresenter = new VideoDetailsPresenter(kv);
        // The type depends on which list the event data carries. A non-empty idsList gives 3 and
        // is copied into the detail. Otherwise a non-empty detailIdsList gives 4 and is copied.
        // With neither, the type is 0. For example, data with only detailIdsList loads with type
        // 4.
        int type = 4;
        if (!StringUtils.isEmpty(event.getData().getStr("idsList"))) {
            kv.set("idsList", event.getData().getStr("idsList"));
            type = 3;
        } else if (!StringUtils.isEmpty(event.getData().getStr("detailIdsList"))) {
            kv.set("detailIdsList", event.getData().getStr("detailIdsList"));
        } else {
            type = 0;
        }
        videoDetailsPresenter.loadPlaySources(type, new IAppCallback<PlaySourcesResult>() {
            @Override
            public void onSuccess(PlaySourcesResult result) {
                // isReset and the raw event data are passed on to openVodPlayer, which takes the
                // source name and title from that data.
                handlePlaySources(result, kv, event.getData(), isReset);
            }

            @Override
            public void onError(String msg) {
                ViewLoading.dismiss(HistoryActivity.this);
                ToastUtil.showToast(msg);
            }
        });
    }

    private void handleClick(HistoryClickEvent event) {
        switch (event.getAction()) {
            // btnContinue and btnResetPlay differ only in isReset, which decides whether
            // forceDuration 0 is passed to the player.
            case "btnContinue":
                this.playHistory(false,event);
                break;
            case "btnResetPlay":
                this.playHistory(true, event);
                break;
            case "btnDetail":
                Kv detail = Kv.fromJson(event.getData().getAsKv("detail").toJson());
                Intent intent = new Intent(this, VodDetailActivity.class);
                // The detail screen gets section detail, label 详情 and gridType 11 as part of its
                // data.
                detail.set("section", "detail").set("label", "详情").set("gridType", 11);
                String url = detail.getStr("detailUrl");
                // Without a detail URL the detail itself is passed as data
                Object param = detail;
                Kv kv = Kv.by("dataFormat", "haiguai");
                // With a detail URL, the request carries the detail's own dataFormat and the URL
                // string. Without one, it carries dataFormat haiguai and the whole detail.
                if (!StringUtils.isEmpty(url)) {
                    kv = Kv.by("dataFormat", detail.getStr("dataFormat"));
                    param = detail.getStr("detailUrl");
                }
                intent.putExtra("arguments", kv.set("data", param).toJson());
                startActivity(intent);
                break;
            case "btnDelete":
                // Deletion uses selectedPosition, the item in edit mode. It then notifies one
                // removed item, refreshes the count and ends edit mode.
                presenter.remove(selectedPosition);
                adapter.notifyItemRangeRemoved(selectedPosition, 1);
                txtDataSize.setText(String.format("共%d部影片", presenter.size()));
                editing = false;
                focusBorder.setVisible(true);
                // The entry that moved into the removed slot gets isEdit false. When the last entry
                // was removed, nothing is at that index.
                if (presenter.size() > selectedPosition){
                    presenter.get(selectedPosition).set("isEdit", editing);
                }
                break;
        }
    }

    private void subscribeBus() {
        // Events are taken until the activity is destroyed and handled on the main thread, since
        // handleClick changes views and starts activities. Only HistoryClickEvent is acted on;
        // other BusEvent types and errors are ignored.
        RxBus2.getInstance().toObservable(BusEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleEvent((BusEvent) o);
                    }

                    private void handleEvent(BusEvent busEvent) {
                        if (busEvent instanceof HistoryClickEvent) {
                            handleClick((HistoryClickEvent) busEvent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
