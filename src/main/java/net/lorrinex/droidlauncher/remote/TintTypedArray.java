/*
 * Wraps a framework TypedArray and forwards each lookup to it unchanged; obtainStyledAttributes
 * builds one from a context's styled attributes. The caller owns the result and must call recycle
 * when done; after that the wrapped array must not be read again.
 */
package net.lorrinex.droidlauncher.remote;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Wraps a framework TypedArray.
 */
public class TintTypedArray {
    private final TypedArray array;

    public TintTypedArray(TypedArray array) {
        this.array = array;
    }

    public static TintTypedArray obtainStyledAttributes(Context context, AttributeSet set, int[] attrs,
            int defStyleAttr, int defStyleRes) {
        // defStyleAttr and defStyleRes go straight to the framework call, where zero means no
        // default style attribute or no default style resource.
        return new TintTypedArray(context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
    }

    /**
     * The wrapped framework array.
     */
    public TypedArray getIndices() {
        return array;
    }

    public boolean hasValue(int index) {
        return array.hasValue(index);
    }

    public int getResourceId(int index, int defValue) {
        return array.getResourceId(index, defValue);
    }

    public ColorStateList getColorStateList(int index) {
        return array.getColorStateList(index);
    }

    public int getInt(int index, int defValue) {
        return array.getInt(index, defValue);
    }

    public void recycle() {
        array.recycle();
    }
}
