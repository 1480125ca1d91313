/*
 * Drives a search screen built from two TvRecyclerView lists, a site list and a content grid, each
 * backed by a VodBaseAdapter subclass. A white FocusBorder is passed to both adapters and moved by
 * the grid onto its selected item. Setup waits for onDataLoaded, which inflates and binds the
 * views, scales the root, builds the border, then subscribes to the event bus and wires listeners
 * and adapters, in that order. Page-tracking calls bracket the lifecycle, and onDestroy cancels
 * the presenter's work and unbinds the views.
 */
package com.garreza.peach.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.Process.EventProcess;
import com.garreza.peach.R;
import com.garreza.peach.adapter.VodBaseAdapter;
import com.garreza.peach.adapter.VodBaseHolder;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.presenter.CrossSearchPresenter;
import com.garreza.peach.rxjava.BusEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.utils.CommonUtils;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Search screen with a site list and a content grid that share one focus border. Views are bound
 * in onDataLoaded rather than onCreate.
 */
public class CrossSearchActivity extends BaseActivity {
    private final String tag = "CrossSearchActivity";
    @Bind(R.id.txtMenuName)
    TextView txtMenuName;
    @Bind(R.id.txtVodTitle)
    TextView txtVodTitle;
    @Bind(R.id.txtDataSize)
    TextView txtDataSize;
    @Bind(R.id.tvrSiteList)
    TvRecyclerView tvrSiteList;
    @Bind(R.id.tvrContentView)
    TvRecyclerView tvrContentView;
    @Bind(R.id.lloMain)
    LinearLayout lloMain;
    /**
     * These adapter fields are package-visible, unlike presenter and focusBorder, and stay null
     * until initAdapters runs.
     */
    SiteListAdapter siteListAdapter;
    ContentBaseAdapter contentAdapter;
    private CrossSearchPresenter presenter;
    private FocusBorder focusBorder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the page start under the same page name that onResume, onPause and onDestroy
        // later use.
        TCAgent.onPageStart(this, "强力搜索页");
    }


    void onDataLoaded() {
        // The layout must be set before ButterKnife.bind, because binding looks up every @Bind id
        // in the inflated view tree and throws if one is missing.
        setContentView(R.layout.activity_cross_search);
        ButterKnife.bind(this);
        DisplayManager.scaleView(lloMain);

        // Built before initListeners and initAdapters, because both adapters take it in their
        // constructors and the grid's selection callback dereferences it.
        focusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(android.R.color.white))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2.0f)
                .shadowColor(getResources().getColor(android.R.color.white))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 10.0f)
                .build(this);
        subscribeBus();
        initListeners();
        initAdapters();
    }

    private void initListeners() {
        tvrSiteList.setSpacingWithMargins(10, 10);
        tvrSiteList.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView tvRecyclerView, View view, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView tvRecyclerView, View view, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView tvRecyclerView, View view, int position) {

            }
        });
        tvrContentView.setSpacingWithMargins(40, 20);
        tvrContentView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView tvRecyclerView, View view, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView tvRecyclerView, View view, int position) {
                // Only the content grid shows and repositions the border; a selection in the site
                // list leaves it where it is.
                focusBorder.setVisible(true);
                CommonUtils.onMoveFocusBorder(focusBorder, view, 1.0f, 0.0f);
            }

            @Override
            public void onItemClick(TvRecyclerView tvRecyclerView, View view, int position) {

            }
        });
        // TvRecyclerView calls this when the grid asks for more items, and the request is routed
        // to loadMore.
        tvrContentView.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

    }

    private void initAdapters() {
        // onDestroy calls cancelAll on this field without a null check, so it must be assigned
        // during onDataLoaded.
        presenter = CrossSearchPresenter.getInstance();
        // Both adapters start with a null list and a null event handler, and both share the single
        // focusBorder.
        siteListAdapter = new SiteListAdapter(null, focusBorder, null);
        tvrSiteList.setAdapter(siteListAdapter);
        contentAdapter = new ContentBaseAdapter(null, focusBorder, null);
        tvrContentView.setAdapter(contentAdapter);
    }

    private void loadMore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.cancelAll();
        TCAgent.onPageEnd(this, "强力搜索页");
        // Runs the generated unbind, which nulls the six view fields after the presenter has been
        // cancelled.
        ButterKnife.unbind(this);
    }

    @Override
    protected void onResume() {
        // Pairs with onPause, so each return to the foreground is reported as a new page start.
        super.onResume();
        TCAgent.onPageStart(this, "强力搜索页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "强力搜索页");
    }

    private void subscribeBus() {
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, and
        // observeOn delivers each BusEvent on the main thread so handlers may touch views.
        RxBus2.getInstance().toObservable(BusEvent.class).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BusEvent>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The disposable is kept in disposables alongside the activity's
                        // other subscriptions.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BusEvent busEvent) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    class SiteListAdapter extends VodBaseAdapter {
        public SiteListAdapter(List<Kv> list, FocusBorder focusBorder, EventProcess eventProcess) {
            super(list, focusBorder, eventProcess);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only VodBaseHolder instances are bound here; any other holder type is ignored.
            if (holder instanceof VodBaseHolder) {

            }
        }
    }

    private class ContentBaseAdapter extends VodBaseAdapter {
        public ContentBaseAdapter(List<Kv> list, FocusBorder focusBorder, EventProcess eventProcess) {
            super(list, focusBorder, eventProcess);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // Always returns 0, so the grid lays out no items whatever list the base adapter
            // holds.
            return 0;
        }
    }
}
