/*
 * Drives pairing end to end through a socket client against the running app, then checks what the
 * screens, the session store and the client list show. The first test takes a new device through a
 * name request, a wrong code, a fresh code screen and the right code, and then tries a replay of
 * that code. The second checks that a stored session logs in without a code and that an unpaired
 * client gets nothing back. The third deletes a list row.
 */
package de.mileza.droidlauncherrcserver;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.mileza.droidlauncherrcserver.ui.CodeActivity;
import de.mileza.droidlauncherrcserver.ui.MainActivity;

import net.lorrinex.droidlauncher.remote.Session;
import net.lorrinex.droidlauncher.remote.SessionStore;

import org.junit.Test;

public class PairingTest extends AppRun {

    /**
     * Casts the found view to TextView, so id must name a TextView inside view.
     */
    public String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void codeShownWrongCodeRefusedRightCodeStored() throws Exception {
        MainActivity main = ready(true);
        Client client = connect();
        // A request that carries only a name gets result false and opens a CodeActivity showing
        // that name.
        client.send(589824, "{\"name\":\"Pixel\"}");
        assertFalse(client.next(589824).getParam("result", boolean.class));
        CodeActivity first = screen(CodeActivity.class);
        assertTrue(text(first.getWindow().getDecorView(), R.id.code_verification_text).contains("Pixel"));
        // The digit views together must spell expectedCode with six digits, e.g. 123456 gives
        // "123456".
        StringBuilder digits = new StringBuilder();
        for (TextView digit : first.codeViews) {
            digits.append(digit.getText());
        }
        assertEquals(String.valueOf(first.expectedCode), digits.toString());
        assertEquals(6, digits.length());

        client.send(589824, "{\"code\":0}");
        assertFalse(client.next(589824).getParam("result", boolean.class));
        // A wrong code finishes the first screen and a new CodeActivity replaces it, so the right
        // code must be read from second.
        waitFor(() -> first.isFinishing() && last(CodeActivity.class).get() != first);
        CodeActivity second = screen(CodeActivity.class);

        client.send(589824, "{\"code\":" + second.expectedCode + "}");
        // The right code is answered with a session id, and that id keys the stored session whose
        // payload is the device name.
        String id = client.next(589824).getParam("session", String.class);
        waitFor(second::isFinishing);
        Session stored = SessionStore.getInstance(app).loadUsers().get(id);
        assertEquals("Pixel", stored.payload);
        // The row is added asynchronously, so the test waits before it reads it.
        waitFor(() -> main.clientAdapter.getCount() == 1);
        View row = main.clientAdapter.getView(0, null, null);
        assertEquals("Pixel", text(row, R.id.client_devicename));
        assertFalse(text(row, R.id.client_registered).isEmpty());
        assertFalse(text(row, R.id.client_last_login).isEmpty());

        // Replaying the same code gets false and leaves the stored session and the single row
        // unchanged.
        client.send(589824, "{\"code\":" + second.expectedCode + "}");
        assertFalse(client.next(589824).getParam("result", boolean.class));
        assertEquals("Pixel", SessionStore.getInstance(app).loadUsers().get(id).payload);
        assertEquals(1, main.clientAdapter.getCount());
    }

    @Test
    public void knownSessionNeedsNoCodeAndUnpairedGetsNoAnswer() throws Exception {
        ready(true);
        Client stranger = connect();
        // Sent before pairing; the final assertion checks that this client's received list is
        // still empty after the paired client has had its own type 64 answer.
        stranger.send(64, "{}");
        Client client = paired("Pixel");
        // Closing the paired socket makes the new connection identify itself by its session alone.
        client.socket.close();
        Client again = connect();
        again.send(589824, "{\"session\":\"" + client.session + "\"}");
        assertTrue(again.next(589824).getParam("result", boolean.class));
        again.send(64, "{}");
        again.next(64);
        assertTrue(stranger.received.isEmpty());
    }

    @Test
    public void deletingRowRemovesSessionAndConnection() throws Exception {
        MainActivity main = ready(true);
        Client client = paired("Pixel");
        waitFor(() -> main.clientAdapter.getCount() == 1);
        ListView list = main.findViewById(R.id.verifiedClientList);
        // A click on row 0 opens a dialog, and the positive answer confirms the deletion.
        list.performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, main.clientAdapter.getCount());
        assertTrue(SessionStore.getInstance(app).loadUsers().isEmpty());
        // After the deletion the server also closes the client's connection.
        waitFor(() -> client.closed);
    }
}
