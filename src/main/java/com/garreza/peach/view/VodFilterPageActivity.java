/*
 * Shows a TV grid of content items for one site page, fetched through the shared hot-sites
 * presenter, with a hidden panel of filter sections that the Menu key opens. Once onDataLoaded
 * runs it inflates the layout, parses the "pageConfig" intent extra, builds a white focus border,
 * wires listeners, requests the first page and subscribes to bus events. The first response
 * creates a FilterPageDataPresenter. Both inner adapters, loadMore and applyFilter read that one
 * presenter, so sections, contents and counts share its state. Filter choices arrive as
 * FilterWordsEvent on the bus and reload the grid. Reaching the grid's end appends pages through
 * loadMore.
 */
package com.garreza.peach.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.MainApp;
import com.garreza.peach.R;
import com.garreza.peach.adapter.FilterWordsHeaderAdapter;
import com.garreza.peach.adapter.PlaceholderAdapter;
import com.garreza.peach.adapter.VodContentAdapter;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.listener.KvRecyclerViewItemListener;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.presenter.FilterPageDataPresenter;
import com.garreza.peach.presenter.HotSitesDataPresenter;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.rxjava.BusEvent;
import com.garreza.peach.rxjava.FilterErrorEvent;
import com.garreza.peach.rxjava.FilterWordsEvent;
import com.garreza.peach.rxjava.KvActionEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.ScrollToTopEvent;
import com.garreza.peach.utils.CommonUtils;
import com.garreza.peach.utils.ToastUtil;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.StaggeredGridLayoutManager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.pedaily.yc.ycdialoglib.loading.ViewLoading;
import com.tapadoo.alerter.Alerter;
import com.tapadoo.alerter.OnHideAlertListener;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

@SuppressLint("ValidFragment")
public class VodFilterPageActivity extends BaseActivity {

    /**
     * Filter panel container. Only onKeyDown changes its visibility, and it keeps it in step with
     * filterPanelShown.
     */
    @Bind(R.id.lloFilter)
    LinearLayout lloFilter;
    /**
     * Root layout. It is scaled by DisplayManager and also posts the delayed focus and header
     * updates.
     */
    @Bind(R.id.lloMain)
    RelativeLayout lloMain;
    @Bind(R.id.trvFilterSectionView)
    TvRecyclerView trvFilterSectionView;
    @Bind(R.id.tvContentView)
    TvRecyclerView tvContentView;
    @Bind(R.id.txtMenuName)
    TextView txtMenuName;

    /**
     * Null until bindData runs on the first page response. The adapters read it directly, and
     * onKeyDown checks it for null before use.
     */
    private FilterPageDataPresenter filterPresenter;
    private MovieDataAdapter movieAdapter;
    private FilterAdapter filterAdapter;
    private HotSitesDataPresenter hotSitesPresenter;

