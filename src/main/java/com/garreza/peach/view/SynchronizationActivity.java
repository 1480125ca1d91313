/*
 * Shows the device-synchronization screen: a QR code, the network type and IP address, and live
 * status lines driven by events from the app-wide RxBus2. onDataLoaded builds the view and reads
 * the intent's JSON "data" and "needQrCode" extras. It then either fetches a fresh QR code from
 * the server or shows the one carried in the intent. Until the activity is destroyed, bus events
 * are handled on the main thread: a PhoneLinkEvent fills in the phone name, and an
 * UpdateProgressEvent updates the progress label and, at status "3", marks the device bound and
 * closes the screen. When the intent's "force" value is positive, the back key cannot leave the
 * screen.
 */
package com.garreza.peach.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.Constants;
import com.garreza.peach.MainApp;
import com.garreza.peach.R;
import com.garreza.peach.ServiceList;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.ResponseData;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.rxjava.BusEvent;
import com.garreza.peach.rxjava.PhoneLinkEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.UpdateProgressEvent;
import com.garreza.peach.rxjava.WeiXinSignedLocalEvent;
import com.garreza.peach.utils.NetworkUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pedaily.yc.ycdialoglib.toast.ToastUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.tsy.sdk.myokhttp.response.GsonResponseHandler;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SynchronizationActivity extends BaseActivity
{
    @Bind(R.id.imageView)
    SimpleDraweeView imageView;
    @Bind(R.id.imageBackground)
    SimpleDraweeView imageBackground;
    @Bind(R.id.lloMain)
    RelativeLayout lloMain;
    @Bind(R.id.txtWiFi)
    TextView txtWiFi;
    @Bind(R.id.txtPhone)
    TextView txtPhone;
    @Bind(R.id.txtStatus)
    TextView txtStatus;

    /**
     * Set in showNetworkInfo from the intent's "force" value; read by onKeyDown.
     */
    private boolean forceUpdate = false;
    private boolean needQrCode = false;
    /**
     * Parsed from the "data" intent extra; holds the optional "qrcode" URL and the "force" flag
     * read in showNetworkInfo.
     */
    private Kv intentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * All view setup lives in this hook rather than in onCreate, so the bound views exist only
     * after it has run; channel "200" picks its own background drawable and every other channel
     * shares the other one.
     */
    @Override
    void onDataLoaded()
    {
        setContentView(R.layout.activity_synchronization);
        ButterKnife.bind(this);

        if (MainApp.getAppChannel().equals("200")) {
            lloMain.setBackgroundResource(R.drawable.ele_background_update);
        } else {
            lloMain.setBackgroundResource(R.drawable.hg_background_update);
        }

        DisplayManager.scaleView(lloMain);
        // Must be parsed before showNetworkInfo, which reads "qrcode" and "force" from it.
        intentData = Kv.fromJson(getIntent().getStringExtra("data"));
        needQrCode = getIntent().getBooleanExtra("needQrCode", false);

        showNetworkInfo();
        subscribeBusEvents();
    }

    private void showNetworkInfo() {
        String ipAddr = NetworkUtils.getIpAddress(this);
        String networkStatus = NetworkUtils.getNetworkTypeStr();
        txtWiFi.setText(String.format("网络状况:%s | %s", networkStatus, ipAddr));

        if (needQrCode) {
            requestQrCode();
        } else {
            // An absent or empty "qrcode" leaves the image view untouched.
            if (StringUtils.isNotEmpty(intentData.getStr("qrcode"))) {
                imageView.setImageURI(intentData.getStr("qrcode"));
            }
        }

        // A missing "force" defaults to 0, so the screen stays dismissible; e.g. force=1 gives 1 >
        // 0 and sets forceUpdate to true.
        forceUpdate = intentData.getToInt("force", 0) > 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // the back key is swallowed while the synchronization is forced
        if (keyCode == KeyEvent.KEYCODE_BACK && forceUpdate) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Views are unbound only after the superclass teardown has run.
        ButterKnife.unbind(this);
    }

    private void onPhoneLinked(PhoneLinkEvent event)
    {
        txtPhone.setText(event.getPhoneName());
        txtStatus.setText("手机设备已连接");
    }

    private void onUpdateProgress(UpdateProgressEvent event)
    {
        // The raw status string is mapped to a display label through
        // Constants.SYNCHRONIZATION_STATUS.
        txtStatus.setText(String.format("同步进度:%s", Constants.SYNCHRONIZATION_STATUS.get(event.getStatus())));

        // Status "3" ends the flow: after a 300 ms delay on lloMain's handler, the device is
        // flagged as bound, the activity finishes, and then a WeiXinSignedLocalEvent is posted for
        // other subscribers.
        if (StringUtils.equals(event.getStatus(), "3")) {
            lloMain.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    MainApp.getInstance().deviceInfo.setBindDevice(true);
                    SynchronizationActivity.this.finish();

                    RxBus2.getInstance().post(new WeiXinSignedLocalEvent());
                }
            }, 300);

        }
    }

    private void subscribeBusEvents()
    {
        // bindUntilEvent(DESTROY) ends the stream when the activity is destroyed, and observeOn
        // moves delivery to the main thread so the handlers can touch views; the Disposable is
        // also added to the inherited disposables collection.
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
                // Only these two event types are acted on; any other BusEvent is ignored.
                if (event instanceof PhoneLinkEvent) {
                    onPhoneLinked((PhoneLinkEvent) event);
                } else if (event instanceof UpdateProgressEvent) {
                    onUpdateProgress((UpdateProgressEvent) event);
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

    public void requestQrCode()
    {
        Map<String, String> params = MainApp.getCommonParams();
        // The request's "data" parameter is a JSON object whose "parameter" field holds the JSON
        // of the "detail" config section.
        params.put("data", Kv.by("parameter", MainApp.getConfig("detail").toJson()).toJson());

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
                        // A response that arrives after the screen is destroyed is dropped before
                        // it touches any view.
                        if (isDestroyed()) return;
                        handleQrCodeResponse(statusCode, response);
                    }

                    public void handleQrCodeResponse(int statusCode, final ResponseData<Kv> response) {
                        // Code 0 means success, and the image update is posted through lloMain
                        // onto the UI thread; any other code toasts the server's message.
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
}
