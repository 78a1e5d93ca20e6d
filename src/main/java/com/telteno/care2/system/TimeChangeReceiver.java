/*
 * Forwards time, timezone and minute-tick broadcasts to a Handler supplied through setHandler as
 * one MSG_UPDATE_TIME_EVENT message posted 100 ms later. The Handler is static, so it is shared by
 * all instances, and events are dropped while it is null.
 */
package com.telteno.care2.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class TimeChangeReceiver extends BroadcastReceiver
{
    public static final String EXTRA_RESULT = "com.telteno.care2.system.TimeChangeReceiver.EXTRA_RESULT";
    public final static int MSG_UPDATE_TIME_EVENT = 582000;

    private static String TAG = "TimeChangeReceiver";

    private static Handler mHandler;
    private static Context mContext;

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals(Intent.ACTION_TIME_TICK))
        {
            // Next, pass to activity.
            if (mHandler != null)
            {
                Message mMsg = new Message();
                mMsg.what = MSG_UPDATE_TIME_EVENT;
                // Removing the pending message first means broadcasts arriving within the 100 ms
                // window collapse into one update.
                mHandler.removeMessages(MSG_UPDATE_TIME_EVENT);
                mHandler.sendMessageDelayed(mMsg, 100);
            }
        }

    }

    public static void setHandler(Handler ptrMainActHandler, Context context)
    {
        mHandler = ptrMainActHandler;
        mContext = context;

        // Posts one update right away so the new Handler can show the time before the next minute
        // tick arrives.
        if (mHandler != null)
        {
            Message mMsg = new Message();
            mMsg.what = MSG_UPDATE_TIME_EVENT;
            mHandler.removeMessages(MSG_UPDATE_TIME_EVENT);
            mHandler.sendMessageDelayed(mMsg, 100);
        }
    }

}
