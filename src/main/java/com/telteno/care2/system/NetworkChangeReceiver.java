/*
 * Turns connectivity-change broadcasts into delayed messages on a Handler supplied through
 * setHandler. A connection counts as "connect" only when the Wi-Fi IP contains "10.10.10."; any
 * other state, including being online on another network, is reported as a disconnect. The Handler
 * and Context are static and shared by every instance, so the system-created receiver and
 * setHandler's caller meet through them. Nothing is sent until a non-null Handler is set.
 */
package com.telteno.care2.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    private String TAG = "NetworkChangeReceiver";

    public static final String EXTRA_RESULT = "com.telteno.care2.system.NetworkChangeReceiver.EXTRA_RESULT";

    public final static int MSG_NETWORK_CONNECT_EVENT = 58100;
    public final static int MSG_NETWORK_DISCONNECT_EVENT = 58101;
    private static Handler mHandler;
    private static Context mContext;

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        // A broadcast sent to notify that connectivity has changed.
        boolean isNotConnected = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        if (mHandler != null)
        {

            if (!isNotConnected && netIsConnected())
            {
                Message mMsg = new Message();
                if (ipIsRTSPConnect())
                {
                    mMsg.what = MSG_NETWORK_CONNECT_EVENT;
                } else
                {
                    mMsg.what = MSG_NETWORK_DISCONNECT_EVENT;
                }
                // Drops only a pending message of the same kind before posting, so a burst of
                // broadcasts within the one-second delay yields a single message per kind,
                // delivered a second after the last broadcast.
                mHandler.removeMessages(mMsg.what);
                mHandler.sendMessageDelayed(mMsg, 1000);
            } else
            {
                Log.d(TAG, "NetworkChangeReceiver DISCONNECT");
                Message mMsg = new Message();
                mMsg.what = MSG_NETWORK_DISCONNECT_EVENT;
                mHandler.removeMessages(MSG_NETWORK_DISCONNECT_EVENT);
                mHandler.sendMessageDelayed(mMsg, 1000);
            }
        }

    }

    /**
     * Also stores the Context that netIsConnected and netIPAddress read; when already on the
     * 10.10.10. network it posts a connect message after 100 ms so the new Handler learns the
     * state without waiting for a broadcast.
     */
    public static void setHandler(Handler ptrMainActHandler, Context context)
    {
        mHandler = ptrMainActHandler;
        mContext = context;
        if (mHandler != null)
        {
            if (ipIsRTSPConnect())
            {
                Message mMsg = new Message();
                mMsg.what = MSG_NETWORK_CONNECT_EVENT;
                mHandler.removeMessages(MSG_NETWORK_CONNECT_EVENT);
                mHandler.sendMessageDelayed(mMsg, 100);
            }
        }
    }

    private static boolean netIsConnected()
    {
        NetworkInfo info = null;
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null)
        {
            info = connectivity.getActiveNetworkInfo();// 获取当前激活的网络连接信息

            if (info == null)
            {
                return false;
            }
        }

        return info.isConnected();
    }

    private static String netIPAddress()
    {
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        return ip;
    }

    public static boolean ipIsRTSPConnect()
    {
        // 127.0.0.1 // local host
        // 10.3.5.224 // wifi
        // 10.10.10.1 // rtsp

        if (netIsConnected())
        {
            String strIP = netIPAddress();

            if (strIP.contains("10.10.10."))
                return true;
        }

        return false;
    }
}
