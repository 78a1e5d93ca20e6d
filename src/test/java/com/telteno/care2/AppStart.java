package com.telteno.care2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


import device.CameraDevice;

/**
 * The README's start commands (not part of the test run): starts the device stand-in on loopback,
 * starts the app as a user does and prints what the screen then shows.
 * mvn test -Dtest=AppStart#app  /  mvn test -Dtest=AppStart#udpSocketScreen
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void app() throws Exception {
        show(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void udpSocketScreen() throws Exception {
        show(new Intent(RuntimeEnvironment.getApplication(), com.QuariNor.UDPSocketActivity.class));
    }

    /** Starts the activity of the intent, then each one it opens, printing the last screen. */
    private static void show(Intent intent) throws Exception {
        CameraDevice device = CameraDevice.start(Integer.getInteger("care.device.port"));
        Activity activity = null;
        for (int i = 0; i < 40 && intent != null; i++) {
            if (intent.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
            }
            intent = null;
            for (int wait = 0; wait < 30 && intent == null; wait++) {
                AppRule.settle(100);
                intent = Shadows.shadowOf(activity).getNextStartedActivity();
            }
        }
        print(activity);
        device.close();
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
