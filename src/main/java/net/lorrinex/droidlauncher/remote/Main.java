package net.lorrinex.droidlauncher.remote;

import android.content.res.Resources;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The input server: run by app_process as the shell user (args[0]: the app's native library dir).
 * Serves one {@link RemoteInput} connection at a time on the loopback port {@link #PORT} and injects
 * mouse moves and keys through the hidden InputManager API.
 */
public class Main {
    public static final int PORT = 38300;
    public static final String TAG = "input";
    public static Object inputManager;
    public static Method inject;

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(PORT, 1, InetAddress.getLoopbackAddress());
        System.out.println("input server listening on " + PORT);
        try {
            while (true) {
                try {
                    Socket socket = server.accept();
                    try {
                        serve(socket);
                    } finally {
                        socket.close();
                    }
                } catch (IOException ignored) { }
            }
        } finally {
            server.close();
        }
    }

    public static void serve(Socket socket) throws IOException {
        try {
            // from Android 14 InputManager.getInstance() needs an Application, which app_process has not
            Class<?> manager;
            try {
                manager = Class.forName("android.hardware.input.InputManagerGlobal");
            } catch (ClassNotFoundException e) {
                manager = InputManager.class;
            }
            inputManager = manager.getMethod("getInstance").invoke(null);
            inject = manager.getMethod("injectInputEvent", InputEvent.class, int.class);
        } catch (ReflectiveOperationException | RuntimeException e) {
            inject = null;
        }
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = metrics.widthPixels, height = metrics.heightPixels;
        int x = width / 2, y = height / 2;
        boolean mouse = false;

        OutputStream out = socket.getOutputStream();
        Packet packet = new Packet(TAG, 1048576);
        packet.setFlag(inject != null);
        out.write((packet + "\n").getBytes(StandardCharsets.UTF_8));
        packet = new Packet(TAG, 2097152);
        packet.setFlag(remoteConnected());
        out.write((packet + "\n").getBytes(StandardCharsets.UTF_8));

        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            packet = Packet.parse(line);
            long now = SystemClock.uptimeMillis();
            if (packet == null) {
                continue;
            } else if (packet.matchesType(1048576)) {
                mouse = packet.getValue(boolean.class, false);
            } else if (packet.matchesType(Packet.TYPE_MOUSE_MOVE) && mouse) {
                x = Math.max(0, Math.min(width - 1, x + packet.getParam("dx", int.class)));
                y = Math.max(0, Math.min(height - 1, y + packet.getParam("dy", int.class)));
                MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, x, y, 0);
                event.setSource(InputDevice.SOURCE_MOUSE);
                inject(event);
            } else if (packet.matchesType(524288)) {
                int code = packet.getValue(int.class, 0);
                inject(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
                inject(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
            }
        }
    }

    /** Whether a real (non-virtual) input device with a d-pad, i.e. a remote, is connected. */
    public static boolean remoteConnected() {
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device != null && !device.isVirtual() && device.supportsSource(InputDevice.SOURCE_DPAD)) {
                return true;
            }
        }
        return false;
    }

    public static void inject(InputEvent event) {
        try {
            if (inject != null) {
                inject.invoke(inputManager, event, 0);
            }
        } catch (ReflectiveOperationException ignored) { }
    }
}
