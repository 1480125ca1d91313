// The start command (README): launches the screen named by -Dscreen (extras as JSON in -Dextras; an array is a string list)
// under Robolectric with the stand-ins (saved settings first from -Dprefs, {key: yes/no, number, text or JSON}, the stored addresses
// taking effect as at the app's start) and the app's services running, waits for its data, sends the keys of -Dkeys (to a popup
// window when one shows), gives focus to each view of -Dfocus (id names) in turn, then plays the phone: sends each command of
// -Dphone ('[{"action":..,"data":{..}}]') to DeviceServer, prints the texts on screen (and of a showing popup) and writes target/screen.png.
package standin;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garreza.peach.MainApp;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.server.DeviceServer;
import com.garreza.peach.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class Launch
{
    @Test
    public void launch() throws Exception
    {
        JSONObject prefs = JSON.parseObject(System.getProperty("prefs", "{}"));
        for(String key : prefs.keySet())
        {
            Object value = prefs.get(key);
            if(value instanceof Boolean)
            {
                SPUtils.putBoolean(key, (Boolean) value);
            }
            else if(value instanceof Integer)
            {
                SPUtils.putInt(key, (Integer) value);
            }
            else
            {
                SPUtils.putString(key, prefs.getString(key));
            }
        }
        MainApp.useStoredServiceUrls();
        startApp();
        Intent intent = new Intent();
        intent.setClassName("com.garreza.peach", "com.garreza.peach.view." + System.getProperty("screen", "AppSettingActivity"));
        JSONObject extras = JSON.parseObject(System.getProperty("extras", "{}"));
        for(String key : extras.keySet())
        {
            Object value = extras.get(key);
            if(value instanceof Boolean)
            {
                intent.putExtra(key, (Boolean) value);
            }
            else if(value instanceof Integer)
            {
                intent.putExtra(key, (Integer) value);
            }
            else if(value instanceof JSONArray)
            {
                intent.putStringArrayListExtra(key, new ArrayList<>(((JSONArray) value).toJavaList(String.class)));
            }
            else
            {
                intent.putExtra(key, value instanceof String ? (String) value : JSON.toJSONString(value));
            }
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        List<ServiceController<? extends Service>> services = startServices();
        // a TV has no touch mode: focus goes where the keys send it
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        long wait = Long.getLong("wait", 3000);
        settle(wait);
        for(String key : System.getProperty("keys", "").split(","))
        {
            if(!key.isEmpty())
            {
                // a showing popup window has the keys, as its focused window on a device
                PopupWindow popup = popup();
                key(popup != null ? popup.getContentView().getRootView() : activity.getWindow().getDecorView(), KeyEvent.keyCodeFromString("KEYCODE_" + key));
                settle(1000);
            }
        }
        for(String id : System.getProperty("focus", "").split(","))
        {
            if(!id.isEmpty())
            {
                activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).requestFocus();
                idle(() -> false, 300);
            }
        }
        for(Object command : JSON.parseArray(System.getProperty("phone", "[]")))
        {
            JSONObject c = (JSONObject) command;
            System.out.println("== phone " + c + ": " + sendCommand(c.getString("action"), c.getString("data")));
            settle(Long.getLong("phoneWait", 1000));
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if(started != null)
        {
            // an app's screen, or what another app is asked to do (install an APK)
            System.out.println("== started: " + (started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction() + " " + started.getData()) + " " + started.getExtras());
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : "") + " texts:\n" + texts(root));
        PopupWindow popup = popup();
        View window = popup == null ? null : popup.getContentView().getRootView();
        if(window != null)
        {
            System.out.println("== popup texts:\n" + texts(window));
        }
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // drawables show the state they settle in (their transitions do not run here)
        root.jumpDrawablesToCurrentState();
        root.draw(canvas);
        if(window != null)
        {
            window.jumpDrawablesToCurrentState();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try(FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/screen.png");
        for(ServiceController<? extends Service> service : services)
        {
            service.destroy();
        }
    }

    /** Starts the stand-ins and waits for the main data, as the app does at start. */
    public static boolean startApp()
    {
        StandIns.startAll();
        // A load that MainApp began before the stand-ins ran ends first.
        idle(() -> false, 200);
        if(MainDataPresenter.getInstance().getMainData() == null)
        {
            MainDataPresenter.getInstance().load();
        }
        return idle(() -> MainDataPresenter.getInstance().getMainData() != null, 10000);
    }

    /** Creates the services the app started (Robolectric only records startService calls). */
    public static List<ServiceController<? extends Service>> startServices() throws ClassNotFoundException
    {
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for(Intent i; (i = app.getNextStartedService()) != null; )
        {
            Class<? extends Service> type = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(type, i).create().startCommand(0, 1));
        }
        return services;
    }

    /** A phone's command to DeviceServer on this machine: the HTTP status and body. */
    public static String sendCommand(String action, String data) throws IOException
    {
        String query = "action=" + URLEncoder.encode(action, "UTF-8") + (data == null ? "" : "&data=" + URLEncoder.encode(data, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + DeviceServer.PORT + "/command?" + query).openConnection();
        int code = c.getResponseCode();
        try(InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream())
        {
            return code + " " + new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The popup window that shows, or null. */
    private static PopupWindow popup()
    {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** A key as the window sends it on a device: down and up to the window, and an arrow nothing took moves the focus. */
    public static boolean key(View window, int code)
    {
        boolean handled = window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        int direction = code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = window.findFocus();
        View next = handled || direction == 0 || focused == null ? null : focused.focusSearch(direction);
        if(next != null)
        {
            next.requestFocus(direction);
        }
        return handled;
    }

    /** The texts that show in a view and the views within it, one a line (hidden views and empty texts left out). */
    public static String texts(View view)
    {
        if(view.getVisibility() != View.VISIBLE)
        {
            return "";
        }
        StringBuilder texts = new StringBuilder(view instanceof TextView && ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "\n" : "");
        for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Waits as a user would: replies run as they come, then the screen's clock moves on as long (its delayed work runs). */
    private static void settle(long millis)
    {
        idle(() -> false, millis);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Runs the main looper, with short sleeps, until the condition holds or the time is up. */
    public static boolean idle(BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while(System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if(condition.getAsBoolean())
            {
                return true;
            }
            try
            {
                Thread.sleep(20);
            }
            catch(InterruptedException e)
            {
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
