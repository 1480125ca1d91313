/*
 * Shows a two-pane browser for one media type: a row of classifies above a spannable grid of media
 * items, both on TvRecyclerViews with a shared white focus border. The intent's "media_type" and
 * "title" extras choose and label the list. Moving the selection in the classify row reloads the
 * grid for the new classify. The grid pages in more items on demand, and clicking a "detail" item
 * opens VodDetailActivity. The adapters read classifyList, selectedIndex and presenter.gridList
 * straight from the activity, so these must be in place before the adapters are attached.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.R;
import com.garreza.peach.adapter.MovieContentAdapter;
import com.garreza.peach.adapter.MovieTypeAdapter;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.MediaGrid;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.presenter.IPresenterCallback;
import com.garreza.peach.presenter.MovieContentFragmentPresenter;
import com.garreza.peach.utils.CommonUtils;
import com.garreza.peach.utils.ToastUtil;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.SpannableGridLayoutManager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;
import java.util.Map;

public class VideoListActivity extends BaseActivity
{
    private FocusBorder focusBorder;
    private MovieContentFragmentPresenter presenter;
    /**
     * Created only after the classify list has loaded; until then the classify row has no adapter.
     */
    private TypeBaseAdapter typeAdapter;
    private ContentBaseAdapter contentAdapter;

    @Bind(R.id.vRContentView)
    TvRecyclerView vRContentView;
    @Bind(R.id.vRTypeView)
    TvRecyclerView vRTypeView;
    @Bind(R.id.lloMain)
    LinearLayout lloMain;
    @Bind(R.id.txtTitle)
    TextView txtTitle;

    private String title;
    private String mediaType;

    /**
     * Classify names from the presenter; selectedIndex indexes into this list for every content
     * load.
     */
    private List<String> classifyList;
    /**
     * Previous and current classify positions; both rows are re-bound on a change so the old
     * highlight clears and the new one shows.
     */
    private int previousIndex = 0;
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    void onDataLoaded()
    {
        setContentView(R.layout.activity_video_list);
        ButterKnife.bind(this);
        DisplayManager.scaleView(lloMain);

        // A white 2 dip border with an 18 dip white shadow, moved onto whichever item gains focus
        // in either list.
        focusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(android.R.color.white))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2)
                .shadowColor(getResources().getColor(android.R.color.white))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18)
                .build(this);

        // Read before setupListeners and setupAdapters, which use them for the title and the
        // presenter.
        mediaType = getIntent().getStringExtra("media_type");
        title = getIntent().getStringExtra("title");

        setupListeners();
        setupAdapters();
    }

    private void setupListeners()
    {
        txtTitle.setText(title);

        vRTypeView.setSpacingWithMargins(20, 0);
        vRTypeView.setOnItemListener(new SimpleOnItemListener()
        {
            // Selection follows focus: the border moves, the old and new rows re-bind, and content
            // reloads only when the position actually changed. E.g. moving from 2 to 5 sets
            // previousIndex to 2 and selectedIndex to 5 and loads classify 5, while focus landing
            // back on 5 loads nothing.
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position)
            {
                CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1.0f, CommonUtils.dip2px(VideoListActivity.this, 20f));

                previousIndex = selectedIndex;
                selectedIndex = position;
                typeAdapter.notifyItemChanged(previousIndex);
                typeAdapter.notifyItemChanged(selectedIndex);

                if (selectedIndex != previousIndex) {
                    loadContent();
                }
            }

            // A click re-binds the same way but always reloads, even for the classify already
            // shown.
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position)
            {
                previousIndex = selectedIndex;
                selectedIndex = position;
                typeAdapter.notifyItemChanged(previousIndex);
                typeAdapter.notifyItemChanged(selectedIndex);

                loadContent();
            }
        });

        vRContentView.setSpacingWithMargins(40, 20);
        vRContentView.setOnItemListener(new SimpleOnItemListener()
        {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position)
            {
                CommonUtils.onMoveFocusBorder(focusBorder, itemView, 1.0f, 0f);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position)
            {
                // The position indexes presenter.gridList, the same list the content adapter binds
                // from.
                MediaGrid grid = presenter.gridList.get(position);
                String gridType = grid.getGridType();

                // Only "detail" items act on a click; any other grid type is ignored.
                switch (gridType) {
                    case "detail":
                            Intent intent = new Intent(VideoListActivity.this, VodDetailActivity.class);
                            // The detail screen gets JSON arguments with dataFormat "douban", the
                            // item's media id and this list's media type, plus the current
                            // classify name.
                            intent.putExtra("arguments", Kv.by("dataFormat", "douban").set("id", grid.getMediaId()).set("type", mediaType).toJson());
                            intent.putExtra("classify", classifyList.get(selectedIndex));
                            startActivity(intent);
                            break;
                }
            }
        });

        vRContentView.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // Pages the current classify; on success the response's "count" entry gives how
                // many items the presenter added to gridList.
                presenter.loadMore(classifyList.get(selectedIndex), new IPresenterCallback<Map<String, Integer>>()
                {
                    @Override
                    public void onError(String error) {
                        ToastUtil.showToast("加载更多失败：" + error);
                        vRContentView.finishLoadMore();
                    }

                    @Override
                    public void onSuccess(Map<String, Integer> response) {
                        if (response != null) {
                            // The added block starts at the new size minus count; e.g. 36 items
                            // after adding 12 inserts 12 rows at position 24. A null response
                            // skips the notify, but the load-more state is still updated.
                            contentAdapter.notifyItemRangeInserted(presenter.gridList.size() - response.get("count"), response.get("count"));
                        }

                        // Load-more stays enabled until the presenter sets noMoreData.
                        vRContentView.setHasMoreData(!presenter.noMoreData);
                        vRContentView.finishLoadMore();
                    }
                });
            }
        });
    }

    private void loadContent() {
        // Normally already created by setupAdapters; this guard covers being called before that.
        if (presenter == null) {
            presenter = new MovieContentFragmentPresenter(mediaType);
        }

        // Loads the selected classify through the presenter; success refreshes the whole grid,
        // while an error only shows a toast.
        presenter.loadData(classifyList.get(selectedIndex), new IPresenterCallback()
        {
            @Override
            public void onError(String error) {
                ToastUtil.showToast("加载失败:" + error);
            }

            @Override
            public void onSuccess(Object response) {
                refreshContent();
            }
        });
    }

    /**
     * A new classify resets the grid: every item re-binds, the view scrolls to the top, and
     * load-more is re-enabled whatever the previous classify's state was.
     */
    private void refreshContent() {
        contentAdapter.notifyDataSetChanged();
        vRContentView.scrollToPosition(0);
        vRContentView.setHasMoreData(true);
        vRContentView.finishLoadMore();
    }

    private void setupAdapters()
    {
        // The classify list (douban's tags of the media type) comes first; the first classify's content follows.
        presenter = new MovieContentFragmentPresenter(mediaType);
        presenter.loadClassify(new IPresenterCallback<List<String>>()
        {
            @Override
            public void onSuccess(List<String> list) {
                // classifyList is assigned before the adapters are attached because their
                // getItemCount and bind read it directly.
                classifyList = list;
                typeAdapter = new TypeBaseAdapter();
                typeAdapter.activity = VideoListActivity.this;
                contentAdapter = new ContentBaseAdapter();
                contentAdapter.activity = VideoListActivity.this;
                vRTypeView.setAdapter(typeAdapter);
                vRContentView.setAdapter(contentAdapter);
                loadContent();
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast("加载失败:" + error);
            }
        });
    }

    class TypeBaseAdapter extends RecyclerView.Adapter
    {
        VideoListActivity activity;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_movie_type, parent, false);
            return new MovieTypeAdapter(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            MovieTypeAdapter adapter = (MovieTypeAdapter) holder;
            // Only the row at selectedIndex is drawn as focused.
            boolean isFocus = activity.selectedIndex == position;
            adapter.bind(isFocus, activity.classifyList.get(position));
        }

        @Override
        public int getItemCount()
        {
            return activity.classifyList.size();
        }
    }

    class ContentBaseAdapter extends RecyclerView.Adapter
    {
        VideoListActivity activity;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_movie_content, parent, false);
            return new MovieContentAdapter(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // The cast requires vRContentView's layout manager to be a SpannableGridLayoutManager;
            // each item spans 4 rows by 3 columns.
            SpannableGridLayoutManager.LayoutParams layoutParams = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

            layoutParams.rowSpan = 4;
            layoutParams.colSpan = 3;
            holder.itemView.setLayoutParams(layoutParams);

            MovieContentAdapter adapter = (MovieContentAdapter) holder;
            adapter.bind(activity.presenter.gridList.get(position));
        }

        @Override
        public int getItemCount() {
            // The count follows presenter.gridList, so inserts must be notified after the
            // presenter has appended its items.
            return activity.presenter.gridList.size();
        }
    }
}
