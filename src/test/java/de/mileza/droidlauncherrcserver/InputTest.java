/*
 * Tests of input forwarding. A proxy wraps InputManagerGlobal's IInputManager, records every event
 * the app injects instead of passing it on, and sends all other calls to the real one. The first
 * test turns adb on and checks several things: key events are injected as down then up, mouse
 * moves are injected only after the left mouse toggle button enables the mouse, and turning adb
 * off disables the toggle. The second test declares the Amazon feature and a DPAD device, then
 * checks the remote-device status text before and after adb is on.
 */
package de.mileza.droidlauncherrcserver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import de.mileza.droidlauncherrcserver.ui.MainActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrinex.droidlauncher.remote.DeviceChecks;
import net.lorrinex.droidlauncher.remote.Packet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.util.ReflectionHelpers;

public class InputTest extends AppRun {
    /**
     * Synchronized because events are added from whichever thread injects them while the test
     * thread reads the list.
     */
    public final List<InputEvent> injected = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void recordInjectedEvents() {
        InputManagerGlobal global = InputManagerGlobal.getInstance();
        // The real manager is kept so that every call other than injection still reaches it.
        Object real = ReflectionHelpers.getField(global, "mIm");
        ReflectionHelpers.setField(global, "mIm", Proxy.newProxyInstance(IInputManager.class.getClassLoader(),
                new Class<?>[]{IInputManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("injectInputEventToTarget")) {
                        injected.add((InputEvent) args[0]);
                        // Returning true reports the injection as successful to the caller.
                        return true;
                    }
                    return method.invoke(real, args);
                }));
    }

    @Test
    public void toggleKeysAndMovesReachInputServer() throws Exception {
        MainActivity main = ready(true);
        Client client = paired("Phone");
        main.enableSwitch.setChecked(true);
        waitFor(() -> main.mouseToggle.leftButton.isEnabled());
        assertEquals(1, main.mouseToggle.getValue());

        // native mouse off: the move is not injected, the key is, down then up
        client.send(Packet.TYPE_MOUSE_MOVE, "{\"dx\":5,\"dy\":5}");
        client.send(524288, "{\"value\":66}");
        // The move is sent before the key, so getting exactly two events, both key events, shows
        // the move was dropped.
        waitFor(() -> injected.size() == 2);
        assertEquals(KeyEvent.ACTION_DOWN, ((KeyEvent) injected.get(0)).getAction());
        assertEquals(KeyEvent.ACTION_UP, ((KeyEvent) injected.get(1)).getAction());
        assertEquals(66, ((KeyEvent) injected.get(1)).getKeyCode());

        main.mouseToggle.leftButton.performClick();
        // After the click the controller has the mouse enabled, and the next move must arrive as a
        // hover move.
        assertTrue(main.controller.isMouseEnabled());
        client.send(Packet.TYPE_MOUSE_MOVE, "{\"dx\":5,\"dy\":5}");
        waitFor(() -> injected.size() == 3);
        assertEquals(MotionEvent.ACTION_HOVER_MOVE, ((MotionEvent) injected.get(2)).getAction());

        client.send(1048576, "{\"toggle\":true}");
        assertFalse(client.next(1048576).getParam("enabled", boolean.class));

        main.enableSwitch.setChecked(false);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !main.mouseToggle.leftButton.isEnabled());
        assertFalse(service.mouseState.nativeAvailable);
    }

    @Test
    public void amazonRemoteRowFollowsInputServer() throws Exception {
        // The feature flag and a DPAD device with id 7 are set before the app starts, so the main
        // screen comes up without a share button.
        shadowOf(app.getPackageManager()).setSystemFeature(DeviceChecks.AMAZON_FEATURE, true);
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(InputDeviceBuilder.newBuilder()
                .setId(7).setName("remote").setSources(InputDevice.SOURCE_DPAD).build());
        MainActivity main = ready(true);
        assertNull(main.findViewById(R.id.shareButton));
        assertEquals(app.getString(R.string.remote_not_found), main.remoteDevStateText.getText().toString());
        main.enableSwitch.setChecked(true);
        waitFor(() -> main.remoteDevStateText.getText().toString().equals(app.getString(R.string.remote_found)));
    }
}
