package net.lorrinex.droidlauncher.remote;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import de.mileza.droidlauncherrcserver.server.DLRCServerService;
import de.mileza.droidlauncherrcserver.ui.MainActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

public class ServerRequestHandler implements RemoteInput.Listener {

    public static boolean DEBUG;

    public static String TAG = "bbJ0SB75Nt3QApGYlPAC";

    public final DLRCServerService service;
    public final MouseState state;

    public static class MessageHandler extends Handler {
        public final WeakReference<ServerRequestHandler> handlerRef;

        public MessageHandler(ServerRequestHandler requestHandler) {
            super();
            handlerRef = new WeakReference<ServerRequestHandler>(requestHandler);
        }

        @Override
        public void handleMessage(Message msg) {
            final ServerRequestHandler requestHandler = handlerRef.get();
            DLRCServerService service = requestHandler.service;
            synchronized (service.stopRequested) {
                if(service.stopRequested.get()) {
                    return;
                }
                switch (msg.what) {
                    case 200:
                        ServerRequestHandler.dispatchRequest(requestHandler, (Packet) msg.obj);
                        break;
                    case 100:
                        switch (msg.arg1) {
                            case 3:
                                DLRCServerService.serverUid = msg.getData().getString("server_uid");
                                String host = msg.getData().getString("host");
                                int port = msg.getData().getInt("port");
                                try {
                                    service.registerNsdService(host, port);
                                } catch (UnknownHostException ignored) { }
                                break;
                        }
                        break;
                    case 300:
                        requestHandler.state.remoteInput.sendMouseMove(msg.arg1, msg.arg2);
                        break;
                }
            }
        }
    }

    public ServerRequestHandler(DLRCServerService service) {
        this.service = service;
        state = service.mouseState;

        FileTransferService transferService = FileTransferService.attachInstance(service, new MessageHandler(this));
        transferService.putCallback(524288, FileCommands.createKeyHandler(this));
        transferService.putCallback(589824, FileCommands.createConnectionHandler(this));
        FileTransferService.addListener(FileCommands.createCodeCallback(this.service));
        transferService.notifyChannelReady();
    }

    public static final ServerRequestHandler create(DLRCServerService service) {
        return new ServerRequestHandler(service);
    }

    public static void dispatchRequest(ServerRequestHandler handler, Packet data) {
        handler.handleRequest(data);
    }

