/*
 * Lays out two buttons side by side as a two-way toggle in which one side shows a pressed
 * background. A click first notifies the optional toggleListener, then calls setValue, which swaps
 * the two backgrounds and passes the state on to ToggleLayoutBase.setValue. getValue reads the
 * buttons' selected flags, not the backgrounds that setValue changes. The buttons exist only after
 * initViews has run, so the other methods need a view built outside edit mode.
 */
package de.mileza.droidlauncherrcserver.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import de.mileza.droidlauncherrcserver.R;

import net.lorrinex.droidlauncher.remote.ToggleLayoutBase;

public class MouseToggleButton extends ToggleLayoutBase {
    public final static String logTag = MouseToggleButton.class.getSimpleName();
    
    /**
     * onToggle gets the clicked button and true when the left one was clicked.
     */
    public interface OnToggleListener {
        void onToggle(View v, boolean leftDown);
    }
    
    public OnToggleListener toggleListener;
    public Button leftButton;
    public Button rightButton;

    public MouseToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // In the layout editor nothing is inflated and both button fields stay null, so methods
        // that touch the buttons must not be called on such an instance.
        if(! isInEditMode()) {
            initViews(context, attrs);
        }
    }

    /**
     * Disabling a side resets it to the default background so it no longer looks pressed; enabling
     * a side keeps whatever background it already has.
     */
    public void setButtonsEnabled(boolean leftEnabled, boolean rightEnabled) {
        if(! leftEnabled) {
            leftButton.setBackgroundResource(R.drawable.button_default);
        }
        
        if(! rightEnabled) {
            rightButton.setBackgroundResource(R.drawable.button_default);
        }
        
        leftButton.setEnabled(leftEnabled);
        rightButton.setEnabled(rightEnabled);
    }

    /**
     * Counts the selected buttons: both or neither yields -1, exactly one yields 1 for the right
     * and 0 for the left; for example, only left selected gives count 1 and rightDown false, so 0.
     */
    public int getValue() {
        int selected = 0;
        if(leftButton.isSelected()) {
            selected++;
        }
        if(rightButton.isSelected()) {
            selected++;
        }
        
        if(selected > 1) {
            Log.d(logTag, "Bad state");
            return -1;
        }
        else if(selected == 0) {
            Log.d(logTag, "Nothing selected");
            return -1;
        }
        
        // 1 when the right button is the selected one
        boolean rightDown = rightButton.isSelected();
        Log.d(logTag, "State: " + (rightDown ? 1 : 0));
        
        return rightDown ? 1 : 0;
    }

    public final void initViews(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children to this layout, which is why findViewById on
        // the result finds both buttons.
        View v = li.inflate(R.layout.view_togglebutton, this, true);
        
        leftButton = v.findViewById(R.id.button_left);
        rightButton = v.findViewById(R.id.button_right);
        
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before setValue, so it sees the click before the backgrounds
                // change.
                if(toggleListener != null) {
                    toggleListener.onToggle(v, true);
                }
                setValue(true);
            }
        });
        
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(toggleListener != null) {
                    toggleListener.onToggle(v, false);
                }
                setValue(false);
            }
        });
    }

    /**
     * Only the two buttons are switched; super.setEnabled is not called, so the layout's own
     * enabled flag is left as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        leftButton.setEnabled(enabled);
        rightButton.setEnabled(enabled);
    }

    /**
     * Overload taking an OnToggleListener that replaces any earlier one; passing null stops the
     * notifications.
     */
    public void setOnClickListener(OnToggleListener listener) {
        toggleListener = listener;
    }

    @Override
    public void setValue(boolean leftDown) {
        // Exactly one side gets the pressed background; true marks the left side.
        if(leftDown) {
            leftButton.setBackgroundResource(R.drawable.button_pressed);
            rightButton.setBackgroundResource(R.drawable.button_default);
        }
        else {
            leftButton.setBackgroundResource(R.drawable.button_default);
            rightButton.setBackgroundResource(R.drawable.button_pressed);
        }
        
        super.setValue(leftDown);
    }
}
