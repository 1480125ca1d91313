/*
 * Shows a filterable, remote-navigable grid of video entries: a list of filter sections on top and
 * a paged content grid below. The user's choices are kept in selectedFilters, turned into request
 * parameters by buildRequestParams and loaded through a DoubanPresenter, whose dataList is read by
 * the content adapter and the item click handler. The content adapter is attached after the first
 * successful load, and the grid then grows page by page through load-more. The "更多" choice swaps
 * the section list for a QR code panel built from the current filters and this device's address. A
 * CrossFilterEvent from the event bus replaces the type and every filter at once and reloads from
 * page 1.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.MainApp;
import com.garreza.peach.R;
import com.garreza.peach.ServiceList;
import com.garreza.peach.adapter.FilterVodHeaderAdapter;
import com.garreza.peach.adapter.PlaceholderAdapter;
import com.garreza.peach.adapter.VodContentAdapter;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.FilterParameters;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.ResponseData;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.presenter.DoubanPresenter;
import com.garreza.peach.presenter.IPresenterCallback;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.rxjava.BusEvent;
import com.garreza.peach.rxjava.CrossFilterEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.server.DeviceServer;
import com.garreza.peach.utils.CommonUtils;
import com.garreza.peach.utils.NetworkUtils;
import com.garreza.peach.utils.ToastUtil;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.StaggeredGridLayoutManager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.pedaily.yc.ycdialoglib.toast.ToastUtils;
import com.ruffian.library.widget.RTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.tsy.sdk.myokhttp.builder.GetBuilder;
import com.tsy.sdk.myokhttp.response.GsonResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Views are bound in onDataLoaded, so every view field is null until that hook has run.
 */
public class VodFilterActivity extends BaseActivity {
    private final String logTag = VodFilterActivity.class.getSimpleName();
    @Bind(R.id.trvFilterSectionView)
    TvRecyclerView trvFilterSectionView;
    @Bind(R.id.trvContentView)
    TvRecyclerView trvContentView;
    @Bind(R.id.aviLoading)
    AVLoadingIndicatorView aviLoading;
    @Bind(R.id.imgQrCode)
    SimpleDraweeView imgQrCode;

    @Bind(R.id.lloCrossFilterInput)
    LinearLayout lloCrossFilterInput;
    @Bind(R.id.lloMain)
    LinearLayout lloMain;

    @Bind(R.id.btnMore)
    Button btnMore;
    @Bind(R.id.txtWord)
    RTextView txtWord;
    /**
     * One border shared by both lists, the "more" button and the header holders, and moved onto
     * whichever view gains selection.
     */
    public FocusBorder focusBorder;

    /**
     * Section definitions for the current type; null when the type has none, in which case no
     * section adapter is created.
     */
    private FilterParameters filterParameters;
    private int selectedSectionPosition;
    /**
     * Type key taken from the launching intent's "key" extra, or later from a CrossFilterEvent; it
     * is sent as vodType and as the first tag.
     */
    private String filterKey;
    /**
     * One-based page number; buildRequestParams derives the request offset from it, load-more
     * increments it and a failed load-more rolls it back.
     */
    private int page;
    private DoubanPresenter doubanPresenter;
    private FilterAdapter sectionAdapter;
    /**
     * True while the QR code panel replaces the section list; toggleCrossFilter flips it and the
     * back key uses it.
     */
    private boolean filterExpanded = false;

    private MovieDataAdapter movieAdapter;

    /**
     * Cached QR code response; once set, requestQrCode reuses it instead of asking the server
     * again.
     */
    private Kv qrCodeData;

    /**
     * Current choice for each filter section, keyed by section label; every key starts at its
     * default, and the section holders read these values to show the selection.
     */
    private Map<String, String> selectedFilters = new HashMap<String, String>() {{
        put("排序", "热度");
        put("影片类型", "全部");
        put("国家/地区", "全部");
        put("上映时间", "全部");
        put("特色标签", "全部");
    }};

