/*
 * Delivers intents to receivers registered in this process. register and unregister edit a shared
 * map under the instance lock. send posts the work to the main looper; there the map is copied
 * under the lock, and each receiver whose filter has the intent's action is called in registration
 * order. As a result, a receiver always runs on the main thread, even when send is called from a
 * worker thread.
 */
package net.lorrinex.droidlauncher.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Broadcasts inside the app only. A sent intent reaches each receiver whose filter matches its
 * action, on the main thread, after the send returns.
 */
public class BroadcastHelper {
    public static BroadcastHelper instance;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by receiver, so registering the same receiver again replaces its filter instead of
     * delivering twice, and it keeps its first position in the delivery order.
     */
    public final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    public BroadcastHelper(Context context) {
        this.context = context;
    }

    public static synchronized BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold an activity alive.
            instance = new BroadcastHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static BroadcastHelper from(Context context) {
        return getInstance(context);
    }

    public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    /** A receiver that is not registered is no error. */
    public synchronized void unregister(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public void send(final Intent intent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<BroadcastReceiver, IntentFilter> current;
                synchronized (BroadcastHelper.this) {
                    // The copy lets a receiver register or unregister during delivery without a
                    // ConcurrentModificationException, and the lock is not held while receivers
                    // run.
                    current = new LinkedHashMap<>(receivers);
                }
                for (Map.Entry<BroadcastReceiver, IntentFilter> entry : current.entrySet()) {
                    // Only the action is matched; hasAction returns false for a null action, so an
                    // intent without an action reaches no receiver.
                    if (entry.getValue().hasAction(intent.getAction())) {
                        entry.getKey().onReceive(context, intent);
                    }
                }
            }
        });
    }
}
