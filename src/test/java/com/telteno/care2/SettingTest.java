/*
 * Drives the settings screen and the pages it swaps into its fragment container: users, reset and
 * about. It also covers the system Wi-Fi and date screens the page launches for a result. Checks
 * read both the views and the stored state, namely UserAccountManager, SPreferences and each
 * user's folder on disk. Helpers look views up on the current settings activity, touch them and
 * settle, and read the fragment now in the container.
 */
package com.telteno.care2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.care2.constants.SPreferences;
import com.telteno.care2.module.FileDataManager;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.pages.about.AboutFragment;
import com.telteno.care2.pages.guide.GuideActivity;
import com.telteno.care2.pages.menu.MenuActivity;
import com.telteno.care2.pages.reset.ResetFragment;
import com.telteno.care2.pages.setting.SettingActivity;
import com.telteno.care2.pages.setting.SettingFragment;
import com.telteno.care2.pages.splash.SplashActivity;
import com.telteno.care2.pages.users.UsersFragment;
import com.telteno.care2.system.MyApplication;
import com.telteno.care2.utils.MyDateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import device.CameraDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @Rule
    public final AppRule app = new AppRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final FileDataManager files = MyApplication.getFileDataManagerHandler();
    /**
     * Set by openSettings or by following the menu's launch; every view helper reads from it.
     */
    private Activity settings;

    private void openSettings() {
        settings = app.start(SettingActivity.class);
        AppRule.settle(100);
    }

    private TextView view(int id) {
        return (TextView) settings.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private void touch(int id) {
        AppRule.touch(settings.findViewById(id));
        AppRule.settle(100);
    }

    private Fragment page() {
        return ((FragmentActivity) settings).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private boolean folder(String user) {
        // A user counts as having a folder only if the path for that name exists as a directory.
        return new File(files.getPathByUser(user)).isDirectory();
    }

    private void assertClockNow() throws Exception {
        // The clock shows minutes only, so parsing it back and allowing two minutes covers the
        // dropped seconds plus the test's own run time.
        long shown = new SimpleDateFormat(MyDateUtils.PATTERN_MINUTES_SLASH).parse(text(R.id.MenuSetting_DateValue)).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 120000);
    }

    private void returnFromSystemScreen(String action) {
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // A cancelled result is enough, since the page refreshes its values on return whatever the
        // result code.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        AppRule.settle(50);
    }

    @Test
    public void menuOpensSettingsShowingWifiUserLanguageClockRefreshedAfterSystemScreens() throws Exception {
        Activity menu = app.start(MenuActivity.class);
        menu.findViewById(R.id.Menu_Setting).performClick();
        // Takes the activity that the menu's click started.
        settings = app.follow(menu);
        AppRule.settle(100);
        assertEquals("TELTENO Care", text(R.id.MenuSetting_WifiValue));
        assertEquals(UserAccountManager.DEFAULT_TELTENO_CARE_USER, text(R.id.MenuSetting_UserValue));
        assertEquals("English", text(R.id.MenuSetting_LangValue));
        assertClockNow();

        // The shadows report an active, connected Wi-Fi network whose SSID is HomeNet. The Wi-Fi
        // row should show it after coming back from the system Wi-Fi screen.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        touch(R.id.MenuSetting_WifiValue);
        returnFromSystemScreen(Settings.ACTION_WIFI_SETTINGS);
        assertEquals("HomeNet", text(R.id.MenuSetting_WifiValue));

        // Blanking the clock proves it is filled in again on return from the date screen.
        view(R.id.MenuSetting_DateValue).setText("");
        touch(R.id.MenuSetting_DateValue);
        returnFromSystemScreen(Settings.ACTION_DATE_SETTINGS);
        assertClockNow();

        touch(R.id.MenuSetting_Return);
        // Return starts the menu and finishes settings.
        assertEquals(MenuActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void addedUserBecomesCurrentJoinsListAndGetsFolderButEmptyNameChangesNothing() {
        openSettings();
        // The first pass adds " Ann ", stored trimmed. The second enters only spaces, so the same
        // assertions show a blank name changes nothing.
        for (String name : new String[]{" Ann ", "  "}) {
            touch(R.id.MenuSetting_UserAdd);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(name);
            // In this dialog the negative button confirms the add.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRule.settle(100);
            assertEquals("Ann", text(R.id.MenuSetting_UserValue));
            assertEquals("Ann", UserAccountManager.getCurrentUser(context));
            assertEquals(Arrays.asList("Ann"), UserAccountManager.getAllUser(context));
            assertTrue(folder("Ann"));
        }
    }

    @Test
    public void chosenLanguageIsStoredAppliedAndTitlesReloaded() {
        openSettings();
        assertEquals("Wi-Fi", text(R.id.MenuSetting_WifiTitle));
        touch(R.id.MenuSetting_LangValue);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is Traditional Chinese: the choice is stored and applied as the Taiwan locale,
        // and the dialog closes.
        shadowOf(dialog).clickOnItem(1);
        AppRule.settle(100);
        assertFalse(dialog.isShowing());
        assertEquals(context.getString(R.string.language_tw), SPreferences.getLangName(context));
        assertEquals(Locale.TAIWAN, settings.getResources().getConfiguration().locale);
        // Titles reload in the new language without reopening the page.
        assertEquals("無線網路", text(R.id.MenuSetting_WifiTitle));
        assertEquals("語言", text(R.id.MenuSetting_LangTitle));
        assertEquals("繁體中文", text(R.id.MenuSetting_LangValue));
    }

    @Test
    public void usersPageListsSelectsAndDeletesCurrentUserThenReturns() {
        for (String user : new String[]{"Ann", "Bob"}) {
            UserAccountManager.IsAddUserExist(context, user, true);
            files.createFolderByAccount(user);
        }
        UserAccountManager.setCurrentUser(context, "Ann");
        openSettings();
        touch(R.id.MenuSetting_UserValue);
        assertTrue(page() instanceof UsersFragment);
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.Users_RecyclerView);
        // Both added users are listed, with Bob second.
        assertEquals(2, list.getChildCount());
        assertEquals("Bob", ((TextView) list.getChildAt(1)).getText().toString());

        list.getChildAt(1).performClick();
        AppRule.settle(100);
        assertEquals("Bob", UserAccountManager.getCurrentUser(context));

        // Deleting the current user removes only that user and their folder and makes the default
        // user current.
        touch(R.id.Users_Delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRule.settle(100);
        assertEquals(Arrays.asList("Ann"), UserAccountManager.getAllUser(context));
        assertFalse(folder("Bob"));
        assertTrue(folder("Ann"));
        assertEquals(UserAccountManager.DEFAULT_TELTENO_CARE_USER, UserAccountManager.getCurrentUser(context));
        assertEquals(1, list.getChildCount());

        touch(R.id.Users_Return);
        assertTrue(page() instanceof SettingFragment);
        assertEquals(UserAccountManager.DEFAULT_TELTENO_CARE_USER, text(R.id.MenuSetting_UserValue));
    }

    @Test
    public void resetNoAndReturnGoBackYesWipesUsersAndRelaunches() {
        for (String user : new String[]{"Ann", "Bob"}) {
            UserAccountManager.IsAddUserExist(context, user, true);
            files.createFolderByAccount(user);
        }
        UserAccountManager.setCurrentUser(context, "Ann");
        openSettings();
        // Both NO and Return lead back to settings without touching any user's data.
        for (int back : new int[]{R.id.Reset_NO, R.id.Reset_Return}) {
            touch(R.id.MenuSetting_ResetValue);
            assertTrue(page() instanceof ResetFragment);
            touch(back);
            assertTrue(page() instanceof SettingFragment);
        }
        assertTrue(folder("Ann"));

        touch(R.id.MenuSetting_ResetValue);
        // YES removes every user folder, recreates the default user's folder, empties the user
        // list, stores the default name and relaunches from the splash screen.
        touch(R.id.Reset_YES);
        AppRule.settle(300);
        assertFalse(folder("Ann") || folder("Bob"));
        assertTrue(folder(UserAccountManager.DEFAULT_TELTENO_CARE_USER));
        assertTrue(UserAccountManager.getAllUser(context).isEmpty());
        assertEquals(UserAccountManager.DEFAULT_TELTENO_CARE_USER, SPreferences.getUserName(context));
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionsOpensGuideAndReturns() {
        openSettings();
        touch(R.id.MenuSetting_AboutValue);
        assertTrue(page() instanceof AboutFragment);
        assertEquals("v3.3.181101", text(R.id.About_AppVersionValue));
        assertEquals("1.2.040721", text(R.id.About_FwVersionValue));
        touch(R.id.About_UserGuideReturn);
        assertTrue(page() instanceof SettingFragment);

        // Once setFWVersion stores the device's version, reopening the about page shows that value
        // instead.
        SPreferences.setFWVersion(context, CameraDevice.FIRMWARE_VERSION);
        touch(R.id.MenuSetting_AboutValue);
        assertEquals(CameraDevice.FIRMWARE_VERSION, text(R.id.About_FwVersionValue));
        // The quick guide entry launches GuideActivity.
        touch(R.id.About_QuickGuide);
        assertEquals(GuideActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
