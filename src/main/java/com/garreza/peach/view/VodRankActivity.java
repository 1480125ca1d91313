/*
 * Runs a cross-site search for one video title and shows the results: the left list holds the
 * search sources from the shared CrossSearchPresenter, and the right grid shows the videos one
 * source returned. onDataLoaded binds the views, reads the "vod" extra, subscribes to bus events
 * and wires the listeners before initAdapters starts searchAll. Each non-empty result from a
 * source is stored in searchResults, added to the total count and written into that source's
 * status. It goes into the grid only when it belongs to the selected source. Click events from
 * content items either load play sources and open the player, or query details and open a detail
 * page. contentFocused and contentPosition form a two-stage selection: a first click enters an
 * item, the D-pad keys are then passed to its holder, and back leaves it.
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

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VodRankActivity extends BaseActivity {

    @Bind(R.id.tvrSiteList)
    TvRecyclerView tvrSiteList;

    @Bind(R.id.tvrContentView)
    TvRecyclerView tvrContentView;

    @Bind(R.id.txtVodTitle)
    TextView txtVodTitle;

    @Bind(R.id.txtMenuName)
    TextView txtMenuName;

    @Bind(R.id.lloMain)
    LinearLayout lloMain;

    @Bind(R.id.txtDataSize)
    TextView txtDataSize;

    /**
     * Replaced whenever the selected source changes or a matching result arrives; onKeyDown,
     * onResume and the content click handler always use the current instance.
     */
    SiteListAdapter siteListAdapter;

    ContentBaseAdapter contentAdapter;

    private final String logTag = "VodCrossSearchActivity";

    /**
     * Index into crossSearchPresenter.getSources() of the selected source; initAdapters sets it to
     * 0 and a click in the site list sets it to the clicked position.
     */
    private int siteIndex;

    private CrossSearchPresenter crossSearchPresenter;

    private Kv vodData;

    /**
     * One Kv per source that returned a non-empty "list", kept in arrival order. It is
     * copy-on-write, so the UI-thread loop in showSearchResult walks a snapshot even while the
     * search callback appends.
     */
    private List<Kv> searchResults;

    private FocusBorder focusBorder;

    /**
     * True after the first click on a content item; while it is true, arrow and back keys go to
     * the content adapter instead of moving focus.
     */
    private boolean contentFocused = false;

    /**
     * Last selected position in the content grid; it is the item redrawn whenever a key or
     * selection is forwarded.
     */
    private int contentPosition = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page analytics start; it pairs with the end calls in onPause and onDestroy and with the
        // restart in onResume.
        TCAgent.onPageStart(this, "强力搜索页");
    }

    /**
     * setContentView and ButterKnife.bind come first because every later step touches bound views.
     * vodData is read before initAdapters, which uses its title for the header and as the search
     * keyword.
     */
    @Override
    void onDataLoaded() {
        setContentView(R.layout.activity_cross_search);
        ButterKnife.bind(this);
        DisplayManager.scaleView(lloMain);

        // White border with a 10dp glow. It stays hidden while the site list has focus and follows
        // the content items as they are selected.
        focusBorder = //焦点框
                new FocusBorder.Builder()
                        .asColor()
                        .borderColor(getResources().getColor(android.R.color.white))
                        .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                        .shadowColor(getResources().getColor(android.R.color.white))
                        .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 10f)
                        .build(this);

        // The "vod" extra is a JSON string, and its "title" is the search keyword.
        vodData = Kv.fromJson(getIntent().getStringExtra("vod"));

        // This runs before initAdapters, which starts the search, so the bus subscription already
        // exists when any search event is posted.
        subscribeEvents();

        bindListeners();

        initAdapters();

    }

    private void bindListeners()
    {

        tvrSiteList.setSpacingWithMargins(10, 10);
        tvrSiteList.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View view, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View view, int position) {
                // Selecting a source only hides the border; the grid changes only on click.
                focusBorder.setVisible(false);

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View view, int position) {
                // A click switches the source and rebuilds the grid from the results already
                // received, without searching again.
                siteIndex = position;
                updateContentAdapter();
            }
        });

        tvrContentView.setSpacingWithMargins(40, 20);
        tvrContentView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View view, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View view, int position) {

                focusBorder.setVisible(true);
                // The border is first placed on the whole item, then moved to its inner lloMain
                // panel if it has one, so items with a panel are outlined there.
                CommonUtils.onMoveFocusBorder(focusBorder, view, 1.0f, 0);
                View focusView = view.findViewById(R.id.lloMain);
                if (focusView != null) {
                    CommonUtils.onMoveFocusBorder(focusBorder, focusView, 1.0f, 0);
                } else {
                    CommonUtils.onMoveFocusBorder(focusBorder, view, 1.0f, 0);
                }
                contentPosition = position;
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View view, int position) {

                // The first click enters the item: it is marked selected and the border is hidden
                // while its holder takes the D-pad. A second click shows the loading dialog and
                // passes DPAD_CENTER to the holder; the play or detail callbacks in
                // handleClickEvent dismiss the dialog.
                if(!contentFocused){
                    contentFocused = true;
                    contentAdapter.setSelectedPosition(contentPosition);
                    focusBorder.setVisible(false);
                } else {
                    if (contentFocused) {
                        showLoading(true);
                        contentAdapter.setKeyCode(KeyEvent.KEYCODE_DPAD_CENTER);
                    } else {
                        return;
                    }
                }

                // Redraws the item in both cases, so its holder binds again with the new selection
                // state or key code.
                contentAdapter.notifyItemChanged(contentPosition);
            }
        });

        // No paging is done: every load-more request simply turns further loading off.
        tvrContentView.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                loadMoreContent();

            }
        });
    }

    private void initAdapters()
    {

        // Starts on the first source, so results for that source go straight into the grid.
        siteIndex = 0;

        //资源列表
        crossSearchPresenter = CrossSearchPresenter.getInstance();
        // The site list shows the presenter's source list; the status text set in applySiteResult
        // appears after notifyDataSetChanged.
        siteListAdapter = new SiteListAdapter(crossSearchPresenter.getSources(), focusBorder, null);
        tvrSiteList.setAdapter(siteListAdapter);

        //内容标题
        if (ObjectUtils.isNotEmpty(vodData)) {
            if (!StringUtils.isEmpty(vodData.getStr("title"))) {
                txtVodTitle.setText(vodData.getStr("title"));
            }
        }

        // The search starts last, once adapters and header are ready.
        loadSearchResults();

    }

    /**
     * Posted to lloMain, so the count and grid update run on the UI thread. The total is recounted
     * over all stored results on each call; for example, stored results of 3 and 5 videos give 8.
     */
    private void showSearchResult(final Kv data)
    {

        lloMain.post(new Runnable() {
            @Override
            public void run() {

                int totalNum = 0;
                for (Kv item : searchResults) {
                    List<Kv> videos = item.getAsKvList("list");
                    if (ObjectUtils.isNotEmpty(videos)) {
                        totalNum += videos.size();
                    }
                }
                txtDataSize.setText(String.format("共%d部影片", totalNum));

                Log.d("VIDEO_APP", "收到搜索结果"+searchResults.size());
                applySiteResult(data);
            }
        });

    }

    /**
     * Returns the first stored result whose dataFormat equals the given source name. It returns
     * null when no result has arrived for it or searchResults is empty or unset.
     */
    private Kv findSiteByFormat(String dataFormat)
    {
        if (ObjectUtils.isNotEmpty(searchResults))
        {
            for (Kv item : searchResults) {
                if (StringUtils.equals(dataFormat, item.getStr("dataFormat"))) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Only a result whose dataFormat equals the selected source's name replaces the grid; results
     * for other sources are only stored and counted until their source is clicked.
     */
    private void applySiteResult(final Kv data)
    {
        //当前选中站点
        Kv site = crossSearchPresenter.getSources().get(siteIndex);

        //更新右侧内容
        if (ObjectUtils.isNotEmpty(data) && ObjectUtils.isNotEmpty(site)) {
            if (StringUtils.equals(site.getStr("name"), data.getStr("dataFormat"))) {
                contentAdapter = new ContentBaseAdapter(data.getAsKvList("list"), focusBorder, null);
                tvrContentView.setAdapter(contentAdapter);
            }
        }

        //更新左侧状态
        String dataFormat = data.getStr("dataFormat");
        // The status is updated for the reporting source whether or not it is selected; a result
        // with 12 videos gets a status text with 12.
        final Kv dataSite = crossSearchPresenter.findSource(dataFormat);
        if (ObjectUtils.isNotEmpty(dataSite)) {
            List<Kv> videoList = data.getAsKvList("list");
            dataSite.set("status", String.format("搜索到%d部影片", videoList.size()));
            siteListAdapter.notifyDataSetChanged();
        }
    }

    //更新内容显示
    private void updateContentAdapter()
    {
        //当前选中站点
        Kv site = crossSearchPresenter.getSources().get(siteIndex);

        // A source's name is matched against each result's dataFormat.
        Kv contentSite = findSiteByFormat(site.getStr("name"));

        //更新右侧内容
        if (ObjectUtils.isNotEmpty(contentSite) && ObjectUtils.isNotEmpty(site)) {
            // A source with no received result gets an adapter with null data, so the grid is
            // emptied instead of keeping the previous source's videos.
            if (StringUtils.equals(site.getStr("name"), contentSite.getStr("dataFormat"))) {
                contentAdapter = new ContentBaseAdapter(contentSite.getAsKvList("list"), focusBorder, null);
                tvrContentView.setAdapter(contentAdapter);
            } else {
                contentAdapter = new ContentBaseAdapter(null, focusBorder, null);
                tvrContentView.setAdapter(contentAdapter);
            }
        } else {
            contentAdapter = new ContentBaseAdapter(null, focusBorder, null);
            tvrContentView.setAdapter(contentAdapter);
        }
    }


    private void showLoading(boolean show)
    {
        if (show) {
            ViewLoading.show(this,  "处理中,请稍候....");
        } else {
            ViewLoading.dismiss(this);
        }
    }

    private void loadSearchResults()
    {
        // Without a non-empty title nothing is searched, the loading dialog never opens and
        // searchResults stays null.
        if (ObjectUtils.isNotEmpty(vodData)) {
            if (!StringUtils.isEmpty(vodData.getStr("title"))) {
                showLoading(true);
                // A fresh list per search; searchAll reports each source separately through
                // onResult.
                searchResults = new CopyOnWriteArrayList<>();
                crossSearchPresenter.searchAll(vodData.getStr("title"), new IKvCallback() {
                    @Override
                    public void onResult(Object data) {
                        Kv dataKv = (Kv)data;
                        if (ObjectUtils.isNotEmpty(dataKv)) {
                            List<Kv> videoList = dataKv.getAsKvList("list");
                            if (ObjectUtils.isNotEmpty(videoList)) {
                                // Each video is tagged with gridType 31 before any adapter sees
                                // it. A result with an empty list is dropped: it is not counted,
                                // not shown, and its source's status is left as it was.
                                for (Kv video : videoList) {
                                    video.set("gridType", 31);
                                }
                                searchResults.add(dataKv);
                                showSearchResult(dataKv);
                            }
                        }
                    }

                    @Override
                    public void onData(Kv config) {

                    }
                });
            }
        }
    }

    private void loadMoreContent()
    {
        tvrContentView.setHasMoreData(false);
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cancels the searches started by searchAll on the shared presenter instance.
        crossSearchPresenter.cancelAll();
        TCAgent.onPageEnd(this, "强力搜索页");
        ButterKnife.unbind(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "强力搜索页");
    }

    //所有站点结果返回
    private void onSearchComplete()
    {
        // Runs when the bus delivers a CrossSearchCompleteEvent, and closes the dialog opened in
        // loadSearchResults.
        showLoading(false);
        Log.d("VIDEO_APP", "全部搜索完成...");
    }

    //开始播放
    private void startPlayback(PlaySourcesResult result, Kv data, Kv site, boolean autoPlay)
    {
        ViewLoading.dismiss(getApplicationContext());

        //播放列表处理
        int dataType = 0;
        String alertMsg = "";

        // The "type" in the result's data picks the path. A null result counts as 0, which builds
        // a play list and opens the player. 1 opens SynchronizationActivity with the result data
        // as JSON. Any other value shows an upgrade toast.
        if (result != null) {
            Kv dataKv = result.getData();
            dataType = dataKv.getToInt("type", 0);
        }

        switch (dataType) {
            case 0:
                VodSourcesPresenter vodSourcesPresenter = null;
                // With a result, its sources are sorted in their natural order. Without one, the
                // play list is parsed from the data's playList using its dataFormat. If neither is
                // available, the error toast is shown.
                if (ObjectUtils.isNotEmpty(result)) {
                    List<VodSource> sources = result.getList();
                    Collections.sort(sources);
                    vodSourcesPresenter = new VodSourcesPresenter(sources, data);
                } else {
                    if (ObjectUtils.isNotEmpty(data)) {
                        if (data.containsKey("playList")) {
                            Kv sources = VodSourcesPresenter.parsePlayList(data.getStr("dataFormat"), data);
                            vodSourcesPresenter = new VodSourcesPresenter(sources);
                        }
                    }
                }

                if (ObjectUtils.isNotEmpty(vodSourcesPresenter)) {
                    Intent playVodIntent = new Intent(this, VodPlayerActivity.class);
                    // The player's arguments go through MainDataPresenter instead of the intent.
                    // current is -1, and autoPlay adds forceDuration 0.
                    Kv cacheArguments = Kv.by("sourceName", site.getStr("sourceName"))
                            .set("sourceTitle", site.getStr("sourceTitle"))
                            .set("current", -1)
                            .set("presenter", vodSourcesPresenter.toData());

                    if (autoPlay) {
                        cacheArguments.set("forceDuration",  0);
                    }
                    MainDataPresenter.getInstance().setPlayData(cacheArguments);
                    startActivity(playVodIntent);
                    // The return skips the toast; only the failed branches fall through to it with
                    // alertMsg set.
                    return;
                } else {
                    alertMsg = "数据错误,请升级到最新版本...";
                }
                break;
            // Reached only with a non-null result, because a null result leaves the type at 0.
            case 1:
                Intent synchronization = new Intent(this, SynchronizationActivity.class);
                synchronization.putExtra("data", result.getData().toJson());
                startActivity(synchronization);
                return;
            default:
                alertMsg = "客户端版本过低,请升级到最新版本...";
                break;
        }

        ToastUtil.showToast(alertMsg);

    }



    //事件处理
    private void handleClickEvent(CrossSearchClickEvent event)
    {
        switch (event.getAction())
        {
            // Queries the full info for the clicked item, then loads its play sources with
            // argument 3 and starts playback. Either failure dismisses the dialog and shows the
            // error text.
            case "btnDoPlay":
                //开始播放
                final Kv site = event.getData();

                // A copy of the event data made by a JSON round trip, with idsList set again as a
                // string. The event's own Kv is passed as site, so sourceName and sourceTitle come
                // from it.
                Kv dataInfo = Kv.fromJson(event.getData().toJson())
                        .set("idsList", event.getData().getStr("idsList"));

                crossSearchPresenter.queryMore(dataInfo.getStr("dataFormat"), dataInfo, new IAppCallback<Kv>() {
                    @Override
                    public void onSuccess(Kv data) {

                        VideoDetailsPresenter videoDetailsPresenter = new VideoDetailsPresenter(data);
                        videoDetailsPresenter.loadPlaySources(3, new IAppCallback<PlaySourcesResult>() {
                            @Override
                            public void onSuccess(PlaySourcesResult result) {

                                ViewLoading.dismiss(VodRankActivity.this);
                                startPlayback(result, data, site, false);

                            }

                            @Override
                            public void onError(String error) {
                                ViewLoading.dismiss(VodRankActivity.this);
                                ToastUtil.showToast(error);
                            }
                        });

                    }

                    @Override
                    public void onError(String error) {
                        ViewLoading.dismiss(VodRankActivity.this);
                        ToastUtil.showToast(error);
                    }
                });

                break;
            // Queries the service data and opens VodDetailActivity. The data is wrapped with
            // dataFormat "stand" and marked with section "detail" and gridType 11.
            case "btnDetail":
                Log.d("VIDEO_APP", "btnDetail");

                dataInfo = Kv.fromJson(event.getData().toJson());
                crossSearchPresenter.queryService(dataInfo.getStr("dataFormat"), dataInfo, new IAppCallback<Kv>() {
                    @Override
                    public void onSuccess(Kv data) {
                        showLoading(false);
                        Intent intent = new Intent(VodRankActivity.this, VodDetailActivity.class);
                        data.set("section", "detail").set("label", "详情").set("gridType", 11);
                        Kv arguments = Kv.by("dataFormat", "stand").set("data", data);
                        intent.putExtra("arguments", arguments.toJson());
                        startActivity(intent);
                    }

                    @Override
                    public void onError(String error) {
                        showLoading(false);
                        ToastUtil.showToast(error);
                    }
                });

                break;
            // Any other action is ignored.
            default:
                return;
        }
    }

    //订阅事件
    private void subscribeEvents()
    {
        // bindUntilEvent ends the subscription at DESTROY, observeOn delivers events on the main
        // thread, and the Disposable is also added to disposables. After onError no further bus
        // events arrive.
        RxBus2.getInstance().toObservable(BusEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<BusEvent>() {
                    @Override
                    public void onNext(BusEvent event) {
                        handleBusEvent(event);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                        disposables.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    private void handleBusEvent(BusEvent event)
                    {
                        if (event instanceof CrossSearchCompleteEvent) {
                            // Already on the main thread here; post defers completion handling
                            // until the current message finishes.
                            lloMain.post(new Runnable() {
                                @Override
                                public void run() {
                                    onSearchComplete();
                                }
                            });
                        } else if (event instanceof CrossSearchClickEvent) {
                            handleClickEvent((CrossSearchClickEvent)event);
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While an item is entered, arrows are passed to its holder and consumed, so grid focus
        // does not move. Back leaves the item, shows the border again, clears the selection and is
        // consumed so the activity stays open. In every other case the default handling runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (contentFocused) {
                    contentAdapter.setKeyCode(keyCode);
                    contentAdapter.notifyItemChanged(contentPosition);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (contentFocused) {
                    contentFocused = false;
                    focusBorder.setVisible(true);
                    contentAdapter.setSelectedPosition(-1);
                    contentAdapter.setKeyCode(keyCode);
                    contentAdapter.notifyItemChanged(contentPosition);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the player or detail page clears any entered item, so keys move focus
        // again. The reset is skipped before any result arrives, because contentAdapter may still
        // be unset then.
        if (contentAdapter != null && ObjectUtils.isNotEmpty(searchResults)) {
            contentAdapter.setSelectedPosition(-1);
            contentFocused = false;
            contentAdapter.notifyDataSetChanged();
        }
        TCAgent.onPageStart(this, "强力搜索页");
    }

    class SiteListAdapter extends VodBaseAdapter {

        public SiteListAdapter(List<Kv> dataList, FocusBorder focusBorder, EventProcess eventProcess) {
            super(dataList, focusBorder, eventProcess);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Kv data = getItem(position);
            // Items without "row" or "col" default to a span of 5 rows by 10 columns.
            SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lp.rowSpan = data.getToInt("row", 5);
            lp.colSpan = data.getToInt("col", 10);
            holder.itemView.setLayoutParams(lp);
            if (holder instanceof VodBaseHolder) {
                ((VodBaseHolder)holder).bind(data);
            }
        }
    }

    private class ContentBaseAdapter extends VodBaseAdapter {

        /**
         * Position of the entered item, or -1 for none; holders get it as a selected flag when
         * bound.
         */
        private int selectedPosition = -1;

        private int focusedPosition = -1;

        /**
         * Key waiting to be delivered on the next bind; 0 means none.
         */
        private int keyCode = 0;

        public ContentBaseAdapter(List<Kv> dataList, FocusBorder focusBorder, EventProcess eventProcess) {
            super(dataList, focusBorder, eventProcess);
        }

        /**
         * Redraws both the old and the new positions, so the old item loses its selected look and
         * the new one gains it; setting the same value does nothing.
         */
        public void setSelectedPosition(int position)
        {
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
         * Stores the key; the caller's notifyItemChanged on contentPosition makes a holder receive
         * it. A repeated key still differs here, because each bind resets keyCode to 0.
         */
        public void setKeyCode(int key)
        {
            if (key != keyCode) {
                keyCode = key;
                if (focusedPosition != -1) {
                    notifyItemChanged(focusedPosition);
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            Kv data = getItem(position);
            // Content items default to 25 rows by 40 columns.
            lp.rowSpan = data.getToInt("row", 25);
            lp.colSpan = data.getToInt("col", 40);
            holder.itemView.setLayoutParams(lp);

            if (holder instanceof VodDetailSimpleButtonHolder) {
                VodDetailSimpleButtonHolder buttonHolder = (VodDetailSimpleButtonHolder) holder;
                buttonHolder.bind(data,  selectedPosition == position, keyCode);
                // Reset after one bind so a key reaches one holder only; after a DPAD_RIGHT, the
                // following bind of any item passes 0.
                keyCode = 0;
            }

        }
    }
}
