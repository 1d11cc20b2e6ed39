package net.lorrinex.droidlauncher.remote;

import android.content.Context;
import android.content.Intent;

import de.mileza.droidlauncherrcserver.ui.CodeActivity;

import org.json.JSONArray;

import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The callbacks of the packet types the transport serves itself: pairing and login (589824),
 * keys (524288) and file transfer (393216), and the listener that shows a pairing code.
 */
public class FileCommands {
    /** The device names of the clients waiting for a pairing code, by their session id. */
    public static final Map<String, String> pendingNames = new ConcurrentHashMap<>();
    public static final SecureRandom random = new SecureRandom();
    /** The code last shown, so that one code opens one CodeActivity however many listen. */
    public static String shownCode;

    /** Opens CodeActivity with the client's name and the code. */
    public static FileTransferService.ClientListener createCodeCallback(Context context) {
        final Context app = context.getApplicationContext();
        return new FileTransferService.ClientListener() {
            @Override
            public void onCodeIssued(String sessionId, int code) {
                synchronized (FileCommands.class) {
                    if ((sessionId + code).equals(shownCode)) {
                        return;
                    }
                    shownCode = sessionId + code;
                }
                Intent intent = new Intent(app, CodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("deviceName", pendingNames.get(sessionId));
                intent.putExtra("code", code);
                app.startActivity(intent);
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onSessionUpdated(Session session) {
            }
        };
    }

    /**
     * 589824: a known "session" logs in; an unknown client ("name") gets a 6-digit code shown on
     * the TV, and its "code" pairs it. A wrong code is refused and a new one is issued. The reply
     * has "result" and, once paired, the "session" id.
     */
    public static FileTransferService.RequestCallback createConnectionHandler(final ServerRequestHandler handler) {
        return new FileTransferService.RequestCallback() {
            @Override
            public void onRequest(Packet packet) {
                FileTransferService transfer = FileTransferService.initializeInstance(handler.service);
                FileTransferService.Connection connection = transfer.connection(packet);
                SessionStore store = SessionStore.getInstance(handler.service);
                Session session = store.loadUsers().get(packet.getParamOr("session", String.class, ""));
                if (session != null) {
                    session.receivedAt = new Date();
                    store.save(session);
                } else if (connection.pendingId != null && packet.hasKey("code")
                        && packet.getParam("code", int.class) == connection.pendingCode) {
                    Date now = new Date();
                    session = new Session(connection.pendingId, pendingNames.remove(connection.pendingId), now, now);
                    store.save(session);
                    connection.pendingId = null;
                    FileTransferService.fireSessionUpdated(session);
                } else {
                    if (connection.pendingId == null) {
                        connection.pendingId = UUID.randomUUID().toString();
                        pendingNames.put(connection.pendingId, packet.getParamOr("name", String.class, ""));
                    }
                    connection.pendingCode = 100000 + random.nextInt(900000);
                    FileTransferService.fireCodeIssued(connection.pendingId, connection.pendingCode);
                }
                connection.session = session;
                packet.put("result", session != null);
                if (session != null) {
                    packet.put("session", session.id);
                }
                transfer.forwardToPeer(packet);
            }
        };
    }

    /** 524288: the key goes to the input server. */
    public static FileTransferService.RequestCallback createKeyHandler(ServerRequestHandler handler) {
        return new FileTransferService.RequestCallback() {
            @Override
            public void onRequest(Packet packet) {
                RemoteInput.ensureInstance().sendPacket(packet);
            }
        };
    }

    /**
     * 393216: value 1 serves the file "srcFilePath", value 2 receives into "destFilePath"; the
     * reply has the "port" to connect to and the adb shell's "addresses".
     */
    public static FileTransferService.RequestCallback createFileHandler(final ServerRequestHandler handler,
                                                                        final List<String> addresses) {
        return new FileTransferService.RequestCallback() {
            @Override
            public void onRequest(Packet packet) {
                FileTransferService transfer = FileTransferService.initializeInstance(handler.service);
                int port = 0;
                if (packet.readValue(int.class) == 1) {
                    port = new FileServer().serve(transfer.resolvePath(packet.getParam("srcFilePath", String.class)));
                } else if (packet.readValue(int.class) == 2) {
                    port = new FileReceiverServer().startServer(transfer.resolvePath(packet.getParam("destFilePath", String.class)));
                }
                packet.put("port", port).put("addresses", new JSONArray(addresses));
                transfer.forwardToPeer(packet);
            }
        };
    }
}
