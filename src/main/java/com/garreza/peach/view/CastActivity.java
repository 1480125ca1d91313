/*
 * Cast screen that shows the device's network state and a QR code, then follows phone events
 * arriving over RxBus2. The layout is only inflated and bound in onDataLoaded, which BaseActivity
 * calls when the shared presenter reports success. From there it shows the address and connection
 * type, requests the QR image from the server and subscribes to bus events. A PhoneLinkEvent
 * updates the status text. A CastVodEvent restarts CastPlayerActivity with the video's details.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.MainApp;
import com.garreza.peach.R;
import com.garreza.peach.ServiceList;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.ResponseData;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.rxjava.BusEvent;
import com.garreza.peach.rxjava.CastVodEvent;
import com.garreza.peach.rxjava.PhoneLinkEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.server.DeviceServer;
import com.garreza.peach.utils.NetworkUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pedaily.yc.ycdialoglib.toast.ToastUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.tsy.sdk.myokhttp.response.GsonResponseHandler;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class CastActivity extends BaseActivity
{
    @Bind(R.id.lloMain)
    RelativeLayout lloMain;
    @Bind(R.id.txtWiFi)
    TextView txtWiFi;
    @Bind(R.id.txtIpAddress)
    TextView txtIpAddress;
    @Bind(R.id.txtPhone)
    TextView txtPhone;
    @Bind(R.id.txtStatus)
    TextView txtStatus;
    @Bind(R.id.imageView)
    SimpleDraweeView imageView;

    /**
     * Nothing is inflated here. The bound views stay null until onDataLoaded runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    void onDataLoaded()
    {
        setContentView(R.layout.activity_cast);

        ButterKnife.bind(this);

        // The background is chosen by comparing MainApp's channel string with 200.
        lloMain.setBackgroundResource(MainApp.getAppChannel().equals("200") ? R.drawable.ele_background_cast : R.drawable.hg_background_cast);
        DisplayManager.scaleView(lloMain);

        showNetworkInfo();
        subscribeBusEvents();
    }

    private void showNetworkInfo()
    {
        txtIpAddress.setText("本机地址:" + NetworkUtils.getIpAddress(this));
        int  networkType = NetworkUtils.getNetworkType(this);
        // A type of 1 shows the Wi-Fi SSID. Types 2, 3 and 0 show fixed string resources. Any
        // other value leaves the text as the layout set it.
        switch(networkType)
        {
            case 1:
                txtWiFi.setText(NetworkUtils.getWifiSSID(this));
                break;
            case 2:
                txtWiFi.setText(getString(R.string.wired_network));
                break;
            case 3:
                txtWiFi.setText(getString(R.string.apwifi_network));
                break;
            case 0:
                txtWiFi.setText(getString(R.string.no_network));
                break;
            default:
                break;
        }

        requestQrCode();
    }

    public void requestQrCode()
    {
        // Request parameters are the common map from MainApp, with data added to it.
        Map params = MainApp.getCommonParams();
        // The data value is JSON shaped as parameter, containing cast set to the local IP, a colon
        // and DeviceServer.PORT, plus hasIp set to true.
        params.put("data", Kv.by("parameter", Kv.by("cast", NetworkUtils.getIpAddress(this) + ":" + DeviceServer.PORT).set("hasIp", true)).toJson());
        MainApp.getInstance().myOkHttp.get().url(ServiceList.CAST_QRCODE_URL).params(params).enqueue(new GsonResponseHandler<ResponseData<Kv>>()
        {
            @Override
            public void onSuccess(int statusCode, ResponseData<Kv> response) { handleQrResponse(statusCode, response);}

            @Override
            public void onFailure(int statusCode, String error_msg)
            {
                ToastUtils.showRoundRectToast("申请二维码失败", error_msg);
            }

            public void handleQrResponse(int statusCode, final ResponseData<Kv> response)
            {
                // A code of 0 means success, and the image URL is read from the qrcode key of the
                // data. Any other code shows the server's message in a toast.
                if(response.getCode() == 0)
                {
                    // Posting through lloMain runs the image update on the UI thread, whichever
                    // thread delivered the response.
                    lloMain.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            imageView.setImageURI(response.getData().getStr("qrcode"));
                        }
                    });
                }
                else
                {
                    ToastUtils.showRoundRectToast("申请二维码失败", response.getMessage());
                }
            }
        });
    }

    private void onPhoneLinked(PhoneLinkEvent event)
    {
        txtPhone.setText(event.getPhoneName());
        txtStatus.setText("手机设备已连接");
    }

    private void onCastVod(CastVodEvent event)
    {
        txtStatus.setText("准备开始播放:" + event.getTitle() + "-" + event.getSubTitle());

        // Any running player activity is finished first, so the player starts again with this
        // event's extras.
        MainApp.finishActivity(CastPlayerActivity.class);
        Intent intent = new Intent(this, CastPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("sourceSite", event.getSourceSite());
        // The title extra joins title and subtitle with a hyphen, the same way as the status text
        // above.
        intent.putExtra("title", event.getTitle() + "-" + event.getSubTitle());
        intent.putExtra("url", event.getUrl());
        intent.putExtra("vodId", event.getVodId());
        intent.putExtra("image", event.getImage());
        startActivity(intent);
    }

    private void subscribeBusEvents()
    {
        // bindUntilEvent ends the stream when the activity is destroyed, and observeOn delivers
        // events on the main thread so the handlers can touch views. Events of any other BusEvent
        // subtype reach dispatchEvent and are ignored.
        RxBus2.getInstance().toObservable(BusEvent.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BusEvent>()
        {
            @Override
            public void onSubscribe(Disposable d) { disposables.add(d); }

            @Override
            public void onNext(BusEvent event)
            {
                dispatchEvent(event);
            }

            @Override
            public void onError(Throwable e) { }

            @Override
            public void onComplete() { }

            public void dispatchEvent(BusEvent busEvent)
            {
                if(busEvent instanceof PhoneLinkEvent)
                {
                    onPhoneLinked((PhoneLinkEvent)busEvent);
                }
                else if(busEvent instanceof CastVodEvent)
                {
                    onCastVod((CastVodEvent)busEvent);
                }
            }
        });
    }
}
