/*
 * About screen for a focus-driven interface: five tiles each reveal a details panel while they
 * hold focus. Layout inflation, view binding and scaling happen in onDataLoaded rather than
 * onCreate, and the focus listeners are attached only after binding. Each listener marks its tile
 * selected, and on gaining focus shows its panel and refills it from live sources (network
 * utilities, Build fields, user info, service status); on losing focus it hides the panel.
 */
package com.garreza.peach.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garreza.peach.MainApp;
import com.garreza.peach.R;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.service.CrossScreenService;
import com.garreza.peach.service.MyMqttService;
import com.garreza.peach.utils.NetworkUtils;
import com.ruffian.library.widget.RLinearLayout;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onDataLoaded; every field is null until then, so nothing may
     * touch them from onCreate.
     */
    @Bind(R.id.txtMenuName)
    TextView txtMenuName;
    @Bind(R.id.lloHeader)
    LinearLayout lloHeader;
    @Bind(R.id.lloNetworkInfo)
    RLinearLayout lloNetworkInfo;
    @Bind(R.id.lloDeviceInfo)
    RLinearLayout lloDeviceInfo;
    @Bind(R.id.lloModel)
    RLinearLayout lloModel;
    @Bind(R.id.lloMain)
    LinearLayout lloMain;
    @Bind(R.id.vBorder)
    View vBorder;
    @Bind(R.id.txtRouteName)
    TextView txtRouteName;
    @Bind(R.id.txtIp)
    TextView txtIp;
    @Bind(R.id.lloInfoNet)
    LinearLayout lloInfoNet;
    @Bind(R.id.txtDevice)
    TextView txtDevice;
    @Bind(R.id.lloInfoDevice)
    LinearLayout lloInfoDevice;

    @Bind(R.id.txtModel)
    TextView txtModel;
    @Bind(R.id.lloInfoModel)
    LinearLayout lloInfoModel;
    @Bind(R.id.lloCast)
    RLinearLayout lloCast;
    @Bind(R.id.lloHttp)
    RLinearLayout lloHttp;
    @Bind(R.id.txtHttp)
    TextView txtHttp;
    @Bind(R.id.lloInfoHttp)
    LinearLayout lloInfoHttp;
    @Bind(R.id.txtMqtt)
    TextView txtMqtt;
    @Bind(R.id.lloInfoMqtt)
    LinearLayout lloInfoMqtt;

    /**
     * Does nothing beyond the base class; the layout is set in onDataLoaded, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    void onDataLoaded() {
        // Must come before bind, since bind looks the ids up in this inflated layout.
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        // lloMain is only bound after the line above, so scaleView must stay after it.
        DisplayManager.scaleView(lloMain);

        // The listeners capture the bound fields, so they can only be attached after bind.
        setupFocusListeners();
    }

    /**
     * 设置焦点侦听器
     */
    private void setupFocusListeners() {
        // Data is read at each focus gain, not once at start, so moving away and back shows the
        // current network state.
        lloNetworkInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lloNetworkInfo.setSelected(hasFocus);
                if (hasFocus) {
                    lloInfoNet.setVisibility(View.VISIBLE);

                    txtIp.setText("IP地址:" + NetworkUtils.getIpAddress(getApplicationContext()));
                    // Any code outside 0 to 3 matches no case and leaves txtRouteName with
                    // whatever text it had before.
                    switch (NetworkUtils.getNetworkType(getApplicationContext())) {
                        case 0: // 无网络
                            txtRouteName.setText(getString(R.string.no_network));
                            break;
                        case 1: // WLAN
                            txtRouteName.setText("WLAN:" + NetworkUtils.getWifiSSID(getApplicationContext()));
                            break;
                        case 2: // 有线网络
                            txtRouteName.setText(getString(R.string.wired_network));
                            break;
                        case 3: // 热点
                            txtRouteName.setText(getString(R.string.apwifi_network));
                            break;
                    }
                } else
                    lloInfoNet.setVisibility(View.GONE);
            }
        });
        lloDeviceInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lloDeviceInfo.setSelected(hasFocus);
                if (hasFocus) {
                    lloInfoDevice.setVisibility(View.VISIBLE);
                    // The value labelled as serial number is the user name from MainApp's
                    // userInfo, read fresh each time the tile gains focus.
                    String serialNumber = MainApp.getInstance().userInfo.getUserName();
                    String version = Build.VERSION.RELEASE; // 获取android系统版本号
                    String product = Build.PRODUCT;  //产品型号
                    String cpu = Build.CPU_ABI;  //cpu指令集 arm64_v8a
                    String cpu2 = Build.CPU_ABI2;
                    String board = Build.BOARD;   //系统定制商

                    // One label-value pair per line, joined with newlines, in the order they were
                    // read above.
                    txtDevice.setText("序列号:" + serialNumber
                            + "\n系统版本:" + version
                            + "\n产品型号:" + product
                            + "\nCPU指令集:" + cpu
                            + "\nCPU指令集2:" + cpu2
                            + "\n系统定制商:" + board);
                } else
                    lloInfoDevice.setVisibility(View.GONE);
            }
        });
        lloModel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lloModel.setSelected(hasFocus);
                if (hasFocus) {
                    lloInfoModel.setVisibility(View.VISIBLE);
                    String model = android.os.Build.MODEL; // 手机型号
                    txtModel.setText(model);
                } else
                    lloInfoModel.setVisibility(View.GONE);
            }
        });
        lloCast.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lloCast.setSelected(hasFocus);
                if (hasFocus) {
                    lloInfoMqtt.setVisibility(View.VISIBLE);
                    // Service status is checked only when focus arrives; it is not refreshed while
                    // the tile stays focused.
                    txtMqtt.setText(MyMqttService.isRunning() ? "服务正常" : "服务不可用");
                } else
                    lloInfoMqtt.setVisibility(View.GONE);
            }
        });
        lloHttp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lloHttp.setSelected(hasFocus);
                if (hasFocus) {
                    lloInfoHttp.setVisibility(View.VISIBLE);
                    // Same pattern as the MQTT tile, using CrossScreenService's running state.
                    txtHttp.setText(CrossScreenService.isRunning() ? "服务正常" : "服务不可用");
                } else
                    lloInfoHttp.setVisibility(View.GONE);
            }
        });
        // Marks the network tile selected without giving it focus, so its panel is filled only
        // when its focus listener fires.
        lloNetworkInfo.setSelected(true);
    }
}
