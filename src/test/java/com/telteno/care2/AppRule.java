package com.telteno.care2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.CameraDevice;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the device stand-in on the loopback port the build sets, activities started as a
 * user reaches them and closed after each test (so the app's UDP port is free again), and waits
 * that let real threads and the main looper run.
 */
public class AppRule extends ExternalResource {
    public CameraDevice device;
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        device = CameraDevice.start(Integer.getInteger("care.device.port"));
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : mControllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        settle(100);
        device.close();
    }

    public <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        mControllers.add(controller);
        return controller.setup().get();
    }

    /** The controller of an activity started here, to stop and restart it as the system does. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> controller : mControllers) {
            if (controller.get() == activity) return (ActivityController<T>) controller;
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** Starts the activity that the given one opened last, as the system would. */
    public Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started from " + from);
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Lets worker threads run for ms of real time while the main looper's clock moves on too. */
    public static void settle(long ms) {
        for (long waited = 0; waited < ms; waited += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A finger down and up on the view, as the pages' touch listeners expect. */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
