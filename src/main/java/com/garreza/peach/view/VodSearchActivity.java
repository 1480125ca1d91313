/*
 * Runs a searchable video screen on a TV layout, with a row of search sites in tvSearchSite and a
 * result grid in hrvContent. A site click with a keyword, or a SiteSearchEvent from the bus, calls
 * startSearch. startSearch resets the screen and sends the query either to the VOD_SEARCH service,
 * when siteType is "stand", or through CrossSearchPresenter for the chosen site. Both paths fill
 * the shared results list that ContentBaseAdapter reads. Clicking a result fetches details and
 * play sources, then opens the player or the synchronization screen. Views, adapters and the bus
 * subscription exist only after onDataLoaded has run.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.MainApp;
import com.garreza.peach.Process.EventProcess;
import com.garreza.peach.R;
import com.garreza.peach.ServiceList;
import com.garreza.peach.adapter.VodBaseAdapter;
import com.garreza.peach.adapter.VodBaseHolder;
import com.garreza.peach.adapter.VodDoubleTextHolder;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.PlaySourcesResult;
import com.garreza.peach.entity.ResponseData;
import com.garreza.peach.entity.SearchResult;
import com.garreza.peach.entity.SearchResultEntity;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.parse.callback.IKvCallback;
import com.garreza.peach.presenter.CrossSearchPresenter;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.presenter.VideoDetailsPresenter;
import com.garreza.peach.presenter.VodSourcesPresenter;
import com.garreza.peach.rxjava.BusEvent;
import com.garreza.peach.rxjava.PhoneLinkEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.SiteSearchEvent;
import com.garreza.peach.utils.CommonUtils;
import com.garreza.peach.utils.ToastUtil;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.SpannableGridLayoutManager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.pedaily.yc.ycdialoglib.loading.ViewLoading;
import com.pedaily.yc.ycdialoglib.toast.ToastUtils;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.tsy.sdk.myokhttp.response.GsonResponseHandler;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The bound views, focusBorder and both adapters stay null until onDataLoaded runs, so no handler
 * here may run before it.
 */
public class VodSearchActivity extends BaseActivity {
    private final String logTag = "SearchActivity";
    /**
     * Page number sent as "page" by requestSearch; resetResults sets it back to 0 before each
     * search.
     */
    private int page;
    private String vodId;
    @Bind(R.id.tvSearchSite)
    TvRecyclerView tvSearchSite;
    @Bind(R.id.hrvContent)
    TvRecyclerView hrvContent;
    @Bind(R.id.txtInfo)
    TextView txtInfo;
    @Bind(R.id.imgQrCode)
    SimpleDraweeView imgQrCode;
    @Bind(R.id.lloMain)
    LinearLayout lloMain;

    /**
     * A single white border is shared by both lists and handed to both adapters; every
     * onItemSelected moves it onto the newly selected item view.
     */
    private FocusBorder focusBorder;
    /**
     * Shared list. ContentBaseAdapter binds and counts straight from it, and MoreResultsHandler
     * appends to it, so every change must be followed by an adapter notify.
     */
    List<Kv> results = new ArrayList<>();

    /**
     * An empty keyword stops a site click from starting a search; only a SiteSearchEvent sets it.
     */
    private String keyword = "";
    /**
     * Stays 0 until the first SiteSearchEvent sets it to 3, and it is never reset after that.
     */
    private int searchMode = 0;
    private String vodType = "all";
    /**
     * "stand" routes startSearch to requestSearch; any other value is passed as a site name to
     * CrossSearchPresenter.
     */
    private String siteType = "stand";
    /**
     * Index into CrossSearchPresenter's source list; it decides the highlighted site, the info
     * text, the QR code and siteType.
     */
    private int siteIndex = 0;

