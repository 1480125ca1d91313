/*
 * Builds a grid page whose layout comes from the shared main data. Once the base class calls
 * onDataLoaded, the activity inflates its views, builds a white focus border, reads the page name
 * from the intent, and loads the model stored under that name plus "Page". The model's children
 * are passed to both the item listener and MyBaseAdapter. The model's orientation, spacing and
 * size configure a SpannableGridLayoutManager, and each bound cell takes its row and column span
 * from its own child model.
 */
package com.garreza.peach.view;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.MainApp;
import com.garreza.peach.Process.EventProcess;
import com.garreza.peach.R;
import com.garreza.peach.adapter.CommonBaseAdapter;
import com.garreza.peach.adapter.CommonBaseHolder;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.CommonLayoutBlock;
import com.garreza.peach.entity.CommonLayoutModel;
import com.garreza.peach.listener.CommonRecyclerViewItemListener;
import com.garreza.peach.presenter.MainDataPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.owen.tvrecyclerview.TwoWayLayoutManager;
import com.owen.tvrecyclerview.widget.SpannableGridLayoutManager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class VideoListCommonActivity extends BaseActivity {

    @Bind(R.id.trvContentView)
    TvRecyclerView trvContentView;

    @Bind(R.id.txtTitle1)
    TextView txtTitle1;
    @Bind(R.id.txtTitle2)
    TextView txtTitle2;
    @Bind(R.id.txtTitle3)
    TextView txtTitle3;

    @Bind(R.id.imvTitle1)
    SimpleDraweeView imvTitle1;
    @Bind(R.id.imvTitle2)
    SimpleDraweeView imvTitle2;
    @Bind(R.id.imvTitle3)
    SimpleDraweeView imvTitle3;

    @Bind(R.id.rloTitle)
    RelativeLayout rloTitle;

    @Bind(R.id.imvBackground)
    SimpleDraweeView imvBackground;



    /**
     * Filled in initListeners with the three bound title views in layout order, so the same index
     * pairs imvTitle1 with txtTitle1, and so on.
     */
    private List<SimpleDraweeView> titleImages = new ArrayList<>();
    private List<TextView> titleTexts = new ArrayList<>();
    /**
     * Built in onDataLoaded before setupRecyclerView runs, because MyBaseAdapter receives it in
     * its constructor and would otherwise get null.
     */
    public FocusBorder focusBorder;

    private CommonLayoutModel layoutModel;
    private List<CommonLayoutModel> childModels = new ArrayList<>();

    private EventProcess eventProcess;

    private MyBaseAdapter myBaseAdapter;

    private String pageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * View setup happens here rather than in onCreate, so views are bound only after the base
     * class reports its data. The order matters: loadData needs pageName, and the adapter needs
     * focusBorder.
     */
    @Override
    void onDataLoaded() {
        setContentView(R.layout.activity_video_list_common);
        ButterKnife.bind(this);

        focusBorder = new FocusBorder.Builder().asColor().borderColor(getResources().getColor(android.R.color.white)).borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                .shadowColor(getResources().getColor(android.R.color.white)).shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18f).build(this);

        // A missing extra makes the string concatenation in loadData produce the key "nullPage".
        pageName = getIntent().getStringExtra("page_name");


        initListeners();
        loadData();

    }

    private void initListeners() {

        titleImages.add(imvTitle1);
        titleImages.add(imvTitle2);
        titleImages.add(imvTitle3);

        titleTexts.add(txtTitle1);
        titleTexts.add(txtTitle2);
        titleTexts.add(txtTitle3);

        trvContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The first layout pass selects the first item; later ones keep the user's selection.
                trvContentView.setSelection(0);
                trvContentView.removeOnLayoutChangeListener(this);
            }
        });


    }



    private void loadData() {
        // The key is the page name plus "Page"; for example, a page name of "movie" looks up
        // "moviePage".
        layoutModel = MainDataPresenter.getInstance().getMainData().getAs(pageName + "Page");
        // Fills the list in place rather than replacing it, because the item listener is handed
        // this same list instance and the adapter is given it too.
        childModels.addAll(layoutModel.getChild());
        // Runs after addAll, so it receives the complete child list.
        CommonLayoutBlock.initHashMap(childModels);

        setupRecyclerView();
    }

    private void setupRecyclerView() {

        // Created before the listener and adapter below, since both take it.
        eventProcess = new EventProcess(trvContentView);
        //选择监听
        trvContentView.setOnItemListener(new CommonRecyclerViewItemListener(this.childModels, MainApp.getInstance(), this.eventProcess));

        trvContentView.setSpacingWithMargins(layoutModel.getVerticalSpacing(), layoutModel.getHorizontalSpacing());
        // An orientation of 0 means vertical and any other value means horizontal. The same size
        // value is passed for both grid dimension arguments.
        SpannableGridLayoutManager gridLayoutManager = new SpannableGridLayoutManager(
                layoutModel.getOrientation() == 0 ? TwoWayLayoutManager.Orientation.VERTICAL: TwoWayLayoutManager.Orientation.HORIZONTAL,
                layoutModel.getSize(),
                layoutModel.getSize());
        trvContentView.setLayoutManager(gridLayoutManager);
        myBaseAdapter = new MyBaseAdapter();
        trvContentView.setAdapter(myBaseAdapter);

    }



    /**
     * An inner class, so its constructor reads the activity's childModels, focusBorder and
     * eventProcess; it must be created after setupRecyclerView assigns eventProcess.
     */
    class MyBaseAdapter extends CommonBaseAdapter {

        public MyBaseAdapter() {
            super(childModels, focusBorder, eventProcess);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Indexes the model's own child list; the positions match childModels, which was
            // filled from it in the same order.
            final CommonLayoutModel entity = layoutModel.getChild().get(position);

            // The cast relies on the recycler using the SpannableGridLayoutManager set in
            // setupRecyclerView. The row and column spans let one item cover several grid cells.
            SpannableGridLayoutManager.LayoutParams layoutParams = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.rowSpan = entity.getRow();
            layoutParams.colSpan = entity.getCol();
            holder.itemView.setLayoutParams(layoutParams);

            // Holders of any other type keep the span but receive no data.
            if (holder instanceof CommonBaseHolder) {
                CommonBaseHolder baseHolder = (CommonBaseHolder)holder;
                baseHolder.bind(entity);
            }
        }

    }


}
