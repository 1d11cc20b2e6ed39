/*
 * Receives uploads over TCP by copying each accepted connection's bytes into the file at
 * outputPath. startServer sets the path, starts the worker thread and blocks until the worker has
 * bound its server socket or failed, then returns the port. The worker handles one client at a
 * time, and each connection overwrites the file. The caller and the worker share the socket fields
 * and outputPath. The thread can be started only once, so startServer works only once per
 * instance.
 */
package net.lorrinex.droidlauncher.remote;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class FileReceiverServer {
    public static boolean debugEnabled = false;

    public final String className = FileReceiverServer.class.getCanonicalName();
    public ServerSocket serverSocket = null;
    public Socket clientSocket = null;
    public final Thread thread;
    public String outputPath;
    public ConnectionListener listener;

    public FileReceiverServer() {
        this.thread = new Thread(new ReceiveTask());
    }

    public FileReceiverServer(int port) {
        this.thread = new Thread(new ReceiveTask(port));
    }

    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
        // An interrupt does not end a blocked accept; closing the server socket does.
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
        }
    }

    public synchronized int startServer(String outputPath) {
        this.outputPath = outputPath;

        // Holding the thread's monitor across start means the worker's notifyAll cannot run until
        // wait releases the monitor, so the signal is not lost.
        synchronized (thread) {
            thread.start();

            // Waits until the receive thread has bound its server socket, or failed to (port 0).
            try {
                thread.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A port of 0 returns the system-chosen port. A failed bind leaves the socket unbound,
            // or null if creation failed, and returns 0.
            return serverSocket != null && serverSocket.isBound() ? serverSocket.getLocalPort() : 0;
        }
    }

    public boolean isClientConnected() {
        // Socket.isConnected stays true after close, so this reports whether any client has
        // connected at all.
        return clientSocket != null && clientSocket.isConnected();
    }

    public class ReceiveTask implements Runnable {
        public int port = 0;

        public ReceiveTask() {
        }

        public ReceiveTask(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            try {
                serverSocket = new ServerSocket();
                // Set before bind so it takes effect, allowing the port to be rebound while old
                // connections linger.
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(port));

                synchronized (thread) {
                    thread.notifyAll();
                }

                while (!Thread.currentThread().isInterrupted()) {
                    if (listener != null) {
                        listener.onBeforeAccept();
                    }

                    // Blocks until a client connects or stop closes the socket, which throws and
                    // ends the loop.
                    clientSocket = serverSocket.accept();

                    InputStream inputStream = clientSocket.getInputStream();

                    // Opening truncates the file, so only the latest upload remains.
                    OutputStream outputStream = new FileOutputStream(outputPath);
                    byte[] buffer = new byte[4096];
                    int bytesRead;

                    try {
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }

                        outputStream.flush();
                    } finally {
                        outputStream.close();
                        clientSocket.close();
                    }
                }

                if (clientSocket != null && clientSocket.isConnected()) {
                    clientSocket.close();
                }

                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (UnknownHostException e) {
                // Connection errors end the receiver silently.
            } catch (IOException e) {
                // Connection errors end the receiver silently.
            } catch (Exception e) {
                // Any other failure ends the receiver silently.
            } finally {
                // Also wakes startServer when the bind failed.
                synchronized (thread) {
                    thread.notifyAll();
                }
            }
        }
    }

    public interface ConnectionListener {
        void onBeforeAccept();
    }
}
