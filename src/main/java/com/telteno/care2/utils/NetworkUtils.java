package com.telteno.care2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils
{
    public static final int TYPE_NOT_CONNECTED = -1;
    public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;

    /**
     * The type of the connected active network (a ConnectivityManager TYPE_ value), or
     * TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : TYPE_NOT_CONNECTED;
    }

    /**
     * The SSID of the joined Wi-Fi without its quotes; "" when it is not known.
     */
    public static String getWifiConnectedSSID(Context context)
    {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || "<unknown ssid>".equals(ssid))
            return "";
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        return ssid;
    }
}
