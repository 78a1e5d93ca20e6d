package device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the care camera device's UDP side, on loopback. It answers each JSON command at the
 * address it came from with the command's cmdID and cmd and a "return"; Battery, FirmwareVersion
 * and LightLevel replies carry a "value", and LightUp / LightDown change the light level. It can
 * also send the device's own events (OnSnapShot, RecordStart, RecordStop) to the last sender.
 * Run: java -cp target/classes device.CameraDevice [port]   then type an event name per line.
 */
public class CameraDevice implements Runnable {
    public static final String FIRMWARE_VERSION = "0.1-stand-in";
    private static final Pattern CMD_ID = Pattern.compile("\"cmdID\"\\s*:\\s*(\"[^\"]*\"|[0-9]+)");
    private static final Pattern CMD = Pattern.compile("\"cmd\"\\s*:\\s*\"([^\"]*)\"");

    /** Every command received, in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final DatagramSocket socket;
    private volatile SocketAddress app;
    private volatile int battery = 75;
    private volatile int lightLevel = 3;

    public CameraDevice(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
    }

    public static CameraDevice start(int port) throws IOException {
        CameraDevice device = new CameraDevice(port);
        Thread thread = new Thread(device, "camera-device");
        thread.setDaemon(true);
        thread.start();
        return device;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            app = packet.getSocketAddress();
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            Matcher id = CMD_ID.matcher(text);
            Matcher cmd = CMD.matcher(text);
            if (id.find() && cmd.find()) {
                commands.add(cmd.group(1));
                send(reply(id.group(1), cmd.group(1)));
            }
        }
    }

    private String reply(String cmdId, String cmd) {
        String value = null;
        switch (cmd) {
            case "LightUp":
                lightLevel = Math.min(lightLevel + 1, 10);
                break;
            case "LightDown":
                lightLevel = Math.max(lightLevel - 1, 0);
                break;
            case "LightLevel":
                value = String.valueOf(lightLevel);
                break;
            case "Battery":
                value = String.valueOf(battery);
                break;
            case "FirmwareVersion":
                value = '"' + FIRMWARE_VERSION + '"';
                break;
        }
        return "{\"cmdID\":" + cmdId + ",\"cmd\":\"" + cmd + "\",\"return\":\"OK\""
                + (value == null ? "" : ",\"value\":" + value) + "}";
    }

    /** Sends one of the device's own events (OnSnapShot, RecordStart, RecordStop) to the app. */
    public void sendEvent(String cmd) {
        send("{\"cmdID\":" + System.currentTimeMillis() + ",\"cmd\":\"" + cmd + "\"}");
    }

    private void send(String json) {
        SocketAddress to = app;
        if (to == null) {
            return;
        }
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            System.err.println("device: " + e);
        }
    }

    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws IOException {
        final CameraDevice device = new CameraDevice(args.length > 0 ? Integer.parseInt(args[0]) : 19999);
        System.out.println("device stand-in on 127.0.0.1:" + device.getPort());
        Thread events = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        if (!line.trim().isEmpty()) {
                            device.sendEvent(line.trim());
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        });
        events.setDaemon(true);
        events.start();
        device.run();
    }
}
