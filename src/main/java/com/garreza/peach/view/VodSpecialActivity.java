/*
 * Runs a cross-site search for one video title and shows the results on a TV screen as two grids:
 * a list of search sites on one side and the titles found by the selected site on the other. Each
 * result arrives through a presenter callback. It is stored, the total count is updated, the
 * site's status text is refreshed, and the content grid is rebuilt when the result belongs to the
 * selected site. Clicks in a content cell travel back as bus events and open a detail page or
 * start playback. D-pad input has two levels: moving between cells, or, once a cell is clicked,
 * being passed to that cell's holder through the content adapter.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.Process.EventProcess;
import com.garreza.peach.R;
import com.garreza.peach.adapter.VodBaseAdapter;
import com.garreza.peach.adapter.VodBaseHolder;
import com.garreza.peach.adapter.VodDetailSimpleButtonHolder;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.PlaySourcesResult;
import com.garreza.peach.entity.VodSource;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.parse.callback.IKvCallback;
import com.garreza.peach.presenter.CrossSearchPresenter;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.presenter.VideoDetailsPresenter;
import com.garreza.peach.presenter.VodSourcesPresenter;
import com.garreza.peach.rxjava.BusEvent;
import com.garreza.peach.rxjava.CrossSearchClickEvent;
import com.garreza.peach.rxjava.CrossSearchCompleteEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.utils.CommonUtils;
import com.garreza.peach.utils.ToastUtil;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.owen.tvrecyclerview.widget.SpannableGridLayoutManager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.pedaily.yc.ycdialoglib.loading.ViewLoading;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Needs the "vod" intent extra to be a JSON object with a "title"; without one, no search runs and
 * both grids stay empty.
 */
public class VodSpecialActivity extends BaseActivity {

    private final String TAG = VodSpecialActivity.class.getSimpleName();
    @Bind(R.id.lloMain)
    LinearLayout lloMain;
    @Bind(R.id.tvrContentView)
    TvRecyclerView tvrContentView;
    @Bind(R.id.txtDataSize)
    TextView txtDataSize;
    @Bind(R.id.tvrSiteList)
    TvRecyclerView tvrSiteList;
    @Bind(R.id.txtVodTitle)
    TextView txtVodTitle; // 影片标题

    @Bind(R.id.txtMenuName)
    TextView txtMenuName;  // 当前栏目名


    private FocusBorder focusBorder;

    private CrossSearchPresenter crossSearchPresenter;
    private Kv vodInfo;

    SiteListAdapter siteAdapter;
    ContentBaseAdapter contentAdapter;
    /**
     * Index into crossSearchPresenter.getSources(); it starts at 0 and changes only when a site
     * entry is clicked.
     */
    private int siteIndex;
    /**
     * A new CopyOnWriteArrayList is made for each search, so a posted runnable can iterate it
     * while a callback adds another result without failing.
     */
    private List<Kv> searchResults;