    /**
     * Maps a release-time label to the "from,to" year pair sent as year_range, for example
     * "2010年代" gives "2010,2019" and "更早" gives "1,1959".
     */
    private Map<String, String> yearRanges = new HashMap<String, String>() {
        {
            put("2020", "2020,2020");
            put("2019", "2019,2019");
            put("2018", "2018,2018");
            put("2017", "2017,2017");
            put("2016", "2016,2016");
            put("2015", "2015,2015");
            put("2014", "2014,2014");
            put("2013", "2013,2013");
            put("2012", "2012,2012");
            put("2011", "2011,2011");
            put("2010年代", "2010,2019");
            put("2000年代", "2000,2009");
            put("90年代", "1990,1999");
            put("80年代", "1980,1989");
            put("70年代", "1970,1979");
            put("60年代", "1960,1969");
            put("更早", "1,1959");
        }
    };

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
    }

    /**
     * The layout is set here instead of in onCreate, after the base activity reports its data
     * ready. Views must be bound before scaling and before listeners are attached, and listeners
     * are set before the first load so load-more and selection work as soon as items appear.
     */
    @Override
    void onDataLoaded() {
        setContentView(R.layout.activity_filter_video);
        ButterKnife.bind(this);
        DisplayManager.scaleView(lloMain);
        // White 2dip border with an 18dip white shadow.
        focusBorder = new FocusBorder.Builder().asColor()
                .borderColor(getResources().getColor(android.R.color.white)).borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2)
                .shadowColor(getResources().getColor(android.R.color.white)).shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18).build(this);

        Intent intent = getIntent();
        String filterStr = intent.getStringExtra("key");
        // An empty or missing extra leaves filterKey unchanged.
        if (!StringUtils.isEmpty(filterStr)) {
            filterKey = filterStr;
        }
        setupListeners();
        loadData();
        subscribeBusEvents();
    }

    /**
     * Wires focus handling, selection tracking, item clicks and paging for both lists, plus focus
     * and click handling for the "more" button.
     */
    private void setupListeners() {
        // This listener stays attached, so the section list asks for focus again after each of its
        // layout passes.
        trvFilterSectionView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                trvFilterSectionView.requestFocus();
            }
        });
        trvFilterSectionView.setSpacingWithMargins(20, 20);
        trvFilterSectionView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {}

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1.0f, 0.0f);
                selectedSectionPosition = position;
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {}
        });
        trvContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                trvContentView.requestFocus();
                // Only until the first items are laid out; later passes (load-more, reloads) leave
                // focus where the user put it.
                if (trvContentView.getChildCount() > 0) {
                    trvContentView.removeOnLayoutChangeListener(this);
                }
            }
        });
        trvContentView.setSpacingWithMargins(20, 20);
        trvContentView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {}

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1.0f, 0.0f);
                selectedSectionPosition = position;
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Clicks are acted on only when the current type has filter sections; only entries
                // whose dataFormat is "douban" open the detail screen, with the whole entry passed
                // as JSON.
                if (ObjectUtils.isNotEmpty(filterParameters) && ObjectUtils.isNotEmpty(filterParameters.getFilterDataList())) {
                    Kv data = doubanPresenter.dataList.get(position);
                    if (StringUtils.equals(data.getStr("dataFormat"), "douban")) {
                        Intent intent = new Intent(VodFilterActivity.this, VodDetailActivity.class);
                        intent.putExtra("arguments", data.toJson());
                        startActivity(intent);
                    }
                }
            }
        });
        trvContentView.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request so buildRequestParams asks for the next
                // offset.
                aviLoading.show();
                page = page + 1;
                doubanPresenter.loadMore(buildRequestParams(), new IPresenterCallback<Map<String, Integer>>() {
                    @Override
                    public void onSuccess(Map<String, Integer> counts) {
                        aviLoading.hide();

                        // The notified range starts at total minus count: with total 40 and count
                        // 20, twenty items are announced as inserted from position 20.
                        movieAdapter.notifyItemRangeInserted(counts.get("total") - counts.get("count"), counts.get("count"));
                        trvContentView.setHasMoreData(!doubanPresenter.isAllLoaded());
                        if (doubanPresenter.isAllLoaded()) {
                            ToastUtil.showToast("数据全部加载完成");
                        }

                        trvContentView.finishLoadMore();
                    }

                    @Override
                    public void onError(String error) {
                        aviLoading.hide();
                        ToastUtil.showToast("加载更多失败：" + error);
                        // Undo the increment so the next load-more asks for the same page again.
                        page = page - 1;
                        trvContentView.finishLoadMore();
                    }
                });
            }
        });
        btnMore.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The border is drawn around the button's parent and passed 20dip, converted
                    // to pixels, as its extra argument.
                    CommonUtils.onMoveFocusBorder(focusBorder, (View) v.getParent(), 1.0f, CommonUtils.dip2px(MainApp.getContext(), 20f));
                }
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the config flag "auditing" is true the button does nothing.
                if (MainDataPresenter.getInstance().getConfig().getBoolean("auditing", false)) {
                    return;
                }
                toggleCrossFilter();
            }
        });
    }

    /**
     * Each call flips between the section list and the QR code panel; only expanding requests the
     * code.
     */
    private void toggleCrossFilter() {
        filterExpanded = !filterExpanded;
        if (filterExpanded) {
            trvFilterSectionView.setVisibility(View.GONE);
            lloCrossFilterInput.setVisibility(View.VISIBLE);
            requestQrCode();
        } else {
            trvFilterSectionView.setVisibility(View.VISIBLE);
            lloCrossFilterInput.setVisibility(View.GONE);
        }
    }

    /**
     * Initial load: without section definitions for filterKey it shows a toast and stops, leaving
     * the presenter and both adapters unset.
     */
    private void loadFilterData() {
        filterParameters = MainDataPresenter.getInstance().getFilterParameters(filterKey);
        if (filterParameters == null) {
            ToastUtil.showToastLong("没有找到更多数据");
            return;
        }
        // The presenter is created once and reused by reloads and load-more.
        if (doubanPresenter == null) {
            doubanPresenter = new DoubanPresenter(filterKey);
        }
        // A fresh load always starts from the first page.
        page = 1;
        sectionAdapter = new FilterAdapter();
        trvFilterSectionView.setAdapter(sectionAdapter);
        aviLoading.show();
        doubanPresenter.load(buildRequestParams(), new IPresenterCallback() {
            @Override
            public void onSuccess(Object o) {
                aviLoading.hide();
                // The content adapter is attached only after the first successful load (or reload),
                // so its item count reflects loaded data.
                initMovieAdapter();
            }

            @Override
            public void onError(String error) {
                aviLoading.hide();
                ToastUtil.showToast("加载失败:" + error);
            }
        });
    }

    /**
     * A new adapter is attached each time, so the grid rebuilds from the presenter's current
     * dataList.
     */
    private void initMovieAdapter() {
        movieAdapter = new MovieDataAdapter();
        trvContentView.setAdapter(movieAdapter);
    }

    private void loadData() {
        loadFilterData();
    }

    /**
     * Called by the section holders when a value is chosen. "更多" acts like the "more" button; a
     * label not present in selectedFilters, or a value equal to the stored one, changes nothing;
     * any other choice is stored and triggers a reload.
     */
    public void onFilterChanged(String filterName, String value) {
        if (StringUtils.equals(value, "更多")) {
            // The border moves to the button even when the auditing flag then blocks the panel.
            CommonUtils.onMoveFocusBorder(focusBorder, btnMore, 1.0f, 0.0f);
            if (MainDataPresenter.getInstance().getConfig().getBoolean("auditing", false)) {
                return;
            }
            toggleCrossFilter();
        } else if (!selectedFilters.containsKey(filterName) || StringUtils.equals(selectedFilters.get(filterName), value)) {
            // 未发生改变
        } else {
            selectedFilters.put(filterName, value);
            reloadData();
        }
    }

    /**
     * Reloads from page 1 with the current filters, used after a filter change or a
     * CrossFilterEvent. The section list is refreshed first so its highlighted values match
     * selectedFilters.
     */
    public void reloadData() {
        if (doubanPresenter == null) {
            doubanPresenter = new DoubanPresenter(filterKey);
        }
        page = 1;//重置页码为1
        // No section list is attached when the type has no filter parameters.
        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }
        aviLoading.show();
        doubanPresenter.load(buildRequestParams(), new IPresenterCallback() {
            @Override
            public void onSuccess(Object o) {
                aviLoading.hide();
                // 更新界面列表. The content adapter is attached here when no load has succeeded yet.
                if (movieAdapter == null) {
                    initMovieAdapter();
                } else {
                    movieAdapter.notifyDataSetChanged();
                }
                // A new result set may have further pages, so load-more is re-enabled and any
                // pending load-more state is ended before jumping back to the first item.
                trvContentView.setHasMoreData(true);
                trvContentView.finishLoadMore();
                trvContentView.scrollToPosition(0);
            }

            @Override
            public void onError(String error) {
                aviLoading.hide();
                ToastUtil.showToast("加载失败:" + error);
            }
        });
    }

    /**
     * Builds the query for the current page and filters. A value containing "全部" anywhere means no
     * filter for that section, so its parameter is left out.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("range", "0,20");
        // Offset of the first item of the page: page 1 gives 0, page 3 gives twice PAGE_SIZE.
        params.put("start", (page - 1) * DoubanPresenter.PAGE_SIZE + "");
        String sort;
        // Each sort label maps to a one-letter code, for example "评分" becomes "S".
        switch (selectedFilters.get("排序")) {
            case "热度":
                sort = "U";
                break;
            case "标记":
                sort = "T";
                break;
            case "评分":
                sort = "S";
                break;
            case "时间":
                sort = "R";
                break;
            default:
                sort = null;
                break;
        }
        // unknown sort values send no sort parameter
        if (sort != null) {
            params.put("sort", sort);
        }
        List<String> tags = new ArrayList<>();
        // The type joins the tag list unless it is "全部形式", compared ignoring case.
        if (!filterKey.equalsIgnoreCase("全部形式")) {
            params.put("vodType", filterKey);
            tags.add(filterKey);
        }
        if (!StringUtils.contains(selectedFilters.get("特色标签"), "全部")) {
            tags.add(selectedFilters.get("特色标签"));
        }
        // Tags are comma-joined, so a type K and a feature tag S give "K,S"; with neither, tags is
        // still sent as an empty string.
        if (tags.size() > 0) {
            params.put("tags", StringUtils.join(tags, ","));
        } else {
            params.put("tags", "");
        }
        if (!StringUtils.contains(selectedFilters.get("影片类型"), "全部")) {
            params.put("genres", selectedFilters.get("影片类型"));
        }
        if (!StringUtils.contains(selectedFilters.get("国家/地区"), "全部")) {
            params.put("countries", selectedFilters.get("国家/地区"));
        }
        if (!StringUtils.contains(selectedFilters.get("上映时间"), "全部")) {
            // A label absent from yearRanges yields a null year_range value.
            String yearRange = yearRanges.get(selectedFilters.get("上映时间"));
            params.put("year_range", yearRange);
        }
        return params;
    }

    /**
     * The event replaces the type, its filter sections (kept when the type has none) and all five
     * filters at once, then reloads from page 1.
     */
    private void onCrossFilterEvent(CrossFilterEvent event) {
        filterKey = event.getType();
        FilterParameters parameters = MainDataPresenter.getInstance().getFilterParameters(filterKey);
        if (parameters != null) {
            filterParameters = parameters;
        }
        selectedFilters.put("特色标签", event.getSpecial());
        selectedFilters.put("影片类型", event.getGenre());
        selectedFilters.put("国家/地区", event.getArea());
        selectedFilters.put("上映时间", event.getYear());
        selectedFilters.put("排序", event.getSort());
        // reloadData refreshes the section list, so the new selections show in it.
        reloadData();
    }

    /**
     * Listens for bus events until the activity is destroyed.
     */
    private void subscribeBusEvents() {
        // Events are delivered on the main thread because the handler updates views and starts a
        // reload.
        RxBus2.getInstance().toObservable(BusEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BusEvent>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is also kept in the activity's disposables collection.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BusEvent o) {
                        onBusEvent(o);
                    }

                    public void onBusEvent(BusEvent o) {
                        // Only CrossFilterEvent is handled; other bus events are ignored.
                        if (o instanceof CrossFilterEvent) {
                            onCrossFilterEvent((CrossFilterEvent) o);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Shows the QR code for the cross-filter panel, requesting it from the server the first time.
     * The cached code keeps the filters that were current when it was first obtained.
     */
    public void requestQrCode() {
        if (ObjectUtils.isNotEmpty(qrCodeData)) {
            imgQrCode.setImageURI(qrCodeData.getStr("qrcode"));
            return;
        }
        String ipAddress = NetworkUtils.getIpAddress(this);
        // The payload carries this device's IP address and DeviceServer.PORT together with the
        // type and every current filter; the genre choice travels under "tags" and the feature tag
        // under "special".
        Kv postData = MainApp.createParameter("crossFilter");
        postData.set("crossFilter",
                ipAddress + ":" + DeviceServer.PORT)
                .set("hasIp", true)
                .set("type", filterKey)
                .set("tags", selectedFilters.get("影片类型"))
                .set("area", selectedFilters.get("国家/地区"))
                .set("year", selectedFilters.get("上映时间"))
                .set("special", selectedFilters.get("特色标签"))
                .set("sort", selectedFilters.get("排序"));
        // The payload is sent as JSON under "data", alongside the common parameters.
        Map<String, String> params = MainApp.getCommonParams();
        params.put("data", Kv.by("parameter", postData).toJson());
        GetBuilder builder = MainApp.getInstance().myOkHttp.get().url(ServiceList.CROSS_FILTER_QR_CODE);
        builder.params(params)
                .enqueue(new GsonResponseHandler<ResponseData<Kv>>() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ToastUtils.showRoundRectToast("申请二维码失败", error_msg);
                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData<Kv> response) {
                        handleResponse(statusCode, response);
                    }

                    public void handleResponse(int statusCode, ResponseData<Kv> response) {
                        if (response.getCode() == 0) {
                            // The cache and image are updated through the main layout's queue so
                            // they change on the UI thread; only a response code of 0 counts as
                            // success.
                            lloMain.post(new Runnable() {
                                @Override
                                public void run() {
                                    qrCodeData = response.getData();
                                    imgQrCode.setImageURI(qrCodeData.getStr("qrcode"));
                                }
                            });
                        } else {
                            ToastUtils.showRoundRectToast("申请二维码失败", response.getMessage());
                        }
                    }
                });
    }

    /**
     * While the QR code panel is open, back collapses it and the key is consumed; otherwise
     * default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (filterExpanded && keyCode == KeyEvent.KEYCODE_BACK) {
            toggleCrossFilter();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One row per filter section of the current type, each bound to a FilterVodHeaderAdapter
     * holder that reports choices back through onFilterChanged.
     */
    class FilterAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // Every row uses type 0, so onCreateViewHolder always builds a header holder, which
            // the cast in onBindViewHolder depends on.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_filter_video_header, parent, false);
                viewHolder = new FilterVodHeaderAdapter(view, VodFilterActivity.this, focusBorder);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_placeholder, parent, false);
                viewHolder = new PlaceholderAdapter(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            FilterVodHeaderAdapter headerAdapter = (FilterVodHeaderAdapter) holder;
            int maxItemCount = 20;
            FilterParameters.FilterSection filterSection = filterParameters.getFilterDataList().get(position);
            // The "影片类型" section shows up to 10 values in 5 columns; every other section shows up
            // to 4 values in 4 columns.
            int spanCount = 5;
            if (filterSection.getLabel().equalsIgnoreCase("影片类型")) {
                spanCount = 5;
                maxItemCount = 10;
            } else {
                spanCount = 4;
                maxItemCount = 4;
            }
            List<String> itemList = filterSection.getFilterDataSubList(maxItemCount);
            // Height in dp is full rows times 22 plus 50, using integer division: 10 values in 5
            // columns give 2 rows, so 94dp before scaling.
            int height = (itemList.size() / spanCount) * 22 + 50;
            params.height = DisplayManager.scaleSize(SizeUtils.dp2px(height));
            // One full row or less uses a fixed 70dp, so 4 values in 4 columns give 70dp.
            if (itemList.size() / spanCount <= 1) {
                params.height = DisplayManager.scaleSize(SizeUtils.dp2px(70));
            }
            holder.itemView.setLayoutParams(params);
            // The holder receives the section's stored choice so it can mark the selected value.
            headerAdapter.bind(filterSection.getLabel(), itemList, spanCount, selectedFilters.get(filterSection.getLabel()));
        }

        @Override
        public int getItemCount() {
            // Requires filterParameters to be set, which holds whenever this adapter is attached.
            return filterParameters.getFilterDataList().size();
        }

    }

    // 视频内容
    class MovieDataAdapter extends RecyclerView.Adapter {

        /**
         * Every item uses type 1, so each holder is a VodContentAdapter.
         */
        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_movie_content, parent, false);
            return new VodContentAdapter(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each entry takes a single column and a fixed 220dip height, scaled to the display,
            // and is bound to the presenter's entry at the same position.
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            if (holder instanceof VodContentAdapter) {
                params.span = 1;
                params.height = DisplayManager.scaleSize(CommonUtils.dip2px(MainApp.getContext(), 220f));
                Kv item = doubanPresenter.dataList.get(position);
                ((VodContentAdapter) holder).bind(item);
            } else {
                params.span = 1;
                params.height = 0;
            }
            holder.itemView.setLayoutParams(params);
        }

        @Override
        public int getItemCount() {
            // Reports zero items while the presenter has no dataList.
            return doubanPresenter.dataList != null ? doubanPresenter.dataList.size() : 0;
        }

    }
}
