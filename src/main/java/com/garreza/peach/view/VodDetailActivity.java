/*
 * Shows one video's detail screen as a vertical TvRecyclerView of section rows backed by the
 * sections list, whose first entry is read as the main record (title, type, image). onDataLoaded
 * binds the views, subscribes to the RxBus2 event stream and calls loadData, which picks a loader
 * from the arguments' dataFormat: a detail presenter, an inline payload plus a search for
 * recommendations, or a hot-site request. Each loader fills sections and installs a fresh
 * VodSectionAdapter. Later results such as play sources, recommendations and photos are merged
 * through updateSection. Bus events for clicks, play, full screen and sign-in start further loads
 * or open the player, photo, search and sync screens, while vodVideoAdapter is paused, resumed and
 * released with the activity.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.MainApp;
import com.garreza.peach.R;
import com.garreza.peach.adapter.PlaceholderAdapter;
import com.garreza.peach.adapter.VodDetailAdapter;
import com.garreza.peach.adapter.VodDetailSectionAdapter;
import com.garreza.peach.adapter.VodVideoAdapter;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.AppAd;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.PlaySourcesResult;
import com.garreza.peach.entity.VodSource;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.parse.VideoApp;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.presenter.DataPresenter;
import com.garreza.peach.presenter.DoubanDetailsPresenter;
import com.garreza.peach.presenter.DoubanSearchPresenter;
import com.garreza.peach.presenter.HotSitesDataPresenter;
import com.garreza.peach.presenter.IPresenterCallback;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.presenter.VideoDetailsPresenter;
import com.garreza.peach.presenter.VodSourcesPresenter;
import com.garreza.peach.rxjava.BusEvent;
import com.garreza.peach.rxjava.CheckAppEvent;
import com.garreza.peach.rxjava.ClickEvent;
import com.garreza.peach.rxjava.FullScreenEvent;
import com.garreza.peach.rxjava.OpenPlayEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.SetVodVideoAdapterEvent;
import com.garreza.peach.rxjava.WeiXinSignedEvent;
import com.garreza.peach.rxjava.WeiXinSignedLocalEvent;
import com.garreza.peach.utils.CommonUtils;
import com.garreza.peach.utils.ToastUtil;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.pedaily.yc.ycdialoglib.loading.ViewLoading;
import com.pedaily.yc.ycdialoglib.toast.ToastUtils;
import com.tapadoo.alerter.Alerter;
import com.tapadoo.alerter.OnHideAlertListener;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频详情
 */

