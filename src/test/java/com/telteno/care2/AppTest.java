/*
 * Runs the app's start in Robolectric, with AppRule putting the camera device on loopback and
 * closing activities afterwards. The first test checks what MyApplication has set up before any
 * activity exists: the default user's folder and the time-tick and connectivity receivers. It then
 * drives SplashActivity from the launcher intent through to MenuActivity. The second test runs
 * onCreate again to show that a stored language takes effect.
 */
package com.telteno.care2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.telteno.care2.constants.SPreferences;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.pages.menu.MenuActivity;
import com.telteno.care2.pages.splash.SplashActivity;
import com.telteno.care2.system.MyApplication;
import com.telteno.care2.system.NetworkChangeReceiver;
import com.telteno.care2.system.TimeChangeReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start, from the launcher intent to the menu. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void launcherShowsSplashThenMenuWithDefaultUserFolderAndReceivers() throws Exception {
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // The default user's folder already exists as soon as the application object is available,
        // so application start creates it.
        assertTrue(new File(MyApplication.getFileDataManagerHandler()
                .getPathByUser(UserAccountManager.DEFAULT_TELTENO_CARE_USER)).isDirectory());
        boolean time = false, network = false;
        // A flag is set only when the receiver's type and its filter's action match together, so a
        // receiver of the right type registered for another action does not count.
        for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            time |= receiver instanceof TimeChangeReceiver && wrapper.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK);
            network |= receiver instanceof NetworkChangeReceiver
                    && wrapper.getIntentFilter().hasAction("android.net.conn.CONNECTIVITY_CHANGE");
        }
        assertTrue(time && network);

        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The boot sound lasts 600 ms; the menu opens once it has played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        // With a 600 ms sound the splash is still showing after 300 ms and finishing after 1000
        // ms. settle moves the looper clock on together with real time, so the sound's completion
        // is delivered.
        Activity splash = app.start(SplashActivity.class, launcher);
        AppRule.settle(300);
        assertFalse(splash.isFinishing());
        AppRule.settle(700);
        assertTrue(splash.isFinishing());
        // follow starts the last intent the splash launched, so this checks that the screen after
        // the splash is the menu.
        assertTrue(app.follow(splash) instanceof MenuActivity);
    }

    @Test
    public void storedLanguageIsAppliedOnStart() {
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // The value stored is the text of the language_tw string resource; running onCreate again
        // must read it and switch to the Taiwan locale.
        SPreferences.setLangName(application, application.getString(R.string.language_tw));
        application.onCreate();
        assertEquals(Locale.TAIWAN, application.getResources().getConfiguration().locale);
    }
}