    private SearchSiteAdapter siteAdapter;
    ContentBaseAdapter contentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TCAgent.onPageStart(VodSearchActivity.this, "搜索页");
    }

    /**
     * The order matters: focusBorder must exist before the listeners and adapters use it, and the
     * views must be bound before any of these steps.
     */
    @Override
    void onDataLoaded() {
        setContentView(R.layout.activity_vod_search);
        ButterKnife.bind(this);
        // Scales the whole layout tree under lloMain for the current display.
        DisplayManager.scaleView(lloMain);
        focusBorder = new FocusBorder.Builder()
                .asColor().borderColor(getResources().getColor(android.R.color.white)).borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2)
                .shadowColor(getResources().getColor(android.R.color.white)).shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 10).build(this);

        subscribeEvents();

        setListeners();
        setupAdapters();
    }

    private void setListeners() {
        tvSearchSite.setSpacingWithMargins(10, 20);
        tvSearchSite.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView tvRecyclerView, View itemView, int position) {
                focusBorder.setVisible(true);
                // The border keeps its size (scale 1.0) and sits 2dp from the site item, converted
                // to pixels for this device.
                CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1.0f, CommonUtils.dip2px(MainApp.getContext(), 2));
                // Marks the item as focused so the adapter redraws it with the focus style.
                siteAdapter.setFocusPosition(position);
            }

            @Override
            public void onItemClick(TvRecyclerView tvRecyclerView, View itemView, int position) {
                // Clicking the site that is already selected does nothing. Any other site becomes
                // selected, siteType takes that source's "name", and a search runs again only if a
                // keyword already exists.
                if (position != siteIndex) {
                    siteAdapter.setSelectedPosition(position);
                    loadQrCode();
                    siteIndex = position;
                    Kv source = CrossSearchPresenter.getInstance().getSource(siteIndex);
                    siteType = source.getStr("name");
                    if (!StringUtils.isEmpty(keyword)) startSearch();
                    refreshInfoText();
                }
            }
        });

        tvSearchSite.setOnFocusChangeListener((v, hasFocus) -> {
            // When the site row loses focus, no site keeps the focus style; -1 means none.
            if (!hasFocus) {
                siteAdapter.setFocusPosition(-1);
            }
        });

        hrvContent.setSpacingWithMargins(40, 20);
        hrvContent.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView tvRecyclerView, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView tvRecyclerView, View itemView, int position) {
                focusBorder.setVisible(true);
                // Unlike the site row, the result border has no extra inset.
                CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1.0f, 0);
            }

            @Override
            public void onItemClick(TvRecyclerView tvRecyclerView, View itemView, int position) {
                // The adapter reads results directly, so a click position is also an index into
                // results.
                Kv item = results.get(position);
                openDetails(item);
            }
        });
        hrvContent.setOnFocusChangeListener((v, hasFocus) -> {
        });
        hrvContent.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        // The grid stays hidden until a search response has items to show.
        hrvContent.setVisibility(View.GONE);
    }

    private void setupAdapters() {
        siteAdapter = new SearchSiteAdapter(CrossSearchPresenter.getInstance().getSources(), focusBorder, null);
        tvSearchSite.setAdapter(siteAdapter);
        // The same results list is passed in; ContentBaseAdapter reads the field directly, so both
        // refer to one list.
        contentAdapter = new ContentBaseAdapter(results, focusBorder, null);
        hrvContent.setAdapter(contentAdapter);
        Intent intent = getIntent();
        // The caller passes a JSON string extra "pageConfig"; its "dataFormat" picks the starting
        // site through indexOfSource, and otherwise siteIndex stays 0.
        Kv pageConfig = Kv.fromJson(intent.getStringExtra("pageConfig"));

        if (!StringUtils.isEmpty(pageConfig.getStr("dataFormat")))
            siteIndex = CrossSearchPresenter.getInstance().indexOfSource(pageConfig.getStr("dataFormat"));
        siteAdapter.setSelectedPosition(siteIndex);
        // Only a site after the first needs scrolling into view.
        if (siteIndex > 0) tvSearchSite.scrollToPosition(siteIndex);

        refreshInfoText();
        loadQrCode();
    }


    /**
     * Shows the current site title and keyword, and also resets siteType to the name of the source
     * at siteIndex. When that source is empty, both the text and siteType are left as they were.
     */
    private void refreshInfoText() {
        Kv source = CrossSearchPresenter.getInstance().getSource(siteIndex);
        if (ObjectUtils.isNotEmpty(source)) {
            txtInfo.setText(String.format("当前搜索站点:%s,关键字:%s", source.getStr("title"), keyword));
            siteType = source.getStr("name");
        }
    }

    /**
     * Hides the grid and resets the page but keeps results, which stay in place until a response
     * replaces them.
     */
    private void resetResults() {
        hrvContent.setHasMoreData(false);
        hrvContent.setVisibility(View.GONE);
        page = 0;
        refreshInfoText();
    }


    /**
     * Binds and counts from the activity's results field, so item spans come from each result Kv.
     */
    class ContentBaseAdapter extends VodBaseAdapter {
        public ContentBaseAdapter(List<Kv> dataList, FocusBorder focusBorder, EventProcess eventProcess) {
            super(dataList, focusBorder, eventProcess);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            Kv item = results.get(position);
            // Items without "row" or "col" get a 3-row by 5-column cell; an item with row 6 and no
            // col gets 6 by 5.
            lp.rowSpan = item.getToInt("row", 3);
            lp.colSpan = item.getToInt("col", 5);
            holder.itemView.setLayoutParams(lp);
            if (holder instanceof VodBaseHolder) ((VodBaseHolder) holder).bind(item);
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }


    /**
     * Tracks a focused position and a selected position on their own; -1 means none, and both
     * drive the look of each site item.
     */
    class SearchSiteAdapter extends VodBaseAdapter {
        private int focusPosition = -1;
        private int selectedPosition = -1;

        /**
         * Both the old and new positions are notified so each one rebinds with its changed flag.
         * Going from 2 to 4 rebinds items 2 and 4, while setting the current value again does
         * nothing.
         */
        public void setFocusPosition(int position) {
            if (position != focusPosition) {
                if (focusPosition != -1) {
                    notifyItemChanged(focusPosition);
                }
                this.focusPosition = position;
                if (focusPosition != -1) {
                    notifyItemChanged(focusPosition);
                }
            }
        }

        /**
         * Follows the same old-then-new notify pattern as setFocusPosition, so exactly the
         * previous and the new selected items redraw.
         */
        public void setSelectedPosition(int position) {
            if (position != selectedPosition) {
                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition);
                }
                this.selectedPosition = position;
                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition);
                }
            }
        }

        public SearchSiteAdapter(List<Kv> dataList, FocusBorder focusBorder, EventProcess eventProcess) {
            super(dataList, focusBorder, eventProcess);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            Kv item = getItem(position);
            // Every site cell has a fixed 5 by 10 span, whatever the item holds.
            lp.rowSpan = 5;
            lp.colSpan = 10;
            holder.itemView.setLayoutParams(lp);
            if (holder instanceof VodDoubleTextHolder) {
                ((VodDoubleTextHolder) holder).bindSite(item, focusPosition == position,selectedPosition==position);
            }
        }


    }

    /**
     * Puts page, vodType, vodId, the keyword (or "" when empty) and searchMode into one JSON
     * string. That string goes under "data" in the app's common parameters, and the request is a
     * GET to VOD_SEARCH.
     */
    private void requestSearch() {
        Map map = MainApp.getCommonParams();
        Kv kv = Kv.by("vodPinYin", "").set("page", page).set("vodType", vodType).set("tag", "")
                .set("vodId", vodId).set("vodTitle", StringUtils.isEmpty(keyword) ? "" : keyword);
        kv.set("searchMode", searchMode);
        map.put("data", kv.toJson());
        MainApp.getInstance().myOkHttp.get().url(ServiceList.VOD_SEARCH).params(map).enqueue(new GsonResponseHandler<ResponseData<SearchResult>>() {
            @Override
            public void onSuccess(int statusCode, ResponseData<SearchResult> response) {
                // The answer may come after the screen closed, so the views are not touched then.
                if (isDestroyed()) return;
                showLoading(false);
                handleSearchResults(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (isDestroyed()) return;
                showLoading(false);
                ToastUtil.showToast("搜索失败" + error_msg);
                Log.e(logTag, "搜索失败:" + error_msg);
                hrvContent.setVisibility(View.GONE);
            }

            // A code of 0 clears results before refilling them. An empty answer therefore leaves
            // an empty list, with the grid still hidden from resetResults. Any other code leaves
            // the earlier results as they were.
            public void handleSearchResults(int statusCode, ResponseData<SearchResult> responseBean) {
                if (responseBean.getCode() == 0) {
                    results.clear();
                    if (ObjectUtils.isNotEmpty(responseBean.getData()) && ObjectUtils.isNotEmpty(responseBean.getData().getList())) {
                        for (SearchResultEntity entity : responseBean.getData().getList()) {
                            Kv item = Kv.fromJson(entity.toJson());
                            // When isFilterTips is true, entries whose title contains "温馨提示" are
                            // skipped.
                            if (MainDataPresenter.getInstance().isFilterTips()) {
                                if (item.getStr("title").contains("温馨提示")) {
                                    continue;
                                } else results.add(item);
                            } else results.add(item);
                        }
                        // The grid shows whenever the response had entries, even if filtering
                        // dropped all of them and the list is empty.
                        hrvContent.setVisibility(View.VISIBLE);
                        hrvContent.scrollToPosition(0);
                        // With no more data declared, the grid's load-more callback is not
                        // triggered for this search.
                        hrvContent.setHasMoreData(false);
                        hrvContent.requestFocus();
                    }
                    // This sits outside the inner check so that a cleared list is also drawn.
                    contentAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast("搜索失败");
                    Log.e(logTag, "搜索失败:" + responseBean.getMessage());
                }
            }
        });
    }

    /**
     * Searches through CrossSearchPresenter by the site name in siteType and the current keyword.
     */
    private void requestSiteSearch() {
        CrossSearchPresenter.getInstance().searchByService(siteType, keyword, new IKvCallback<Kv>() {
            @Override
            public void onResult(Kv result) {
                onKvLoaded(result);
            }

            // A result without a "list" key only closes the loading dialog, so earlier results and
            // the hidden grid stay.
            public void onKvLoaded(Kv kv) {
                showLoading(false);
                if (kv.containsKey("list")) {
                    List<Kv> items = kv.getAsKvList("list");
                    if (ObjectUtils.isNotEmpty(items)) {
                        for (Kv item : items) {
                            // Each item gets gridType 16 before it reaches the adapter.
                            item.set("gridType", 16);
                        }
                        // Posting through lloMain runs the list change and the adapter notify
                        // together on the main thread.
                        lloMain.post(new Runnable() {
                            @Override
                            public void run() {
                                results.clear();
                                results.addAll(items);
                                hrvContent.setVisibility(View.VISIBLE);
                                hrvContent.scrollToPosition(0);
                                hrvContent.setHasMoreData(false);
                                hrvContent.requestFocus();
                                contentAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Results are not cleared here, so earlier items stay in the list while
                        // the grid stays hidden.
                        ToastUtil.showToastLong("未搜索到影片..." + keyword);
                    }
                }
            }

            @Override
            public void onData(Kv kv) {
                showLoading(false);
                ToastUtil.showToast("搜索失败");
            }
        });
    }

    private void showLoading(boolean visible) {
        if (visible) ViewLoading.show(this, "加载中,请稍候....");
        else ViewLoading.dismiss(this);
    }

    /**
     * resetResults runs first and calls refreshInfoText, so at dispatch time siteType is the name
     * of the source at siteIndex, not a raw value taken from an event.
     */
    private void startSearch() {
        resetResults();
        showLoading(true);
        if (siteType.equals("stand")) {
            requestSearch();
        } else {
            requestSiteSearch();
        }
    }


    /**
     * Copies the clicked item through JSON and carries "idsList" over as a string. The copy goes
     * to queryMore under the item's "dataFormat", whose details then feed loadPlaySources and
     * finally handleSources.
     */
    private void openDetails(Kv item) {
        Kv kv = Kv.fromJson(item.toJson()).set("idsList", item.getStr("idsList"));
        CrossSearchPresenter.getInstance().queryMore(kv.getStr("dataFormat"), kv, new IAppCallback<Kv>() {
            @Override
            public void onSuccess(Kv result) {
                new VideoDetailsPresenter(result).loadPlaySources(3, new IAppCallback<PlaySourcesResult>() {
                    @Override
                    public void onSuccess(PlaySourcesResult playSources) {
                        showLoading(false);
                        handleSources(playSources, result, item, false);
                    }

                    @Override
                    public void onError(String message) {
                        showLoading(false);
                        ToastUtil.showToast(message);
                    }
                });
            }

            @Override
            public void onError(String message) {
                showLoading(false);
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * The route comes from "type" in the play source data, and is 0 when result is null. Type 0
     * opens the player, type 1 opens SynchronizationActivity, and any other type only shows a
     * toast.
     */
    private void handleSources(PlaySourcesResult result, Kv details, Kv item, boolean isForceDuration) {
        int appType = result == null ? 0 : result.getData().getToInt("type", 0);
        switch (appType) {
            case 0: {
                VodSourcesPresenter presenter = null;
                // A fetched source list is preferred; otherwise a "playList" in the details is
                // parsed by its dataFormat; with neither, presenter stays null and the error toast
                // shows.
                if (ObjectUtils.isNotEmpty(result)) {
                    List sources = result.getList();
                    // Sorts the raw list in place by its elements' natural order, so the elements
                    // must be Comparable.
                    Collections.sort(sources);
                    presenter = new VodSourcesPresenter(sources, details);
                } else if (ObjectUtils.isNotEmpty(details) && details.containsKey("playList")) {
                    Kv playSources = VodSourcesPresenter.parsePlayList(details.getStr("dataFormat"), details);
                    presenter = new VodSourcesPresenter(playSources);
                }
                if (ObjectUtils.isNotEmpty(presenter)) {
                    Intent intent = new Intent(this, VodPlayerActivity.class);
                    Kv kv = Kv.by("sourceName", item.getStr("sourceName")).set("sourceTitle", item.getStr("sourceTitle"))
                            .set("current", -1).set("presenter", presenter.toData());
                    // openDetails always passes false here, so "forceDuration" is only set by
                    // other callers.
                    if (isForceDuration) kv.set("forceDuration", 0);
                    MainDataPresenter.getInstance().setPlayData(kv);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast("数据错误,请升级到最新版本...");
                }
            }
            break;
            case 1: {
                Intent intent = new Intent(this, SynchronizationActivity.class);
                // Type 1 passes the whole data Kv as JSON under "data".
                intent.putExtra("data", result.getData().toJson());
                startActivity(intent);
            }
            break;
            default: {
                ToastUtil.showToast("客户端版本过低,请升级到最新版本...");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending cross-site requests are cancelled before the views are unbound; the search and
        // QR code answers that come later are dropped.
        CrossSearchPresenter.getInstance().cancelAll();
        TCAgent.onPageEnd(this, "搜索页");
        ButterKnife.unbind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "搜索页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "搜索页");
    }

    /**
     * Asks for a QR code for the site at siteIndex. The "siteSearch" parameters are serialized as
     * a JSON string and nested under "parameter" inside the "data" JSON, so the value is encoded
     * twice.
     */
    public void loadQrCode() {
        Map treeMap = MainApp.getCommonParams();
        Kv params = MainApp.createParameter("siteSearch");
        Kv kv = CrossSearchPresenter.getInstance().getSource(siteIndex);
        // With no source at siteIndex, the request goes out without "site".
        if (ObjectUtils.isNotEmpty(kv)) params.set("site", kv.getStr("name"));
        treeMap.put("data", Kv.by("parameter", params.toJson()).toJson());
        MainApp.getInstance().myOkHttp.get().url(ServiceList.SITE_SEARCH_QRCODE).params(treeMap).enqueue(new GsonResponseHandler<ResponseData<Kv>>() {
            @Override
            public void onSuccess(int statusCode, ResponseData<Kv> response) {
                // An answer that comes after the screen closed finds its views unbound.
                if (isDestroyed()) return;
                handleQrCodeResponse(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ToastUtils.showRoundRectToast("申请二维码失败", error_msg);
            }

            public void handleQrCodeResponse(int statusCode, ResponseData<Kv> response) {
                if (response.getCode() == 0) {
                    // The image URI is set through lloMain.post, so it runs on the main thread.
                    lloMain.post(new Runnable() {
                        @Override
                        public void run() {
                            imgQrCode.setImageURI(response.getData().getStr("qrcode"));
                        }
                    });
                } else {
                    ToastUtils.showRoundRectToast("申请二维码失败", response.getMessage());
                }
            }
        });
    }

    /**
     * Listens for every BusEvent on the main thread. The subscription ends when the activity
     * reaches DESTROY, and its Disposable is also added to disposables.
     */
    private void subscribeEvents() {
        Observer<BusEvent> observer = new Observer<BusEvent>() {
            @Override
            public void onNext(BusEvent event) {
                handleBusEvent(event);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            public void handleBusEvent(BusEvent event) {
                // Only SiteSearchEvent triggers any work; every other event type is ignored.
                if (event instanceof PhoneLinkEvent) {
                    // phone link events are not handled on this page
                } else if (event instanceof SiteSearchEvent) onSiteSearchEvent((SiteSearchEvent) event);

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        RxBus2.getInstance().toObservable(BusEvent.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private void onSiteSearchEvent(SiteSearchEvent event) {
        // Only the activity that MainApp reports as current reacts, so a search screen in the
        // background ignores the event.
        if (MainApp.getCurrentActivity() == this) {
            keyword = event.getKeyword();
            vodType = event.getVodType();
            siteType = event.getSite();
            // The site highlight changes only when the event names a different source; the change
            // is posted so it runs on the main thread.
            int newSiteIndex = CrossSearchPresenter.getInstance().indexOfSource(siteType);
            if (newSiteIndex != siteIndex) {
                siteIndex = newSiteIndex;
                lloMain.post(new Runnable() {
                    @Override
                    public void run() {
                        siteAdapter.setSelectedPosition(siteIndex);
                        siteAdapter.setFocusPosition(siteIndex);
                    }
                });
            }
            // Mode 3 stays set and is also sent by later searches started with a site click.
            searchMode = 3;
            startSearch();
        }
    }

    /**
     * Holds an explicit reference to the activity. It appends a further page of standard-search
     * results to the shared list, then tells the grid whether more pages remain.
     */
    static class MoreResultsHandler extends GsonResponseHandler<ResponseData<SearchResult>> {
        final VodSearchActivity activity;

        MoreResultsHandler(VodSearchActivity activity) {
            this.activity = activity;
        }

        public void onSuccess(int statusCode, ResponseData<SearchResult> response) {
            this.handleMoreResults(statusCode, response);
        }

        public void onFailure(int statusCode, String error_msg) {
            ToastUtil.showToast("加载更多失败：" + error_msg);
            activity.hrvContent.finishLoadMore();
        }

        /**
         * New items are appended after the current size and reported as one inserted range. For
         * example, 20 existing items and 10 returned with 2 filtered out gives start 20 and count
         * 8. An empty page means no more data. A non-zero code keeps the previous hasMoreData
         * state, but finishLoadMore always runs.
         */
        public void handleMoreResults(int statusCode, ResponseData<SearchResult> responseData) {
            boolean moreData = true;
            if (responseData.getCode() == 0) {
                if (ObjectUtils.isNotEmpty(responseData.getData()) && ObjectUtils.isNotEmpty(responseData.getData().getList())) {
                    int start = activity.results.size();
                    for (SearchResultEntity entity : responseData.getData().getList()) {
                        Kv item = Kv.fromJson(entity.toJson());
                        if (MainDataPresenter.getInstance().isFilterTips()) {
                            if (item.getStr("title").contains("温馨提示")) {
                                continue;
                            } else activity.results.add(item);
                        } else activity.results.add(item);
                    }

                    activity.hrvContent.requestFocus();
                    activity.contentAdapter.notifyItemRangeInserted(start, activity.results.size() - start);
                } else {
                    ToastUtil.showToast("没有更多数据了");
                    moreData = false;
                }

                activity.hrvContent.setHasMoreData(moreData);
            } else {
                ToastUtil.showToast("加载更多失败：" + responseData.getMessage());
            }

            activity.hrvContent.finishLoadMore();
        }
    }
}