    /**
     * Parsed from the "pageConfig" intent extra. Its "title" feeds the header, and it is passed to
     * both presenters.
     */
    private Kv pageConfig;
    private FocusBorder focusBorder;
    private final String tag = VodFilterPageActivity.class.getSimpleName();
    /**
     * When true, bindData clears it and moves focus into the content grid after a short delay.
     */
    private boolean pendingFocus = false;
    /**
     * True while the filter panel is visible. Back uses it to close the panel before leaving the
     * page.
     */
    private boolean filterPanelShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same page label that onDestroy passes to onPageEnd, so the analytics start and
        // end pair up.
        TCAgent.onPageStart(this, "外站筛选页");
    }

    @Override
    void onDataLoaded() {
        // The order matters. ButterKnife can bind only after the layout is set. pageConfig must be
        // parsed and focusBorder built before setupListeners, which reads the title and hands the
        // border to item listeners.
        setContentView(R.layout.activity_filter_page);
        ButterKnife.bind(this);
        DisplayManager.scaleView(lloMain);
        pageConfig = Kv.fromJson(this.getIntent().getStringExtra("pageConfig"));
        // The border is built once and reused if onDataLoaded runs again.
        if (null == this.focusBorder) {
            this.focusBorder = new FocusBorder.Builder().asColor().borderColor(getResources().getColor(android.R.color.white)).borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f).shadowColor(getResources().getColor(android.R.color.white)).shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18f).build(this);
        }
        setupListeners();
        loadData();
        subscribeEvents();
    }

    private void setupListeners() {
        // Any relayout of the section list, such as setting its adapter or showing the panel,
        // pulls focus onto it.
        trvFilterSectionView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                trvFilterSectionView.requestFocus();
            }
        });
        trvFilterSectionView.setSpacingWithMargins(20, 20);
        trvFilterSectionView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // 自定义获焦边框效果
                CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1.0f, 0f);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
            }
        });
        // Any relayout of the content grid pulls focus onto it as well, so whichever list lays out
        // last ends up holding focus.
        tvContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                tvContentView.requestFocus();
            }
        });
        tvContentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus clears the app-wide content-focused flag. Only the delayed runnable
                // in bindData sets it back to true.
                if (!hasFocus) {
                    MainApp.setContentFocused(false);
                }
            }
        });
        // bindData replaces this listener with a KvRecyclerViewItemListener. So the
        // filterPanelShown check applies only before the first page is bound.
        tvContentView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                if (!filterPanelShown) {
                    // 自定义获焦边框效果
                    CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1.0f, 0f);
                }
            }
        });
        tvContentView.setSpacingWithMargins(20, 20);
        // The plain title is shown until bindData appends the page count.
        txtMenuName.setText(pageConfig.getStr("title"));
    }

    private void loadData() {
        requestData();
    }

    /**
     * Shows or dismisses the blocking loading dialog. The error path of requestData does not
     * dismiss it itself; it relies on the FilterErrorEvent branch in subscribeEvents.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            ViewLoading.show(this, "加载中,请稍候....");
        } else {
            ViewLoading.dismiss(this);
        }
    }

    public void requestData() {
        // The presenter is fetched lazily from the MainDataPresenter singleton and kept for later
        // calls.
        if (null == hotSitesPresenter) {
            hotSitesPresenter = MainDataPresenter.getInstance().getHotSitesDataPresenter();
        }

        showLoading(true);
        hotSitesPresenter.requestPage(pageConfig, "", new IAppCallback<Kv>() {
            @Override
            public void onSuccess(Kv data) {
                // The response can arrive after the activity is gone. onDestroy unbinds the views,
                // so the callback stops here.
                if (isDestroyed()) return;
                showLoading(false);
                bindData(data);
            }

            @Override
            public void onError(String tips) {
                // The error is posted to the bus instead of being shown here. The subscriber
                // observes on the main thread, so the alert is shown there whichever thread this
                // callback runs on.
                RxBus2.getInstance().post(new FilterErrorEvent("访问页面失败", tips));
            }
        });
    }

    /**
     * Called by the content grid's load-more listener. When hasMoreData is false, the grid is told
     * there is no more data and no request is made.
     */
    private void loadMore() {
        // The dialog is shown before the hasMore check, so the no-more branch below has to dismiss
        // it again.
        showLoading(true);
        if (tvContentView != null) {
            // The count is captured before loading so the insert notification starts at the old
            // end. For example, with 40 items loaded and 20 added it calls
            // notifyItemRangeInserted(40, 20).
            final int position = filterPresenter.getContentCount();
            boolean hasMore = filterPresenter.hasMoreData();
            // The grid learns the current state before any request, so an exhausted presenter
            // stops further load-more calls.
            tvContentView.setHasMoreData(hasMore);
            if (hasMore) {
                filterPresenter.loadPage(false, new IAppCallback<Kv>() {
                    @Override
                    public void onSuccess(Kv data) {
                        if (isDestroyed()) return;
                        showLoading(false);
                        movieAdapter.notifyItemRangeInserted(position, filterPresenter.getContentCount() - position);
                        // Ends the grid's load-more state on both success and error, so scrolling
                        // to the end can trigger it again.
                        tvContentView.finishLoadMore();
                    }

                    @Override
                    public void onError(String tips) {
                        if (isDestroyed()) return;
                        showLoading(false);
                        tvContentView.finishLoadMore();
                        showAlert("发生错误", tips);
                    }
                });
            } else {
                showLoading(false);
            }
        }
    }

    /**
     * Each call builds a new presenter and new adapters from the page response, so earlier filter
     * selections and appended pages are discarded.
     */
    private void bindData(Kv kv) {

        filterPresenter = new FilterPageDataPresenter(pageConfig, kv);

        filterAdapter = new FilterAdapter();
        trvFilterSectionView.setAdapter(filterAdapter);

        movieAdapter = new MovieDataAdapter();
        tvContentView.setAdapter(movieAdapter, true);
        // Replaces the item listener from setupListeners. The new one receives the presenter's
        // content list and the shared focus border.
        tvContentView.setOnItemListener(new KvRecyclerViewItemListener(filterPresenter.getContents(), focusBorder));
        tvContentView.setHasMoreData(filterPresenter.hasMoreData());
        tvContentView.scrollToPosition(0);
        tvContentView.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        tvContentView.invalidate();

        if (pendingFocus) {
            pendingFocus = false;

            // The focus move is posted 100 ms later instead of running inline. It then selects
            // position 1, the second item.
            tvContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvContentView.requestFocus();
                    MainApp.setContentFocused(true);
                    tvContentView.setSelection(1);
                }
            }, 100);
        }

        // Appends the page count to the title. For example, title "Movies" with 12 pages shows
        // "Movies,共12页".
        txtMenuName.setText(String.format("%s,共%d页", pageConfig.getStr("title"), filterPresenter.getPageCount()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding here is why every async callback checks isDestroyed before touching views.
        ButterKnife.unbind(this);
        TCAgent.onPageEnd(this, "外站筛选页");
    }

    /**
     * One header row per filter section, read live from filterPresenter.
     */
    class FilterAdapter extends RecyclerView.Adapter {

        public FilterAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType always returns 0, so every holder is a FilterWordsHeaderAdapter. The
            // placeholder branch is taken only for a nonzero view type.
            if (viewType != 0) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_placeholder, parent, false);
                return new PlaceholderAdapter(view);
            } else {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_filter_header, parent, false);
                return new FilterWordsHeaderAdapter(view, focusBorder);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FilterWordsHeaderAdapter) {
                FilterWordsHeaderAdapter filterWordsHeaderAdapter = (FilterWordsHeaderAdapter) holder;
                // Passes the section, its index and the presenter's current selection for that
                // section, so a rebound row shows the chosen word.
                filterWordsHeaderAdapter.bind(filterPresenter.getSection(position), position, filterPresenter.getSelection(position));
            }
        }

        @Override
        public int getItemCount() {
            // Requires filterPresenter to be set. This holds because the adapter is created only
            // in bindData, after the presenter.
            return filterPresenter.getSectionCount();
        }
    }

    /**
     * Grid adapter over the presenter's content list. Every holder is a VodContentAdapter.
     */
    class MovieDataAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_movie_content, parent, false);
            return new VodContentAdapter(view);
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast requires the grid to use the library's StaggeredGridLayoutManager.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            if (holder instanceof VodContentAdapter) {
                VodContentAdapter adapter = (VodContentAdapter) holder;
                // Each cell spans one column. Its height is 220 dp converted to pixels, then
                // scaled by DisplayManager to match the scaled layout.
                layoutParams.span = 1;
                layoutParams.height = DisplayManager.scaleSize(CommonUtils.dip2px(
                    MainApp.getContext(), 220.0f));
                adapter.bind(filterPresenter.getContent(position));
            } else {
                // Any other holder type is collapsed to zero height in a single column.
                layoutParams.span = 1;
                layoutParams.height = 0;
            }
            holder.itemView.setLayoutParams(layoutParams);

        }

        @Override
        public int getItemCount() {
            // Read live, so loadMore can compute the inserted range from the count before and
            // after loadPage.
            return filterPresenter.getContentCount();
        }
    }

    /**
     * Stores the chosen key and value on the presenter, then reloads with loadPage(true); loadMore
     * passes false when appending.
     */
    private void applyFilter(FilterWordsEvent filterEvent) {
        filterPresenter.setFilter(filterEvent.getKey(), filterEvent.getValue());
        showLoading(true);
        // The border is hidden during the reload. Both the success and error callbacks show it
        // again.
        focusBorder.setVisible(false);
        filterPresenter.loadPage(true, new IAppCallback<Kv>() {
            @Override
            public void onSuccess(Kv data) {
                if (isDestroyed()) return;
                showLoading(false);
                focusBorder.setVisible(true);
                // Only a response with a "content" key refreshes the grid. Otherwise a toast is
                // shown and no adapter notification is made.
                if (data.containsKey("content")) {
                    trvFilterSectionView.requestFocus();
                    // A full refresh is used because the filtered result replaces the list rather
                    // than extending it.
                    movieAdapter.notifyDataSetChanged();
                    tvContentView.setHasMoreData(filterPresenter.hasMoreData());
                    // After one second, the header is updated with the new page count, the grid
                    // scrolls to the top and focus returns to the section list.
                    lloMain.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) return;
                            txtMenuName.setText(String.format("%s,共%d页", pageConfig.getStr("title"), filterPresenter.getPageCount()));

                            tvContentView.scrollToPosition(0);
                            trvFilterSectionView.requestFocus();
                        }
                    }, 1000);
                } else {
                    ToastUtil.showToastLong("无符合过滤条件的影片!");
                }
            }

            @Override
            public void onError(String tips) {
                showLoading(false);
                focusBorder.setVisible(true);
                showAlert("读取影视网站失败", tips);
            }
        });
    }

    private void subscribeEvents() {
        // Receives every BusEvent until the activity's DESTROY event, delivered on the main
        // thread. The subscription is added to disposables. Unlisted event types are ignored.
        RxBus2.getInstance().toObservable(BusEvent.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Object objEvent) {
                BusEvent event = (BusEvent) objEvent;
                if (event instanceof ScrollToTopEvent) {
                    tvContentView.scrollToPositionWithOffset(0, 0, false);
                } else if (event instanceof KvActionEvent) {
                    handleKvAction(((KvActionEvent) event));
                    // A KvActionEvent is passed to handleKvAction, and then this page always
                    // closes.
                    finish();
                } else if (event instanceof FilterErrorEvent) {
                    showLoading(false);
                    // Handles errors that requestData posts: it dismisses the loading dialog and
                    // shows the alert.
                    showAlert(((FilterErrorEvent) event).getTitle(), ((FilterErrorEvent) event).getMessage());
                } else if (event instanceof FilterWordsEvent) {
                    applyFilter((FilterWordsEvent) event);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void showAlert(String title, String tips) {
        // Shows a five-second banner on the key_select background. The hide listener does nothing.
        Alerter.create(this).setTitle(title).setText(tips).setBackgroundColorRes(R.color.key_select).setDuration(5000L).setOnHideListener(new OnHideAlertListener() {
            @Override
            public void onHide() {
            }
        }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the filter panel first
                if (filterPanelShown) {
                    filterPanelShown = false;
                    lloFilter.setVisibility(View.GONE);
                    // Consuming Back here keeps the activity open while the panel closes.
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // Menu opens the filter panel when there are filter sections
                if (null != filterPresenter && !filterPanelShown) {
                    if (filterPresenter.getSectionCount() > 0) {
                        filterPanelShown = true;
                        // The panel is made visible at once. Focus moves to the section list 500
                        // ms later, guarded against a destroyed activity.
                        lloMain.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed()) return;
                                trvFilterSectionView.requestFocus();
                            }
                        }, 500);
                        lloFilter.setVisibility(View.VISIBLE);
                        return true;
                    }
                }
                break;
            default:
                break;
        }

        // Unhandled keys, and Back or Menu when no branch consumed them, go to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    private void handleKvAction(KvActionEvent event) {
    }
}
