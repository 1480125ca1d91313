/*
 * Shows a vertical list of page sections for the page that the "pageConfig" intent extra
 * describes, fetched through the shared hot-sites presenter. onDataLoaded builds the views, focus
 * border and list layout manager, then requests the page and subscribes to bus events. Each
 * response is wrapped in a new PageDataPresenter and rendered by a PageSectionAdapter. A
 * SwitchContentEvent replaces pageConfig, refetches and rebinds, then moves focus into the list.
 * Loading more makes no request; it only announces an inserted range worked out from the
 * presenter's page index and size.
 */
package com.garreza.peach.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.MainApp;
import com.garreza.peach.R;
import com.garreza.peach.adapter.PageSectionAdapter;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.presenter.HotSitesDataPresenter;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.presenter.PageDataPresenter;
import com.garreza.peach.rxjava.BusEvent;
import com.garreza.peach.rxjava.ErrorEvent;
import com.garreza.peach.rxjava.KvActionEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.ScrollToTopEvent;
import com.garreza.peach.rxjava.SwitchContentEvent;
import com.blankj.utilcode.util.ObjectUtils;
import com.owen.tvrecyclerview.TwoWayLayoutManager;
import com.owen.tvrecyclerview.widget.ListLayoutManager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.pedaily.yc.ycdialoglib.loading.ViewLoading;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

@SuppressLint("ValidFragment")
public class VodPageActivity extends BaseActivity {

    @Bind(R.id.lloMain)
    LinearLayout lloMain;
    @Bind(R.id.tvContentView)
    TvRecyclerView tvContentView;
    @Bind(R.id.txtMenuName)
    TextView txtMenuName;

    /**
     * Replaced on every bindData call. The load-more listener reads whichever presenter is
     * current.
     */
    private PageDataPresenter pagePresenter;
    private PageSectionAdapter sectionAdapter;
    private HotSitesDataPresenter hotSitesPresenter;

    /**
     * Starts from the intent extra. switchContent replaces it with the event's "data" object.
     */
    private Kv pageConfig;
    private FocusBorder focusBorder;
    private final String tag = VodPageActivity.class.getSimpleName();
    /**
     * Only switchContent sets it, so focus jumps into the list after a content switch but not on
     * first load.
     */
    private boolean pendingFocus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TCAgent.onPageStart(this, "精选页");
    }

    @Override
    void onDataLoaded() {
        setContentView(R.layout.activity_page);
        ButterKnife.bind(this);
        DisplayManager.scaleView(lloMain);
        pageConfig = Kv.fromJson(this.getIntent().getStringExtra("pageConfig"));
        if (null == this.focusBorder) {
            this.focusBorder = new FocusBorder.Builder().asColor().borderColor(getResources().getColor(android.R.color.white)).borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f).shadowColor(getResources().getColor(android.R.color.white)).shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18f).build(this);
        }
        setupListeners();
        loadData();
        subscribeEvents();
        ViewLoading.dismiss(this);
    }

    private void setupListeners() {
        // Losing focus clears the app-wide content-focused flag. The delayed runnable in bindData
        // sets it back to true.
        tvContentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    MainApp.setContentFocused(false);
                }
            }
        });
        // The vertical list layout manager is set in code before any adapter is attached.
        ListLayoutManager manager = new ListLayoutManager(this, TwoWayLayoutManager.Orientation.VERTICAL);
        tvContentView.setLayoutManager(manager);


        tvContentView.setSpacingWithMargins(20, 20);

        txtMenuName.setText(pageConfig.getStr("title"));
    }

    private void loadData() {
        requestData();
    }

    private void showLoading(boolean isShow) {
        if (isShow) {
            ViewLoading.show(this, "加载中,请稍候....");
        } else {
            ViewLoading.dismiss(this);
        }
    }

    public void requestData() {
        if (null == hotSitesPresenter) {
            hotSitesPresenter = MainDataPresenter.getInstance().getHotSitesDataPresenter();
        }

        showLoading(true);
        hotSitesPresenter.requestPage(pageConfig, "", new IAppCallback<Kv>() {
            @Override
            public void onSuccess(Kv data) {
                // Stops if the activity was destroyed before the response arrived, since onDestroy
                // unbinds the views.
                if (isDestroyed()) return;
                showLoading(false);
                bindData(data);
            }

            @Override
            public void onError(String tips) {
                RxBus2.getInstance().post(new ErrorEvent("拉取数据失败", tips));
            }
        });
    }

    /**
     * Each call builds a new presenter and adapter, so switching content drops the previous list
     * state.
     */
    private void bindData(Kv kv) {

        pagePresenter = new PageDataPresenter(kv);

        sectionAdapter = new PageSectionAdapter(pagePresenter, this.focusBorder);
        tvContentView.setAdapter(sectionAdapter, true);

        tvContentView.setHasMoreData(pagePresenter.hasMoreData());
        tvContentView.scrollToPosition(0);
        tvContentView.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                showLoading(true);
                if (tvContentView != null) {
                    // No data is fetched here. The inserted range comes from the page index and
                    // page size. For example, index 1 and size 10 announce 10 items inserted at
                    // position 20.
                    int page = pagePresenter.getPageIndex();
                    // hasNextPage decides whether the grid will fire load-more again.
                    tvContentView.setHasMoreData(pagePresenter.hasNextPage());
                    sectionAdapter.notifyItemRangeInserted((page + 1) * pagePresenter.getPageSize(), pagePresenter.getPageSize());
                    tvContentView.finishLoadMore();
                }
                showLoading(false);
            }
        });
        tvContentView.invalidate();

        if (pendingFocus) {
            pendingFocus = false;

            // Set by switchContent. After 100 ms, focus moves into the list, the content flag is
            // set and position 1 is selected.
            tvContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvContentView.requestFocus();
                    MainApp.setContentFocused(true);
                    tvContentView.setSelection(1);
                }
            }, 100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        TCAgent.onPageEnd(this, "精选页");
    }

    private void subscribeEvents() {
        // Receives bus events on the main thread until DESTROY. ScrollToTopEvent,
        // SwitchContentEvent and KvActionEvent are handled, and other types are ignored.
        RxBus2.getInstance().toObservable(BusEvent.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Object objEvent) {
                BusEvent event = (BusEvent) objEvent;
                if (event instanceof ScrollToTopEvent) {
                    tvContentView.scrollToPositionWithOffset(0, 0, false);
                } else if (event instanceof SwitchContentEvent) {
                    switchContent(((SwitchContentEvent) event).getData());
                } else if (event instanceof KvActionEvent) {
                    handleKvAction(((KvActionEvent) event));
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

    private void switchContent(Kv kv) {
        // Runs only once requestData has created the hot-sites presenter, since isNotEmpty is
        // false for a null object.
        if (ObjectUtils.isNotEmpty(hotSitesPresenter)) {
            pageConfig = kv.getAsKv("data");
            showLoading(true);
            hotSitesPresenter.requestPage(pageConfig, "", new IAppCallback<Kv>() {
                @Override
                public void onSuccess(final Kv data) {
                    if (isDestroyed()) return;
                    // View.post runs the rebind on the UI thread, whichever thread delivered the
                    // response.
                    lloMain.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false);
                            pendingFocus = true;
                            bindData(data);
                        }
                    });
                }

                @Override
                public void onError(String tips) {
                    // On failure the loading dialog is dismissed, and the current list stays bound
                    // while the error is posted to the bus.
                    showLoading(false);
                    RxBus2.getInstance().post(new ErrorEvent("拉取数据失败", tips));
                }
            });
        }
    }

    private void handleKvAction(KvActionEvent event) {
    }
}
