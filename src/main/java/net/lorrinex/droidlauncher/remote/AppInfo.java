/*
 * Holds one installed app as a client sees it. The name and package are fixed when it is built;
 * the version name, version code, size and icon are filled in later through the setters.
 */
package net.lorrinex.droidlauncher.remote;

/**
 * What a client is told of one installed app.
 */
public class AppInfo {
    public final String name;
    public final String packageName;
    public String versionName;
    public int versionCode;
    public long size;
    /**
     * Encoded image bytes; null until setIcon is called.
     */
    public byte[] icon;

    public AppInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }
}
