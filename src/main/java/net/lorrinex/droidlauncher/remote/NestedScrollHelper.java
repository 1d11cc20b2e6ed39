/*
 * Keeps touch and non-touch axes apart so that stopping one input type leaves the other's axes
 * intact. Type 1 means non-touch; any other value counts as touch. The ViewGroup passed to the
 * constructor is not kept.
 */
package net.lorrinex.droidlauncher.remote;

import android.view.View;
import android.view.ViewGroup;

// Tracks the accepted nested scroll axes per input type
public class NestedScrollHelper {
    public int nonTouchAxes = 0;
    public int touchAxes = 0;

    public NestedScrollHelper(ViewGroup viewGroup) {

    }

    public void onStartNestedScroll(View child, View target, int axes) {
        // Without a type argument the scroll is recorded as touch, type 0.
        onNestedScrollAccepted(child, target, axes, 0);
    }

    public void onStopNestedScroll(View target, int type) {
        if (type == 1) {
            nonTouchAxes = 0;
        } else {
            touchAxes = 0;
        }
    }

    public int getNestedScrollAxes() {
        // Combines both input types; for example, touch 2 and non-touch 1 give 3.
        return nonTouchAxes | touchAxes;
    }

    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        if (type == 1) {
            nonTouchAxes = axes;
        } else {
            touchAxes = axes;
        }
    }
}
