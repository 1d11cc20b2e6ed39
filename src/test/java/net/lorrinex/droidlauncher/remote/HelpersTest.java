/*
 * Standalone Robolectric tests of small helpers, each using the application context. They cover
 * the mouse toggle's selection and backgrounds, the forwarding of a background tint to the
 * drawable, the cancel callback of a dialog fragment, the completion of a P2P operation task on
 * success and on failure, and the file send and receive servers with their stop. The last test
 * covers pure helpers: Maybe, appendElement, the default converter, the multimap holder, nested
 * scroll axes and a stub whose methods throw. Asynchronous results are awaited with waitFor, which
 * drains the main looper as it polls.
 */
package net.lorrinex.droidlauncher.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import de.mileza.droidlauncherrcserver.R;
import de.mileza.droidlauncherrcserver.views.MouseToggleButton;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each time, so about 10 s at
     * most; then it asserts the condition, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(c.getAsBoolean());
    }

    /**
     * The resource id the shadow records for the drawable behind the view's background.
     */
    private static int bg(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void mouseToggleSelectsClickedSide() {
        // Taken from the inflated main layout, so the toggle has its real child buttons and
        // drawables.
        MouseToggleButton t = LayoutInflater.from(ctx).inflate(R.layout.activity_main, null).findViewById(R.id.mouseToggleButton);
        List<Boolean> told = new ArrayList<>();
        // The listener gets a leftDown flag: a click on the right gives value 1 and false, a click
        // on the left gives 0 and true.
        t.setOnClickListener((v, leftDown) -> told.add(leftDown));
        t.rightButton.performClick();
        assertEquals(1, t.getValue());
        assertEquals(R.drawable.button_pressed, bg(t.rightButton));
        assertEquals(R.drawable.button_default, bg(t.leftButton));
        t.leftButton.performClick();
        assertEquals(0, t.getValue());
        assertEquals(R.drawable.button_pressed, bg(t.leftButton));
        assertEquals(R.drawable.button_default, bg(t.rightButton));
        assertEquals(Arrays.asList(false, true), told);
        // Disabling both buttons also sets the left background back to button_default.
        t.setButtonsEnabled(false, false);
        assertFalse(t.leftButton.isEnabled() || t.rightButton.isEnabled());
        assertEquals(R.drawable.button_default, bg(t.leftButton));
    }

    @Test
    public void backgroundTintReachesDrawable() {
        // One-element arrays let the overrides in the anonymous drawable record what they receive.
        ColorStateList[] tint = {null};
        PorterDuff.Mode[] mode = {null};
        View v = new View(ctx);
        v.setBackground(new ColorDrawable(Color.WHITE) {
            public void setTintList(ColorStateList t) { tint[0] = t; }
            public void setTintMode(PorterDuff.Mode m) { mode[0] = m; }
        });
        // The view is disabled, so the drawable gets a list whose default color is BLUE, the
        // not-enabled entry, while getBackgroundTintList still returns the original list.
        v.setEnabled(false);
        BackgroundTintHelper h = new BackgroundTintHelper(v);
        ColorStateList list = new ColorStateList(new int[][] {{-android.R.attr.state_enabled}, {}},
                new int[] {Color.BLUE, Color.RED});
        h.setBackgroundTintList(list);
        h.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
        assertEquals(Color.BLUE, tint[0].getDefaultColor());
        assertEquals(PorterDuff.Mode.MULTIPLY, mode[0]);
        assertSame(list, h.getBackgroundTintList());
        assertEquals(PorterDuff.Mode.MULTIPLY, h.getBackgroundTintMode());
    }

    @Test
    public void dialogFragmentShowsAndReportsCancel() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog d = new Dialog(a);
        boolean[] canceled = {false};
        // The fragment wraps the dialog and a cancel callback; idling runs the fragment
        // transaction so the dialog shows.
        CancelableDialogFragment.newInstance(d, x -> canceled[0] = true).show(a.getFragmentManager(), "t");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isShowing());
        d.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(canceled[0]);
        assertFalse(d.isShowing());
    }

    @Test
    public void p2pTaskCompletesOnSuccessAndFailure() throws Exception {
        WifiP2pManager m = (WifiP2pManager) ctx.getSystemService(Context.WIFI_P2P_SERVICE);
        WifiP2pManager.Channel ch = m.initialize(ctx, Looper.getMainLooper(), null);
        // -1 injects no failure and should end in success; BUSY makes the next action fail, and
        // the task must keep that reason. The callback runs in both cases.
        for (int reason : new int[] {-1, WifiP2pManager.BUSY}) {
            boolean[] completed = {false};
            if (reason >= 0) shadowOf(m).setNextActionFailure(reason);
            P2pOperationTask t = new P2pOperationTask(m, ch, () -> completed[0] = true);
            t.execute(1);
            waitFor(() -> completed[0]);
            assertEquals(reason < 0, t.succeeded);
            if (reason >= 0) assertEquals(reason, t.failureReason);
        }
    }

    @Test
    public void fileServersSendAndReceive() throws Exception {
        byte[] data = "hello file".getBytes();
        File src = File.createTempFile("src", null), dst = File.createTempFile("dst", null);
        Files.write(src.toPath(), data);
        // serve returns the port that hands out the file's bytes and then closes, so readAllBytes
        // gets exactly the data.
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), new FileServer().serve(src.getPath()))) {
            assertArrayEquals(data, s.getInputStream().readAllBytes());
        }
        FileReceiverServer r = new FileReceiverServer();
        // startServer returns the port it reads from into dst. The write lands asynchronously, so
        // the test polls the file, and a read error counts as not yet.
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), r.startServer(dst.getPath()))) {
            s.getOutputStream().write(data);
        }
        waitFor(() -> { try { return Arrays.equals(data, Files.readAllBytes(dst.toPath())); } catch (Exception e) { return false; } });
        // stop ends both servers while they wait for a client
        FileServer idle = new FileServer();
        // This server never gets a client, so stop must end its wait for a connection; each thread
        // gets 2 s to die.
        idle.serve(src.getPath());
        r.stop();
        idle.stop();
        r.thread.join(2000);
        idle.serverThread.join(2000);
        assertFalse(r.thread.isAlive() || idle.serverThread.isAlive());
    }

    @Test
    public void pureHelpers() throws Exception {
        assertEquals("a", Maybe.of("a").get());
        assertTrue(Maybe.of("a").isPresent());
        assertFalse(Maybe.empty().isPresent());
        assertThrows(java.util.NoSuchElementException.class, () -> Maybe.empty().get());
        // of rejects null with NullPointerException, and get on an empty value throws
        // NoSuchElementException.
        assertThrows(NullPointerException.class, () -> Maybe.of(null));

        StringBuilder sb = new StringBuilder();
        // A given transform formats the value, otherwise the value is appended as is: 5, "s", 'c',
        // 7L give "<5>sc7".
        AppendableUtilKt.appendElement(sb, 5, x -> "<" + x + ">");
        AppendableUtilKt.appendElement(sb, "s", null);
        AppendableUtilKt.appendElement(sb, 'c', null);
        AppendableUtilKt.appendElement(sb, 7L, null);
        assertEquals("<5>sc7", sb.toString());

        Object o = new Object();
        assertSame(o, AnyToObjectFunction.INSTANCE.apply(new AnyValue(o)));

        // "12" becomes 12 and 5 becomes "5". A failed conversion returns a null value with the
        // NumberFormatException as its error instead of throwing.
        assertEquals(12, Converter.DEFAULT.convert(new ConversionSource("12"), new ConversionOptions(Integer.class)).value);
        assertEquals("5", Converter.DEFAULT.convert(new ConversionSource(5), new ConversionOptions(String.class)).value);
        ConversionResult bad = Converter.DEFAULT.convert(new ConversionSource("x"), new ConversionOptions(Integer.class));
        assertNull(bad.value);
        assertTrue(bad.error instanceof NumberFormatException);

        MultiMapHolder<String, Integer> mm = new MultiMapHolder<>();
        mm.valuesByKey.put("k", Arrays.asList(1, 2));
        assertEquals(Arrays.asList(1, 2), mm.valuesByKey.get("k"));

        // Axes are tracked per scroll type: vertical for type 1 plus horizontal gives both;
        // stopping type 1 leaves horizontal, and stopping type 0 leaves 0.
        NestedScrollHelper n = new NestedScrollHelper(null);
        n.onNestedScrollAccepted(null, null, View.SCROLL_AXIS_VERTICAL, 1);
        n.onStartNestedScroll(null, null, View.SCROLL_AXIS_HORIZONTAL);
        assertEquals(View.SCROLL_AXIS_VERTICAL | View.SCROLL_AXIS_HORIZONTAL, n.getNestedScrollAxes());
        n.onStopNestedScroll(null, 1);
        assertEquals(View.SCROLL_AXIS_HORIZONTAL, n.getNestedScrollAxes());
        n.onStopNestedScroll(null, 0);
        assertEquals(0, n.getNestedScrollAxes());

        // Each of the three accessors throws NoSuchMethodError.
        UnsupportedStub u = new UnsupportedStub();
        assertThrows(NoSuchMethodError.class, u::isActive);
        assertThrows(NoSuchMethodError.class, u::getStateCode);
        assertThrows(NoSuchMethodError.class, u::getStateInfo);
    }
}
