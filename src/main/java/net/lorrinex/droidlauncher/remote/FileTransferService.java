package net.lorrinex.droidlauncher.remote;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import de.mileza.droidlauncherrcserver.server.DLRCServerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The TCP server the clients talk to: one packet per line (see Packet). A client connection is
 * served only once it is paired or logged in (packet 589824). Received packets are handled on the
 * handler's thread: by the callback put for their type, as handler message 300 for a mouse move,
 * or else as handler message 200.
 */
public class FileTransferService {

    public interface ClientListener {
        /** A pairing code was issued to the client of this session id. */
        void onCodeIssued(String sessionId, int code);

        void onDisconnected();

        /** A pairing finished. */
        void onSessionUpdated(Session session);
    }

    public interface RequestCallback {
        void onRequest(Packet packet);
    }

    public static FileTransferService instance;
    public static final List<ClientListener> listeners = new CopyOnWriteArrayList<>();

    public final Context context;
    public Handler handler;
    public ServerSocket serverSocket;
    public final Map<Integer, RequestCallback> callbacks = new ConcurrentHashMap<>();
    public final Map<String, Connection> connections = new ConcurrentHashMap<>();
    public final AtomicInteger connectionIds = new AtomicInteger();
    public final ExecutorService writer = Executors.newSingleThreadExecutor();

    public FileTransferService(Context context) {
        this.context = context;
    }

    public static synchronized FileTransferService initializeInstance(Context context) {
        if (instance == null) {
            instance = new FileTransferService(context.getApplicationContext());
        }
        return instance;
    }

    public static FileTransferService attachInstance(Service service, Handler handler) {
        FileTransferService transfer = initializeInstance(service);
        transfer.handler = handler;
        return transfer;
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, DLRCServerService.class));
    }

    /** Closes the server and its connections; the next initializeInstance makes a new one. */
    public static synchronized void shutdown() {
        if (instance != null) {
            try {
                if (instance.serverSocket != null) {
                    instance.serverSocket.close();
                }
            } catch (IOException ignored) { }
            for (Connection connection : instance.connections.values()) {
                connection.close();
            }
            instance.writer.shutdown();
            instance = null;
        }
    }

    public static void addListener(ClientListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ClientListener listener) {
        listeners.remove(listener);
    }

    public void putCallback(int type, RequestCallback callback) {
        callbacks.put(type, callback);
    }

    /**
     * Listens on a port the system picks, then tells the handler (message 100, arg1 3) the server
     * uid, the device's name and the port.
     */
    public void notifyChannelReady() {
        try {
            serverSocket = new ServerSocket(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final ServerSocket server = serverSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Connection connection = new Connection(server.accept());
                        connections.put(connection.id, connection);
                        new Thread(connection).start();
                    }
                } catch (IOException closed) { }
            }
        }).start();

        Message message = handler.obtainMessage(100, 3, 0);
        Bundle data = new Bundle();
        data.putString("server_uid", PreferenceStore.initialize(context).getServerUid());
        data.putString("host", DLRCServerService.deviceName);
        data.putInt("port", server.getLocalPort());
        message.setData(data);
        message.sendToTarget();
    }

    public void dispatch(Connection connection, Packet packet) {
        if (connection.session == null && !packet.matchesType(589824)) {
            return;
        }
        RequestCallback callback = callbacks.get(packet.type);
        if (callback != null) {
            callback.onRequest(packet);
        } else if (packet.matchesType(Packet.TYPE_MOUSE_MOVE)) {
            handler.obtainMessage(300, packet.getParam("dx", int.class), packet.getParam("dy", int.class)).sendToTarget();
        } else {
            handler.obtainMessage(200, packet).sendToTarget();
        }
    }

    /** Answers the client the packet came from, or every paired client when it came from none. */
    public void sendMessage(Packet packet) {
        if (packet.origin != null) {
            forwardToPeer(packet);
            return;
        }
        for (Connection connection : connections.values()) {
            if (connection.session != null) {
                connection.send(packet);
            }
        }
    }

    /** Answers the client the packet came from. */
    public void forwardToPeer(Packet packet) {
        Connection connection = connection(packet);
        if (connection != null) {
            connection.send(packet);
        }
    }

    public Connection connection(Packet packet) {
        return packet.origin != null ? connections.get(packet.origin) : null;
    }

    public void replyPackageInfo(Packet request, AppInfo info) {
        Packet reply = request.copy();
        reply.put("name", info.name).put("packageName", info.packageName).put("versionName", info.versionName)
                .put("versionCode", info.versionCode).put("size", info.size);
        if (info.icon != null) {
            reply.put("icon", Base64.encodeToString(info.icon, Base64.NO_WRAP));
        }
        forwardToPeer(reply);
    }

    /** Deletes the session from the store and drops its live connection. */
    public void removeSession(Session session) {
        SessionStore.getInstance(context).delete(session);
        for (Connection connection : connections.values()) {
            if (connection.session != null && connection.session.id.equals(session.id)) {
                connection.close();
            }
        }
    }

    /** A client's path: absolute as given, else under the storage directory. */
    public String resolvePath(String path) {
        return path.startsWith("/") ? path : new File(getDirectory("storage"), path).getPath();
    }

    /** The directory the clients' paths refer to, "storage": the external storage directory. */
    public String getDirectory(String name) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void fireCodeIssued(String sessionId, int code) {
        for (ClientListener listener : listeners) {
            listener.onCodeIssued(sessionId, code);
        }
    }

    public static void fireSessionUpdated(Session session) {
        for (ClientListener listener : listeners) {
            listener.onSessionUpdated(session);
        }
    }

    /** One client connection; session is set once it is paired or logged in. */
    public class Connection implements Runnable {
        public final String id = String.valueOf(connectionIds.incrementAndGet());
        public final Socket socket;
        public Session session;
        public String pendingId;
        public int pendingCode;

        public Connection(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    final Packet packet = Packet.parse(line);
                    if (packet != null) {
                        packet.origin = id;
                        if (session != null && packet.matchesType(768)) {
                            // a listing runs on the handler's thread: 768 stops it from here
                            DLRCServerService.listingStopped = true;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dispatch(Connection.this, packet);
                            }
                        });
                    }
                }
            } catch (IOException closed) { }
            close();
            connections.remove(id);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ClientListener listener : listeners) {
                        listener.onDisconnected();
                    }
                }
            });
        }

        public void send(Packet packet) {
            final byte[] line = (packet + "\n").getBytes(StandardCharsets.UTF_8);
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        socket.getOutputStream().write(line);
                    } catch (IOException dropped) { }
                }
            });
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) { }
        }
    }
}