    /**
     * False means the D-pad moves between content cells; true means keys are passed to the
     * selected cell's holder until BACK is pressed.
     */
    private boolean isContentFocused = false;
    /**
     * Last content position reported by onItemSelected; key forwarding and selection always target
     * this row.
     */
    private int contentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TCAgent.onPageStart(this, "强力搜索页");
    }

    @Override
    void onDataLoaded() {
        setContentView(R.layout.activity_cross_search);
        ButterKnife.bind(this);
        DisplayManager.scaleView(lloMain);  // 布局适配

        focusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(android.R.color.white))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2)
                .shadowColor(getResources().getColor(android.R.color.white))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 10)
                .build(this);

        // Every search and the title label depend on this parsed object's "title" value.
        vodInfo = Kv.fromJson(getIntent().getStringExtra("vod"));

        // The bus subscription is set up before initData starts the search. bindListeners also
        // runs before the adapters are attached.
        subscribeEvents();
        bindListeners();
        initData();
    }

    private void bindListeners() {
        tvrSiteList.setSpacingWithMargins(10, 10);
        tvrSiteList.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // The focus border only marks content cells, so it is hidden while the site list
                // has focus.
                focusBorder.setVisible(false);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                siteIndex = position;
                switchContentAdapter();
            }
        });

        tvrContentView.setSpacingWithMargins(40, 20);
        tvrContentView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                focusBorder.setVisible(true);

                CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1f, 0);

                // The border is placed on the whole item first, then moved to the item's inner
                // lloMain when it has one, so the frame fits the inner layout.
                View mainView = itemView.findViewById(R.id.lloMain);
                if (mainView != null)
                    CommonUtils.onMoveFocusBorder(focusBorder, mainView, 1f, 0);
                else
                    CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1f, 0);

                contentIndex = position;
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // The first click on a cell only enters the cell's inner mode. It marks the cell
                // selected and hides the border, and a second click is needed to act.
                if (!isContentFocused) {
                    isContentFocused = true;
                    contentAdapter.setSelectedPosition(contentIndex);
                    focusBorder.setVisible(false);
                    contentAdapter.notifyItemChanged(contentIndex);
                    return;
                }
                if (!isContentFocused) return;
                // On the second click the loading overlay appears and a DPAD_CENTER is queued for
                // the cell's holder, which then raises the click event handled in
                // onCrossSearchClick.
                showLoading(true);
                contentAdapter.setPendingKeyCode(KeyEvent.KEYCODE_DPAD_CENTER);
                contentAdapter.notifyItemChanged(contentIndex);
            }
        });

        tvrContentView.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Results come only from search callbacks, so a load-more request just tells the
                // grid there is nothing more.
                hideLoadMore();
            }
        });
    }

    private void initData() {
        siteIndex = 0;
        crossSearchPresenter = CrossSearchPresenter.getInstance();
        // The site adapter wraps the presenter's own source list, so status values set later on
        // those Kv objects show up after notifyDataSetChanged.
        siteAdapter = new SiteListAdapter(crossSearchPresenter.getSources(), focusBorder, null);
        tvrSiteList.setAdapter(siteAdapter);

        if (ObjectUtils.isNotEmpty(vodInfo) && !StringUtils.isEmpty(vodInfo.getStr("title")))
            txtVodTitle.setText(vodInfo.getStr("title"));

        searchVideos();
    }

    private void showSearchResults(final Kv result) {
        lloMain.post(new Runnable() {
            @Override
            public void run() {
                int total = 0;
                for (Kv r : searchResults) {
                    List<Kv> list = r.getAsKvList("list");
                    if (ObjectUtils.isNotEmpty(list)) {
                        total += list.size();
                    }
                }
                // The total is recounted over all stored results on each arrival. For example,
                // sites with 3 and 4 titles give "共7部影片".
                txtDataSize.setText(String.format("共%d部影片", total));
                Log.d("VIDEO_APP", "收到搜索结果" + searchResults.size());
                onSiteResult(result);
            }
        });
    }

    private Kv findResultBySite(String siteName) {
        if (ObjectUtils.isNotEmpty(searchResults)) {
            for (Kv r : searchResults) {
                String dataFormat = r.getStr("dataFormat");
                if (StringUtils.equals(siteName, dataFormat)) {
                    return r;
                }
            }
        }
        return null;
    }

    private void onSiteResult(Kv result) {
        // The content grid is replaced only when the result's dataFormat equals the selected
        // site's name. For example, with site "A" selected, a result from "B" leaves the grid as
        // it is and only updates B's status.
        Kv currentSite = crossSearchPresenter.getSources().get(siteIndex);
        if (ObjectUtils.isNotEmpty(result) && ObjectUtils.isNotEmpty(currentSite)) {
            if (StringUtils.equals(currentSite.getStr("name"), result.getStr("dataFormat"))) {
                contentAdapter = new ContentBaseAdapter(result.getAsKvList("list"), focusBorder, null);
                tvrContentView.setAdapter(contentAdapter);
            }
        }

        // The status update runs for every result, whichever site is selected, and sets that
        // site's text to the number of titles it found.
        String siteName = result.getStr("dataFormat");
        Kv site = crossSearchPresenter.findSource(siteName);
        if (ObjectUtils.isNotEmpty(site)) {
            List<Kv> vod = result.getAsKvList("list");
            site.set("status", String.format("搜索到%d部影片", vod.size()));
            siteAdapter.notifyDataSetChanged();
        }
    }

    private void switchContentAdapter() {
        Kv currentSite = crossSearchPresenter.getSources().get(siteIndex);
        // Results are matched to sites by comparing the site's "name" with the result's
        // "dataFormat". The first match found wins.
        Kv searchResult = findResultBySite(currentSite.getStr("name"));
        if (ObjectUtils.isNotEmpty(searchResult) && ObjectUtils.isNotEmpty(currentSite)
                && StringUtils.equals(currentSite.getStr("name"), searchResult.getStr("dataFormat"))) {
            contentAdapter = new ContentBaseAdapter(searchResult.getAsKvList("list"), focusBorder, null);
            tvrContentView.setAdapter(contentAdapter);
        } else {
            // A site without results gets an adapter with no data, so the previous site's titles
            // do not stay on screen.
            contentAdapter = new ContentBaseAdapter(null, focusBorder, null);
            tvrContentView.setAdapter(contentAdapter);
        }
    }

    private void showLoading(boolean show) {
        if (show) {
            ViewLoading.show(this, "处理中,请稍候....");
        } else {
            ViewLoading.dismiss(this);
        }
    }

    private void searchVideos() {
        if (ObjectUtils.isNotEmpty(vodInfo) && !StringUtils.isEmpty(vodInfo.getStr("title"))) {
            showLoading(true);
            // The result list is reset before searchAll, so callbacks from this search always have
            // a list to add to.
            searchResults = new CopyOnWriteArrayList<>();
            crossSearchPresenter.searchAll(vodInfo.getStr("title"), new IKvCallback() {
                @Override
                public void onResult(Object object) {
                    Kv result = (Kv) object;
                    addResult(result);
                }

                public void addResult(Kv result) {
                    if (ObjectUtils.isNotEmpty(result)) {
                        List<Kv> list = result.getAsKvList("list");
                        if (ObjectUtils.isNotEmpty(list)) {
                            for (Kv item : list) {
                                // Each item is tagged gridType 31 before it reaches an adapter.
                                item.set("gridType", 31);
                            }
                            // Results with an empty or missing list are dropped here, so they add
                            // nothing to the count, the grid or any site's status.
                            searchResults.add(result);
                            showSearchResults(result);
                        }
                    }
                }

                @Override
                public void onData(Kv kv) {
                }
            });
        }
    }

    private void hideLoadMore() {
        tvrContentView.setHasMoreData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Outstanding searches are cancelled so their callbacks stop once the screen is gone.
        crossSearchPresenter.cancelAll();
        TCAgent.onPageEnd(this, "强力搜索页");
        ButterKnife.unbind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page-end tracking runs on both pause and destroy. onResume starts it again.
        TCAgent.onPageEnd(this, "强力搜索页");
    }

    private void onSearchComplete() {
        // Hides the loading overlay that searchVideos opened when the search began.
        showLoading(false);
        Log.d("VIDEO_APP", "全部搜索完成...");
    }

    /**
     * A null result is treated as type 0. Type 0 plays either the sorted source list from result
     * or the playList carried in details. Type 1 hands the raw data to SynchronizationActivity.
     * Any other type, or type 0 with no source, falls through to a toast.
     */
    private void startPlayback(PlaySourcesResult result, Kv details, Kv item, boolean ignoreReplay) {
        // Starts the type check. A null result gives type 0; otherwise the value is the "type"
        // field of result's data, which defaults to 0 when absent.
        ViewLoading.dismiss(getApplicationContext());
        VodSourcesPresenter presenter = null;
        // This default message is kept for any type other than 0 or 1.
        String message = "客户端版本过低,请升级到最新版本...";
        int type = result == null ? 0 : result.getData().getToInt("type", 0);
        switch (type) {
            case 0: {
                if (ObjectUtils.isNotEmpty(result)) {
                    List<VodSource> list = result.getList();
                    // Sorts the source list in place by VodSource's natural order before it goes
                    // to the presenter.
                    Collections.sort(list);
                    presenter = new VodSourcesPresenter(list, details);
                } else if (ObjectUtils.isNotEmpty(details) && details.containsKey("playList")) {
                    // With no result, the play list embedded in details is parsed using details'
                    // own dataFormat.
                    Kv playSources = VodSourcesPresenter.parsePlayList(details.getStr("dataFormat"), details);
                    presenter = new VodSourcesPresenter(playSources);
                }
                if (ObjectUtils.isNotEmpty(presenter)) {
                    Intent intent = new Intent(this, VodPlayerActivity.class);
                    // The player reads its arguments from the MainDataPresenter singleton rather
                    // than from the intent. Those arguments are the source names, current -1 and
                    // the serialized presenter.
                    Kv kv = Kv.by("sourceName", item.getStr("sourceName"))
                            .set("sourceTitle", item.getStr("sourceTitle"))
                            .set("current", -1)
                            .set("presenter", presenter.toData());
                    if (ignoreReplay)
                        kv.set("forceDuration", 0);
                    MainDataPresenter.getInstance().setPlayData(kv);
                    startActivity(intent);
                    return;
                } else {
                    // Reached for type 0 when neither result nor a playList in details gave a
                    // presenter.
                    message = "数据错误,请升级到最新版本...";
                }
                break;
            }
            case 1: {
                Intent intent = new Intent(this, SynchronizationActivity.class);
                // Type 1 needs a non-null result, which holds because a null result always gives
                // type 0.
                intent.putExtra("data", result.getData().toJson());
                startActivity(intent);
                return;
            }
        }

        ToastUtil.showToast(message);
    }

    private void onCrossSearchClick(final CrossSearchClickEvent event) {
        switch (event.getAction()) {
            case "btnDetail": {
                Log.d("VIDEO_APP", "btnDetail");
                // The presenter gets a Kv rebuilt from the event data's JSON. The event's own Kv
                // is kept for use as the playback item.
                final Kv kv = Kv.fromJson(event.getData().toJson());
                crossSearchPresenter.queryService(kv.getStr("dataFormat"), kv, new IAppCallback<Kv>() {
                    @Override
                    public void onSuccess(Kv details) {
                        showLoading(false);
                        Intent intent = new Intent(VodSpecialActivity.this, VodDetailActivity.class);
                        // Details are tagged as a detail section with gridType 11 and wrapped
                        // under dataFormat "stand" to form the detail screen's "arguments" extra.
                        details.set("section", "detail").set("label", "详情").set("gridType", 11);
                        intent.putExtra("arguments", Kv.by("dataFormat", "stand").set("data", details).toJson());
                        startActivity(intent);
                    }

                    @Override
                    public void onError(String message) {
                        showLoading(false);
                        ToastUtil.showToast(message);
                    }
                });
                break;
            }
            case "btnDoPlay": {
                // idsList is copied again from the event data as a string on top of the rebuilt
                // Kv.
                final Kv kv = Kv.fromJson(event.getData().toJson())
                        .set("idsList", event.getData().getStr("idsList"));
                crossSearchPresenter.queryMore(kv.getStr("dataFormat"), kv, new IAppCallback<Kv>() {
                    @Override
                    public void onSuccess(Kv details) {
                        // Playback goes through two calls: queryMore fetches details, then
                        // loadPlaySources builds sources from them. A failure at either step
                        // dismisses the loading overlay and shows a toast.
                        new VideoDetailsPresenter(details).loadPlaySources(3, new IAppCallback<PlaySourcesResult>() {
                            @Override
                            public void onSuccess(PlaySourcesResult result) {
                                ViewLoading.dismiss(VodSpecialActivity.this);
                                // The original event data is the item that supplies sourceName and
                                // sourceTitle to the player; ignoreReplay is false on this path.
                                startPlayback(result, details, event.getData(), false);
                            }

                            @Override
                            public void onError(String message) {
                                ViewLoading.dismiss(VodSpecialActivity.this);
                                ToastUtil.showToast(message);
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        ViewLoading.dismiss(VodSpecialActivity.this);
                        ToastUtil.showToast(message);
                    }
                });
                break;
            }
        }
    }

    /**
     * 事件注册
     */
    private void subscribeEvents() {
        // Events are observed on the main thread. onSubscribe adds the subscription to
        // disposables, and bindUntilEvent ends it with the activity.
        RxBus2.getInstance().toObservable(BusEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BusEvent>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Subscriptions added to disposables are released with the activity's
                        // other subscriptions.
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(BusEvent busEvent) {
                        onBusEvent(busEvent);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    // Only two event types are handled; all other bus events are ignored.
                    public void onBusEvent(BusEvent event) {
                        if (event instanceof CrossSearchCompleteEvent) {
                            // Completion is posted to the view's message queue, so it runs after
                            // the result runnables already posted by showSearchResults.
                            lloMain.post(new Runnable() {
                                @Override
                                public void run() {
                                    onSearchComplete();
                                }
                            });
                        } else if (event instanceof CrossSearchClickEvent) {
                            onCrossSearchClick((CrossSearchClickEvent) event);
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // BACK first leaves a cell's inner mode. It clears the selection, shows the border
                // and passes BACK to the holder. Only a BACK outside that mode closes the
                // activity.
                if (isContentFocused) {
                    isContentFocused = false;
                    focusBorder.setVisible(true);
                    contentAdapter.setSelectedPosition(-1);
                    contentAdapter.setPendingKeyCode(keyCode);
                    contentAdapter.notifyItemChanged(contentIndex);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Outside inner mode the arrow keys keep their normal grid navigation. Inside it
                // they are consumed and queued for the cell at contentIndex.
                if (!isContentFocused) {
                    return super.onKeyDown(keyCode, event);
                }
                contentAdapter.setPendingKeyCode(keyCode);
                contentAdapter.notifyItemChanged(contentIndex);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the player or detail screen puts the grid back in navigation mode. This
        // runs only when results exist.
        if (contentAdapter != null && ObjectUtils.isNotEmpty(searchResults)) {
            contentAdapter.setSelectedPosition(-1);
            isContentFocused = false;
            contentAdapter.notifyDataSetChanged();
        }
        TCAgent.onPageStart(this, "强力搜索页");
    }

    /**
     * Lays out site entries in the spannable grid. Each item can set its own size with "row" and
     * "col", which default to 5 by 10.
     */
    class SiteListAdapter extends VodBaseAdapter {

        public SiteListAdapter(List<Kv> data, FocusBorder focusBorder, EventProcess eventProcess) {
            super(data, focusBorder, eventProcess);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Kv item = getItem(position);

            // The holder's layout params must be SpannableGridLayoutManager params, which they are
            // when the list uses that manager.
            SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lp.rowSpan = item.getToInt("row", 5);
            lp.colSpan = item.getToInt("col", 10);
            holder.itemView.setLayoutParams(lp);

            if (holder instanceof VodBaseHolder)
                ((VodBaseHolder) holder).bind(item);
        }
    }


    /**
     * Holds the selection and key-forwarding state of the content grid. Cells default to 25 rows
     * by 40 columns.
     */
    private class ContentBaseAdapter extends VodBaseAdapter {

        /**
         * -1 means no cell is in inner mode.
         */
        private int selectedPosition = -1;
        private int focusedPosition = -1;
        /**
         * 0 means no key is waiting. A nonzero code goes to the next VodDetailSimpleButtonHolder
         * that binds.
         */
        private int pendingKeyCode = 0;

        public void setSelectedPosition(int selectedPosition) {
            // Both the old and new rows are refreshed so each redraws its highlight. Moving from 2
            // to 5 rebinds rows 2 and 5; moving from 5 to -1 rebinds only row 5.
            if (selectedPosition == this.selectedPosition) return;
            int last = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            if (last != -1) {
                notifyItemChanged(last);
            }
            if (this.selectedPosition != -1) {
                notifyItemChanged(this.selectedPosition);
            }
        }

        public void setPendingKeyCode(int pendingKeyCode) {
            // A repeated equal code returns early. focusedPosition is not changed in this adapter,
            // so callers rebind contentIndex themselves after setting a key.
            if (pendingKeyCode == this.pendingKeyCode) return;
            this.pendingKeyCode = pendingKeyCode;
            if (focusedPosition != -1)
                notifyItemChanged(focusedPosition);
        }

        public ContentBaseAdapter(List<Kv> data, FocusBorder focusBorder, EventProcess eventProcess) {
            super(data, focusBorder, eventProcess);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            Kv item = getItem(position);
            lp.rowSpan = item.getToInt("row", 25);
            lp.colSpan = item.getToInt("col", 40);

            holder.itemView.setLayoutParams(lp);

            if (holder instanceof VodDetailSimpleButtonHolder) {
                // the pending key code is consumed by a single bind
                ((VodDetailSimpleButtonHolder) holder).bind(item, selectedPosition == position, pendingKeyCode);
                pendingKeyCode = 0;
            }
        }
    }

}
