package net.lorrinex.droidlauncher.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The app's connection to the input server {@link Main}. */
public class RemoteInput {
    public interface Listener {
        void onPacket(Packet packet);
    }

    public static final String TAG = "input";
    public static RemoteInput instance;
    public final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "remote-input");
            thread.setDaemon(true);
            return thread;
        }
    });
    public volatile Socket socket;
    public Listener listener;

    public static synchronized RemoteInput ensureInstance() {
        if (instance == null) {
            instance = new RemoteInput();
        }
        return instance;
    }

    /** Connects the instance to the input server in the background; its packets go to the listener on the main thread. */
    public static RemoteInput create(Listener listener) {
        final RemoteInput input = ensureInstance();
        input.close();
        input.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                input.connect();
            }
        }, "remote-input-reader").start();
        return input;
    }

    public void connect() {
        Socket connected = null;
        // the server starts after the shell stream opens: retry for up to 15 s
        for (long end = System.currentTimeMillis() + 15000; connected == null; ) {
            try {
                connected = new Socket(InetAddress.getLoopbackAddress(), Main.PORT);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    return;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
        socket = connected;
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(connected.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                final Packet packet = Packet.parse(line);
                if (packet != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPacket(packet);
                        }
                    });
                }
            }
        } catch (IOException ignored) { }
    }

    /** Sends a packet to the input server; ignored while not connected. */
    public void sendPacket(Packet packet) {
        final byte[] line = (packet + "\n").getBytes(StandardCharsets.UTF_8);
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket current = socket;
                    if (current != null) {
                        current.getOutputStream().write(line);
                    }
                } catch (IOException ignored) { }
            }
        });
    }

    public void sendMouseMove(int dx, int dy) {
        sendPacket(new Packet(TAG, Packet.TYPE_MOUSE_MOVE).put("dx", dx).put("dy", dy));
    }

    public void close() {
        Socket current = socket;
        socket = null;
        try {
            if (current != null) {
                current.close();
            }
        } catch (IOException ignored) { }
    }
}
