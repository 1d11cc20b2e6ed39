/*
 * Holds fixed integer identifiers for fragment open, close and fade enter and exit animations as
 * compile-time constants.
 */
package net.lorrinex.droidlauncher.remote;

public final class FragmentAnimRes {

    // anim
    public static final int fragment_close_enter = 2130771996;
    public static final int fragment_close_exit = 2130771997;
    public static final int fragment_fade_enter = 2130771998;
    public static final int fragment_fade_exit = 2130771999;
    public static final int fragment_open_enter = 2130772001;
    public static final int fragment_open_exit = 2130772002;

    /**
     * Kept apart from the six enter and exit entries above.
     */
    public static final int fragment_fast_out_extra_slow_in = 2130772000;
}
