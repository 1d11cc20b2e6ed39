/*
 * A stand-in for the device's adb daemon, for the tests and the start command; not a real adbd.
 * It speaks adb's wire protocol as adblib does (no AUTH, no key check) on the loopback name:
 * "shell:<command>" runs in /bin/sh, "shell:getprop <key>" reads the system properties, and a command
 * that starts app_process runs the named class's main in this process, as app_process would on a device
 * (a main still running from an earlier start is kept, since this process can't end it).
 */
package adbstub;

import android.os.SystemProperties;
import com.tananaev.adblib.AdbProtocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

public class AdbDaemon {
    private final ServerSocket server;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    /** The thread that runs each app_process class's main; it runs on after its stream closed. */
    private static final Map<String, Thread> running = new ConcurrentHashMap<>();

    private AdbDaemon(ServerSocket server) {
        this.server = server;
    }

    /** Listens on the loopback name at port and serves each connection on daemon threads. */
    public static AdbDaemon start(int port) throws IOException {
        AdbDaemon daemon = new AdbDaemon(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        spawn(() -> {
            try {
                while (true) {
                    Socket socket = daemon.server.accept();
                    daemon.sockets.add(socket);
                    spawn(daemon.new Connection(socket));
                }
            } catch (IOException closed) {
            }
        });
        return daemon;
    }

    public void stop() throws IOException {
        server.close();
        for (Socket socket : sockets) socket.close();
    }

    private static void spawn(Runnable job) {
        Thread thread = new Thread(job, "adbd");
        thread.setDaemon(true);
        thread.start();
    }

    private class Connection implements Runnable {
        final Socket socket;
        final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
        OutputStream out;
        int lastId;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void send(byte[] message) throws IOException {
            synchronized (socket) {
                out.write(message);
                out.flush();
            }
        }

        /** Reads the peer's messages: command, arg0, arg1, data length, checksum, magic, then the data. */
        public void run() {
            try (socket) {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                ByteBuffer header = ByteBuffer.allocate(AdbProtocol.ADB_HEADER_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
                while (true) {
                    in.readFully(header.array());
                    int command = header.getInt(0), arg0 = header.getInt(4), arg1 = header.getInt(8);
                    byte[] data = new byte[header.getInt(12)];
                    in.readFully(data);
                    Stream stream = streams.get(arg1);
                    if (command == AdbProtocol.CMD_CNXN) {
                        send(AdbProtocol.generateMessage(AdbProtocol.CMD_CNXN, AdbProtocol.CONNECT_VERSION,
                                AdbProtocol.CONNECT_MAXDATA, "device::".getBytes(StandardCharsets.UTF_8)));
                    } else if (command == AdbProtocol.CMD_OPEN) {
                        // the service name ends with a NUL byte
                        stream = new Stream(++lastId, arg0, new String(data, 0, data.length - 1, StandardCharsets.UTF_8));
                        streams.put(stream.local, stream);
                        spawn(stream);
                    } else if (stream == null) {
                        continue;
                    } else if (command == AdbProtocol.CMD_OKAY) {
                        stream.ready.release();
                    } else if (command == AdbProtocol.CMD_WRTE) {
                        stream.input(data);
                        send(AdbProtocol.generateReady(stream.local, stream.remote));
                    } else if (command == AdbProtocol.CMD_CLSE) {
                        stream.close(false);
                    }
                }
            } catch (IOException closed) {
            } finally {
                for (Stream stream : streams.values()) stream.close(false);
            }
        }

        private class Stream implements Runnable {
            final int local, remote;
            final String service;
            final Semaphore ready = new Semaphore(0);
            volatile Process process;
            volatile boolean closed;

            Stream(int local, int remote, String service) {
                this.local = local;
                this.remote = remote;
                this.service = service;
            }

            public void run() {
                try {
                    // adblib's open() starts waiting for the answer only after sending OPEN (an answer in
                    // that instant is lost and open() hangs), takes a CLSE that follows the OKAY at once
                    // for a refusal, and can miss a CLSE that comes as its reader takes the last data:
                    // so the answers come 20 ms apart, as over a network.
                    Thread.sleep(20);
                    if (!service.startsWith("shell:")) return;
                    String command = service.substring(6);
                    List<String> words = Arrays.asList(command.trim().split("\\s+"));
                    int app = words.indexOf("app_process");
                    if (!command.startsWith("getprop ") && app < 0) {
                        process = new ProcessBuilder(command.isEmpty() ? new String[] {"/bin/sh"}
                                : new String[] {"/bin/sh", "-c", command}).redirectErrorStream(true).start();
                    }
                    send(AdbProtocol.generateReady(local, remote));
                    Thread.sleep(20);
                    if (process != null) {
                        InputStream output = process.getInputStream();
                        byte[] buffer = new byte[AdbProtocol.CONNECT_MAXDATA];
                        for (int n; (n = output.read(buffer)) > 0; ) write(Arrays.copyOf(buffer, n));
                    } else if (app < 0) {
                        write((SystemProperties.get(command.substring(8).trim()) + "\n").getBytes(StandardCharsets.UTF_8));
                    } else {
                        // app_process [options] <command dir> <class> [args]
                        int i = app + 1;
                        while (words.get(i).startsWith("-")) i++;
                        // a device ends the process when its stream closes, this process can't end a main:
                        // a class that still runs from an earlier start stands for the new one while this stream is open
                        Thread earlier = running.get(words.get(i + 1));
                        if (earlier != null && earlier.isAlive()) {
                            while (!closed && earlier.isAlive()) Thread.sleep(100);
                            return;
                        }
                        running.put(words.get(i + 1), Thread.currentThread());
                        Class<?> main = Class.forName(words.get(i + 1), true, Thread.currentThread().getContextClassLoader());
                        main.getMethod("main", String[].class)
                                .invoke(null, (Object) words.subList(i + 2, words.size()).toArray(new String[0]));
                    }
                    Thread.sleep(20);
                } catch (Exception ended) {
                } finally {
                    close(true);
                }
            }

            /** Sends one WRTE and waits for the peer's OKAY. */
            void write(byte[] data) throws IOException, InterruptedException {
                if (closed) return;
                send(AdbProtocol.generateWrite(local, remote, data));
                ready.acquire();
            }

            void input(byte[] data) {
                try {
                    if (process != null) {
                        process.getOutputStream().write(data);
                        process.getOutputStream().flush();
                    }
                } catch (IOException exited) {
                }
            }

            synchronized void close(boolean tell) {
                if (closed) return;
                closed = true;
                streams.remove(local);
                if (process != null) {
                    process.descendants().forEach(ProcessHandle::destroy);
                    process.destroy();
                }
                ready.release();
                try {
                    if (tell) send(AdbProtocol.generateClose(local, remote));
                } catch (IOException gone) {
                }
            }
        }
    }
}
