/*
 * A D-pad search screen for a TV app, fed by three inputs: an on-screen key grid, a hot-word list
 * with a hot-movie list, and a QR-code panel whose text arrives later as a WxInputEvent on RxBus2.
 * Each input sets keyword, vodType, vodId and searchMode, then calls search(). search() sends one
 * request for page 0 and refills the shared contentList. Scrolling to the end of the results grid
 * calls loadMore(), which appends later pages to the same list. One FocusBorder is shared by every
 * grid: grid selections move it, and the buttons and the key grid hide it.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garreza.peach.MainApp;
import com.garreza.peach.Process.EventProcess;
import com.garreza.peach.R;
import com.garreza.peach.ServiceList;
import com.garreza.peach.adapter.SearchKeyAdapter;
import com.garreza.peach.adapter.VodBaseAdapter;
import com.garreza.peach.adapter.VodBaseHolder;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.ResponseData;
import com.garreza.peach.entity.SearchResult;
import com.garreza.peach.entity.SearchResultEntity;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.rxjava.BusEvent;
import com.garreza.peach.rxjava.PhoneLinkEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.WxInputEvent;
import com.garreza.peach.server.DeviceServer;
import com.garreza.peach.utils.CommonUtils;
import com.garreza.peach.utils.NetworkUtils;
import com.garreza.peach.utils.ToastUtil;
import com.blankj.utilcode.util.ObjectUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.SpannableGridLayoutManager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.pedaily.yc.ycdialoglib.toast.ToastUtils;
import com.ruffian.library.widget.RTextView;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.tsy.sdk.myokhttp.response.GsonResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.android.percent.support.PercentLinearLayout;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SearchActivity extends BaseActivity {

    /**
     * Log tag used by the search failure paths.
     */
    private final String tag = "SearchActivity";
    /**
     * Key labels loaded from a string-array resource; position N in the key grid is allKeys[N],
     * and the key adapter's item count is this array's length.
     */
    String[] allKeys;

    /**
     * Result rows shown by the results grid. ContentBaseAdapter reads this list directly, so every
     * clear or append must be followed by a notify call on contentAdapter.
     */
    List<Kv> contentList = new ArrayList<>();
    @Bind(R.id.hrvKeys)
    TvRecyclerView hrvKeys;
    @Bind(R.id.txtSearchWord)
    TextView txtSearchWord;
    @Bind(R.id.btnDelete)
    RTextView btnDelete;
    @Bind(R.id.btnSearch)
    RTextView btnSearch;
    @Bind(R.id.btnChinese)
    RTextView btnChinese;
    @Bind(R.id.hrvContent)
    TvRecyclerView hrvContent;
    @Bind(R.id.lloMain)
    LinearLayout lloMain;
    private FocusBorder focusBorder;
    @Bind(R.id.imgQrCode)
    SimpleDraweeView imgQrCode;
    @Bind(R.id.lloWeiXinInput)
    LinearLayout lloWeiXinInput;
    @Bind(R.id.lloInputArea)
    PercentLinearLayout lloInputArea;
    @Bind(R.id.tvrHotList)
    TvRecyclerView tvrHotList;
    @Bind(R.id.tvrRecommendations)
    TvRecyclerView tvrRecommendations;
    @Bind(R.id.lloHot)
    LinearLayout lloHot;
    @Bind(R.id.tvSearchTools)
    TvRecyclerView tvSearchTools;
    @Bind(R.id.aviLoading)
    AVLoadingIndicatorView aviLoading;
    @Bind(R.id.btnClear)
    RTextView btnClear;

    /**
     * Written from the reply's total on every non-empty search or load-more reply.
     */
    int total = 0;

    /**
     * Title text sent as vodTitle; set by a hot-word click or a WxInputEvent, and emptied by
     * resetSearch.
     */
    private String keyword;
    /**
     * Set only by a hot-movie click and sent with every later search() call; loadMore does not
     * send it.
     */
    private String vodId;
    /**
     * Sent by search(). A hot-word click and the search button reset it to "all", a hot-movie
     * click and a WxInputEvent overwrite it, and loadMore always sends "all" instead.
     */
    private String vodType = "all";
    /**
     * True while the QR-code panel replaces the key area; flipped by toggleWxInput and forced
     * false by resetInputMode.
     */
    private boolean wxInputMode = false;
    /**
     * True while txtSearchWord holds the tip string instead of typed text. The first key click
     * clears the view before appending, and delete and search do nothing while it is set.
     */
    private boolean placeholderShown = true;

    //搜索模式:目前包含以下值
    //0 输入,
    //1 热搜词,
    //2 热播电影,
    //3 微信输入
    private int searchMode= 0;
    /**
     * Cached QR reply. loadQrCode reuses it instead of requesting again; resetInputMode sets it to
     * null so the next QR panel fetches a new code.
     */
    private Kv qrCodeInfo;

    /**
     * Starts the page-analytics span; onPause and onDestroy end it and onResume starts it again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TCAgent.onPageStart(this, "搜索页");
    }

    /**
     * Steps run in dependency order: layout and binding first, then the border that listeners and
     * adapters need, then the bus subscription, listeners and adapters. initAdapters can open the
     * QR panel, so the views must already be bound.
     */
    @Override
    void onDataLoaded() {
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        DisplayManager.scaleView(lloMain);

        // Must be loaded before initAdapters, because KeysBaseAdapter indexes this array.
        allKeys = getResources().getStringArray(R.array.all_keys);

        // One white color border with a shadow, shared by all grids and passed to each
        // VodBaseAdapter.
        focusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(android.R.color.white))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                .shadowColor(getResources().getColor(android.R.color.white))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 10f)
                .build(this);

        // Hidden until a search or load-more request is in flight.
        aviLoading.hide();

        registerBus();
        initListeners();
        initAdapters();
    }

    /**
     * Installs click, selection and focus handlers on the five grids and four buttons. It ends by
     * showing the hot panel and hiding the results grid, which is the state resetSearch returns
     * to.
     */
    private void initListeners() {
        // When the remote config flag "auditing" is true, the button that opens QR input is
        // removed. The openChinese intent extra still opens the panel.
        if (MainDataPresenter.getInstance().getConfig().getBoolean("auditing", false)) {
            btnChinese.setVisibility(View.GONE);
        }

        hrvKeys.setSpacingWithMargins(10, 10);
        hrvKeys.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Appends the clicked key's label. With the tip showing, the view is emptied
                // first, so pressing "a" then "b" gives "ab" rather than the tip text followed by
                // "ab".
                String key = allKeys[position];
                if (placeholderShown) {
                    txtSearchWord.setText("");
                    placeholderShown = false;
                }
                txtSearchWord.setText(txtSearchWord.getText().toString() + key);
            }
        });
        // While the key grid has focus, the shared border is hidden, and the four buttons are made
        // focusable so the D-pad can reach them. onWxInput repeats the same focus steps.
        hrvKeys.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                focusBorder.setVisible(false);
                btnClear.setFocusable(true);
                btnDelete.setFocusable(true);
                btnSearch.setFocusable(true);
                btnChinese.setFocusable(true);
            }
        });
        hrvKeys.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {

        });

        tvSearchTools.setSpacingWithMargins(20, 20);
        tvSearchTools.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                focusBorder.setVisible(true);
                // The last argument passes 2 dp converted to pixels, where the other grids pass
                // 0f.
                CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1f, CommonUtils.dip2px(MainApp.getContext(), 2f));
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

            }
        });

        tvSearchTools.setOnFocusChangeListener((v, hasFocus) -> {
        });

        // Results grid. Selecting an item moves the border, clicking an item opens the detail
        // page, and reaching the end triggers loadMore.
        hrvContent.setSpacingWithMargins(40, 20);

        hrvContent.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                focusBorder.setVisible(true);
                CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1f, 0f);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

                // The click position indexes contentList directly, matching ContentBaseAdapter,
                // which binds from the same list.
                Kv kv = contentList.get(position);
                Intent intent = new Intent(SearchActivity.this, VodDetailActivity.class);
                // Writes the detail-page keys into the row object held in contentList, so the
                // shown row keeps them after the detail page is opened.
                kv.set("section", "detail").set("label", "详情").set("gridType", 11);
                intent.putExtra("arguments", Kv.by("dataFormat", "haiguai")
                        .set("data", kv).toJson());
                startActivity(intent);
            }
        });
        hrvContent.setOnFocusChangeListener((v, hasFocus) -> {
        });
        // Runs only while setHasMoreData(true) is in effect. search() turns it on after a
        // non-empty first page, and handleMoreResult turns it off when a page comes back empty.
        hrvContent.setOnLoadMoreListener(SearchActivity.this::loadMore);

        tvrHotList.setSpacingWithMargins(20, 60);
        tvrHotList.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                focusBorder.setVisible(true);
                CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1f, 0f);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // The position indexes the same presenter list the hot-word adapter was built
                // from. The word becomes keyword and the search runs in mode 1.
                keyword = MainDataPresenter.getInstance().getHotWords().get(position).getStr("word");
                vodType = "all";
                searchMode = 1;
                // Closes any open QR panel and drops the cached code before searching.
                resetInputMode();
                search();
            }
        });
        tvrHotList.setOnFocusChangeListener((v, hasFocus) -> {
        });

        tvrRecommendations.setSpacingWithMargins(50, 20);
        tvrRecommendations.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                focusBorder.setVisible(true);
                CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1f, 0f);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

                // Hot-movie rows come from the presenter's "list" entry, the same list given to
                // hotMovieAdapter. The row's vodId and vodType are sent as a mode 2 search.
                Kv kv = MainDataPresenter.getInstance().getHotMovies().getAsKvList("list").get(position);
                vodId = kv.getStr("vodId");
                vodType = kv.getStr("vodType");
                searchMode = 2;
                resetInputMode();
                search();
            }
        });
        tvrRecommendations.setOnFocusChangeListener((v, hasFocus) -> {
        });

        // Each button hides the shared border when its focus changes, since only grid items draw
        // it.
        btnClear.setOnFocusChangeListener((v, hasFocus) -> {
            focusBorder.setVisible(false);
        });

        btnDelete.setOnFocusChangeListener((v, hasFocus) -> {
            focusBorder.setVisible(false);
        });

        btnSearch.setOnFocusChangeListener((v, hasFocus) -> {
            focusBorder.setVisible(false);
        });

        btnChinese.setOnFocusChangeListener((v, hasFocus) -> {
            focusBorder.setVisible(false);
        });

        // Starting state: hot words and hot movies visible, results hidden until a search returns
        // items.
        hrvContent.setVisibility(View.GONE);
        lloHot.setVisibility(View.VISIBLE);

    }

    /**
     * Adapter fields are assigned in initAdapters. contentAdapter is notified by both search
     * result handlers.
     */
    HotWordsAdapter hotWordsAdapter;
    HotMovieAdapter hotMovieAdapter;
    KeysBaseAdapter keysAdapter;
    ContentBaseAdapter contentAdapter;

    /**
     * Builds one adapter per grid. focusBorder must already exist here, because it is handed to
     * every VodBaseAdapter.
     */
    private void initAdapters() {
        keysAdapter = new KeysBaseAdapter();
        hrvKeys.setAdapter(keysAdapter);
        // contentList is passed both to the base class and read directly by the subclass, so the
        // activity and the adapter work on the same list.
        contentAdapter = new ContentBaseAdapter(contentList, focusBorder, null);
        hrvContent.setAdapter(contentAdapter);

        hotWordsAdapter = new HotWordsAdapter(MainDataPresenter.getInstance().getHotWords(), focusBorder, null);
        tvrHotList.setAdapter(hotWordsAdapter);

        // The hot lists are taken from the presenter once at start-up; later changes reach the
        // grids only if those same list objects are changed.
        hotMovieAdapter = new HotMovieAdapter(MainDataPresenter.getInstance().getHotMovies().getAsKvList("list"), focusBorder, null);
        tvrRecommendations.setAdapter(hotMovieAdapter);

        //请求时直接打开中文(微信)输入
        if (getIntent().getBooleanExtra("openChinese",false)){
            toggleWxInput();
        }
    }

    /**
     * Default span for a tool item is 1 row by 5 columns when the row carries no "row" or "col"
     * value.
     */
    class SearchToolsAdapter extends VodBaseAdapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast requires the grid to use SpannableGridLayoutManager; other layout params
            // would throw ClassCastException. Every adapter below makes the same cast.
            SpannableGridLayoutManager.LayoutParams layoutParams = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            Kv kv = getItem(position);
            layoutParams.rowSpan = kv.getToInt("row", 1);
            layoutParams.colSpan = kv.getToInt("col", 5);

            holder.itemView.setLayoutParams(layoutParams);

            if (holder instanceof VodBaseHolder) {
                VodBaseHolder vodBaseHolder = (VodBaseHolder) holder;
                vodBaseHolder.bind(kv);
            }
        }

        /**
         * Passes null for the data list, border and dispatcher to VodBaseAdapter.
         */
        protected SearchToolsAdapter() {
            super(null, null, null);
        }
    }

    /**
     * Hot-movie cells default to 6 rows by 5 columns unless a row supplies "row" or "col".
     */
    class HotMovieAdapter extends VodBaseAdapter {

        public HotMovieAdapter(List<Kv> dataList, FocusBorder focusBorder, EventProcess eventDispatcher) {
            super(dataList, focusBorder, eventDispatcher);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SpannableGridLayoutManager.LayoutParams layoutParams = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            Kv kv = getItem(position);
            layoutParams.rowSpan = kv.getToInt("row", 6);
            layoutParams.colSpan = kv.getToInt("col", 5);

            holder.itemView.setLayoutParams(layoutParams);

            if (holder instanceof VodBaseHolder) {
                VodBaseHolder vodBaseHolder = (VodBaseHolder) holder;
                vodBaseHolder.bind(kv);
            }
        }
    }

    /**
     * Hot-word cells default to 2 rows by 15 columns, which makes them wide strips.
     */
    class HotWordsAdapter extends VodBaseAdapter {

        public HotWordsAdapter(List<Kv> dataList, FocusBorder focusBorder, EventProcess dispatcher) {
            super(dataList, focusBorder, dispatcher);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            SpannableGridLayoutManager.LayoutParams layoutParams = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            Kv kv = getItem(position);
            layoutParams.rowSpan = kv.getToInt("row", 2);
            layoutParams.colSpan = kv.getToInt("col", 15);

            holder.itemView.setLayoutParams(layoutParams);

            if (holder instanceof VodBaseHolder) {
                VodBaseHolder vodBaseHolder = (VodBaseHolder) holder;
                vodBaseHolder.bind(kv);
            }
        }
    }

    /**
     * Result cells default to 3 rows by 5 columns. Binding and counting both read the outer
     * contentList, not the list held by the base class.
     */
    private class ContentBaseAdapter extends VodBaseAdapter {
        public ContentBaseAdapter(List<Kv> dataList, FocusBorder focusBorder, EventProcess eventDispatcher) {
            super(dataList, focusBorder, eventDispatcher);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SpannableGridLayoutManager.LayoutParams layoutParams = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            Kv kv = contentList.get(position);
            layoutParams.rowSpan = kv.getToInt("row", 3);
            layoutParams.colSpan = kv.getToInt("col", 5);

            holder.itemView.setLayoutParams(layoutParams);

            if (holder instanceof VodBaseHolder) {
                VodBaseHolder vodBaseHolder = (VodBaseHolder) holder;
                vodBaseHolder.bind(kv);
            }
        }

        /**
         * Size is read live from contentList, so clearing it and calling notifyDataSetChanged
         * empties the grid.
         */
        @Override
        public int getItemCount() {
            return contentList.size();
        }
    }

    /**
     * Plain RecyclerView adapter for the letter keys: one 1-by-1 cell per entry of allKeys, each
     * bound through a SearchKeyAdapter holder.
     */
    private class KeysBaseAdapter extends RecyclerView.Adapter {

        public KeysBaseAdapter() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_key, parent, false);
            // SearchKeyAdapter is used here as a ViewHolder. onBindViewHolder casts back to it, so
            // this method must keep creating that type.
            return new SearchKeyAdapter(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SpannableGridLayoutManager.LayoutParams layoutParams = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.rowSpan = 1;
            layoutParams.colSpan = 1;

            holder.itemView.setLayoutParams(layoutParams);

            SearchKeyAdapter keyAdapter = (SearchKeyAdapter) holder;
            keyAdapter.bind(allKeys[position]);
        }

        @Override
        public int getItemCount() {
            return allKeys.length;
        }
    }

    /**
     * Button handler. Clear restores the tip state, delete removes one character, search runs a
     * typed (mode 0) query, and the language button flips the QR panel.
     */
    @OnClick({R.id.btnChinese, R.id.btnClear, R.id.btnDelete, R.id.btnSearch})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnChinese:
                toggleWxInput();
                break;
            case R.id.btnClear:
                resetSearch();
                break;
            case R.id.btnDelete:
                // Delete tests the text read before trimming. "ab" becomes "a", then "a" becomes
                // "" without a reset, and only a press on already empty text calls resetSearch.
                if (!placeholderShown) {
                    String word = txtSearchWord.getText().toString();
                    if (StringUtils.isNotEmpty(word)) {
                        txtSearchWord.setText(word.substring(0, word.length() - 1));
                    }
                    if (StringUtils.isEmpty(word)) {
                        resetSearch();
                    }
                }
                break;
            case R.id.btnSearch:
                // The typed text in txtSearchWord is sent as vodPinYin. Searching is refused while
                // the tip shows or the text is empty.
                if (!placeholderShown && StringUtils.isNotEmpty(txtSearchWord.getText().toString())) {
                    vodType = "all";
                    searchMode = 0;
                    resetInputMode();
                    search();
                }
                break;
        }
    }

    /**
     * Returns to the idle screen: tip text, hot panel visible, results hidden with load-more off,
     * keyword empty and page 0. contentList is left as it is until the next search clears it.
     */
    private void resetSearch() {
        placeholderShown = true;
        aviLoading.hide();
        keyword = "";
        hrvContent.setHasMoreData(false);
        hrvContent.setVisibility(View.GONE);
        lloHot.setVisibility(View.VISIBLE);
        page = 0;
        txtSearchWord.setText(R.string.STR_SEARCH_TIPS);
    }

    /**
     * Flips between the key grid and the QR panel and updates the button's label and icon. Opening
     * the panel loads the QR code, reusing the cached one when present.
     */
    private void toggleWxInput() {
        wxInputMode = !wxInputMode;
        if (wxInputMode) {
            btnChinese.setText("英文");
            btnChinese.getHelper().setIconNormal(getResources().getDrawable(R.drawable.icon_en));
            btnChinese.invalidate();

            lloInputArea.setVisibility(View.GONE);
            lloWeiXinInput.setVisibility(View.VISIBLE);

            loadQrCode();
        } else {
            btnChinese.setText("中文");
            btnChinese.getHelper().setIconNormal(getResources().getDrawable(R.drawable.icon_cn));
            btnChinese.invalidate();

            lloInputArea.setVisibility(View.VISIBLE);
            lloWeiXinInput.setVisibility(View.GONE);
        }
    }

    /**
     * Forces the key grid back and clears the QR cache without checking the current mode. Each
     * search entry point except WxInputEvent calls it before search().
     */
    private void resetInputMode() {
        wxInputMode = false;

        btnChinese.setText("中文");
        btnChinese.getHelper().setIconNormal(getResources().getDrawable(R.drawable.icon_cn));
        btnChinese.invalidate();

        lloInputArea.setVisibility(View.VISIBLE);
        lloWeiXinInput.setVisibility(View.GONE);

        qrCodeInfo = null;
    }


    /**
     * Last page requested: search() sets it to 0, loadMore raises it, and a failed load-more
     * lowers it again.
     */
    private int page;

    /**
     * Shows the spinner, hides both panels, turns load-more off and sends page 0.
     * handleSearchResult re-enables load-more only when items come back.
     */
    private void search() {
        // The displayed text is sent as vodPinYin in every mode, next to keyword as vodTitle, so a
        // hot-word or QR search also sends whatever the text view holds.
        String vodTitle = txtSearchWord.getText().toString();
        lloHot.setVisibility(View.GONE);
        page = 0;
        aviLoading.show();
        hrvContent.setHasMoreData(false);
        hrvContent.setVisibility(View.GONE);
        // Request parameters are the app's common parameters plus one "data" entry holding the
        // JSON query.
        Map<String, String> params = MainApp.getCommonParams();
        Kv kv = Kv.by("vodPinYin", vodTitle)
                .set("page", page)
                .set("vodType", vodType)
                .set("tag", "")
                .set("vodId", vodId)
                .set("vodTitle", StringUtils.isNotEmpty(keyword) ? keyword : "");
        kv.set("searchMode", searchMode);
        params.put("data", kv.toJson());
        MainApp.getInstance().myOkHttp.get().url(ServiceList.SEARCH_URL)
                .params(params)
                .enqueue(new GsonResponseHandler<ResponseData<SearchResult>>() {
                    @Override
                    public void onSuccess(int statusCode, ResponseData<SearchResult> resp) {
                        // Callbacks that arrive after the activity is destroyed return early, so
                        // they never touch views that have been unbound.
                        if (isDestroyed()) return;
                        // 搜索结果
                        handleSearchResult(statusCode, resp);
                    }


                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        if (isDestroyed()) return;
                        ToastUtil.showToast("搜索失败" + error_msg);
                        Log.e(tag, "搜索失败:" + error_msg);
                        aviLoading.hide();
                        hrvContent.setVisibility(View.GONE);
                    }

                    // A reply with code 0 always clears the old results. When it has no items, the
                    // grid stays hidden, as search() left it, and the hot panel is also hidden, so
                    // the area stays empty. Any other code only shows a toast.
                    public void handleSearchResult(int statusCode, ResponseData<SearchResult> searchResultResponseData) {
                        aviLoading.hide();
                        if (searchResultResponseData.getCode() == 0) {
                            contentList.clear();

                            // Results are shown and load-more is enabled only when the reply has a
                            // data object with a non-empty list.
                            if (ObjectUtils.isNotEmpty(searchResultResponseData.getData())
                                    && ObjectUtils.isNotEmpty(searchResultResponseData.getData().getList())) {
                                total = searchResultResponseData.getData().getTotal();
                                for (SearchResultEntity searchResultEntity : searchResultResponseData.getData().getList()) {
                                    Kv searchEntityKv = Kv.fromJson(searchResultEntity.toJson());
                                    // When the presenter's filter flag is on, rows whose title
                                    // contains the tip marker text are skipped. For example, 10
                                    // returned rows with 2 such titles add 8.
                                    if (MainDataPresenter.getInstance().isFilterTips()) {
                                        if (searchEntityKv.getStr("title").contains("温馨提示")) {
                                            continue;
                                        } else {
                                            contentList.add(searchEntityKv);
                                        }
                                    } else {
                                        contentList.add(searchEntityKv);
                                    }
                                }

                                hrvContent.setVisibility(View.VISIBLE);
                                hrvContent.scrollToPosition(0);
                                // Enables the load-more listener. requestFocus then moves D-pad
                                // focus into the results.
                                hrvContent.setHasMoreData(true);
                                hrvContent.requestFocus();
                            }
                            // Runs for an empty reply too, so an earlier result set disappears
                            // from the adapter.
                            contentAdapter.notifyDataSetChanged();

                            return;
                        }
                        ToastUtil.showToast("搜索失败");
                        Log.e(tag, "搜索失败:" + searchResultResponseData.getMessage());
                    }
                });
    }

    /**
     * The page is raised before the request is sent, and lowered again when it fails, so the
     * next load-more asks for the same page. A first load-more after search() asks for page 1.
     */
    private void loadMore() {
        page = page + 1;
        String vodTitle = txtSearchWord.getText().toString();
        Map<String, String> params = MainApp.getCommonParams();
        // Unlike search(), this request always uses vodType "all" and sends no vodId; the keyword,
        // typed text and searchMode are the same.
        Kv kv = Kv.by("vodPinYin", vodTitle).set("page", page).set("vodType", "all").set("tag", "").set("vodTitle", StringUtils.isNotEmpty(keyword) ? keyword : "");
        kv.set("searchMode", searchMode);
        params.put("data", kv.toJson());
        aviLoading.show();
        MainApp.getInstance().myOkHttp.get().url(ServiceList.SEARCH_URL)
                .params(params)
                .enqueue(new GsonResponseHandler<ResponseData<SearchResult>>() {
                    @Override
                    public void onSuccess(int statusCode, ResponseData<SearchResult> response) {
                        if (isDestroyed()) return;
                        handleMoreResult(statusCode, response);

                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if (isDestroyed()) return;

                        aviLoading.hide();
                        // Undoes the increment so that retrying fetches the same page;
                        // finishLoadMore releases the grid's loading state.
                        page = page - 1;
                        ToastUtil.showToast("加载更多失败：" + errorMsg);
                        hrvContent.finishLoadMore();
                    }

                    // A non-empty page is appended. An empty list means the end: a toast is shown
                    // and load-more is turned off. A non-zero code lowers page, as onFailure does.
                    // finishLoadMore runs on every path.
                    public void handleMoreResult(int statusCode, ResponseData<SearchResult> results) {
                        aviLoading.hide();
                        if (results.getCode() == 0) {

                            boolean loadSuccess = true;
                            if (ObjectUtils.isNotEmpty(results.getData())
                                    && ObjectUtils.isNotEmpty(results.getData().getList())) {
                                total = results.getData().getTotal();
                                // The size before appending is where the new rows start. With 20
                                // shown rows and 8 kept from the reply, items 20 to 27 are
                                // reported as inserted.
                                int start = contentList.size();
                                for (SearchResultEntity searchResultEntity : results.getData().getList()) {
                                    Kv searchEntityKv = Kv.fromJson(searchResultEntity.toJson());
                                    if (MainDataPresenter.getInstance().isFilterTips()) {
                                        if (searchEntityKv.getStr("title").contains("温馨提示")) {
                                            continue;
                                        } else {
                                            contentList.add(searchEntityKv);
                                        }
                                    } else {
                                        contentList.add(searchEntityKv);
                                    }
                                }

                                hrvContent.requestFocus();
                                contentAdapter.notifyItemRangeInserted(start, contentList.size() - start);
                            } else {
                                ToastUtil.showToast("没有更多数据了");
                                loadSuccess = false;
                            }
                            // Stays true even when every row on the page was filtered out, so the
                            // next scroll requests the page after it.
                            hrvContent.setHasMoreData(loadSuccess);
                        } else {
                            page = page - 1;
                            ToastUtil.showToast("加载更多失败：" + results.getMessage());
                        }
                        hrvContent.finishLoadMore();
                    }
                });
    }

    /**
     * Ends the analytics span and unbinds the views; callbacks check isDestroyed before they use
     * the views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TCAgent.onPageEnd(this, "搜索页");
        ButterKnife.unbind(this);
    }

    /**
     * onResume and onPause start and end the page span each time the screen becomes visible or
     * hidden.
     */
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
     * Shows the cached QR image if one exists; otherwise requests a new code and caches the reply
     * for the next time the panel opens.
     */
    public void loadQrCode() {
        if (ObjectUtils.isNotEmpty(qrCodeInfo)) {
            imgQrCode.setImageURI(qrCodeInfo.getStr("qrcode"));
        } else {
            Map<String, String> params = MainApp.getCommonParams();
            // The requested code carries "wxInput;" followed by this device's IP address, a colon
            // and DeviceServer.PORT.
            params.put("data", Kv.by("parameter", "wxInput;" + NetworkUtils.getIpAddress(this) + ":"+ DeviceServer.PORT).toJson());
            MainApp.getInstance()
                    .myOkHttp
                    .get()
                    .url(ServiceList.QRCODE_URL)
                    .params(params)
                    .enqueue(new GsonResponseHandler<ResponseData<Kv>>() {

                        @Override
                        public void onSuccess(int statusCode, ResponseData<Kv> response) {
                            if (isDestroyed()) return;
                            handleQrCodeResult(statusCode, response);
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // A failure only shows a toast; the panel stays open without an image,
                            // and the next toggle requests again.
                            ToastUtils.showRoundRectToast("申请二维码失败", errorMsg);
                        }

                        public void handleQrCodeResult(int statusCode, ResponseData<Kv> response) {
                            if (response.getCode() == 0) {
                                // Posting to a view runs the cache write and image update on the
                                // UI thread.
                                lloMain.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        qrCodeInfo = response.getData();
                                        imgQrCode.setImageURI(qrCodeInfo.getStr("qrcode"));
                                    }
                                });
                            } else {
                                ToastUtils.showRoundRectToast("申请二维码失败", response.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Subscribes to bus events until the activity's DESTROY event, delivering them on the main
     * thread so handlers can change views. The subscription is also added to the base class's
     * disposables.
     */
    private void registerBus() {
        RxBus2.getInstance()
                .toObservable(BusEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BusEvent>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BusEvent busEvent) {
                        handleBusEvent(busEvent);
                    }

                    // Only WxInputEvent is acted on; the PhoneLinkEvent branch is empty.
                    public void handleBusEvent(BusEvent busEvent) {
                        if (busEvent instanceof PhoneLinkEvent) {
                        } else if (busEvent instanceof WxInputEvent) {
                            onWxInput((WxInputEvent) busEvent);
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

    /**
     * Runs a QR-input search (mode 3) with the event's keyword and vodType, but only when this
     * activity is MainApp's current activity. The QR panel stays open, because resetInputMode is
     * not called.
     */
    private void onWxInput(WxInputEvent busEvent) {
        if (MainApp.getCurrentActivity() == SearchActivity.this) {
            keyword = busEvent.getKeyword();
            vodType = busEvent.getVodType();
            searchMode = 3;
            // Repeats the focus steps of the key grid's focus listener, so the buttons can take
            // focus after remote input.
            focusBorder.setVisible(false);
            btnClear.setFocusable(true);
            btnDelete.setFocusable(true);
            btnSearch.setFocusable(true);
            btnChinese.setFocusable(true);
            page = 0;
            search();
        }
    }
}
