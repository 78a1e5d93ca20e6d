/*
 * Drives MyUDPSocket over real loopback UDP and records, as "what obj" strings, each message it
 * posts to a main-looper Handler. Setup starts the socket and a sender on a free port. Each check
 * then sends or triggers something, waits, and takes and clears what arrived. The tests cover
 * device replies and events mapped to their message codes, repeated events, malformed datagrams
 * and a stopped socket.
 */
package com.telteno.care2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.QuariNor.socket.MyUDPSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MyUDPSocket's reply handling over real UDP on loopback: what reaches the screen's handler. */
@RunWith(RobolectricTestRunner.class)
public class MyUDPSocketTest {
    @Rule
    public final AppRule app = new AppRule();
    private final List<String> received = new ArrayList<>();
    private MyUDPSocket socket;
    private DatagramSocket sender;

    @Before
    public void start() throws Exception {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what + " " + msg.obj);
            }
        };
        socket = new MyUDPSocket(RuntimeEnvironment.getApplication(), handler);
        socket.startUDPSocket();
        // Port 0 lets the system pick a free local port for the sender.
        sender = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        AppRule.settle(100);
        // Anything posted during startup is discarded so each check counts only its own messages.
        received.clear();
    }

    @After
    public void stop() {
        socket.stopUDPSocket();
        sender.close();
    }

    /** Sends json to the app's port and returns what the handler got from it. */
    private List<String> send(String json) throws Exception {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        // 19998 is the port the app's socket listens on.
        sender.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 19998));
        return arrived();
    }

    private List<String> arrived() {
        AppRule.settle(250);
        List<String> got = new ArrayList<>(received);
        received.clear();
        return got;
    }

    private static boolean one(List<String> got, int what, String cmd) {
        // True only for exactly one message whose code prefix matches and whose payload contains
        // the command name in quotes.
        return got.size() == 1 && got.get(0).startsWith(what + " ") && got.get(0).contains("\"" + cmd + "\"");
    }

    @Test
    public void deviceRepliesAndEventsReachTheHandlerAsTheirCodes() {
        socket.getBattery();
        assertTrue(one(arrived(), MyUDPSocket.CMD_BATTERYLIFE, "Battery"));
        socket.getLEDLevel();
        assertTrue(one(arrived(), MyUDPSocket.CMD_LIGHT_LEVEL, "LightLevel"));
        socket.getFWVer();
        assertTrue(one(arrived(), MyUDPSocket.CMD_FW_VERSION, "FirmwareVersion"));
        socket.setAPP_RECORD_STOP();
        assertTrue(one(arrived(), MyUDPSocket.CMD_RECORDSTOP, "APPRecordStop"));
        socket.setAPP_RECORD_START();
        socket.setLightUp();
        // Replies to the record-start and light-up commands post nothing to the handler.
        assertEquals(0, arrived().size());
        app.device.sendEvent("OnSnapShot");
        assertTrue(one(arrived(), MyUDPSocket.CMD_SNAPSHOT, "OnSnapShot"));
        app.device.sendEvent("RecordStart");
        assertTrue(one(arrived(), MyUDPSocket.CMD_RECORDSTART, "RecordStart"));
        app.device.sendEvent("RecordStop");
        assertTrue(one(arrived(), MyUDPSocket.CMD_RECORDSTOP, "RecordStop"));
    }

    @Test
    public void repeatedEventsAndMalformedJsonAreDropped() throws Exception {
        assertTrue(one(send("{\"cmdID\":7,\"cmd\":\"OnSnapShot\"}"), MyUDPSocket.CMD_SNAPSHOT, "OnSnapShot"));
        // The same cmdID with the same cmd counts as a repeat and is dropped. A new cmdID, or a
        // different cmd with the old cmdID, gets through, so both fields together identify an
        // event.
        assertEquals(0, send("{\"cmdID\":7,\"cmd\":\"OnSnapShot\"}").size());
        assertTrue(one(send("{\"cmdID\":8,\"cmd\":\"OnSnapShot\"}"), MyUDPSocket.CMD_SNAPSHOT, "OnSnapShot"));
        assertTrue(one(send("{\"cmdID\":7,\"cmd\":\"RecordStart\"}"), MyUDPSocket.CMD_RECORDSTART, "RecordStart"));
        String battery = "{\"cmdID\":9,\"cmd\":\"Battery\",\"return\":\"OK\",\"value\":50}";
        assertTrue(one(send(battery), MyUDPSocket.CMD_BATTERYLIFE, "Battery"));
        // A reply carrying a return field reaches the handler again even when its cmdID repeats.
        assertTrue(one(send(battery), MyUDPSocket.CMD_BATTERYLIFE, "Battery"));
        // Plain text, cut-off JSON, a missing cmdID, a missing cmd and a JSON array each post
        // nothing.
        for (String bad : new String[]{"OnSnapShot", "{\"cmdID\":10,\"cmd\":", "{\"cmd\":\"RecordStop\"}",
                "{\"cmdID\":11}", "[\"RecordStop\"]"}) {
            assertEquals(bad, 0, send(bad).size());
        }
        // A valid packet after the bad ones shows the receiver kept listening.
        assertTrue(one(send("{\"cmdID\":12,\"cmd\":\"RecordStop\"}"), MyUDPSocket.CMD_RECORDSTOP, "RecordStop"));
    }

    @Test
    public void stoppedSocketDeliversNothing() throws Exception {
        socket.stopUDPSocket();
        // After stopUDPSocket neither a datagram to the port nor a device event reaches the
        // handler.
        assertEquals(0, send("{\"cmdID\":13,\"cmd\":\"OnSnapShot\"}").size());
        app.device.sendEvent("RecordStart");
        assertEquals(0, arrived().size());
    }
}
