/*
 * Wraps android.util.Log behind one process-wide tag and a minimum level, so each call prints only
 * when its own level is at or above the configured one. The static tag and level are shared by
 * every caller and start as "App" and VERBOSE; initialize or setDebugLevel change them for all
 * later calls from anywhere in the app. Each message is written as the caller's object string, a
 * colon and a space, then the message, with the throwable passed through when given.
 */
package com.telteno.care2.utils;

public class Debug
{
    private static String mTag = "App";
    /**
     * Lower values let more through: VERBOSE lets every method print, while WARN suppresses v, d
     * and i but keeps w and e.
     */
    private static int mDebugLevel = android.util.Log.VERBOSE;

    /**
     * Replaces both the tag and the level at once; it can run at any time and only affects calls
     * made after it.
     */
    public static void initialize(String tag, int debugLevel)
    {
        mTag = tag;
        mDebugLevel = debugLevel;
    }

    public static void setDebugLevel(int debugLevel)
    {
        mDebugLevel = debugLevel;
    }

    public static void v(String object, String message)
    {
        // Prints only while the configured level is VERBOSE or lower, the most permissive setting.
        if (mDebugLevel <= android.util.Log.VERBOSE)
        {
            android.util.Log.v(mTag, object + ": " + message);
        }
    }

    public static void v(String object, String message, Throwable ex)
    {
        if (mDebugLevel <= android.util.Log.VERBOSE)
        {
            android.util.Log.v(mTag, object + ": " + message, ex);
        }
    }

    public static void d(String object, String message)
    {
        if (mDebugLevel <= android.util.Log.DEBUG)
        {
            android.util.Log.d(mTag, object + ": " + message);
        }
    }

    public static void d(String object, String message, Throwable ex)
    {
        if (mDebugLevel <= android.util.Log.DEBUG)
        {
            android.util.Log.d(mTag, object + ": " + message, ex);
        }
    }

    public static void i(String object, String message)
    {
        if (mDebugLevel <= android.util.Log.INFO)
        {
            android.util.Log.i(mTag, object + ": " + message);
        }
    }

    public static void i(String object, String message, Throwable ex)
    {
        if (mDebugLevel <= android.util.Log.INFO)
        {
            android.util.Log.i(mTag, object + ": " + message, ex);
        }
    }

    public static void w(String object, String message)
    {
        if (mDebugLevel <= android.util.Log.WARN)
        {
            android.util.Log.w(mTag, object + ": " + message);
        }
    }

    public static void w(String object, String message, Throwable ex)
    {
        if (mDebugLevel <= android.util.Log.WARN)
        {
            android.util.Log.w(mTag, object + ": " + message, ex);
        }
    }

    public static void e(String object, String message)
    {
        // Error messages are still dropped when the level is set above ERROR.
        if (mDebugLevel <= android.util.Log.ERROR)
        {
            android.util.Log.e(mTag, object + ": " + message);
        }
    }

    public static void e(String object, String message, Throwable ex)
    {
        if (mDebugLevel <= android.util.Log.ERROR)
        {
            android.util.Log.e(mTag, object + ": " + message, ex);
        }
    }
}
