package de.mileza.droidlauncherrcserver.ui;

import android.os.Bundle;
import android.widget.TextView;

import de.mileza.droidlauncherrcserver.R;

import java.util.ArrayList;
import java.util.List;

import net.lorrinex.droidlauncher.remote.BaseActivity;
import net.lorrinex.droidlauncher.remote.FileTransferService;
import net.lorrinex.droidlauncher.remote.Session;

/**
 * Shows the pairing code from the intent, one digit per view, and closes itself when the session
 * is updated or a code other than that one is issued.
 */
public class CodeActivity extends BaseActivity implements FileTransferService.ClientListener {
    public int expectedCode;
    public List<TextView> codeViews = new ArrayList<>();

    @Override
    public void onCodeIssued(String sessionId, int code) {
        // Any code other than the displayed one ends this screen.
        if(expectedCode != code) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_code);

        String deviceName = getIntent().getStringExtra("deviceName");
        TextView verificationText = findViewById(R.id.code_verification_text);
        verificationText.setText(getString(R.string.new_connection_with, deviceName));

        codeViews.add(findViewById(R.id.code_nbr_1));
        codeViews.add(findViewById(R.id.code_nbr_2));
        codeViews.add(findViewById(R.id.code_nbr_3));
        codeViews.add(findViewById(R.id.code_nbr_4));
        codeViews.add(findViewById(R.id.code_nbr_5));
        codeViews.add(findViewById(R.id.code_nbr_6));

        // A missing "code" extra gives 0, which shows as a single "0" in the first view.
        expectedCode = getIntent().getIntExtra("code", 0);
        String code = String.valueOf(expectedCode);

        // Only the first six characters are shown. A shorter code leaves the later views
        // unchanged, and a negative code puts "-" in the first view.
        for(int i=0;i<code.length();i++) {
            char digit = code.charAt(i);
            if(codeViews.size() > i) {
                codeViews.get(i).setText(String.valueOf(digit));
            }
        }
    }

    @Override
    public void onDestroy() {
        FileTransferService.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        FileTransferService.addListener(this);
        super.onResume();
    }

    @Override
    public void onSessionUpdated(Session session) {
        finish();
    }

    @Override
    public void onDisconnected() {
    }
}