    public final void replyAppInfo(Packet packet) {
        PackageManager pm = service.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(pm));
        for (ApplicationInfo app : apps) {
            if (packet.getPackageName().equals(app.packageName)) {
                FileTransferService.initializeInstance(service).replyPackageInfo(packet, buildAppInfo(app, pm));
                break;
            }
        }
    }

    public final AppInfo buildAppInfo(ApplicationInfo app, PackageManager pm) {
        String appName = app.loadLabel(pm).toString();
        Drawable appIcon = AppUtils.loadAppIcon(service, pm, app.packageName);
        AppInfo appInfo = new AppInfo(appName, app.packageName);
        try {
            PackageInfo packageInfo = pm.getPackageInfo(app.packageName, 0);
            appInfo.setVersionName(packageInfo.versionName);
            appInfo.setVersionCode(packageInfo.versionCode);
            appInfo.setSize(new File(app.publicSourceDir).length());
        } catch (PackageManager.NameNotFoundException ignored) { }
        if (appIcon != null) {
            appInfo.setIcon(AppUtils.drawableToBytes(appIcon));
        }
        return appInfo;
    }

    public final void replyAllPackages(Packet data) {
        if(DEBUG) {
            Toast.makeText(service, "start replyAllPackagesInformation", Toast.LENGTH_LONG).show();
        }
        service.listingStopped = false;
        PackageManager packageManager = service.getPackageManager();
        List<ApplicationInfo> packageList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        Collections.sort(packageList, new ApplicationInfo.DisplayNameComparator(packageManager));
        for(ApplicationInfo app : packageList) {
            if(packageManager.getLaunchIntentForPackage(app.packageName) != null
                    || data.getParamOr("systemPackages", boolean.class, false)) {
                FileTransferService.initializeInstance(service)
                        .replyPackageInfo(data, buildAppInfo(app, packageManager));
            }
            // the listing stops once a request of type 768 has set this flag
            if(service.listingStopped) {
                break;
            }
        }
        FileTransferService transferService = FileTransferService.initializeInstance(service);
        final Packet packet = data.copy();
        packet.setType(1024);
        transferService.forwardToPeer(packet);
    }

    public void replyServerInfo(Packet packet) {
        if(packet == null) {
            packet = new Packet(TAG, 64);
        }
        PackageManager pm = service.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(service.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException ignored) { }
        if(packageInfo != null) {
            packet.put("version_name", packageInfo.versionName);
            packet.put("version_code", packageInfo.versionCode);
        }
        packet.put("storage_permission", PermissionUtils.checkPermission(service, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        packet.put("adb", AdbController.isAdbConnected());
        packet.put("firetv_device", AppUtils.isFireTvDevice(service.getPackageManager()));
        packet.put("device_model", service.deviceModel);
        packet.put("device_name", service.deviceName);
        packet.put("server_name", "DroidLauncherRC-Server");
        packet.put("server_uid", DLRCServerService.serverUid);
        packet.put("device_version", service.deviceVersion);
        packet.put("device_sdk", service.deviceSdk);
        packet.put("native_mouse_available", state.nativeAvailable);
        packet.put("native_mouse_selected", state.nativeSelected);
        FileTransferService.initializeInstance(service).sendMessage(packet);
    }

    public final void handleRequest(Packet packet) {
        if (packet.matchesType(1048576)) {
            if (packet.hasKey("toggle")) {
                state.nativeSelected = !state.nativeSelected;
            } else {
                state.nativeSelected = packet.getValue(boolean.class, false);
            }
            boolean nativeMouse = state.nativeAvailable && state.nativeSelected;
            RemoteInput remoteInput = RemoteInput.ensureInstance();
            Packet response = new Packet(TAG, 1048576);
            response.setFlag(nativeMouse);
            remoteInput.sendPacket(response);
            state.setNativeActive(nativeMouse);
            service.serverState.setNativeMouse(state.nativeSelected);
            FileTransferService transferService = FileTransferService.initializeInstance(service);
            packet.put("enabled", nativeMouse);
            transferService.sendMessage(packet);

            final Bundle data = new Bundle();
            data.putString("request", "rq_init_mouse");
            data.putBoolean("isNativeMouseAvailable", state.nativeAvailable);
            sendBroadcast(data);
        } else if(packet.matchesType(64)) {
            replyServerInfo(packet);
        } else if(packet.matchesType(48)) {
            if(AppUtils.isAccessibilityEnabled(service.getApplicationContext())) {
                packet.put("result", true);
                FileTransferService.initializeInstance(service).sendMessage(packet);
            }
            else {
                packet.put("result", false);
                FileTransferService.initializeInstance(service).sendMessage(packet);
            }
        } else if(packet.matchesType(256)) {
            replyAppInfo(packet);
        } else if(packet.matchesType(512)) {
            replyAllPackages(packet);
        } else if(packet.matchesType(768)) {
            service.listingStopped = true;
        } else if(packet.matchesType(8192)) {
            // nothing to do for this type
        } else if(packet.matchesType(12288)) {
            final String filePath = FileTransferService.initializeInstance(service)
                    .resolvePath(packet.getParam("destFilePath", String.class));
            final File file = new File(filePath);
            boolean result = false;
            try {
                result = file.createNewFile();
            } catch (IOException ignored) { }
            packet.put("result", result);
            FileTransferService.initializeInstance(service).sendMessage(packet);
        } else if(packet.matchesType(16384)) {
            final String filePath = FileTransferService.initializeInstance(service)
                    .resolvePath(packet.getParam("destFilePath", String.class));
            packet.put("result", new File(filePath).mkdir());
            FileTransferService.initializeInstance(service).sendMessage(packet);
        } else if(packet.matchesType(28672)) {
            final String srcFilePath = FileTransferService.initializeInstance(service)
                    .resolvePath(packet.getParam("srcFilePath", String.class));
            final File sourceFile = new File(srcFilePath);
            final String filePath = FileTransferService.initializeInstance(service)
                    .resolvePath(packet.getParam("destFilePath", String.class));
            packet.put("result", sourceFile.renameTo(new File(filePath)));
            FileTransferService.initializeInstance(service).sendMessage(packet);
        } else if(packet.matchesType(32768)) {
            final String filePath = FileTransferService.initializeInstance(service)
                    .resolvePath(packet.getParam("destFilePath", String.class));
            packet.put("result", new File(filePath).delete());
            FileTransferService.initializeInstance(service).sendMessage(packet);
        } else if(packet.matchesType(36864)) {
            final String directory = FileTransferService.initializeInstance(service).getDirectory("storage")
                    .concat("/").concat(".dlrcsrv/apk_upload/");
            File file = new File(directory);
            boolean result = true;
            // A missing folder has nothing to clear and answers true as well.
            if(file.exists()) {
                for (File childFile : file.listFiles()) {
                    if(!childFile.delete()) {
                        result = false;
                    }
                }
            }
            packet.put("result", result);
            FileTransferService.initializeInstance(service).sendMessage(packet);
        } else if(packet.matchesType(40960)) {
            final String filePath = FileTransferService.initializeInstance(service)
                    .resolvePath(packet.getParam("destFilePath", String.class));
            packet.put("result", new File(filePath).canRead());
            FileTransferService.initializeInstance(service).sendMessage(packet);
        } else if(packet.matchesType(65536)) {
            service.handleRequest(packet);
        } else if(packet.matchesType(196608)) {
            AdbController.getInstance(service).sendViaServer(packet);
        } else if(packet.matchesType(327680)) {
            final AdbController instance = AdbController.getInstance(service);
            int request = packet.readValue(int.class);
            switch (request) {
                case 1:
                    instance.updatePeer(packet);
                    break;
                case 2:
                    instance.disconnectPeer(packet);
                    break;
                case 3:
                case 4:
                    instance.forwardToPeer(packet);
                    break;
                default:
                    break;
            }
        } else if(packet.matchesType(262144)) {
            AdbController.getInstance(service).removeSession(packet);
        } else if(packet.matchesType(131072)) {
            AdbController.getInstance(service).handleAdbCommand(packet);
        }
    }

    public void onIntentReceived(final Intent intent) {
        Bundle data;
        if(intent.getAction() != null && intent.getAction().equals(AdbController.class.getCanonicalName())) {
            data = intent.getBundleExtra("bundle");
            if(data == null) {
                return;
            }

            // check adb actions
            final String request = data.getString("request");
            int adbState = data.getInt("adb_state_key");
            if(adbState > 0) {
                switch (adbState) {
                    case 1000: {
                        String libDir;
                        try {
                            libDir = service.getPackageManager()
                                    .getApplicationInfo(service.getPackageName(), PackageManager.GET_META_DATA)
                                    .nativeLibraryDir;
                        } catch (PackageManager.NameNotFoundException e) {
                            libDir = "none";
                        }
                        final AdbController instance = AdbController.getInstance(service);
                        instance.execShellStream(MouseServerCommand.class.getCanonicalName(),
                                String.format(new String(MouseServerCommand.encodedCommand),
                                        service.getPackageName(),
                                        Main.class.getCanonicalName(),
                                        libDir), true);
                        if (Build.VERSION.SDK_INT > 22) {
                            final String appPackage = service.getPackageName();
                            String command = String.format("pm grant %s android.permission.SYSTEM_ALERT_WINDOW", appPackage);
                            instance.sendShell("grant", command);
                        }
                        instance.sendShell("id", "id");
                        instance.sendDeviceInfo();
                        break;
                    }
                    case 1001: {
                        state.reset();
                        RemoteInput.ensureInstance().close();
                        synchronized (service.stopRequested) {
                            if(service.stopRequested.get()) {
                                FileTransferService.shutdown();
                                service.stopServer();
                            }
                        }
                        break;
                    }
                }
            } else if(request != null) {
                if (data.getString("request").equals("shell_stream_exec")) {
                    String tag = data.getString("rq_tag");
                    if(MouseServerCommand.class.getCanonicalName().equals(tag)) {
                        RemoteInput.create(this);
                    }
                } else if (data.getString("request").equals("shell_exec")) {
                    String requestCmd = data.getString("cmd");
                    if(requestCmd == null) return;
                    if(requestCmd.equals("id")) {
                        String response = data.getString("result");
                        if(response == null) return;
                        service.addresses = ShellOutputParser.parseAddresses(response);
                        FileTransferService.initializeInstance(service)
                                .putCallback(393216, FileCommands.createFileHandler(this, service.addresses));
                    }
                } else if (data.getString("request").equals("device_info")) {
                    service.deviceModel = data.getString("name");
                    service.deviceVersion = data.getString("version");
                    service.deviceSdk = data.getInt("sdk");
                    if(service.deviceSdk == 0) {
                        final AdbController instance = AdbController.getInstance(service);
                        instance.sendDeviceInfo();
                    }
                }
            }
            if(data.getString("networkpacket", null) != null) {
                final Packet packet = Packet.parse(data.getString("networkpacket"));
                if(packet != null) {
                    FileTransferService.initializeInstance(service).sendMessage(packet);
                }
            }
        } else if(intent.getAction() != null && intent.getAction().equals(MainActivity.class.getCanonicalName())) {
            data = intent.getBundleExtra("data");
            if(data.getString("request").equals("rq_init_done")) {
                synchronized (service.initDone) {
                    if(service.initDone.get()) {
                        final Bundle extra = new Bundle();
                        extra.putString("request", "rq_init_done");
                        sendBroadcast(extra);
                    }
                }
            }
            else if(data.getString("request").equals("rq_stop_service")) {
                synchronized (service.stopRequested) {
                    service.stopRequested.set(true);
                }
                if (AdbController.isAdbConnected()) {
                    final AdbController instance = AdbController.getInstance(service);
                    instance.disconnect();
                } else {
                    FileTransferService.shutdown();
                    service.stopServer();
                }
            } else if(data.getString("request").equals("rq_set_mouse")) {
                state.nativeSelected = data.getBoolean("useNativeMouse", false);

                RemoteInput remoteInput = RemoteInput.ensureInstance();
                Packet packet = new Packet(TAG, 1048576);
                packet.setFlag(state.nativeSelected);
                remoteInput.sendPacket(packet);

                state.setNativeActive(state.nativeAvailable && state.nativeSelected);
            } else if(data.getString("request").equals("rq_init_device")) {
                final Bundle extra = new Bundle();
                extra.putString("request", "rq_init_device");
                extra.putBoolean("isFTVRemoteAvailable", service.remoteDeviceConnected);
                sendBroadcast(extra);
            } else if(data.getString("request").equals("rq_init_mouse")) {
                final Bundle extra = new Bundle();
                extra.putString("request", "rq_init_mouse");
                extra.putBoolean("isNativeMouseAvailable", state.nativeAvailable);
                sendBroadcast(extra);
            }
        }
    }

    public void sendBroadcast(Bundle bundle) {
        final Intent intent = new Intent(DLRCServerService.class.getCanonicalName());
        intent.putExtra("data", bundle);
        BroadcastHelper.from(service).send(intent);
    }

    @Override
    public void onPacket(Packet packet) {
        if(packet.matchesType(1048576)) {
            state.nativeAvailable = packet.getValue(boolean.class, false);
            final boolean selected = service.serverState.isNativeMouseReady();
            RemoteInput remoteInput = RemoteInput.ensureInstance();
            Packet response = new Packet(TAG, 1048576);
            response.setFlag(selected);
            remoteInput.sendPacket(response);
            state.setNativeActive(selected && state.nativeAvailable);

            final Bundle data = new Bundle();
            data.putString("request", "rq_init_mouse");
            data.putBoolean("isNativeMouseAvailable", state.nativeAvailable);
            sendBroadcast(data);
        } else if(packet.matchesType(2097152)) {
            service.remoteDeviceConnected = packet.getValue(boolean.class, false);
            final Bundle extra = new Bundle();
            extra.putString("request", "rq_init_device");
            extra.putBoolean("isFTVRemoteAvailable", service.remoteDeviceConnected);
            sendBroadcast(extra);
        }
    }
}
