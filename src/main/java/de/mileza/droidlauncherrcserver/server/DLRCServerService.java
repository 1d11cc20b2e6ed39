package de.mileza.droidlauncherrcserver.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import de.mileza.droidlauncherrcserver.ui.MainActivity;

import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lorrinex.droidlauncher.remote.AdbController;
import net.lorrinex.droidlauncher.remote.BroadcastHelper;
import net.lorrinex.droidlauncher.remote.FileTransferService;
import net.lorrinex.droidlauncher.remote.MouseState;
import net.lorrinex.droidlauncher.remote.Packet;
import net.lorrinex.droidlauncher.remote.PreferenceStore;
import net.lorrinex.droidlauncher.remote.ServerRequestHandler;

/**
 * The server: runs the transport through its ServerRequestHandler, advertises it by NSD and
 * hands the handler the adb and main screen broadcasts.
 */
public class DLRCServerService extends Service {
    public static final String SERVICE_TYPE = "_dlrcserver._tcp";

    /** The server's uid, told to the clients and in the NSD record. */
    public static String serverUid;
    /** Set by a request 768 to stop an app listing. */
    public static volatile boolean listingStopped;
    /** Whether the input server reports a remote input device. */
    public static boolean remoteDeviceConnected;
    /** The device's model, Android version and SDK, read over adb. */
    public static String deviceModel;
    public static String deviceVersion;
    public static int deviceSdk;
    /** The device's name, the NSD service name. */
    public static String deviceName;
    /** What the adb shell's `id` gave. */
    public static List<String> addresses;

    public final AtomicBoolean stopRequested = new AtomicBoolean(false);
    public final AtomicBoolean initDone = new AtomicBoolean(false);
    public MouseState mouseState;
    public PreferenceStore serverState;
    public ServerRequestHandler requestHandler;
    public NsdManager.RegistrationListener registration;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestHandler.onIntentReceived(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        deviceName = Settings.Global.getString(getContentResolver(), Settings.Global.DEVICE_NAME);
        if (deviceName == null) {
            deviceName = Build.MODEL;
        }
        serverState = PreferenceStore.initialize(this);
        mouseState = new MouseState();
        mouseState.nativeSelected = serverState.isNativeMouseReady();
        requestHandler = ServerRequestHandler.create(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AdbController.class.getCanonicalName());
        filter.addAction(MainActivity.class.getCanonicalName());
        BroadcastHelper.getInstance(this).register(receiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Advertises the server; once it is registered, init is done. */
    public void registerNsdService(String name, int port) throws UnknownHostException {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(SERVICE_TYPE);
        info.setPort(port);
        info.setAttribute("uid", serverUid);
        registration = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                synchronized (initDone) {
                    initDone.set(true);
                }
                Bundle data = new Bundle();
                data.putString("request", "rq_init_done");
                requestHandler.sendBroadcast(data);
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }
        };
        ((NsdManager) getSystemService(Context.NSD_SERVICE)).registerService(info, NsdManager.PROTOCOL_DNS_SD, registration);
    }

    /** 65536: starts the packet's app and replies whether it could. */
    public void handleRequest(Packet packet) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(packet.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
        }
        packet.put("result", launch != null);
        FileTransferService.initializeInstance(this).sendMessage(packet);
    }

    /** Withdraws the NSD service and the receiver, and stops. */
    public void stopServer() {
        if (registration != null) {
            ((NsdManager) getSystemService(Context.NSD_SERVICE)).unregisterService(registration);
            registration = null;
        }
        BroadcastHelper.getInstance(this).unregister(receiver);
        stopSelf();
    }
}
