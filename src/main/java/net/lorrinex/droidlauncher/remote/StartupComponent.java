package net.lorrinex.droidlauncher.remote;

/**
 * A component made at start-up: its name, its order and the object it carries.
 */
public class StartupComponent {
    public final Object name;
    public final int order;
    public final Object instance;

    public StartupComponent(Object name, int order, Object instance) {
        this.name = name;
        this.order = order;
        this.instance = instance;
    }
}