public class VodDetailActivity extends BaseActivity {
    /**
     * Log tag; it also names the page in the log line at the start of onDataLoaded.
     */
    private final String tag = "VodDetailActivity";
    /**
     * The three bound views stay null until ButterKnife.bind runs in onDataLoaded, so nothing that
     * touches them may run earlier.
     */
    @Bind(R.id.lloMain)
    RelativeLayout lloMain;
    @Bind(R.id.tvVodInfoView)
    TvRecyclerView tvVodInfoView;
    @Bind(R.id.lloFullVideo)
    LinearLayout lloFullVideo;
    /**
     * Parsed from the "arguments" intent extra, and replaced on an openDetail click or a new
     * intent. Its dataFormat picks the loading path and also looks up the site config in
     * loadPlaySources.
     */
    private Kv argumentsKv;
    /**
     * Set on the douban path only; onDoubanDetailLoaded casts it back to DoubanDetailsPresenter to
     * read the title and type.
     */
    private DataPresenter dataPresenter;
    /**
     * Taken lazily from the MainDataPresenter singleton in loadData and kept for both the detail
     * request and getSiteConfig.
     */
    private HotSitesDataPresenter hotSitesPresenter;
    /**
     * Rebuilt for the current first section on each loadVideoDetails call that actually requests
     * sources.
     */
    private VideoDetailsPresenter videoDetailsPresenter;
    private DoubanSearchPresenter doubanSearchPresenter;
    /**
     * Rebuilt by each loadPlaySources branch that loads sources; handleOpenPlay hands its section
     * to the player.
     */
    private VodSourcesPresenter vodSourcesPresenter;
    /**
     * A new instance is installed by each loader. updateSection, the favorite click and the
     * delayed row-0 refresh notify whichever instance is current.
     */
    private VodSectionAdapter sectionAdapter;
    /**
     * Built once and shared with every row holder. The item-selected listener moves it to the
     * focused row.
     */
    private FocusBorder focusBorder;
    /**
     * Cleared by loadData and set once play sources are known (type 0 with a list, or type 2).
     * While it is true, loadVideoDetails only moves the selection to row 1 and does not request
     * again.
     */
    private boolean sourcesLoaded;
    /**
     * Rows in display order. Each entry is a Kv whose "section" string names its kind, and
     * getItemCount reads its size, so it must be non-null before an adapter is attached.
     */
    private List<Kv> sections;
    private List<VodSource> vodSources;
    /**
     * Latest result from the detail presenter; its colorLight and colorDark values tint the
     * background.
     */
    private Kv doubanDetail;
    /**
     * Handed in by a SetVodVideoAdapterEvent. It is paused and resumed with the activity, and
     * released when the activity finishes or another detail is opened.
     */
    private VodVideoAdapter vodVideoAdapter;
    /**
     * Looked up on each onDataLoaded. When it is non-null, loadPlaySources builds a default source
     * carrying its image instead of showing the no-source toast.
     */
    private AppAd copyrightAd;
    /**
     * Set to 1 for the douban path and 0 for the hot-site path; the stand path leaves the previous
     * value.
     */
    private int dataType = 0;
    /**
     * Lets the first binding of a section row schedule one delayed refresh of row 0; it is never
     * reset, so this happens once per activity instance.
     */
    private boolean needsInitialScroll = true;
    /**
     * True when the loaded sources are a single entry whose update info equals "版权保护". It blocks
     * crossSearch clicks and play events with a toast.
     */
    private boolean copyrightProtected = false;
    /**
     * Set by the first local signed event so later copies are ignored; it also stops
     * loadVideoDetails from reopening SynchronizationActivity for a type 1 result.
     */
    private boolean synced = false;
    /**
     * Set once the app list load ends, whether it succeeded or failed.
     */
    private boolean appReady = false;
    private boolean created = false;
    /**
     * Copy taken whenever an adapter is installed. Later updateSection calls change sections but
     * not this copy.
     */
    private List<Kv> sectionsSnapshot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks that onCreate has run; set before the page tracking starts.
        created = true;
        // Starts page-duration tracking; onPause and onDestroy end it and onResume starts it
        // again.
        TCAgent.onPageStart(this, "详情页");
    }

    /**
     * The order matters: the layout and ButterKnife binding must come before scaling and the
     * listeners, because both use the bound views, and argumentsKv must be parsed before loadData
     * switches on its dataFormat.
     */
    @Override
    void onDataLoaded() {
        Log.d("TAG", String.format("开始准备%s页面的数据...", tag));
        setContentView(R.layout.activity_vod_detail);
        ButterKnife.bind(this);
        // Scales the root layout and its children for the current display.
        DisplayManager.scaleView(lloMain);
        // The subscription lasts until DESTROY and is made before any rows exist, so events posted
        // from row holders bound later reach handleClick and the other handlers.
        subscribeEvents();
        loadCopyrightAd();
        copyrightProtected = false;
        // Kept across repeated calls, since row holders already hold the existing border.
        if (focusBorder == null) {
            focusBorder = new FocusBorder.Builder()
                    .asColor()
                    .borderColor(getResources().getColor(android.R.color.white))
                    .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2.0f)
                    .shadowColor(getResources().getColor(android.R.color.white))
                    .shadowWidth(
                            TypedValue.COMPLEX_UNIT_DIP,
                            18.0f
                    )
                    .build(this);
        }
        // The extra is a JSON object; the code reads its dataFormat, data, id and type keys.
        argumentsKv = Kv.fromJson(
                (getIntent().getStringExtra("arguments")));
        // Starts the app-list load; its callback posts a CheckAppEvent, separately from the detail
        // load started below.
        initVideoSources();
        Log.d("VIDEO_APP", "initMainDataCompleted");
        // Listeners go on after binding and before loadData, so the first adapter set already gets
        // focus handling.
        bindListeners();
        loadData();
    }

    private void bindListeners() {
        // Each layout pass, including those after an adapter swap or row insertion, gives the list
        // focus back so the D-pad keeps working inside it.
        tvVodInfoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom
            ) {
                tvVodInfoView.requestFocus();
            }
        });
        // Sets 20 for both spacing arguments between rows.
        tvVodInfoView.setSpacingWithMargins(
                20,
                20
        );
        tvVodInfoView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemPreSelected(
                    TvRecyclerView parent,
                    View itemView,
                    int position
            ) {
            }

            @Override
            public void onItemSelected(
                    TvRecyclerView parent,
                    View itemView,
                    int position
            ) {
                // Moves the shared border onto the newly selected row, passing 1.0f and 0.0f to
                // CommonUtils.onMoveFocusBorder.
                CommonUtils.onMoveFocusBorder(
                        focusBorder,
                        itemView,
                        1.0f,
                        0.0f
                );
            }

            @Override
            public void onItemClick(
                    TvRecyclerView parent,
                    View itemView,
                    int position
            ) {
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * true shows the modal loading view and false dismisses it. Success and error callbacks call
     * it with false.
     */
    void showLoading(boolean display) {
        if (display) {
            ViewLoading.show(this, "加载中,请稍候....");
        } else {
            ViewLoading.dismiss(this);
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        Log.d(
                "VIDEO_APP",
                "......initData......."
        );
        // The activity is reused for openDetail clicks and new intents, so the flag is cleared to
        // make the next play request fetch sources for the new video.
        sourcesLoaded = false;
        showLoading(true);
        // Fetched on first use and reused by this activity afterwards.
        if (hotSitesPresenter == null) {
            hotSitesPresenter = MainDataPresenter.getInstance().getHotSitesDataPresenter();
        }
        // "douban" loads through a detail presenter; "haiguai" and "stand" carry the detail inline
        // under "data"; any other value is sent to the hot-sites presenter as the site format.
        switch ((argumentsKv.getStr(
                "dataFormat"))) {
            case "douban": {
                dataType = 1;
                loadDoubanDetail();
                return;
            }
            // The inline detail becomes row 0 at once and does not go through a network detail
            // request.
            case "haiguai":
            case "stand": {
                showStandData(argumentsKv.getAsKv(
                        "data"));
                return;
            }
            // Hot-site path: the request names the site format, asks for the "detail" data type
            // and forwards the caller's data.
            default: {
                dataType = 0;
                String rawData = argumentsKv.getStr(
                        "data");
                Kv requestKv =
                        Kv.by(
                                        "dataFormat",
                                        argumentsKv.getStr(
                                                "dataFormat")
                                )
                                .set(
                                        "dataType",
                                        "detail"
                                )
                                .set(
                                        "data",
                                        argumentsKv.getStr(
                                                "data")
                                );
                // When data is a JSON object string such as {"data":"abc","page":1}, the whole
                // parsed object is sent as "parameter" and its inner value "abc" replaces "data".
                // Any other string, including an empty one, is sent unchanged.
                if ((StringUtils.isEmpty(
                        rawData)) || !rawData.startsWith("{")) {
                } else {
                    Kv parameterKv = Kv.fromJson(
                            (rawData));
                    requestKv.set(
                                    "parameter",
                                    parameterKv
                            )
                            .set(
                                    "data",
                                    parameterKv.getStr(
                                            "data")
                            );
                }
                // The second argument is passed as null. A failure shows a fixed upgrade message
                // instead of the callback's text, and the alert then closes the screen.
                hotSitesPresenter.loadData(
                        requestKv,
                        null,
                        new IAppCallback<Kv>() {
                            @Override
                            public void onSuccess(
                                    Kv detailKv
                            ) {
                                showDetailData(detailKv);
                            }

                            @Override
                            public void onError(String message) {
                                showErrorAlert("不支持的数据格式，请升级后使用");
                            }
                        }
                );
                return;
            }
        }
    }

    /**
     * Posts to the root view so the loading view and alert are handled on its UI thread. The alert
     * shows for 5000 ms, and when it hides the activity finishes, so a failed load leaves the
     * screen.
     */
    private void showErrorAlert(String message) {
        lloMain.post(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
                Alerter.create(VodDetailActivity.this)
                       .setTitle("请求失败或无对应影片数据")
                       .setText(message)
                       .setBackgroundColorRes(R.color.key_select)
                       .setDuration(5000L)
                       .setOnHideListener(new OnHideAlertListener() {
                           @Override
                           public void onHide() {
                               VodDetailActivity.this.finish();
                           }
                       })
                       .show();
            }
        });
    }

    /**
     * The id is turned into a string by concatenation, so numeric and string ids are sent the same
     * way; a missing id becomes the text "null".
     */
    private void loadDoubanDetail() {
        dataPresenter = new DoubanDetailsPresenter(Kv.by(
                        "id",
                        (argumentsKv.get(
                                "id")) + ""
                )
                .set(
                        "type",
                        argumentsKv.getStr(
                                "type")
                ));
        // The request Kv is empty because the id and type were already given to the presenter's
        // constructor.
        dataPresenter.loadData(
                Kv.create(),
                new IPresenterCallback<Kv>() {
                    @Override
                    public void onSuccess(
                            Kv result
                    ) {
                        onDoubanDetailLoaded(result);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        showErrorAlert(errorMessage);
                    }
                }
        );
    }

    /**
     * The inline detail is the single starting row. It must be in sections before the search,
     * because loadSectionFromSearch takes its keywords from sections.get(0).
     */
    private void showStandData(Kv detailData) {
        showLoading(true);
        sections = new ArrayList<>();
        sections.add(detailData);
        // validCount is true, so recommendations are merged only when the matching result reports
        // a total above 0. The loading view stays up until the search callback hides it.
        loadSectionFromSearch(
                "recommendations",
                true
        );
        // The adapter is attached right after the search is started; loadSectionFromSearch inserts
        // its result into the same sections list and notifies this adapter.
        sectionAdapter = new VodSectionAdapter();
        tvVodInfoView.setAdapter(sectionAdapter);
        sectionsSnapshot = new ArrayList<>(sections);
    }

    /**
     * Row 0 is the response's "detail" entry and row 1, when present, its "recommendations" entry.
     * The adapter swap and the dismissal of the loading view are posted to the root view's UI
     * thread.
     */
    private void showDetailData(Kv detailKv) {
        sections = new ArrayList<>();
        sections.add(detailKv.getAsKv(
                "detail"));
        if (!detailKv.containsKey(
                "recommendations"
        )) {
        } else {
            sections.add(detailKv.getAsKv(
                    "recommendations"));
        }
        sectionAdapter = new VodSectionAdapter();
        lloMain.post(new Runnable() {
            @Override
            public void run() {
                tvVodInfoView.setAdapter(sectionAdapter);
                sectionsSnapshot = new ArrayList<>(sections);
                showLoading(false);
            }
        });
    }

    /**
     * Applies the optional colour gradient, reports an analytics event, then replaces the rows
     * with the presenter's items and attaches a new adapter.
     */
    private void onDoubanDetailLoaded(Kv detail) {
        doubanDetail = detail;
        DoubanDetailsPresenter doubanDetailsPresenter = (DoubanDetailsPresenter) dataPresenter;
        // Both colours must be non-empty before the gradient is built; if either is missing, the
        // current background is kept.
        if (!(ObjectUtils.isNotEmpty(
                doubanDetail.getStr(
                        "colorLight"
                )
        ))) {
        } else if (!(ObjectUtils.isNotEmpty(
                doubanDetail.getStr(
                        "colorDark"
                )
        ))) {
        } else {
            // With BOTTOM_TOP the first colour, colorLight, sits at the bottom and colorDark at
            // the top. Color.parseColor expects strings such as "#RRGGBB" and throws
            // IllegalArgumentException on other text.
            GradientDrawable lloMainDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {
                            Color.parseColor(
                                    doubanDetail.getStr(
                                            "colorLight"
                                    )
                            ),
                            Color.parseColor(
                                    doubanDetail.getStr(
                                            "colorDark"
                                    )
                            )
                    }
            );
            lloMain.setBackground(lloMainDrawable);
        }
        // The event parameters are the media title and media type taken from the detail presenter.
        Kv eventParams =
                Kv.by(
                        "媒体名",
                        doubanDetailsPresenter.getTitle()
                ).set(
                        "媒体类型",
                        doubanDetailsPresenter.getType()
                );
        // The event is labelled with the request's type argument.
        TCAgent.onEvent(
                this,
                "详情页",
                argumentsKv.getStr(
                        "type"
                ),
                eventParams
        );
        // Copied into a new list so that later inserts and replacements in sections change the
        // activity's list and not the list the presenter returned.
        sections = new ArrayList<>(
                dataPresenter.getItems());
        sectionsSnapshot = new ArrayList<>(sections);
        sectionAdapter = new VodSectionAdapter();
        tvVodInfoView.setAdapter(sectionAdapter);
        showLoading(false);
    }

    /**
     * When the activity is finishing, the player is released instead of paused and the reference
     * is dropped. Otherwise it is paused so it can resume in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "详情页");
        if ((this.isFinishing())) {
            releaseVideoAdapter();
            return;
        }
        if (!(vodVideoAdapter != null)) {
        } else {
            vodVideoAdapter.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(
                tag,
                "onResume"
        );
        // Resumes the player only when a row has handed one in through SetVodVideoAdapterEvent.
        if (!(vodVideoAdapter != null)) {
        } else {
            vodVideoAdapter.resume();
        }
        TCAgent.onPageStart(this, "详情页");
    }

    private void loadPlaySources(List<VodSource> sources,
                                 Kv data
    ) {
        showLoading(false);
        boolean load = true;
        String dataFormat = argumentsKv.getStr(
                "dataFormat"
        );
        // getSiteConfig is looked up by the same dataFormat that chose the loading path.
        Kv siteConfig = hotSitesPresenter.getSiteConfig(dataFormat);
        int type = -1;
        if (!(ObjectUtils.isNotEmpty(siteConfig))) {
        } else {
            type = siteConfig.getToInt(
                    "type",
                    0
            );
        }
        // An empty or null source list means the server had no list; the sources are then derived
        // from the detail data according to the site type.
        if (!(ObjectUtils.isNotEmpty(sources))) {
            switch (type) {
                // Type 0 falls through into type 2, so both parse the detail's own play list.
                case 0:

                case 2: {
                    if (!data.containsKey(
                            "playList"
                    ) && !data.containsKey(
                            "multiPlayList"
                    )) {
                        load = false;
                    } else {
                        Kv playListSource = VodSourcesPresenter.parsePlayList(
                                dataFormat,
                                data
                        );
                        vodSourcesPresenter = new VodSourcesPresenter(playListSource);
                        updateSection(
                                1,
                                vodSourcesPresenter.getSection()
                        );
                    }
                    break;
                }
                // Type 1 sites always get a source parsed from the detail data; no play list key
                // is needed.
                case 1: {
                    Kv appSource = VodSourcesPresenter.parseAppSource(
                            dataFormat,
                            data
                    );
                    vodSourcesPresenter = new VodSourcesPresenter(appSource);
                    updateSection(
                            1,
                            vodSourcesPresenter.getSection()
                    );
                    break;
                }
                // Types not handled above, including -1 when no site config exists, load nothing
                // here.
                default: {
                    load = false;
                    break;
                }
            }
            if (load) {
            } else if (copyrightAd == null) {
                ToastUtil.showToast("暂不提供该影片播放源...");
            } else {
                // The default source is added to a presenter built from the empty source list, and
                // the ad image is set into the presenter's info.
                Kv defaultSource = VodSourcesPresenter.parseDefaultSource(data);
                vodSourcesPresenter = new VodSourcesPresenter(
                        sources,
                        data
                );
                vodSourcesPresenter.addSource(defaultSource);
                vodSourcesPresenter.getInfo()
                        .set(
                                "image",
                                copyrightAd.getStr(
                                        "image"
                                )
                        );
                updateSection(
                        1,
                        vodSourcesPresenter.getSection()
                );
            }
        } else {
            // Example: a list with exactly one source whose update info is "版权保护" turns protection
            // on; two sources, or one with other info, turn it off.
            if (sources.size() == 1
                    && StringUtils.equals(
                    (sources.get(0)).getUpdateInfo(),
                    "版权保护"
            )) {
                copyrightProtected = true;
            } else {
                copyrightProtected = false;
            }
            // This constructor also receives the site type and format, unlike the fallback
            // branches above.
            vodSourcesPresenter = new VodSourcesPresenter(
                    sources,
                    data,
                    type,
                    dataFormat
            );
            updateSection(
                    1,
                    vodSourcesPresenter.getSection()
            );
        }
    }

    /**
     * Finds the first row whose "section" string equals the new one exactly. If found, that row is
     * replaced and the row is notified as changed; otherwise the new row is inserted at pos and
     * the insertion is notified. Example: with rows [detail, recommendations], a new section named
     * siteList is inserted at 1, giving [detail, siteList, recommendations]; a later siteList is
     * replaced at index 1. pos must not exceed sections.size().
     */
    private void updateSection(int pos,
                               Kv sourcesSection
    ) {
        int replaceIndex = -1;
        // A null "section" on either side compares equal only to another null, because
        // StringUtils.equals handles nulls.
        for (int index = 0; index < sections.size(); ++index) {
            Kv itemKv = sections.get(index);
            if (!StringUtils.equals(
                    itemKv.getStr("section"),
                    sourcesSection.getStr("section")
            )) {
            } else {
                replaceIndex = index;
                break;
            }
        }
        // Remove then add at the same index keeps the row count, which matches the single
        // notifyItemChanged.
        if (replaceIndex != -1) {
            sections.remove(replaceIndex);
            sections.add(
                    replaceIndex,
                    sourcesSection
            );
            sectionAdapter.notifyItemChanged(replaceIndex);
        } else {
            // Inserting shifts later rows down; for example, recommendations at 1 moves to 2.
            sections.add(
                    pos,
                    sourcesSection
            );
            sectionAdapter.notifyItemInserted(pos);
        }
    }

    /**
     * Returns the first row whose "section" contains name as a substring, or null when none does.
     * The match is looser than updateSection's equality: "photo" would also match a row named
     * photoList.
     */
    private Kv findSection(String name) {
        Kv sectionKv = null;
        for (int index = 0; index < sections.size(); ++index) {
            Kv section = sections.get(index);
            if (!(section.getStr(
                    "section"
            ).contains(name))) {
            } else {
                sectionKv = section;
                break;
            }
        }
        return sectionKv;
    }

    /**
     * Uses the first row as search keywords and returns without searching when there are no rows.
     * In the callback, the first merged section whose name contains name is inserted or replaced
     * at position 1. With validCount set, it is used only when its "total" is above 0. Example: a
     * match with total 0 shows the "no results" toast and leaves the rows unchanged.
     */
    private void loadSectionFromSearch(String name,
                                       boolean validCount
    ) {
        Kv keywordKv = null;
        if (!(ObjectUtils.isNotEmpty(sections))) {
        } else {
            keywordKv = sections.get(0);
        }
        if (!(ObjectUtils.isNotEmpty(keywordKv))) {
            return;
        }
        doubanSearchPresenter = new DoubanSearchPresenter();
        // A new search presenter is created for each call and kept in doubanSearchPresenter.
        doubanSearchPresenter.search(
                keywordKv,
                new IAppCallback<List<Kv>>() {
                    @Override
                    public void onSuccess(
                            List<Kv> mergeSections
                    ) {
                        boolean noResult = false;
                        showLoading(false);
                        // An empty or null result list counts as no result.
                        if (!(ObjectUtils.isNotEmpty(mergeSections))) {
                            noResult = true;
                        } else {
                            Log.d(
                                    tag,
                                    (mergeSections.get(0)).getStr(
                                            "title"
                                    )
                            );
                            int sectionIndex = -1;
                            // Only the first matching section is taken, even if later ones also
                            // contain name.
                            for (int index = 0;
                                 index < mergeSections.size();
                                 ++index
                            ) {
                                if (!(mergeSections.get(index)
                                        .getStr("section")
                                        .contains(name))) {
                                } else {
                                    sectionIndex = index;
                                    break;
                                }
                            }
                            // Every no-match, empty-match or zero-total case sets noResult, so one
                            // toast at the end covers them all.
                            if (!(sectionIndex != -1)) {
                                noResult = true;
                            } else {
                                Kv matchedSection = mergeSections.get(sectionIndex);
                                if (!(ObjectUtils.isNotEmpty(matchedSection))) {
                                    noResult = true;
                                } else if (!(validCount)) {
                                    updateSection(
                                            1,
                                            mergeSections.get(sectionIndex)
                                    );
                                } else {
                                    // A missing total reads as 0 and is treated as no result.
                                    int total = matchedSection.getToInt(
                                            "total",
                                            0
                                    );
                                    if (total > 0) {
                                        updateSection(
                                                1,
                                                mergeSections.get(sectionIndex)
                                        );
                                    } else {
                                        noResult = true;
                                    }
                                }
                            }
                        }
                        if (noResult) {
                            ToastUtil.showToast("未搜索到相关影片资料...");
                        }
                    }

                    // Search failure hides loading and shows a toast; the error text is only
                    // logged.
                    @Override
                    public void onError(String error) {
                        showLoading(false);
                        ToastUtil.showToast("调用豆瓣搜索接口失败..");
                        Log.e(
                                tag,
                                error
                        );
                    }
                }
        );
    }

    /**
     * Fetches play sources for the first row. If sources were already loaded, it selects row 1,
     * where updateSection puts the sources section, instead of requesting again. The result's data
     * "type" decides what happens: 0 uses the sorted list or derives sources from the detail, 1
     * opens the sync screen, 2 derives sources from the detail, and any other value asks the user
     * to upgrade.
     */
    private void loadVideoDetails() {
        Kv detailKv = null;
        if (!(ObjectUtils.isNotEmpty(sections))) {
        } else {
            detailKv = sections.get(0);
        }
        if (!(ObjectUtils.isNotEmpty(detailKv))) {
            return;
        }
        if ((sourcesLoaded)) {
            showLoading(false);
            tvVodInfoView.setSelection(1);
            return;
        }
        // The presenter is built from the current first row, so an openDetail or new-intent reload
        // fetches for the new video.
        videoDetailsPresenter = new VideoDetailsPresenter(detailKv);
        // A copy of the local variable is needed because the anonymous callback can capture only
        // effectively final locals.
        Kv finalDetailKv = detailKv;
        videoDetailsPresenter.loadPlaySources(
                0,
                new IAppCallback<PlaySourcesResult>() {
                    @Override
                    public void onSuccess(
                            PlaySourcesResult result
                    ) {
                        showLoading(false);
                        // A missing type reads as 0, the normal source-list case.
                        int type = result.getData()
                                .getToInt(
                                        "type",
                                        0
                                );
                        switch (type) {
                            case 0: {
                                // An empty list is passed as null, so loadPlaySources derives
                                // sources from the detail data. sourcesLoaded is not set in that
                                // case, so a later play press requests again.
                                if (!(ObjectUtils.isNotEmpty(result.getList()))) {
                                    loadPlaySources(
                                            null,
                                            finalDetailKv
                                    );
                                } else {
                                    sourcesLoaded = true;
                                    vodSources = result.getList();
                                    // VodSource values are sorted by their own natural ordering
                                    // before reaching the sources presenter.
                                    Collections.sort(vodSources);
                                    loadPlaySources(
                                            vodSources,
                                            finalDetailKv
                                    );
                                }
                                break;
                            }
                            case 1: {
                                // Type 1 opens SynchronizationActivity with the result data as
                                // JSON, unless a local signed event has already set synced. The
                                // signed events later close that screen and call this method
                                // again.
                                if (!(synced)) {
                                    Intent intent =
                                            new Intent(
                                                    VodDetailActivity.this,
                                                    SynchronizationActivity.class
                                            );
                                    intent.putExtra(
                                            "data",
                                            result.getData().toJson()
                                    );
                                    startActivity(intent);
                                }
                                break;
                            }
                            // Type 2 marks sources as loaded even though none were returned; the
                            // sources are built from the detail row.
                            case 2: {
                                sourcesLoaded = true;
                                loadPlaySources(
                                        null,
                                        finalDetailKv
                                );
                                break;
                            }
                            // Any type value not handled above leaves the rows unchanged and shows
                            // a long toast.
                            default: {
                                ToastUtil.showToastLong("客户端版本过低,请升级到最新版本...");
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        showLoading(false);
                        ToastUtil.showToast(message);
                    }
                }
        );
    }

    /**
     * Entry point for DetailResultCallback; it hides the loading view and does not use the result.
     */
    final void onDetailResult(Kv result) {
        showLoading(false);
    }

    /**
     * Opens the photo viewer with images from the first section whose name contains "photo", and
     * only when its total is above 0. Only entries with gridType 3 are collected. current is the
     * position, within the collected images, of the one matching the clicked image, or 0 if none
     * matches. Example: gridTypes [3, 1, 3] with the click matching the third entry give two paths
     * and current 1.
     */
    private void openPhotos(Kv data) {
        Kv sectionKv = findSection("photo");
        if (!(ObjectUtils.isNotEmpty(sectionKv))) {
        } else if (!(sectionKv.getToInt(
                "total",
                0
        ) > 0)) {
        } else {
            // Assumes a photo section with a positive total carries a "list" of image entries.
            List<Kv> images = sectionKv.getAsKvList("list");
            List<String> imagePaths = new ArrayList<>();
            int current = 0;
            for (Kv kv : images) {
                if (!(kv.getToInt(
                        "gridType",
                        0
                ) == 3
                )) {
                } else {
                    imagePaths.add(kv.getStr(
                            "image"
                    ));
                    if (!StringUtils.equals(
                            kv.getStr(
                                    "image"
                            ),
                            data.getStr(
                                    "image"
                            )
                    )) {
                    } else {
                        // Computed from imagePaths rather than the loop index, so entries skipped
                        // for gridType keep positions aligned with the paths sent to the viewer.
                        current = imagePaths.size() - 1;
                    }
                }
            }
            // No intent is sent when none of the entries has gridType 3.
            if (!(ObjectUtils.isNotEmpty(imagePaths))) {
            } else {
                Intent imageIntent =
                        new Intent(
                                this,
                                PhotoActivity.class
                        );
                // Reorder-to-front brings an existing viewer forward instead of stacking another
                // one.
                imageIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                imageIntent.putStringArrayListExtra(
                        "imageList",
                        (ArrayList<String>) imagePaths
                );
                imageIntent.putExtra(
                        "current",
                        current
                );
                startActivity(imageIntent);
            }
        }
    }

    /**
     * Dispatches row clicks by their action string; actions not listed are ignored.
     */
    private void handleClick(ClickEvent event) {
        Kv siteListSection;
        switch ((event.getAction())) {
            // Loads the photo section through the search on the first press only. Once a section
            // containing "photo" exists, the press does nothing here.
            case "trailers": {
                if (findSection("photo") == null) {
                    showLoading(true);
                    loadSectionFromSearch(
                            "photo",
                            true
                    );
                    break;
                }
                break;
            }
            // Saves a favorite built from the first row's title, type and image, marked with
            // gridType 15 and dataType 1, with the full row as "detail". Row 0 is then rebound.
            case "favorite": {
                if (!(ObjectUtils.isNotEmpty(sections))) {
                } else {
                    Kv info = sections.get(0);
                    Kv favoriteKv =
                            Kv.by(
                                            "title",
                                            info.getStr("title")
                                    )
                                    .set(
                                            "type",
                                            info.getStr("type")
                                    )
                                    .set(
                                            "image",
                                            info.getStr("image")
                                    );
                    favoriteKv.set(
                            "gridType",
                            15
                    );
                    favoriteKv.set(
                            "dataType",
                            1
                    );
                    favoriteKv.set(
                            "detail",
                            info
                    );
                    // The favorites store is reached through the MainDataPresenter singleton.
                    MainDataPresenter.getInstance().getFavoritePresenter().addFavorite(favoriteKv);
                    sectionAdapter.notifyItemChanged(0);
                }
                break;
            }
            case "score": {
                ToastUtil.showToast("功能暂未开放...");
                break;
            }
            case "openPhotos": {
                openPhotos(event.getData());
                break;
            }
            case "openTrailers": {
                openTrailer(event.getData());
                break;
            }
            // Releases the current player, then reloads this activity in place with the clicked
            // item's data as the new arguments.
            case "openDetail": {
                releaseVideoAdapter();
                argumentsKv = event.getData();
                loadData();
                break;
            }
            case "crossSearch": {
                if (!(copyrightProtected)) {
                    Intent intent =
                            new Intent(
                                    VodDetailActivity.this,
                                    VodCrossSearchActivity.class
                            );
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra(
                            "vod",
                            (event.getData().getAsKv("vod").toJson())
                    );
                    startActivity(intent);
                } else {
                    ToastUtils.showRoundRectToast("版权保护不提供播放资源");
                }
                break;
            }
            // The first play press, while no section containing "siteList" exists, fetches play
            // sources. Once that section exists, the press does nothing here.
            case "play": {
                siteListSection = findSection("siteList");
                if (!(siteListSection == null)) {
                } else {
                    showLoading(true);
                    loadVideoDetails();
                }
                break;
            }
            default: {
            }
        }
    }

    /**
     * Starts the player unless protection is on. The episode index and the sources section are
     * handed over through the MainDataPresenter singleton instead of intent extras, so
     * vodSourcesPresenter must be set before a play event arrives.
     */
    private void handleOpenPlay(OpenPlayEvent event) {
        if (!(copyrightProtected)) {
            Intent intent =
                    new Intent(
                            VodDetailActivity.this,
                            VodPlayerActivity.class
                    );
            MainDataPresenter.getInstance().setPlayData(
                    Kv.by(
                                    "current",
                                    event.getIndex()
                            )
                            .set(
                                    "presenter",
                                    vodSourcesPresenter.getSection()
                            )
            );
            startActivity(intent);
        } else {
            ToastUtils.showRoundRectToast("版权保护不提供播放资源");
        }
    }

    /**
     * Only a full-screen request acts. It closes any open cast or live player first, then opens
     * the cast player with the trailer's title, url and image, the same way openTrailer does.
     */
    private void handleFullScreen(FullScreenEvent event) {
        if (!(event.isFullScreen())) {
        } else {
            MainApp.finishActivity(CastPlayerActivity.class);
            MainApp.finishActivity(LiveVideoActivity.class);
            Intent intent =
                    new Intent(
                            this,
                            CastPlayerActivity.class
                    );
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(
                    "sourceSite",
                    "trailer"
            );
            intent.putExtra(
                    "title",
                    event.getData().getStr("title")
            );
            intent.putExtra(
                    "url",
                    event.getData().getStr("url")
            );
            intent.putExtra(
                    "image",
                    event.getData().getStr("image")
            );
            intent.putExtra(
                    "episode",
                    ""
            );
            startActivity(intent);
        }
    }

    /**
     * Closes any cast or live player activity first, so reorder-to-front brings up a single cast
     * player for the trailer.
     */
    private void openTrailer(Kv data) {
        MainApp.finishActivity(CastPlayerActivity.class);
        MainApp.finishActivity(LiveVideoActivity.class);
        Intent intent =
                new Intent(
                        this,
                        CastPlayerActivity.class
                );
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(
                "sourceSite",
                "trailer"
        );
        intent.putExtra(
                "title",
                data.getStr("title")
        );
        intent.putExtra(
                "url",
                data.getStr("url")
        );
        intent.putExtra(
                "image",
                data.getStr("image")
        );
        intent.putExtra(
                "episode",
                ""
        );
        startActivity(intent);
    }

    /**
     * Every BusEvent is delivered on the main thread until DESTROY, and each subscription is added
     * to disposables. handleBusEvent dispatches by event class; classes not listed are ignored.
     */
    private void subscribeEvents() {
        RxBus2.getInstance()
              .toObservable(BusEvent.class)
              .compose(bindUntilEvent(ActivityEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                      new Observer<BusEvent>() {
                          // The Disposable is kept with the activity's other subscriptions.
                          @Override
                          public void onSubscribe(
                                  Disposable d
                          ) {
                              disposables.add(d);
                          }

                          @Override
                          public void onNext(
                                  BusEvent event
                          ) {
                              handleBusEvent(event);
                          }

                          @Override
                          public void onError(
                                  Throwable e
                          ) {
                          }

                          @Override
                          public void onComplete() {
                          }

                          public void handleBusEvent(BusEvent event) {
                              // A signed event closes the sync screen and, while no section
                              // containing "siteList" exists, fetches play sources again.
                              if (event instanceof WeiXinSignedEvent) {
                                  MainApp.finishActivity(SynchronizationActivity.class);
                                  Kv siteListSection = findSection("siteList");
                                  if (!(siteListSection == null)) {
                                  } else {
                                      showLoading(true);
                                      loadVideoDetails();
                                  }
                              } else if (event instanceof ClickEvent) {
                                  handleClick((ClickEvent) event);
                              } else if (event instanceof OpenPlayEvent) {
                                  handleOpenPlay((OpenPlayEvent) event);
                              } else if (event instanceof SetVodVideoAdapterEvent) {
                                  setVideoAdapter(((SetVodVideoAdapterEvent) event)
                                          .getAdapter());
                              } else if (event instanceof FullScreenEvent) {
                                  handleFullScreen((FullScreenEvent) event);
                              } else if (!(event instanceof WeiXinSignedLocalEvent)) {
                              } else {
                                  // A local signed event is acted on once: the first sets synced,
                                  // and any later one returns here.
                                  if (!(synced)) {
                                  } else {
                                      return;
                                  }
                                  synced = true;
                                  MainApp.finishActivity(SynchronizationActivity.class);
                                  Kv siteListSection = findSection("siteList");
                                  if (!(siteListSection == null)) {
                                  } else {
                                      showLoading(true);
                                      loadVideoDetails();
                                  }
                              }
                          }
                      }
              );
    }

    /**
     * Ends the page tracking started in onCreate or onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(
                tag,
                "onDestroy"
        );
        TCAgent.onPageEnd(this, "详情页");
    }

    /**
     * With reorder-to-front launches an existing instance gets the new arguments. setIntent makes
     * getIntent return them before reloadFromIntent parses them again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        reloadFromIntent();
        Log.d(
                tag,
                "onNewIntent"
        );
    }

    /**
     * Reloads into the existing views without rebinding them or resubscribing.
     */
    private void reloadFromIntent() {
        argumentsKv = Kv.fromJson(
                (getIntent().getStringExtra("arguments")));
        loadData();
    }

    /**
     * Keeps the adapter a row hands over, so lifecycle calls and releaseVideoAdapter reach it.
     */
    public void setVideoAdapter(VodVideoAdapter adapter) {
        vodVideoAdapter = adapter;
    }

    /**
     * Clearing the field after release keeps onPause and onResume from calling into a released
     * adapter.
     */
    private void releaseVideoAdapter() {
        if (!(vodVideoAdapter != null)) {
        } else {
            vodVideoAdapter.release();
            vodVideoAdapter = null;
        }
    }

    private void loadCopyrightAd() {
        copyrightAd = MainDataPresenter.getInstance()
                .getAppAd(
                        "copyright",
                        "all"
                );
    }

    /**
     * The callback is a raw IAppCallback, so its result arrives as Object and is cast to String.
     * On success a CheckAppEvent with the configured appName goes to the bus; both outcomes set
     * appReady.
     */
    private void initVideoSources() {
        VideoApp.loadAppList(
                new IAppCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onAppLoaded((String) result);
                    }

                    // The JSON string is not read here; the app name comes from
                    // MainDataPresenter's app config instead.
                    public void onAppLoaded(String json) {
                        appReady = true;
                        RxBus2.getInstance()
                                .post(
                                        new CheckAppEvent(MainDataPresenter.getInstance()
                                                .getAppConfig()
                                                .getStr("appName"))
                                );
                    }

                    @Override
                    public void onError(String error) {
                        Log.e(
                                tag,
                                "载入影视播放源配置数据败:"
                                        + error
                        );
                        appReady = true;
                    }
                }
        );
    }

    /**
     * Maps each row to a holder: view type 0 is the detail layout, 1 a generic section layout, and
     * any other type a placeholder.
     */
    class VodSectionAdapter extends RecyclerView.Adapter {
        public VodSectionAdapter() {
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent,
                int viewType
        ) {
            View itemView;
            switch (viewType) {
                case 0: {
                    itemView =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout.adapter_vod_detail,
                                            parent,
                                            false
                                    );
                    return new VodDetailAdapter(
                            itemView,
                            focusBorder
                    );
                }
                case 1: {
                    itemView =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout.adapter_vod_detail_section,
                                            parent,
                                            false
                                    );
                    return new VodDetailSectionAdapter(
                            itemView,
                            focusBorder
                    );
                }
                default: {
                    itemView =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout.adapter_placeholder,
                                            parent,
                                            false
                                    );
                    return new PlaceholderAdapter(itemView);
                }
            }
        }

        /**
         * Example: rows [detail, recommendations] give types 0 and 1. An empty list, a position
         * past the end or an empty row gives -1, the placeholder.
         */
        @Override
        public int getItemViewType(int position) {
            if (!(ObjectUtils.isNotEmpty(sections))) {
            } else if (!(position < sections.size())) {
            } else {
                Kv sectionKv = (sections.get(position));
                if (!(ObjectUtils.isNotEmpty(sectionKv))) {
                } else {
                    String section = sectionKv.getStr(
                                    "section");
                    // A null "section" would throw in this string switch; every other name maps to
                    // type 1.
                    switch (section) {
                        case "detail": {
                            return 0;
                        }
                        default: {
                            return 1;
                        }
                    }
                }
            }
            return -1;
        }

        /**
         * Sets the row height, then binds with the holder type onCreateViewHolder chose from the
         * same section name, so the casts match. An empty row leaves the holder, a placeholder,
         * untouched.
         */
        @Override
        public void onBindViewHolder(
                @NonNull RecyclerView.ViewHolder holder,
                final int position
        ) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // sections is read at bind time, so any change to it must be followed by the matching
            // notify call.
            final Kv sectionKv = (sections.get(position));
            int type = -1;
            if (!(ObjectUtils.isNotEmpty(sectionKv))) {
            } else {
                // Default height: the row's "height" in dp, or 170 when missing, converted to px
                // and scaled for the display; the cases below override it.
                layoutParams.height =
                        DisplayManager.scaleSize(
                                CommonUtils.dip2px(MainApp.getContext(), sectionKv.getToInt(
                                        "height",
                                        170
                                ))
                        );
                String section = sectionKv.getStr(
                        "section"
                );
                switch (section) {
                    case "detail": {
                        type = 0;

                        // The detail row takes half the app screen height whatever its "height"
                        // value.
                        layoutParams.height = ScreenUtils.getAppScreenHeight() / 2;
                        break;
                    }
                    // Recommendations default to 230 dp instead of 170 when "height" is missing.
                    case "recommendations": {
                        type = 1;
                        layoutParams.height =
                                DisplayManager.scaleSize(
                                        CommonUtils.dip2px(MainApp.getContext(), sectionKv.getToInt(
                                                "height",
                                                230
                                        ))
                                );
                        break;
                    }
                    default: {
                        type = 1;
                    }
                }
                holder.itemView.setLayoutParams(layoutParams);
                // type is 0 or 1 whenever a section name was read, so the switch binds every
                // non-placeholder row.
                switch (type) {
                    case 0: {
                        ((VodDetailAdapter) holder).bind(sectionKv);
                        break;

                    }
                    case 1: {
                        ((VodDetailSectionAdapter) holder).bind(sectionKv);
                        // The first section row bound schedules one refresh of row 0 after 100 ms;
                        // the flag stays false for the rest of the activity.
                        if (!(needsInitialScroll)) {
                        } else {
                            needsInitialScroll = false;
                            tvVodInfoView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sectionAdapter.notifyItemChanged(0);
                                }
                            }, 100L);
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Counts every entry, including empty ones, which render as placeholders.
         */
        @Override
        public int getItemCount() {
            return sections.size();
        }
    }
}
