/*
 * Drives MenuActivity against the CameraDevice that AppRule puts on loopback. It covers the date,
 * time and user shown; the 1.5 s device poll that fills in battery and brightness; lock and
 * unlock; recording and snapshots on the USB camera page; live view when Wi-Fi comes up; and the
 * live-view helper fragments across a restart. Helpers supply what the system would: a UsbDevice
 * built by reflection, network state set through shadows and broadcasts, and the looper clock
 * moved by idle. AppRule.settle is used where the device's replies on real threads must also
 * arrive.
 */
package com.telteno.care2;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.serenegiant.usb.UVCCamera;
import com.telteno.care2.abstraction.BaseFragment;
import com.telteno.care2.constants.SPreferences;
import com.telteno.care2.module.UserAccountManager;
import com.telteno.care2.pages.menu.MenuActivity;
import com.telteno.care2.pages.usbcam.USBCameraFragment;
import com.telteno.care2.pages.videoctrl.VideoCtrlFragment;
import com.telteno.care2.pages.videoctrl.VideoCtrlPresenter;
import com.telteno.care2.pages.videoctrl.helpers.Fragment_SurfaceView;
import com.telteno.care2.pages.videoctrl.helpers.Fragment_TextureView;
import com.telteno.care2.pages.videoctrl.helpers.Fragment_VideoView;
import com.telteno.care2.pages.videoctrl.widget.MyVlcVideoView;
import com.telteno.care2.system.MyApplication;
import com.telteno.care2.utils.ActivityUtils;
import com.telteno.care2.utils.MyDateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import device.CameraDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu screen with its USB camera and live view pages, the device on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Rule
    public final AppRule app = new AppRule();
    private MenuActivity menu;

    private Application context() {
        return RuntimeEnvironment.getApplication();
    }

    private void open() {
        menu = app.start(MenuActivity.class);
        AppRule.settle(200);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) menu.findViewById(id);
    }

    /**
     * Moves only the main looper's clock and lets no real time pass, so replies arriving on real
     * sockets are not waited for; settle does that.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the menu's next 1.5 s device poll and lets the replies arrive. */
    private void poll() {
        idle(1500);
        AppRule.settle(300);
    }

    /**
     * Counts the files in the current user's folder whose names end with ext; a missing folder
     * makes listFiles return null, which counts as 0.
     */
    private int count(String ext) {
        File dir = new File(MyApplication.getFileDataManagerHandler()
                .getPathByUser(UserAccountManager.getCurrentUser(context())));
        File[] files = dir.listFiles((d, name) -> name.endsWith(ext));
        return files == null ? 0 : files.length;
    }

    /**
     * The fragment now in the container, which the menu swaps between the USB camera page and the
     * live view page.
     */
    private Fragment page() {
        return menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Grants storage permission, then builds a UsbDevice through its non-public constructor. That
     * constructor needs an IUsbSerialReader, which is a proxy answering null to every call. The
     * device is then registered with the UsbManager shadow and the attach broadcast is sent.
     */
    private UsbDevice attachCamera() throws Exception {
        shadowOf(context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Class<?> reader = Class.forName("android.hardware.usb.IUsbSerialReader");
        Constructor<UsbDevice> constructor = UsbDevice.class.getDeclaredConstructor(String.class, int.class, int.class,
                int.class, int.class, int.class, String.class, String.class, String.class, UsbConfiguration[].class,
                reader, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class);
        constructor.setAccessible(true);
        Object serial = Proxy.newProxyInstance(reader.getClassLoader(), new Class<?>[]{reader}, (p, m, a) -> null);
        UsbDevice camera = constructor.newInstance("/dev/bus/usb/001/002", 0x1d6b, 0x0102, 239, 2, 1,
                "maker", "camera", "1.0", new UsbConfiguration[0], serial, false, false, false, false, true);
        // The true argument grants USB permission up front, so the app can open the camera without
        // a permission request.
        shadowOf(context().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(camera, true);
        usbBroadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, camera);
        return camera;
    }

    private void usbBroadcast(String action, UsbDevice camera) {
        context().sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, camera));
        AppRule.settle(100);
    }

    /**
     * A null ip means disconnected. For a connected network the Wi-Fi connection info carries the
     * given address. The connectivity broadcast then tells receivers the new state, and idling the
     * looper lets them run before the test goes on.
     */
    private void network(String ip) throws Exception {
        boolean connected = ip != null;
        ConnectivityManager cm = context().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
        if (connected) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
            shadowOf(context().getSystemService(WifiManager.class)).setConnectionInfo(info);
        }
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusShowsDateTimeUserAndDeviceReplies() {
        // The battery level is set before the menu opens, so the first poll reports 35. That shows
        // battery_25, within the 11 to 40 band of the next test.
        app.device.setBattery(35);
        open();
        TextView time = view(R.id.Menu_Time);
        assertEquals(UserAccountManager.getCurrentUser(context()), ((TextView) view(R.id.Menu_UserName)).getText().toString());
        // Clearing the time first means only the tick broadcast can fill it in again.
        time.setText("");
        context().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(200);
        assertEquals(MyDateUtils.getTimeHour_Min(), time.getText().toString());
        assertEquals(MyDateUtils.getTimeNowDate(), ((TextView) view(R.id.Menu_Date)).getText().toString());
        poll();
        assertEquals(R.drawable.battery_25, AppRule.drawableOf(view(R.id.Menu_Battery)));
        assertEquals("3", ((TextView) view(R.id.Menu_Brightness)).getText().toString());
        assertEquals(CameraDevice.FIRMWARE_VERSION, SPreferences.getFWVersion(context()));
    }

    @Test
    public void batteryIconThresholds() {
        open();
        // Pairs of battery level and expected icon sit on each side of every boundary. At 10 or
        // below the icon is battery_0, 11–40 gives 25, 41–60 gives 50, 61–80 gives 75, and above
        // 80 gives 100.
        int[][] cases = {{10, R.drawable.battery_0}, {11, R.drawable.battery_25}, {40, R.drawable.battery_25},
                {41, R.drawable.battery_50}, {60, R.drawable.battery_50}, {61, R.drawable.battery_75},
                {80, R.drawable.battery_75}, {81, R.drawable.battery_100}};
        for (int[] c : cases) {
            app.device.setBattery(c[0]);
            poll();
            assertEquals("battery " + c[0], c[1], AppRule.drawableOf(view(R.id.Menu_Battery)));
        }
    }

    @Test
    public void lockDisablesActionsAndUnlockKeepsRecordingLimits() throws Exception {
        open();
        attachCamera();
        // Recording starts before the lock, so all six buttons show locked drawables. After
        // unlock, Record, light and Snapshot work again, but Setting and Play stay disabled
        // because recording is still running.
        AppRule.touch(view(R.id.Menu_Record));
        AppRule.touch(view(R.id.Menu_unLock));
        int[][] locks = {{R.id.Menu_Setting, R.drawable.menu_lock}, {R.id.Menu_Record, R.drawable.rec_lock},
                {R.id.Menu_LightUp, R.drawable.light_up_lock}, {R.id.Menu_LightDown, R.drawable.light_down_lock},
                {R.id.Menu_Play, R.drawable.playback_lock}, {R.id.Menu_Snapshot, R.drawable.camera_lock}};
        for (int[] lock : locks) {
            assertFalse(view(lock[0]).isEnabled());
            assertEquals(lock[1], AppRule.drawableOf(view(lock[0])));
        }
        assertEquals(View.GONE, view(R.id.Menu_unLock).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.Menu_Lock).getVisibility());
        AppRule.touch(view(R.id.Menu_Lock));
        assertEquals(View.VISIBLE, view(R.id.Menu_unLock).getVisibility());
        for (int id : new int[]{R.id.Menu_Record, R.id.Menu_LightUp, R.id.Menu_LightDown, R.id.Menu_Snapshot}) {
            assertTrue(view(id).isEnabled());
        }
        assertEquals(R.drawable.light_up_normal, AppRule.drawableOf(view(R.id.Menu_LightUp)));
        assertFalse(view(R.id.Menu_Setting).isEnabled());
        assertFalse(view(R.id.Menu_Play).isEnabled());
    }

    @Test
    public void recordOnUsbPageWritesMp4BlinksAndTellsDevice() throws Exception {
        open();
        attachCamera();
        // The mp4 appears within 500 ms of the press. The record icon blinks: at 2 s it shows
        // rec_press and at 3.5 s rec_normal, while Setting and Play stay disabled until the second
        // press stops recording.
        int before = count(".mp4");
        AppRule.touch(view(R.id.Menu_Record));
        idle(500);
        assertEquals(before + 1, count(".mp4"));
        assertFalse(view(R.id.Menu_Setting).isEnabled());
        assertFalse(view(R.id.Menu_Play).isEnabled());
        idle(1500);
        assertEquals(R.drawable.rec_press, AppRule.drawableOf(view(R.id.Menu_Record)));
        idle(1500);
        assertEquals(R.drawable.rec_normal, AppRule.drawableOf(view(R.id.Menu_Record)));
        AppRule.touch(view(R.id.Menu_Record));
        idle(500);
        assertTrue(view(R.id.Menu_Setting).isEnabled());
        assertTrue(view(R.id.Menu_Play).isEnabled());
        // Real time lets the start and stop commands travel over UDP to the device before its log
        // is checked.
        AppRule.settle(200);
        assertTrue(app.device.commands.contains("APPRecordStart") && app.device.commands.contains("APPRecordStop"));
        // The stop reached the encoder, so a press over a second later records a new file.
        AppRule.touch(view(R.id.Menu_Record));
        idle(500);
        assertEquals(before + 2, count(".mp4"));
    }

    @Test
    public void recordAfterAFailedStartRecordsOnTheNextStart() throws Exception {
        open();
        attachCamera();
        // The user's folder is removed so the first press cannot create a file. The second press
        // follows that failed start. Once the folder exists again, the third press must produce
        // exactly one mp4 in the emptied folder.
        File dir = new File(MyApplication.getFileDataManagerHandler().getPathByUser(UserAccountManager.getCurrentUser(context())));
        File[] old = dir.listFiles();
        for (File file : old == null ? new File[0] : old) file.delete();
        assertTrue(dir.delete());
        AppRule.touch(view(R.id.Menu_Record));
        idle(500);
        AppRule.touch(view(R.id.Menu_Record));
        idle(500);
        assertTrue(dir.mkdirs());
        AppRule.touch(view(R.id.Menu_Record));
        idle(500);
        assertEquals(1, count(".mp4"));
    }

    /** Battery commands the device gets in one 1.5 s poll. */
    private int batteryPolls() {
        app.device.commands.clear();
        poll();
        return Collections.frequency(app.device.commands, "Battery");
    }

    @Test
    public void devicePollStopsWithTheMenuAndStartsAgainWithIt() {
        open();
        // The count is taken over one poll window. After going to the background and back, the
        // same count shows the poll was neither left stopped nor started a second time.
        int polls = batteryPolls();
        assertTrue(polls > 0);
        restart();
        AppRule.settle(200);
        assertEquals(polls, batteryPolls());
    }

    @Test
    public void snapshotSavesJpgWithShutterSoundAndOverlay() throws Exception {
        // Records every media source the app plays, so the shutter sound can be found by its
        // resource URI.
        List<DataSource> sounds = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        open();
        attachCamera();
        int before = count(".jpg");
        AppRule.touch(view(R.id.Menu_Snapshot));
        // The snapshot overlay appears at once on the press. The jpg exists after 500 ms plus real
        // time, and the overlay is gone by 1000 ms.
        assertEquals(View.VISIBLE, view(R.id.Menu_Snapshot_On).getVisibility());
        assertTrue(sounds.contains(DataSource.toDataSource("android.resource://" + context().getPackageName() + "/" + R.raw.shutter)));
        idle(500);
        AppRule.settle(300);
        assertEquals(before + 1, count(".jpg"));
        idle(500);
        assertEquals(View.GONE, view(R.id.Menu_Snapshot_On).getVisibility());
    }

    @Test
    public void lightButtonsChangeTheLevelShown() {
        open();
        // Each check comes after real time for the commands and a poll. From the starting level 3,
        // one press up shows 4, and two presses down show 2.
        AppRule.touch(view(R.id.Menu_LightUp));
        AppRule.settle(100);
        poll();
        assertEquals("4", ((TextView) view(R.id.Menu_Brightness)).getText().toString());
        AppRule.touch(view(R.id.Menu_LightDown));
        AppRule.touch(view(R.id.Menu_LightDown));
        AppRule.settle(100);
        poll();
        assertEquals("2", ((TextView) view(R.id.Menu_Brightness)).getText().toString());
    }

    @Test
    public void deviceEventsActAsTheButtons() throws Exception {
        open();
        attachCamera();
        int videos = count(".mp4"), images = count(".jpg");
        // Events sent by the device act like the buttons: RecordStart adds an mp4 and locks
        // Setting, RecordStop frees it, and OnSnapShot shows the overlay and saves a jpg. settle
        // lets each event arrive, and idle runs the app's timers.
        app.device.sendEvent("RecordStart");
        AppRule.settle(200);
        idle(500);
        assertFalse(view(R.id.Menu_Setting).isEnabled());
        assertEquals(videos + 1, count(".mp4"));
        app.device.sendEvent("RecordStop");
        AppRule.settle(200);
        assertTrue(view(R.id.Menu_Setting).isEnabled());
        app.device.sendEvent("OnSnapShot");
        AppRule.settle(200);
        assertEquals(View.VISIBLE, view(R.id.Menu_Snapshot_On).getVisibility());
        idle(500);
        AppRule.settle(300);
        assertEquals(images + 1, count(".jpg"));
    }

    @Test
    public void deviceWifiShowsLiveViewAndItsLossStopsRecording() throws Exception {
        open();
        // Within 1.6 s of joining Wi-Fi the container holds VideoCtrlFragment and playback runs.
        // Losing the network within another 1.6 s stops recording and playback, disables Record
        // and Snapshot and enables Setting again.
        network("10.10.10.2");
        idle(1600);
        assertTrue(page() instanceof VideoCtrlFragment);
        assertTrue(view(R.id.Menu_Snapshot).isEnabled());
        MediaPlayer player = ((MyVlcVideoView) page().getView().findViewById(R.id.VideCtrl_VlcVideoView)).getMediaPlayer();
        assertTrue(player.isPlaying());
        AppRule.touch(view(R.id.Menu_Record));
        idle(500);
        assertTrue(player.isRecording());
        network(null);
        idle(1600);
        assertFalse(player.isRecording());
        assertFalse(player.isPlaying());
        assertFalse(view(R.id.Menu_Record).isEnabled());
        assertFalse(view(R.id.Menu_Snapshot).isEnabled());
        assertTrue(view(R.id.Menu_Setting).isEnabled());
    }

    @Test
    public void connectBurstWithinASecondEntersLiveViewOnce() throws Exception {
        open();
        // Three connect broadcasts arrive within about a second. The page still ends as live view,
        // and the MSG_RTSP_ENTER_EVENT toast is never shown.
        network("10.10.10.2");
        idle(600);
        network("10.10.10.2");
        idle(350);
        network("10.10.10.2");
        idle(3000);
        assertTrue(page() instanceof VideoCtrlFragment);
        assertFalse(ShadowToast.showedToast("MSG_RTSP_ENTER_EVENT"));
    }

    @Test
    public void usbCameraAttachOpensPreviewAndDetachGoesOffline() throws Exception {
        open();
        assertFalse(view(R.id.Menu_Record).isEnabled());
        UsbDevice camera = attachCamera();
        assertTrue(view(R.id.Menu_Record).isEnabled());
        assertTrue(view(R.id.Menu_Snapshot).isEnabled());
        // Reads the fragment's private mUVCCamera. Its supported size is "640x480" while the
        // camera is open and null after the detach.
        Field field = USBCameraFragment.class.getDeclaredField("mUVCCamera");
        field.setAccessible(true);
        UVCCamera uvc = (UVCCamera) field.get(page());
        assertEquals("640x480", uvc.getSupportedSize());
        // The device is removed from UsbManager before the detach broadcast, in the order the
        // system uses.
        shadowOf(context().getSystemService(UsbManager.class)).removeUsbDevice(camera);
        usbBroadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, camera);
        assertFalse(view(R.id.Menu_Record).isEnabled());
        assertFalse(view(R.id.Menu_Snapshot).isEnabled());
        assertNull(uvc.getSupportedSize());
    }

    /** Shows a live view helper fragment on the menu as switchFragment shows a page. */
    private <T extends BaseFragment<?>> T showLive(T fragment) {
        // The presenter and fragment are linked both ways and given empty arguments before the
        // fragment is placed in the container the menu uses for pages.
        VideoCtrlPresenter presenter = new VideoCtrlPresenter();
        fragment.setPresenter(presenter);
        presenter.setView(fragment);
        fragment.setArguments(new Bundle());
        ActivityUtils.replaceWithFragment(menu.getSupportFragmentManager(), fragment, R.id.fragment_container, "LIVE", true);
        idle(100);
        return fragment;
    }

    /** The app goes to the background and comes back. */
    private void restart() {
        // Uses the same controller throughout, so the same activity instance goes through stop and
        // restart.
        app.controller(menu).pause().stop();
        app.controller(menu).restart().resume();
        idle(100);
    }

    /**
     * Calls every registered surfaceCreated callback, then reads the private mMediaPlayer to see
     * whether playback started.
     */
    private boolean surfacePlays(Fragment_SurfaceView live, ShadowSurfaceView.FakeSurfaceHolder holder) throws Exception {
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Field field = Fragment_SurfaceView.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return ((android.media.MediaPlayer) field.get(live)).isPlaying();
    }

    @Test
    public void surfaceViewHelperPlaysWhenItsSurfaceIsCreatedAlsoAfterARestart() throws Exception {
        // Gives every media source a 1000 ms length so the player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        open();
        Fragment_SurfaceView live = showLive(new Fragment_SurfaceView());
        SurfaceView surface = live.getView().findViewById(R.id.VideoCtrl_SurfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        assertTrue(surfacePlays(live, holder));
        // After the surface is destroyed and the menu restarts, the holder still has exactly one
        // callback, so the restart added no second registration. Creating the surface again
        // restarts playback.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        restart();
        assertEquals(1, holder.getCallbacks().size());
        assertTrue(surfacePlays(live, holder));
    }

    @Test
    public void textureAndVideoViewHelpersSurviveASnapshotBeforeAnyFrameAndARestart() {
        open();
        // DeviceOnline is called directly so Snapshot is enabled without a network. A snapshot
        // taken on the texture view before any frame, followed by a restart, must leave each
        // helper resumed.
        menu.DeviceOnline();
        Fragment_TextureView texture = showLive(new Fragment_TextureView());
        AppRule.touch(view(R.id.Menu_Snapshot));
        idle(500);
        restart();
        assertTrue(texture.isResumed());
        Fragment_VideoView video = showLive(new Fragment_VideoView());
        restart();
        assertTrue(video.isResumed());
    }
}
