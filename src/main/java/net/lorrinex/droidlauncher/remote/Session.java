package net.lorrinex.droidlauncher.remote;

import java.util.Date;

/**
 * A paired client: its session id, its device name (payload), when it was registered (sentAt)
 * and when it last logged in (receivedAt).
 */
public class Session {
    public final String id;
    public final String payload;
    public final Date sentAt;
    public Date receivedAt;

    public Session(String id, String payload, Date sentAt, Date receivedAt) {
        this.id = id;
        this.payload = payload;
        this.sentAt = sentAt;
        this.receivedAt = receivedAt;
    }
}
