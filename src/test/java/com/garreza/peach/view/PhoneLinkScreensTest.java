/*
 * Robolectric tests, with native graphics, of the screens a phone drives: about, cast, cast
 * player, sync and update. Commands reach the app over HTTP through phone(), which calls
 * Launch.sendCommand, or as JSON published over MQTT to MyMqttService.topic(). Each test then
 * polls with idle for view text, QR images, toasts, popups, video addresses or the next started
 * intent. Some tests need a local mosquitto binary, the backend at standin.BackendServer.ADDRESS,
 * or media served from 127.0.0.1.
 */
package com.garreza.peach.view;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.R;
import com.garreza.peach.ServiceList;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.manager.DownloadManagerXL;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.WeiXinSignedLocalEvent;
import com.garreza.peach.service.CrossScreenService;
import com.garreza.peach.service.MyMqttService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.Launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLinkScreensTest extends AppTestBase
{
    static String phone(String action, Object data) throws Exception
    {
        // A Kv is sent as its JSON, anything else through toString, and null as no data. The reply
        // comes back as status and body, for example "200 {...}".
        return Launch.sendCommand(action, data == null ? null : data instanceof Kv ? ((Kv) data).toJson() : data.toString());
    }

    static boolean hasImage(View root)
    {
        // True once the screen's imageView holds a drawable. The tests use it to wait for a QR
        // code or other image to load.
        return ((android.widget.ImageView) root.findViewById(R.id.imageView)).getDrawable() != null;
    }

    @Test
    public void aboutRowsShowTheirPanels() throws Exception
    {
        assertTrue(idle(MyMqttService::isRunning, 15000));
        AboutActivity a = start(AboutActivity.class, new Intent());
        // Each row shows its panel only while it has focus. The network panel is GONE again once
        // the device row is focused.
        a.lloNetworkInfo.requestFocus();
        assertEquals(View.VISIBLE, a.lloInfoNet.getVisibility());
        assertTrue(a.txtIp.getText().toString().startsWith("IP地址:"));
        a.lloDeviceInfo.requestFocus();
        assertEquals(View.GONE, a.lloInfoNet.getVisibility());
        assertTrue(a.txtDevice.getText().toString().contains("序列号:" + com.garreza.peach.MainApp.getInstance().getDeviceUuid()));
        a.lloModel.requestFocus();
        assertEquals(android.os.Build.MODEL, a.txtModel.getText().toString());
        a.lloCast.requestFocus();
        assertEquals("服务正常", a.txtMqtt.getText().toString());
        a.lloHttp.requestFocus();
        assertEquals("服务正常", a.txtHttp.getText().toString());
    }

    @Test
    public void aboutShowsServicesDownWhenBrokerStops() throws Exception
    {
        // A separate broker on its own port, so it can be killed without touching the broker the
        // other tests use.
        Process broker = new ProcessBuilder("mosquitto", "-p", "18883").start();
        // Saved so the finally block can restore the MQTT address for later tests.
        String mqtt = ServiceList.MQTT_SERVICE_URL;
        try
        {
            Robolectric.buildService(MyMqttService.class).destroy();
            ServiceList.changeServiceUrls(ServiceList.HTTP_SERVICE_URL, "tcp://127.0.0.1:18883");
            Robolectric.buildService(MyMqttService.class).create();
            assertTrue(idle(MyMqttService::isRunning, 15000));
            // Killing the broker must drop the service's connection within 15 s.
            broker.destroy();
            assertTrue(idle(() -> !MyMqttService.isRunning(), 15000));
        }
        finally
        {
            // Runs even when an assertion above fails, so the broker process and the service
            // address are always put back.
            broker.destroy();
            ServiceList.changeServiceUrls(ServiceList.HTTP_SERVICE_URL, mqtt);
        }
        // With the cross-screen service also destroyed, the about screen reports both the MQTT and
        // HTTP services as unavailable.
        Robolectric.buildService(CrossScreenService.class).destroy();
        AboutActivity a = start(AboutActivity.class, new Intent());
        a.lloCast.requestFocus();
        assertEquals("服务不可用", a.txtMqtt.getText().toString());
        a.lloHttp.requestFocus();
        assertEquals("服务不可用", a.txtHttp.getText().toString());
    }

    @Test
    public void castLinksAndOpensThePlayer() throws Exception
    {
        // A player already open before the cast arrives. The cast must finish it before it starts
        // the new one.
        CastPlayerActivity old = start(CastPlayerActivity.class, new Intent().putExtra("title", "t").putExtra("url", "http://127.0.0.1:18600/media/a"));
        CastActivity a = start(CastActivity.class, new Intent());
        View root = a.getWindow().getDecorView();
        assertTrue(idle(() -> hasImage(root), 15000));
        // The cast screen shows its QR image first. link then returns code 0 and shows the phone's
        // name.
        assertEquals("200 {\"code\":0,\"message\":\"ok\"}", phone("link", Kv.by("phoneName", "小米手机")));
        assertTrue(idle(() -> "手机设备已连接".equals(text(root, R.id.txtStatus)), 15000));
        assertEquals("小米手机", text(root, R.id.txtPhone));
        phone("cast", Kv.by("title", "流浪地球").set("subTitle", "第1集").set("url", "http://127.0.0.1:18600/media/earth"));
        assertTrue(idle(() -> text(root, R.id.txtStatus).equals("准备开始播放:流浪地球-第1集"), 15000));
        assertTrue(old.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        // The new player's title joins the title and subTitle with "-".
        assertEquals(CastPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("流浪地球-第1集", next.getStringExtra("title"));
        assertEquals("http://127.0.0.1:18600/media/earth", next.getStringExtra("url"));
    }

    @Test
    public void commandByMqttActsLikeHttp() throws Exception
    {
        assertTrue(idle(MyMqttService::isRunning, 15000));
        CastActivity a = start(CastActivity.class, new Intent());
        MqttClient client = new MqttClient(ServiceList.MQTT_SERVICE_URL, "phone-test", new MemoryPersistence());
        client.connect();
        String command = Kv.by("action", "link").set("data", Kv.by("phoneName", "华为手机")).toJson();
        // Same action/data JSON as the HTTP command, sent with QoS 1. The client disconnects
        // before the check, so the screen must act on the message alone.
        client.publish(MyMqttService.topic(), command.getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
        assertTrue(idle(() -> "华为手机".equals(text(a.getWindow().getDecorView(), R.id.txtPhone)), 15000));
        assertEquals("手机设备已连接", text(a.getWindow().getDecorView(), R.id.txtStatus));
    }

    @Test
    public void mqttServiceDestroyedWhileConnectingLeavesNoSession() throws Exception
    {
        stopServices();
        // destroyed at once, while its connect is still in progress
        Robolectric.buildService(MyMqttService.class).create().destroy();
        // Waits up to 10 s on every thread named "mqtt-connect", so the aborted connect has
        // finished before the id is reused.
        for(Thread t : Thread.getAllStackTraces().keySet())
        {
            if("mqtt-connect".equals(t.getName()))
            {
                t.join(10000);
            }
        }
        // a session left behind would take the device's client id back from this one
        MqttClient same = new MqttClient(ServiceList.MQTT_SERVICE_URL, "peach-" + com.garreza.peach.MainApp.getInstance().getDeviceUuid(), new MemoryPersistence());
        same.connect();
        // Gives a leftover session time to connect and take the id. The client must still be
        // connected after that.
        Thread.sleep(2500);
        assertTrue(same.isConnected());
        same.disconnect();
        same.close();
    }

    /**
     * A thunder link built here by wrapping a local address between "AA" and "ZZ" and encoding the
     * result in Base64.
     */
    static final String THUNDER = "thunder://" + java.util.Base64.getEncoder().encodeToString("AAhttp://127.0.0.1:18601/media/101/1.m3u8ZZ".getBytes(StandardCharsets.UTF_8));

    private CastPlayerActivity player(String url)
    {
        return start(CastPlayerActivity.class, new Intent().putExtra("title", "流浪地球").putExtra("url", url));
    }

    @Test
    public void playerPlaysDirectAddressSeeksAndCloses()
    {
        CastPlayerActivity p = player("http://127.0.0.1:18600/media/earth");
        ShadowVideoView video = shadowOf((VideoView) p.findViewById(R.id.videoView));
        assertEquals("http://127.0.0.1:18600/media/earth", video.getVideoURIString());
        assertEquals(View.VISIBLE, p.lloLoadInfo.getVisibility());
        // The load panel stays visible until the video reports prepared.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, p.lloLoadInfo.getVisibility());
        // The player consumes both the down and the up of a RIGHT key, which seeks.
        assertTrue(p.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertTrue(p.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT)));
        p.onBackPressed();
        assertTrue(p.isFinishing());
        // Back finishes the screen and suspends the video.
        assertEquals(ShadowVideoView.SUSPEND, video.getCurrentVideoState());
    }

    @Test
    public void playerFetchesThunderLinkAndPlaysLocalCopy()
    {
        CastPlayerActivity p = player(THUNDER);
        ShadowVideoView video = shadowOf((VideoView) p.findViewById(R.id.videoView));
        // A thunder link is not played directly. The player downloads it and plays a file under
        // the app's cache directory.
        assertTrue(idle(() -> video.getVideoURIString() != null, 15000));
        File local = new File(video.getVideoURIString());
        assertTrue(local.getPath().startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
        // The download keeps growing while the status still reads "正在加载视频".
        assertTrue(idle(() -> local.length() > 100000, 15000));
        assertEquals("正在加载视频", p.txtStatusInfo.getText().toString());
    }

    @Test
    public void playerDestroyedWithoutBackStopsItsTimerAndTask()
    {
        ActivityController<CastPlayerActivity> c = openScreen(CastPlayerActivity.class, new Intent().putExtra("title", "流浪地球").putExtra("url", THUNDER));
        // Removed from controllers, the list the base class keeps, since this test pauses, stops
        // and destroys the screen itself.
        controllers.remove(c);
        c.pause().stop().destroy();
        // Destroying without back must clear the download manager's play address.
        assertEquals("", DownloadManagerXL.getInstance().getPlayUrl());
        idle(() -> false, 2500);
        // After 2.5 s no address has reached the video view, so no timer or download task set one
        // after destroy.
        assertNull(shadowOf((VideoView) c.get().findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void playerRefusedLinkAndPlayErrorShowTheirTexts()
    {
        CastPlayerActivity p = player("magnet:?xt=urn:btih:0123456789abcdef");
        // A magnet link is refused with its own text, and no address is given to the video view.
        p.startPlayback();
        assertEquals("播放出错,该视频种子已被下架", p.txtStatusInfo.getText().toString());
        assertTrue(shadowOf((VideoView) p.findViewById(R.id.videoView)).getVideoURIString() == null);

        CastPlayerActivity failed = player("http://127.0.0.1:18600/none.mp4");
        // An address that cannot be parsed reports failure within 8 s.
        assertTrue(idle(() -> failed.txtStatusInfo.getText().toString().startsWith("播放"), 8000));
        assertEquals("播放出错,视频解析失败", failed.txtStatusInfo.getText().toString());

        p = player("http://127.0.0.1:18600/media/b");
        // An error from the video view shows "播放失败" and brings the load panel back.
        shadowOf((VideoView) p.findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, -1004);
        assertEquals("播放失败", p.txtStatusInfo.getText().toString());
        assertEquals(View.VISIBLE, p.lloLoadInfo.getVisibility());
    }

    @Test
    public void syncShowsQrPhoneProgressAndEnds() throws Exception
    {
        SynchronizationActivity s = start(SynchronizationActivity.class, new Intent().putExtra("needQrCode", true).putExtra("data", "{\"force\":1}"));
        View root = s.getWindow().getDecorView();
        assertTrue(idle(() -> hasImage(root), 15000));
        // While a forced sync is waiting, BACK does not close the screen.
        sendKey(s, KeyEvent.KEYCODE_BACK);
        assertTrue(!s.isFinishing());
        phone("link", Kv.by("phoneName", "小米手机"));
        assertTrue(idle(() -> "小米手机".equals(text(root, R.id.txtPhone)), 15000));
        phone("progress", Kv.by("status", "1"));
        assertTrue(idle(() -> "同步进度:手机已确认,准备同步".equals(text(root, R.id.txtStatus)), 15000));
        List<Object> ends = new ArrayList<>();
        // Subscribed before the final status, so the WeiXinSignedLocalEvent it posts is caught
        // exactly once.
        RxBus2.getInstance().toObservable(WeiXinSignedLocalEvent.class).subscribe(ends::add);
        phone("progress", Kv.by("status", "3"));
        // the screen closes 300 ms (of the looper's clock) after the last status
        assertTrue(idle(() -> {
            // The close is delayed on the main looper's clock, so each poll moves that clock 100
            // ms forward until it fires.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return ends.size() == 1;
        }, 15000));
        assertTrue(s.isFinishing());

        String qr = standin.BackendServer.ADDRESS + "qrcode/image?text=given";
        // With a qrcode address given, the screen shows that image instead of requesting one, and
        // BACK closes it.
        SynchronizationActivity t = start(SynchronizationActivity.class, new Intent().putExtra("data", Kv.by("qrcode", qr).toJson()));
        assertTrue(idle(() -> hasImage(t.getWindow().getDecorView()), 15000));
        sendKey(t, KeyEvent.KEYCODE_BACK);
        assertTrue(t.isFinishing());
    }

    @Test
    public void syncClosedBeforeItsQrCodeIgnoresTheReply()
    {
        // the screen closes before the main looper hands it the answer
        Robolectric.buildActivity(SynchronizationActivity.class, new Intent().putExtra("needQrCode", true).putExtra("data", "{}")).create().destroy();
        // The reply arrives after destroy, and the test passes if handling it throws nothing.
        awaitReplies();
    }

    @Test
    public void updateAsksOnceAndDownloadsTheApk() throws Exception
    {
        String url = standin.BackendServer.ADDRESS + "download/peach.apk";
        UpdateActivity u = start(UpdateActivity.class, new Intent());
        View root = u.getWindow().getDecorView();
        // Version and description come from the backend's update data.
        assertEquals("新版本1.1.0已发布:", text(root, R.id.txtVersion));
        assertEquals("1.修复已知问题\n2.优化播放体验", text(root, R.id.txtDescribe));
        assertTrue(idle(() -> hasImage(root) && "跨屏服务工作正常...".equals(ShadowToast.getTextOfLatestToast()), 15000));
        Application app = RuntimeEnvironment.getApplication();
        phone("install", Kv.by("url", url));
        assertTrue(idle(() -> shadowOf(app).getLatestPopupWindow() != null, 15000));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // A second install command while the question is open must neither replace the popup nor
        // close it.
        phone("install", Kv.by("url", url));
        idle(() -> false, 300);
        assertSame(popup, shadowOf(app).getLatestPopupWindow());
        assertTrue(popup.isShowing());
        findButton(popup.getContentView(), "确定").performClick();
        // Confirming downloads the apk. The bar reaches 100 and is then hidden, and an install
        // intent for the file follows.
        assertTrue(idle(() -> u.progressBar.getProgress() == 100 && u.progressBar.getVisibility() == View.INVISIBLE, 20000));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file must be larger than 100000 bytes, so the whole download arrived.
        assertTrue(new File(install.getData().getPath()).length() > 100000);
    }

    @Test
    public void updateQuestionCancelledByKeysDownloadsNothing()
    {
        // Out of touch mode, so the popup's buttons take key focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // directInstall with a url asks the question as soon as the screen opens.
        UpdateActivity u = start(UpdateActivity.class, new Intent().putExtra("directInstall", 1).putExtra("url", standin.BackendServer.ADDRESS + "download/peach.apk"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // RIGHT then CENTER presses the popup button that closes it without confirming.
        Launch.key(popup.getContentView().getRootView(), KeyEvent.KEYCODE_DPAD_RIGHT);
        Launch.key(popup.getContentView().getRootView(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(popup.isShowing());
        // For 2 s no download progress appears, and no install screen is started.
        assertFalse(idle(() -> u.progressBar.getProgress() > 0, 2000));
        assertNull(shadowOf(u).getNextStartedActivity());
    }
}
