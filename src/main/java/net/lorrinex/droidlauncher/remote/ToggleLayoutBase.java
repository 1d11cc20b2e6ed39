package net.lorrinex.droidlauncher.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A horizontal row of two buttons, its first two children, of which one is selected.
 */
public class ToggleLayoutBase extends LinearLayout {

    public ToggleLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Selects the first button when leftDown, else the second. */
    public void setValue(boolean leftDown) {
        getChildAt(0).setSelected(leftDown);
        getChildAt(1).setSelected(!leftDown);
    }
}
