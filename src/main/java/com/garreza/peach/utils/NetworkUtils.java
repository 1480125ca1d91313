/*
 * Describes the device's network for display: the connection type, a local IPv4 address and the
 * Wi-Fi name. getNetworkType underlies the other two. getIpAddress uses the Wi-Fi address when the
 * type is 1 and otherwise scans the network interfaces.
 */
package com.garreza.peach.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garreza.peach.MainApp;
import com.garreza.peach.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

    /** 0 none, 1 wifi, 2 wired, 3 hotspot */
    public static int getNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected Wi-Fi or Ethernet network gives 1 or 2; any other type, such as mobile
        // data, falls through to the hotspot check.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
            if (info.getType() == ConnectivityManager.TYPE_ETHERNET) return 2;
        }
        return isWifiApEnabled(ctx) ? 3 : 0;
    }

    public static String getNetworkTypeStr() {
        Context ctx = MainApp.getContext();
        switch (getNetworkType(ctx)) {
            case 1: return "WLAN";
            case 2: return ctx.getString(R.string.wired_network);
            case 3: return ctx.getString(R.string.apwifi_network);
            default: return ctx.getString(R.string.no_network);
        }
    }

    public static String getIpAddress(Context ctx) {
        if (getNetworkType(ctx) == 1) {
            WifiInfo info = wifi(ctx).getConnectionInfo();
            // WifiInfo gives the address as an int with the first octet in the lowest byte, so
            // 0x0101A8C0 reads as 192.168.1.1.
            int ip = info == null ? 0 : info.getIpAddress();
            if (ip != 0) {
                return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
            }
        }
        try {
            // Takes the first IPv4 address of the first interface that is up and not loopback; any
            // exception, including from a null interface list, ends the scan.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) return addr.getHostAddress();
                }
            }
        } catch (Exception ignored) {
        }
        return "127.0.0.1";
    }

    public static String getWifiSSID(Context ctx) {
        WifiInfo info = wifi(ctx).getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) return "";
        // Android wraps the SSID of a UTF-8 name in double quotes, and the regex removes one quote
        // at each end, so the quoted name "Home" becomes Home.
        return ssid.replaceAll("^\"|\"$", "");
    }

    private static WifiManager wifi(Context ctx) {
        return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static boolean isWifiApEnabled(Context ctx) {
        try {
            WifiManager wm = wifi(ctx);
            // isWifiApEnabled is not public API, so it is looked up by reflection; any failure,
            // such as the method being missing, counts as no hotspot.
            return (Boolean) wm.getClass().getMethod("isWifiApEnabled").invoke(wm);
        } catch (Exception e) {
            return false;
        }
    }
}
