package net.lorrinex.droidlauncher.remote;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message between a client and the server. Its wire form (toString) is one line of JSON:
 * {"tag":..., "type":..., "conn":..., "body":{...}}. "body" holds the parameters; its "value" is
 * the packet's one main value. "conn" names the client connection a packet came from, so that a
 * reply made from it goes back there.
 */
public class Packet {
    /** A client's mouse move, body "dx" and "dy"; the server turns it into handler message 300. */
    public static final int TYPE_MOUSE_MOVE = 458752;

    public String tag;
    public int type;
    public JSONObject body;
    public String origin;

    public Packet(String tag, int type) {
        this(tag, type, new JSONObject());
    }

    public Packet(String tag, int type, JSONObject body) {
        this.tag = tag;
        this.type = type;
        this.body = body;
    }

    /** The packet of one wire line, or null when the line is not a packet. */
    public static Packet parse(String line) {
        try {
            JSONObject json = new JSONObject(line);
            if (!json.has("type")) {
                return null;
            }
            JSONObject body = json.optJSONObject("body");
            Packet packet = new Packet(json.optString("tag", ""), json.getInt("type"),
                    body != null ? body : new JSONObject());
            packet.origin = json.optString("conn", null);
            return packet;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public Packet put(String key, Object value) {
        try {
            body.put(key, value == null ? JSONObject.NULL : JSONObject.wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }

    public boolean hasKey(String key) {
        return body.has(key);
    }

    public <T> T getParam(String key, Class<T> type) {
        return getParamOr(key, type, null);
    }

    /** The parameter read as the given type; a primitive type reads as 0 or false when absent. */
    @SuppressWarnings("unchecked")
    public <T> T getParamOr(String key, Class<T> type, T fallback) {
        if (!body.has(key) || body.isNull(key)) {
            if (fallback == null && type.isPrimitive()) {
                return (T) (type == boolean.class ? (Object) false : (Object) 0);
            }
            return fallback;
        } else if (type == boolean.class || type == Boolean.class) {
            return (T) (Boolean) body.optBoolean(key);
        } else if (type == int.class || type == Integer.class) {
            return (T) (Integer) body.optInt(key);
        } else if (type == String.class) {
            return (T) body.optString(key);
        }
        return (T) body.opt(key);
    }

    public <T> T getValue(Class<T> type, T fallback) {
        return getParamOr("value", type, fallback);
    }

    public <T> T readValue(Class<T> type) {
        return getParam("value", type);
    }

    public void setFlag(boolean flag) {
        put("value", flag);
    }

    public boolean matchesType(int type) {
        return this.type == type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPackageName() {
        return getParam("packageName", String.class);
    }

    public Packet copy() {
        Packet packet = parse(toString());
        packet.origin = origin;
        return packet;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("tag", tag).put("type", type).put("body", body);
            if (origin != null) {
                json.put("conn", origin);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
