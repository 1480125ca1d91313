/*
 * Shows the app-upgrade screen: network details, a QR code fetched with the "pushUpdate" config,
 * and the new version name with an HTML-rendered description from MainDataPresenter's update info.
 * It also pings the cross-screen service address from that config and toasts whether it answered.
 * An upgrade starts from an InstallAPKEvent, either posted on RxBus2 or created locally when the
 * intent asks for direct install with a non-empty "url". onInstallRequest shows a confirmation
 * popup at most once per activity instance, and confirming hands the URL to AppUpdater, whose
 * callbacks drive the progress bar.
 */
package com.garreza.peach.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.MainApp;
import com.garreza.peach.R;
import com.garreza.peach.ServiceList;
import com.garreza.peach.dialog.SnackPopupWindow;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.ResponseData;
import com.garreza.peach.entity.UpdateInfo;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.rxjava.BusEvent;
import com.garreza.peach.rxjava.InstallAPKEvent;
import com.garreza.peach.rxjava.PhoneLinkEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.utils.NetworkUtils;
import com.garreza.peach.utils.ToastUtil;
import com.blankj.utilcode.util.StringUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.king.app.updater.AppUpdater;
import com.king.app.updater.callback.UpdateCallback;
import com.pedaily.yc.ycdialoglib.toast.ToastUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.tsy.sdk.myokhttp.response.GsonResponseHandler;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;
import com.zzhoujay.richtext.RichText;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Map;

public class UpdateActivity extends BaseActivity
{
    private final String logTag = "UpdateActivity";
    /**
     * Download URL from the intent's "url" extra; used only on the direct-install path.
     */
    private String updateUrl;
    /**
     * The intent's "directInstall" extra; any positive value opens the install prompt without
     * waiting for a bus event.
     */
    private int directInstall = 0;

    @Bind(R.id.imageView)
    SimpleDraweeView imageView;
    @Bind(R.id.txtWiFi)
    TextView txtWiFi;
    @Bind(R.id.txtIpAddress)
    TextView txtIpAddress;
    @Bind(R.id.txtStatus)
    TextView txtStatus;
    @Bind(R.id.txtPhone)
    TextView txtPhone;
    @Bind(R.id.progressBar)
    NumberProgressBar progressBar;
    @Bind(R.id.lloMain)
    RelativeLayout lloMain;
    @Bind(R.id.txtVersion)
    TextView txtVersion;
    @Bind(R.id.txtDescribe)
    TextView txtDescribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * All view setup is done in this hook; channel "200" selects its own background and every
     * other channel shares the other one. The intent extras are read before refreshView, which
     * depends on them.
     */
    @Override
    void onDataLoaded()
    {
        setContentView(R.layout.activity_update);
        ButterKnife.bind(this);

        if (MainApp.getAppChannel().equals("200")) {
            lloMain.setBackgroundResource(R.drawable.ele_background_upgrade);
        } else {
            lloMain.setBackgroundResource(R.drawable.hg_background_upgrade);
        }

        DisplayManager.scaleView(lloMain);
        directInstall = getIntent().getIntExtra("directInstall", 0);
        updateUrl = getIntent().getStringExtra("url");

        subscribeBusEvents();
        refreshView();
    }

    private void refreshView() {

        txtIpAddress.setText("本机地址:" + NetworkUtils.getIpAddress(this));

        // Network type codes 0 to 3 map to no network, Wi-Fi (shown by its SSID), wired and
        // access-point labels; any other code leaves txtWiFi unchanged.
        switch (NetworkUtils.getNetworkType(this)) {
            case 0:
                txtWiFi.setText(getString(R.string.no_network));
                break;
            case 1:
                txtWiFi.setText(NetworkUtils.getWifiSSID(this));
                break;
            case 2:
                txtWiFi.setText(getString(R.string.wired_network));
                break;
            case 3:
                txtWiFi.setText(getString(R.string.apwifi_network));
                break;
        }

        requestQrCode();
        UpdateInfo info = MainDataPresenter.getInstance().getUpdateInfo();
        txtVersion.setText(String.format("新版本%s已发布:", info.getVersionName()));
        // Newlines in the description are turned into <br> tags because RichText renders it as
        // HTML, where raw newlines would collapse.
        RichText.fromHtml(info.getDescription().replace("\n", "<br>")).into(txtDescribe);

        checkCrossScreenService();

        // Direct install needs both a positive flag and a non-empty URL. Posting through lloMain
        // runs the request on a later UI pass, after this setup has finished, and the popup it
        // opens is anchored to lloMain.
        if (directInstall > 0 && !StringUtils.isEmpty(updateUrl)) {
            lloMain.post(new Runnable() {
                @Override
                public void run() {
                    onInstallRequest(new InstallAPKEvent(updateUrl));
                }
            });
        }
    }

