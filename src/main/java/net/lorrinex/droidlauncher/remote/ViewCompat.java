/*
 * Static helpers that pass background tint calls through to the framework View. They call
 * saveAttributeDataForStyleable only on platforms that have it.
 */
package net.lorrinex.droidlauncher.remote;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background tint and attribute data calls on the framework View.
 */
public final class ViewCompat {

    public static ColorStateList getBackgroundTintList(View view) {
        return view.getBackgroundTintList();
    }

    public static PorterDuff.Mode getBackgroundTintMode(View view) {
        return view.getBackgroundTintMode();
    }

    public static void setBackgroundTintList(View view, ColorStateList tintList) {
        view.setBackgroundTintList(tintList);
    }

    public static void setBackgroundTintMode(View view, PorterDuff.Mode mode) {
        view.setBackgroundTintMode(mode);
    }

    /**
     * Does nothing below API 29.
     */
    public static void saveAttributeDataForStyleable(View view, Context context, int[] styleable,
            AttributeSet attrs, TypedArray t, int defStyleAttr, int defStyleRes) {
        // View has saveAttributeDataForStyleable only from API 29 on. The check keeps older
        // devices from hitting a missing method, and below API 29 the call is simply skipped.
        if (Build.VERSION.SDK_INT >= 29) {
            view.saveAttributeDataForStyleable(context, styleable, attrs, t, defStyleAttr, defStyleRes);
        }
    }
}
