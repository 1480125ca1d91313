/*
 * Searches one title across every source the cross-search presenter lists, then lets the user
 * browse the results per source with a TV remote. The title comes from a JSON "vod" extra. Each
 * result that arrives through the search callback is tagged, stored in searchResults and counted,
 * and its source gets a status line in the site list. Clicking a site shows that source's items
 * through ContentBaseAdapter. Click events on the RxBus open either the player or a detail screen,
 * and a focus mode on the content list forwards D-pad keys to the bound holder.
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

public class VodCrossSearchActivity extends BaseActivity {

    private final String tag = VodCrossSearchActivity.class.getSimpleName();

    /**
     * Index into presenter.getSources(). initData resets it to 0, and only a click in the site
     * list changes it; moving focus does not.
     */
    private int selectedSiteIndex;

    @Bind(R.id.lloMain)
    LinearLayout lloMain;

    @Bind(R.id.tvrSiteList)
    TvRecyclerView tvrSiteList;

    @Bind(R.id.tvrContentView)
    TvRecyclerView tvrContentView;

    @Bind(R.id.txtDataSize)
    TextView txtDataSize;

    @Bind(R.id.txtMenuName)
    TextView txtMenuName;

    @Bind(R.id.txtVodTitle)
    TextView txtVodTitle;

    private Kv vodInfo;

    /**
     * Created as a CopyOnWriteArrayList when the search starts, so the counting loop can iterate
     * over a snapshot while more results are added. It stays null when the title is missing.
     */
    private List<Kv> searchResults;

    //img 有边框的view
    private FocusBorder focusBorder;

    private CrossSearchPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with onPageEnd in onPause and onDestroy under the same page name.
        TCAgent.onPageStart(this, "强力搜索页");
    }

    /**
     * subscribeEvents runs before initData, so bus events posted once the search starts already
     * have a subscriber.
     */
    @Override
    void onDataLoaded() {

        setContentView(R.layout.activity_cross_search);
        ButterKnife.bind(this);

        DisplayManager.scaleView(lloMain);

        focusBorder = new FocusBorder.Builder().asColor().borderColor(getResources().getColor(android.R.color.white)).borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                .shadowColor(getResources().getColor(android.R.color.white)).shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 10f).build(this);



        // If this is empty or has no title, startSearch does nothing and the list stays empty.
        vodInfo = Kv.fromJson(getIntent().getStringExtra("vod"));

        subscribeEvents();
        initListeners();
        initData();
    }

    private void initListeners() {

        tvrSiteList.setSpacingWithMargins(10, 10);
        //选择监听
        tvrSiteList.setOnItemListener(new TvRecyclerView.OnItemListener() {

            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) { }

            // Hides the shared border while focus is in the site list; the content list turns it
            // back on when one of its items gains focus.
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                focusBorder.setVisible(false);
            }

            // Only a click switches the content list to another source.
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                selectedSiteIndex = position;

                updateContentAdapter();

            }

        });


        tvrContentView.setSpacingWithMargins(40, 20);
        //选择监听
        tvrContentView.setOnItemListener(new TvRecyclerView.OnItemListener() {

            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) { }

            // Shows the border on the newly focused item and records its index, which clicks and
            // key handling use to rebind that item.
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                focusBorder.setVisible(true);
                CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1.0f, 0);
                // When the item layout has an inner lloMain view, the border is fitted to that
                // view; otherwise it is fitted to the whole item.
                View viewItem = itemView.findViewById(R.id.lloMain);
                if (viewItem != null) {
                    CommonUtils.onMoveFocusBorder(focusBorder, viewItem, 1.0f, 0);
                } else {
                    CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1.0f, 0);
                }
                contentSelectedIndex = position;
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

                if (!contentFocused) {
                    contentFocused = true;
                    contentAdapter.setSelectedPosition(contentSelectedIndex);
                    focusBorder.setVisible(false);
                } else if (contentFocused) {
                    showLoading(true);
                    contentAdapter.setPendingKeyCode(KeyEvent.KEYCODE_DPAD_CENTER);
                }

                // Rebinding the item is how the selection flag and the queued key reach the holder
                // in onBindViewHolder.
                contentAdapter.notifyItemChanged(contentSelectedIndex);
            }
        });

        // A load-more request only switches off further requests, because every result comes from
        // the single search.
        tvrContentView.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                disableLoadMore();
            }
        });
    }

    private void initData() {

        selectedSiteIndex = 0;

        presenter = CrossSearchPresenter.getInstance();

        // The site list is built directly on the presenter's source list; neither adapter in this
        // screen gets an EventProcess.
        siteListAdapter = new SiteListAdapter(presenter.getSources(), focusBorder, null);

        tvrSiteList.setAdapter(siteListAdapter);

        if (ObjectUtils.isNotEmpty(vodInfo) && !StringUtils.isEmpty(vodInfo.getStr("title"))) {
            txtVodTitle.setText(vodInfo.getStr("title"));
        }

        startSearch();

    }


    /**
     * Posts to lloMain so the work runs on the UI thread. It sums the item counts across all
     * stored results (for example, results of 3 and 5 items show 8), writes the total into
     * txtDataSize, and then binds the result that just arrived.
     */
    private void refreshResultCount(Kv kv) {
        lloMain.post(new Runnable() {
            @Override
            public void run() {
                int size = 0;

                for (Kv item:searchResults) {
                    List<Kv> playList = item.getAsKvList("list");
                    if (ObjectUtils.isNotEmpty(playList)) {
                        size += playList.size();
                    }
                }

                txtDataSize.setText(String.format("共%d部影片", size));

                Log.d("VIDEO_APP", "收到搜索结果" + searchResults.size());

                bindSearchResult(kv);

            }
        });
    }

    /**
     * Returns the first stored result whose dataFormat equals the given source name. It returns
     * null when the list is null or empty, or when no result has arrived for that source yet.
     */
    private Kv findSearchResult(String dataFormat) {
        if (ObjectUtils.isNotEmpty(searchResults)) {
            for (Kv item: searchResults) {
                if (StringUtils.equals(dataFormat, item.getStr("dataFormat"))) {
                    return item;
                }

            }
        }
        return null;
    }

    /**
     * Replaces the content adapter only when the result belongs to the selected site, so results
     * for other sources that arrive later do not replace what is shown. In every case the matching
     * source entry gets a status string with its item count, and the site list redraws.
     */
    private void bindSearchResult(Kv result) {
        Kv site = presenter.getSources().get(selectedSiteIndex);

        if (ObjectUtils.isNotEmpty(result) && ObjectUtils.isNotEmpty(site) && StringUtils.equals(site.getStr("name"), result.getStr("dataFormat"))) {
            contentAdapter = new ContentBaseAdapter(result.getAsKvList("list"), focusBorder, null);
            tvrContentView.setAdapter(contentAdapter);
        }

        Kv source = presenter.findSource(result.getStr("dataFormat"));
        if (ObjectUtils.isNotEmpty(source)) {
            source.set("status", String.format("搜索到%d部影片", result.getAsKvList("list").size()));
            siteListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * When the chosen site has no result, an adapter with a null list is set, so the previous
     * site's items disappear.
     */
    private void updateContentAdapter() {
        Kv site = presenter.getSources().get(selectedSiteIndex);
        Kv result = findSearchResult(site.getStr("name"));

        if (ObjectUtils.isNotEmpty(result) && ObjectUtils.isNotEmpty(site) && StringUtils.equals(site.getStr("name"), result.getStr("dataFormat"))) {
            contentAdapter = new ContentBaseAdapter(result.getAsKvList("list"), focusBorder, null);
            tvrContentView.setAdapter(contentAdapter);
        } else {
            contentAdapter = new ContentBaseAdapter(null, focusBorder, null);
            tvrContentView.setAdapter(contentAdapter);
        }
    }


    private void showLoading(boolean show) {
        if ( show) {
            ViewLoading.show(this, "处理中,请稍候....");
        } else {
            ViewLoading.dismiss(this);
        }
    }


    /**
     * With no title, no search starts and no dialog appears. Otherwise the dialog stays up until
     * the completion event reaches onSearchComplete.
     */
    private void startSearch() {
        if (ObjectUtils.isNotEmpty(vodInfo) && !StringUtils.isEmpty(vodInfo.getStr("title"))) {

            showLoading(true);

            searchResults = new CopyOnWriteArrayList<>();

            presenter.searchAll(vodInfo.getStr("title"), new IKvCallback() {
                @Override
                public void onResult(Object object) {
                    handleResult((Kv)object);
                }

                @Override
                public void onData(Kv data) {

                }

                // A result with an empty list is dropped: it is not stored, counted or shown. Each
                // kept item is tagged with gridType 31 before the result is stored.
                public void handleResult(Kv data) {
                    if (ObjectUtils.isNotEmpty(data)) {
                        List<Kv> playList = data.getAsKvList("list");

                        if (ObjectUtils.isNotEmpty(playList)) {
                            for (Kv item : playList) {
                                item.set("gridType", 31);
                            }

                            searchResults.add(data);

                            refreshResultCount(data);

                        }
                    }

                }

            });
        }
    }


    private void disableLoadMore() {
        tvrContentView.setHasMoreData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any searches still running when the screen closes.
        presenter.cancelAll();
        TCAgent.onPageEnd(this, "强力搜索页");
        ButterKnife.unbind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "强力搜索页");
    }

    /**
     * Reached only through CrossSearchCompleteEvent; it closes the dialog opened by startSearch.
     */
    private void onSearchComplete() {
        showLoading(false);

        Log.d("VIDEO_APP", "全部搜索完成...");

    }

    /**
     * The branch is chosen by the type field of playSources' data, and a null playSources counts
     * as type 0. Type 0 hands play data to MainDataPresenter and starts VodPlayerActivity. Type 1
     * passes the data as JSON to SynchronizationActivity. Any other type, or type 0 with no usable
     * source, shows a toast.
     */
    private void openPlayer(
        PlaySourcesResult playSources,
        Kv searchInfo,
        Kv rawData,
        boolean isForceDuration) {

        ViewLoading.dismiss(getApplicationContext());

        String errMsg = null;
        int cmd = (playSources == null) ? 0 : playSources.getData().getToInt("type", 0);
        switch (cmd) {
            case 0: {
                    VodSourcesPresenter playSource = null;
                    // Prefers the loaded play sources, sorted in their natural order. Without
                    // them, it falls back to searchInfo's own non-empty playList, parsed for its
                    // dataFormat.
                    if (ObjectUtils.isNotEmpty(playSources)) {
                        List playList = playSources.getList();
                        Collections.sort(playList);
                        playSource = new VodSourcesPresenter(playList, searchInfo);
                    } else if (ObjectUtils.isNotEmpty(searchInfo) && searchInfo.containsKey("playList") && searchInfo.getAsKvList("playList").size() > 0) {
                        Kv playList = VodSourcesPresenter.parsePlayList(searchInfo.getStr("dataFormat"), searchInfo);
                        playSource = new VodSourcesPresenter(playList);
                    }

                    if (ObjectUtils.isNotEmpty(playSource)) {
                        Intent intent = new Intent(this, VodPlayerActivity.class);
                        // The player reads this Kv from MainDataPresenter rather than from intent
                        // extras; current is -1.
                        Kv args = Kv.by("sourceName", rawData.getStr("sourceName"))
                                .set("sourceTitle", rawData.getStr("sourceTitle"))
                                .set("current", -1)
                                .set("presenter", playSource.toData());
                        // The only caller in this screen passes false, so forceDuration is not set
                        // from here.
                        if (isForceDuration) {
                            args.set("forceDuration", 0);
                        }

                        MainDataPresenter.getInstance().setPlayData(args);
                        startActivity(intent);
                        return;
                    }
                    errMsg = "数据错误,请升级到最新版本...";
                    break;
            }

            case 1: {
                    Intent intent = new Intent(this, SynchronizationActivity.class);
                    intent.putExtra("data", playSources.getData().toJson());
                    startActivity(intent);
                    return;
            }
            default:
                errMsg = "客户端版本过低,请升级到最新版本...";
        }

        ToastUtil.showToast(errMsg);
    }


    /**
     * btnDoPlay queries more data for the item's source, loads its play sources and opens the
     * player. btnDetail queries the service and opens VodDetailActivity. Any other action is
     * ignored.
     */
    private void handleClickEvent(CrossSearchClickEvent event) {

        String dataFormat;
        Kv result;
        switch (event.getAction()) {

            case "btnDoPlay": {
                    result = Kv.fromJson(event.getData().toJson());
                    result.set("idsList", event.getData().getStr("idsList"));
                    dataFormat = result.getStr("dataFormat");

                    presenter.queryMore(dataFormat, result, new IAppCallback<Kv>() {
                        @Override
                        public void onSuccess(final Kv data) {
                            new VideoDetailsPresenter(data).loadPlaySources(3, new IAppCallback<PlaySourcesResult>() {
                                @Override
                                public void onSuccess(PlaySourcesResult playSources) {

                                    // Closes the dialog that the focus-mode click opened.
                                    ViewLoading.dismiss(VodCrossSearchActivity.this);

                                    openPlayer(playSources, data, event.getData(), false);
                                }

                                @Override
                                public void onError(String errMsg) {
                                    ViewLoading.dismiss(VodCrossSearchActivity.this);
                                    ToastUtil.showToast(errMsg);
                                }

                            });
                        }

                        @Override
                        public void onError(String errMsg) {
                            ViewLoading.dismiss(VodCrossSearchActivity.this);
                            ToastUtil.showToast(errMsg);
                        }
                    });
                    break;
            }

            case "btnDetail": {
                    Log.d("VIDEO_APP", "btnDetail");

                    result = Kv.fromJson(event.getData().toJson());
                    dataFormat = result.getStr("dataFormat");

                    presenter.queryService(dataFormat, result, new IAppCallback<Kv>() {
                        @Override
                        public void onSuccess(Kv data) {
                            Object payload = data;
                            showLoading(false);
                            Intent intent = new Intent(VodCrossSearchActivity.this, VodDetailActivity.class);

                            Kv arguments;

                            // The section, label and gridType are set before the branch, so they
                            // travel only in the case where the whole object is sent.
                            data.set("section", "detail")
                                    .set("label", "详情")
                                    .set("gridType", 11);

                            // Data with a playList is sent whole under the dataFormat "stand".
                            // Otherwise only its "data" string is sent, under the data's own
                            // dataFormat.
                            if (data.containsKey("playList")) {
                                arguments = Kv.by("dataFormat", "stand");
                            } else {
                                arguments = Kv.by("dataFormat", data.getStr("dataFormat"));
                                payload = data.getStr("data");
                            }

                            arguments.set("data", payload);

                            intent.putExtra("arguments", arguments.toJson());

                            startActivity(intent);
                        }

                        @Override
                        public void onError(String errMsg) {
                            showLoading(false);
                            ToastUtil.showToast(errMsg);
                        }
                    });
                    break;
            }

        }

    }



    /**
     * Receives every BusEvent on the main thread until the activity is destroyed, and also keeps
     * the Disposable in the base class's disposables. Completion events are posted to lloMain;
     * click events go to handleClickEvent.
     */
    private void subscribeEvents() {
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
                        handleEvent((BusEvent)o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleEvent(final BusEvent event) {
                        if (event instanceof CrossSearchCompleteEvent) {
                            lloMain.post(new Runnable() {
                                @Override
                                public void run() {
                                    onSearchComplete();
                                }
                            });
                        } else if (event instanceof CrossSearchClickEvent) {
                            handleClickEvent((CrossSearchClickEvent) event);
                        }
                    }

                });

    }


    /**
     * Focus-mode state. contentFocused becomes true on a first click on a content item and is
     * cleared by back or onResume; contentSelectedIndex is the content item that most recently
     * gained focus.
     */
    private int contentSelectedIndex;
    private boolean contentFocused = false;


    //电视站点适配器
    SiteListAdapter siteListAdapter;

    /**
     * In focus mode, back leaves focus mode: it shows the border again, clears the selection and
     * passes BACK to the holder. Arrow keys are passed to the holder and consumed, so the list
     * does not move. Outside focus mode, every key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK: {
                if (contentFocused) {
                    contentFocused = false;
                    focusBorder.setVisible(true);
                    contentAdapter.setSelectedPosition(-1);
                    contentAdapter.setPendingKeyCode(keyCode);
                    contentAdapter.notifyItemChanged(contentSelectedIndex);
                    return true;
                }
            }
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (contentFocused) {
                    contentAdapter.setPendingKeyCode(keyCode);
                    contentAdapter.notifyItemChanged(contentSelectedIndex);
                    return true;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaves focus mode on return from another screen, so the next click first selects an item
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (contentAdapter != null && ObjectUtils.isNotEmpty(searchResults)) {
            contentAdapter.setSelectedPosition(-1);
            contentFocused = false;
            contentAdapter.notifyDataSetChanged();
        }

    }

    //电视台适配器
    class SiteListAdapter extends VodBaseAdapter {

        public SiteListAdapter(List<Kv> list, FocusBorder focusBorder, EventProcess process) {
            super(list, focusBorder, process);
        }

        /**
         * Entries without row or col default to a span of 5 rows by 10 columns.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            Kv entity = getItem(position);

            SpannableGridLayoutManager.LayoutParams layoutParams = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.rowSpan = entity.getToInt("row", 5);
            layoutParams.colSpan = entity.getToInt("col", 10);
            holder.itemView.setLayoutParams(layoutParams);

            if (holder instanceof VodBaseHolder) {
                VodBaseHolder baseHolder = (VodBaseHolder)holder;
                baseHolder.bind(entity);
            }

        }

    }

    //电视剧适配器
    private ContentBaseAdapter contentAdapter;
    /**
     * Adds two pieces of state that the holder reads at bind time: the selected position, with -1
     * for none, and a one-shot pending key code, with 0 for none.
     */
    private class ContentBaseAdapter extends VodBaseAdapter {

        private int selectedPosition = -1;
        private int lastPosition = -1;
        private int pendingKeyCode = 0;

        public ContentBaseAdapter(List<Kv> list, FocusBorder focusBorder, EventProcess process) {
            super(list, focusBorder, process);
        }

        /**
         * Rebinds both the old and the new position, so one item loses the selected look and the
         * other gains it. For example, moving from 2 to 5 notifies 2 and then 5; passing -1
         * notifies only the old position.
         */
        public void setSelectedPosition(int position) {
            if (position != selectedPosition) {
                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = position;
                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition);
                }
            }
        }

        /**
         * Stores the key only when it differs from the one already pending; it is delivered by the
         * next bind of a VodDetailSimpleButtonHolder.
         */
        public void setPendingKeyCode(int keyCode) {
            if (keyCode != pendingKeyCode) {
                pendingKeyCode = keyCode;
                if (lastPosition != -1) {
                    notifyItemChanged(lastPosition);
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SpannableGridLayoutManager.LayoutParams layoutParams = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            Kv entity = getItem(position);

            // Entries without row or col default to a span of 25 rows by 40 columns.
            layoutParams.rowSpan = entity.getToInt("row", 25);
            layoutParams.colSpan = entity.getToInt("col", 40);
            holder.itemView.setLayoutParams(layoutParams);

            // The key is cleared after one bind, so only one holder receives it. For example,
            // DPAD_CENTER queued by a click reaches the rebind of contentSelectedIndex, and later
            // binds get 0.
            if (holder instanceof VodDetailSimpleButtonHolder) {
                ((VodDetailSimpleButtonHolder) holder).bind(entity, selectedPosition == position, pendingKeyCode);
                pendingKeyCode = 0;
            }

        }

    }



}
