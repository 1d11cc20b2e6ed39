package net.lorrinex.droidlauncher.remote;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Simple File Server.
 * Send a single File to a client
 */
public class FileServer {

    public final String tag = FileServer.class.getCanonicalName();

    public ServerSocket serverSocket = null;
    public Socket clientSocket = null;

    public String filePath;

    public static boolean traceEnabled = false;

    public final Thread serverThread;

    /**
     * Port 0 lets the system pick a free port, reported back by serve().
     */
    public FileServer() {
        this.serverThread = new Thread(new ServeTask());
    }

    public FileServer(int port) {
        this.serverThread = new Thread(new ServeTask(port));
    }

    public class ServeTask implements Runnable {
        public int port = 0;

        public ServeTask() {
        }

        public ServeTask(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            Socket socket = null;
            DataOutputStream dataOutputStream = null;
            BufferedInputStream fileInputStream = null;
            int bytes = 0;
            byte[] buffer = new byte[4096];

            try {
                serverSocket = new ServerSocket();
                // Address reuse only takes effect when set before bind.
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(port));
                // Wakes serve(), which holds this monitor from start() until wait(), so this
                // notify cannot fire before serve() is waiting.
                synchronized (serverThread) {
                    serverThread.notifyAll();
                }
                // filePath must be set before the thread starts; serve(String) does this.
                File file = new File(filePath);

                // Called on the serving thread after bind and before accept.
                if (readyListener != null)
                    readyListener.onReady();

                // blocks until a client connects
                socket = serverSocket.accept();

                try {
                    OutputStream outputStream = socket.getOutputStream();
                    dataOutputStream = new DataOutputStream(new BufferedOutputStream(outputStream));

                    fileInputStream = new BufferedInputStream(new FileInputStream(file));

                    // read returns -1 at end of file; each chunk is written with its actual
                    // length.
                    while ((bytes = fileInputStream.read(buffer)) != -1) {
                        dataOutputStream.write(buffer, 0, bytes);
                    }
                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (dataOutputStream != null) dataOutputStream.close();
                        if (fileInputStream != null) fileInputStream.close();
                    } catch (IOException e) {
                        // Closing is bluntly done
                    }

                    if (socket != null && socket.isConnected()) {
                        socket.close();
                    }

                    // Only one client is ever served; afterwards the server socket is closed.
                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                }
            } catch (UnknownHostException e) {
                // unknown host, the thread ends
            } catch (IOException e) {
                // setup or close failed, the thread ends
            } catch (Exception e) {
                // any other failure ends the thread
            } finally {
                // Also wakes serve() when the bind failed.
                synchronized (serverThread) {
                    serverThread.notifyAll();
                }
            }
        }
    }

    public boolean isClientConnected() {
        return clientSocket != null && clientSocket.isConnected();
    }

    public void stop() {
        if (serverThread != null)
            serverThread.interrupt();
        // An interrupt does not end a blocked accept; closing the server socket does.
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
        }
    }

    public interface ReadyListener {
        void onReady();
    }

    public ReadyListener readyListener;

    /**
     * Serves the given file on the serving thread.
     * @return the local port of the server socket, or 0 if there is none
     */
    public synchronized int serve(String filePath) {
        this.filePath = filePath;

        return this.serve();
    }

    /**
     * Starts the serving thread and waits until the server socket is bound, or failed to bind.
     */
    private synchronized int serve() {
        // Holding the monitor across start() keeps the bind notify from being missed.
        synchronized (serverThread) {
            // A Thread starts only once, so a second serve() on the same instance throws.
            serverThread.start();
            try {
                serverThread.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Gives the real bound port, even when the requested port was 0.
            return serverSocket != null && serverSocket.isBound() ? serverSocket.getLocalPort() : 0;
        }
    }

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }
}
