/*
 * Sets up process-wide services when the application starts: crash reporting through Fabric,
 * Realm, a shared FileDataManager with its default user folder, the time and connectivity
 * broadcast receivers, and the saved language. Other classes reach these through the static
 * getters getProxy and getFileDataManagerHandler, so both rely on onCreate having run in this
 * process. The receivers only forward events once some caller hands them a Handler through their
 * own setHandler.
 */
package com.telteno.care2.system;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.danikula.videocache.HttpProxyCacheServer;
import com.QuariNor.BuildConfig;
import com.telteno.care2.module.AppLanguage;
import com.telteno.care2.module.FileDataManager;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

public class MyApplication extends MultiDexApplication
{

    private String TAG = getClass().getSimpleName().toString();
    private Context mContext;
    private HttpProxyCacheServer proxy;
    private CrashHandler mCrashHandler;
    private TimeChangeReceiver m_timeChangedReceiver;
    private NetworkChangeReceiver m_networkChangedReceiver;

    private IntentFilter mTime_IntentFilter;
    private IntentFilter mWifi_IntentFilter;

    /**
     * Static so callers can reach it without a context; it stays null until onCreate assigns it.
     */
    private static FileDataManager mFileDataManagerHandler;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = getApplicationContext();
        new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(BuildConfig.DEBUG).build()).build();
        Fabric.with(getApplicationContext(), new Crashlytics());
        // Initialize Realm
        Realm.init(this);

        // Built from the application context, which lives as long as the process rather than any
        // one screen.
        mFileDataManagerHandler = new FileDataManager(mContext);
        mFileDataManagerHandler.createDefaultUserFolder();

        // Both receivers are registered on the application itself, so they keep receiving while
        // the process lives, not only while an activity is visible.
        InitTimer();
        InitNetworkReceiver();

        // 設置默認語言
        AppLanguage.ChangeLocale(mContext, AppLanguage.getCurrentLangValue(mContext));

    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();

        unregisterReceiver(m_timeChangedReceiver);
        unregisterReceiver(m_networkChangedReceiver);
    }

    public static HttpProxyCacheServer getProxy(Context context)
    {
        // The cast requires the application context to be a MyApplication; the server is created
        // on the first call and that same instance is returned on every later call.
        MyApplication application = (MyApplication) context.getApplicationContext();
        return application.proxy == null ? (application.proxy = application.newProxy()) : application.proxy;
    }

    private HttpProxyCacheServer newProxy()
    {
        return new HttpProxyCacheServer(this);
    }

    private void InitTimer()
    {
        mTime_IntentFilter = new IntentFilter();
        mTime_IntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mTime_IntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mTime_IntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        m_timeChangedReceiver = new TimeChangeReceiver();
        // 注册定时器
        registerReceiver(m_timeChangedReceiver, mTime_IntentFilter);
    }

    /**
     * Connectivity changes reach NetworkChangeReceiver, which tells the menu (see its setHandler).
     */
    private void InitNetworkReceiver()
    {
        mWifi_IntentFilter = new IntentFilter();
        mWifi_IntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_networkChangedReceiver = new NetworkChangeReceiver();
        registerReceiver(m_networkChangedReceiver, mWifi_IntentFilter);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static FileDataManager getFileDataManagerHandler()
    {
        return mFileDataManagerHandler;
    }

}
