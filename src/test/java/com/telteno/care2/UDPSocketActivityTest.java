/*
 * Drives the UDP socket screen under Robolectric against the device held by AppRule, pressing
 * buttons and reading the reply text view. The reply text keeps earlier replies below newer ones.
 * The test checks that each button's command reaches the device, and that replies stop appearing
 * after UDPStop and resume after UDPStart.
 */
package com.telteno.care2;

import android.app.Activity;
import android.widget.TextView;

import com.QuariNor.R;
import com.QuariNor.UDPSocketActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The UDP socket screen talks to the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UDPSocketActivityTest {
    @Rule
    public final AppRule app = new AppRule();

    private Activity screen;

    /**
     * Clicks the view, calls AppRule.settle(300), and then returns the whole Recv_message text,
     * not just the latest reply.
     */
    private String press(int id) {
        screen.findViewById(id).performClick();
        AppRule.settle(300);
        return ((TextView) screen.findViewById(R.id.Recv_message)).getText().toString();
    }

    @Test
    public void buttonsSendCommandsRepliesShowNewestFirstAndStopStartDisconnectAndReconnect() throws Exception {
        app.device.setBattery(42);
        screen = app.start(UDPSocketActivity.class);
        String shown = press(R.id.bt_BatteryLife);
        assertTrue(shown, shown.startsWith("{") && shown.contains("\"cmd\":\"Battery\"") && shown.contains("\"value\":42"));
        shown = press(R.id.bt_APPRecordStop);
        String[] lines = shown.split("\n");
        assertTrue(lines[0].contains("\"cmd\":\"APPRecordStop\"") && lines[1].contains("\"cmd\":\"Battery\""));

        press(R.id.bt_APPRecordStart);
        press(R.id.bt_LightUp);
        press(R.id.bt_LightDown);
        assertTrue(app.device.commands.containsAll(Arrays.asList("APPRecordStart", "LightUp", "LightDown")));

        press(R.id.bt_UDPStop);
        // While stopped, a Battery press must leave the shown text exactly as it was.
        assertEquals(shown, press(R.id.bt_BatteryLife));
        press(R.id.bt_UDPStart);
        String again = press(R.id.bt_BatteryLife);
        // After restarting, the new Battery reply goes on top and the old text follows unchanged
        // after a single newline.
        assertTrue(again, again.endsWith("\n" + shown) && again.split("\n")[0].contains("\"cmd\":\"Battery\""));
    }
}