    private void checkCrossScreenService()
    {
        String serviceAddr = "http://" + MainApp.getConfig("pushUpdate").getStr("service") + "/";

        MainApp.getInstance().myOkHttp.get()
                .url(serviceAddr)
                .enqueue(new RawResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ToastUtil.showToast("跨屏服务不正常...");
                    }

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        ToastUtil.showToast("跨屏服务工作正常...");
                    }
                });
    }

    public void requestQrCode()
    {
        Map<String, String> params = MainApp.getCommonParams();
        // The "data" parameter wraps the "pushUpdate" config JSON under a "parameter" key.
        params.put("data", Kv.by("parameter", MainApp.getConfig("pushUpdate").toJson()).toJson());

        MainApp.getInstance().myOkHttp.get()
                .url(ServiceList.GET_QRCODE)
                .params(params)
                .enqueue(new GsonResponseHandler<ResponseData<Kv>>()
                {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        ToastUtils.showRoundRectToast("申请二维码失败", error_msg);
                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData<Kv> response) {
                        handleQrCodeResponse(statusCode, response);
                    }

                    public void handleQrCodeResponse(int statusCode, final ResponseData<Kv> response) {
                        // Code 0 is success, and the image is set through lloMain.post so the view
                        // change runs on the UI thread; otherwise the server's message is toasted.
                        if (response.getCode() == 0) {
                            lloMain.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    imageView.setImageURI(response.getData().getStr("qrcode"));
                                }
                            });
                        } else {
                            ToastUtils.showRoundRectToast("申请二维码失败", response.getMessage());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // RichText state tied to this activity is released before the superclass teardown.
        RichText.clear(this);
        super.onDestroy();
    }

    private void subscribeBusEvents()
    {
        // The stream completes on destroy through bindUntilEvent and delivers on the main thread;
        // the Disposable is also tracked in the inherited disposables collection.
        RxBus2.getInstance().toObservable(BusEvent.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BusEvent>()
        {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BusEvent event) {
                handleEvent(event);
            }

            public void handleEvent(BusEvent event)
            {
                // Only PhoneLinkEvent and InstallAPKEvent are routed; any other bus event is
                // ignored.
                if (event instanceof PhoneLinkEvent) {
                    onPhoneLinked((PhoneLinkEvent) event);
                } else if (event instanceof InstallAPKEvent) {
                    onInstallRequest((InstallAPKEvent) event);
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

    private void onPhoneLinked(PhoneLinkEvent event)
    {
    }

    /**
     * Set on the first install request and never reset, so a cancelled prompt is not offered again
     * in this activity instance.
     */
    private boolean promptShown = false;

    /**
     * Builds a fresh AppUpdater for the URL; its callbacks only drive progressBar and toasts.
     */
    private void startAppUpdate(String url)
    {
        new AppUpdater.Builder()
                .setUrl(url)
                .build(UpdateActivity.this)
                .setUpdateCallback(new UpdateCallback()
                {
                    @Override
                    public void onDownloading(boolean isDownloading) {
                        // A true flag signals that a download is already in progress, and here
                        // only a toast is shown.
                        if (isDownloading) {
                            ToastUtil.showToast("已经在下载中,请勿重复下载。");
                        }
                    }

                    @Override
                    public void onStart(String url) {
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onProgress(long progress, long total, boolean isChange) {
                        // Progress is recomputed only when the callback reports a change; e.g. 512
                        // of 2048 bytes gives round(0.25 × 100) = 25.
                        if (isChange) {
                            progressBar.setProgress(Math.round(progress * 1.0f / total * 100));
                        }
                    }

                    // Finish, error and cancel all hide the bar again after onStart made it
                    // visible.
                    @Override
                    public void onFinish(File file) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onCancel() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }

    /**
     * Reached both from the bus handler and from the direct-install post, so both paths share the
     * once-only guard; e.g. once the direct-install prompt has been shown, a later bus
     * InstallAPKEvent only logs.
     */
    private void onInstallRequest(final InstallAPKEvent event)
    {
        // the upgrade prompt is only shown once
        if (!promptShown) {
            promptShown = true;

            // The popup text uses the presenter's current version name, while the download URL
            // comes from the event.
            UpdateInfo info = MainDataPresenter.getInstance().getUpdateInfo();
            final SnackPopupWindow popup = new SnackPopupWindow.SnackPopupWindowBuilder(this).build();
            popup.setMessage("是否升级到版本" + info.getVersionName() + "?");
            popup.setIcon(R.drawable.icon_update);
            popup.setOnConfirmListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    popup.dismiss();
                    // The popup is dismissed before the download starts; cancelling only dismisses
                    // it.
                    startAppUpdate(event.getUrl());
                }
            });

            popup.setOnCancelListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    popup.dismiss();
                }
            });

            popup.show(lloMain);
        } else {
            Log.d("VIDEO_APP", "已收到升级信息....");
        }
    }
}
