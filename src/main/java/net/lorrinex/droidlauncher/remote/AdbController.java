package net.lorrinex.droidlauncher.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection to the device's own adb daemon. Each call runs in the background; its result
 * goes out as a broadcast with this class's canonical name as action and a "bundle" extra.
 */
public class AdbController {
    public static AdbController instance;
    public static volatile boolean connected;

    public final Context context;
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /** Writes to the clients' streams, one after another in the order they came. */
    public final ExecutorService writer = Executors.newSingleThreadExecutor();
    public volatile AdbConnection connection;
    /** The clients' open adb streams, by client connection and "peer" id. */
    public final Map<String, AdbStream> peers = new ConcurrentHashMap<>();

    public AdbController(Context context) {
        this.context = context;
    }

    public static synchronized AdbController getInstance(Context context) {
        if (instance == null) {
            instance = new AdbController(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isAdbConnected() {
        return connected;
    }

    /** Connects to the daemon at host and port: state 1000 when connected, else 1001. */
    public void connectAdb(final String host, final int port) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdbConnection adb = AdbConnection.create(new Socket(host, port), loadKeyPair());
                    adb.connect();
                    connection = adb;
                    connected = true;
                } catch (Exception e) {
                    connected = false;
                }
                broadcastState(connected ? 1000 : 1001, "rq_connect", connected);
            }
        });
    }

    public void disconnect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.close();
                } catch (Exception ignored) { }
                connected = false;
                peers.clear();
                broadcastState(1001, "rq_disconnect", true);
            }
        });
    }

    /** The key pair this app shows the daemon, made once and kept in the app's files. */
    public AdbCrypto loadKeyPair() throws Exception {
        File privateKey = new File(context.getFilesDir(), "adbkey");
        File publicKey = new File(context.getFilesDir(), "adbkey.pub");
        AdbBase64 base64 = new AdbBase64() {
            @Override
            public String encodeToString(byte[] data) {
                return Base64.encodeToString(data, Base64.NO_WRAP);
            }
        };
        if (privateKey.exists() && publicKey.exists()) {
            return AdbCrypto.loadAdbKeyPair(base64, privateKey, publicKey);
        }
        AdbCrypto crypto = AdbCrypto.generateAdbKeyPair(base64);
        crypto.saveAdbKeyPair(privateKey, publicKey);
        return crypto;
    }

    /** Opens an adb service, one at a time: adblib's open() numbers its streams unsafely across threads. */
    public synchronized AdbStream open(String service) throws IOException, InterruptedException {
        return connection.open(service);
    }

    /** Opens an adb service ("shell:ls") and returns all it writes until it closes. */
    public String runService(String service) throws IOException, InterruptedException {
        AdbStream stream = open(service);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            while (true) {
                out.write(stream.read());
            }
        } catch (IOException closed) {
            return out.toString("UTF-8");
        }
    }

    /** Runs a shell command; "shell_exec" brings its "cmd" and its output as "result". */
    public void sendShell(final String tag, final String command) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle data = new Bundle();
                data.putString("request", "shell_exec");
                data.putString("rq_tag", tag);
                data.putString("cmd", command);
                try {
                    data.putString("result", runService("shell:" + command));
                } catch (Exception ignored) { }
                broadcast(data);
            }
        });
    }

    /**
     * Starts a long-running shell command and keeps its stream open while it runs. With notify,
     * "shell_stream_exec" tells that the stream is open.
     */
    public void execShellStream(final String tag, final String command, final boolean notify) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdbStream stream = open("shell:" + command);
                    if (notify) {
                        Bundle data = new Bundle();
                        data.putString("request", "shell_stream_exec");
                        data.putString("rq_tag", tag);
                        data.putString("cmd", command);
                        broadcast(data);
                    }
                    while (true) {
                        stream.read();
                    }
                } catch (Exception ended) { }
            }
        });
    }

    /** "device_info" with the device's "name" (model), Android "version" and "sdk". */
    public void sendDeviceInfo() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle data = new Bundle();
                    data.putString("request", "device_info");
                    data.putString("name", runService("shell:getprop ro.product.model").trim());
                    data.putString("version", runService("shell:getprop ro.build.version.release").trim());
                    data.putInt("sdk", Integer.parseInt(runService("shell:getprop ro.build.version.sdk").trim()));
                    broadcast(data);
                } catch (Exception ignored) { }
            }
        });
    }

    /** 131072: opens the adb service that is the packet's value; replies its output as "result". */
    public void handleAdbCommand(Packet packet) {
        reply(packet, packet.getValue(String.class, ""));
    }

    /** 196608: runs the packet's value as a shell command; replies its output as "result". */
    public void sendViaServer(Packet packet) {
        reply(packet, "shell:" + packet.getValue(String.class, ""));
    }

    public void reply(final Packet packet, final String service) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    packet.put("result", runService(service));
                } catch (Exception e) {
                    packet.put("error", String.valueOf(e));
                }
                sendNetworkPacket(packet);
            }
        });
    }

    public String peerKey(Packet packet) {
        return packet.origin + "/" + packet.getParamOr("peer", String.class, "");
    }

    /**
     * 327680 value 1: opens the client's stream "peer" to the adb "service" (default "shell:") and
     * replies "result" true. Its output comes back as value 3 with "data"; value 2 tells it closed.
     */
    public void updatePeer(final Packet packet) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String key = peerKey(packet);
                try {
                    AdbStream stream = open(packet.getParamOr("service", String.class, "shell:"));
                    peers.put(key, stream);
                    sendNetworkPacket(packet.copy().put("result", true));
                    while (true) {
                        byte[] data = stream.read();
                        sendNetworkPacket(packet.copy().put("value", 3).put("data", new String(data, StandardCharsets.UTF_8)));
                    }
                } catch (Exception closed) {
                    peers.remove(key);
                    sendNetworkPacket(packet.copy().put("value", 2));
                }
            }
        });
    }

    /** 327680 value 2: closes the client's stream. */
    public void disconnectPeer(Packet packet) {
        AdbStream stream = peers.remove(peerKey(packet));
        if (stream != null) {
            close(stream);
        }
    }

    /** 327680 value 3 writes "data" to the client's stream; value 4 then closes it. */
    public void forwardToPeer(final Packet packet) {
        final AdbStream stream = peers.get(peerKey(packet));
        if (stream == null) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    stream.write(packet.getParamOr("data", String.class, "").getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) { }
                if (packet.readValue(int.class) == 4) {
                    close(stream);
                }
            }
        });
    }

    /** 262144: closes all streams of the client. */
    public void removeSession(Packet packet) {
        for (String key : peers.keySet()) {
            if (key.startsWith(packet.origin + "/")) {
                close(peers.remove(key));
            }
        }
    }

    public void close(AdbStream stream) {
        try {
            stream.close();
        } catch (IOException ignored) { }
    }

    public void sendNetworkPacket(Packet packet) {
        Bundle data = new Bundle();
        data.putString("networkpacket", packet.toString());
        broadcast(data);
    }

    public void broadcastState(int state, String request, boolean result) {
        Bundle data = new Bundle();
        data.putInt("adb_state_key", state);
        data.putString("request", request);
        data.putBoolean("result", result);
        broadcast(data);
    }

    public void broadcast(Bundle data) {
        Intent intent = new Intent(AdbController.class.getCanonicalName());
        intent.putExtra("bundle", data);
        BroadcastHelper.getInstance(context).send(intent);
    }
}
