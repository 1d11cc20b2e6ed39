/*
 * Tracks tint for a view's background and reapplies it to whatever drawable the view currently
 * has. Tint comes from two sources: an internal list that DrawableManager looks up for the
 * background resource, and an explicit list and mode set through the setters. Each setter ends by
 * calling applySupportBackgroundTint, which first tries the tint ViewCompat reports for the view,
 * then falls back to the explicit info and then to the internal info. loadFromAttributes seeds
 * these values from XML when the view is created.
 */
package net.lorrinex.droidlauncher.remote;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundTintHelper {
    public final View view;
    public final DrawableManager drawableManager;

    /**
     * Explicit tint set through setBackgroundTintList or setBackgroundTintMode; takes precedence
     * over internalTintInfo.
     */
    public TintInfo backgroundTintInfo;
    public TintInfo internalTintInfo;
    /**
     * Scratch object reused by applyInternalTint to avoid allocating on each apply.
     */
    public TintInfo tmpInfo;
    /**
     * -1 means no background resource is known.
     */
    public int backgroundResId = -1;

    public BackgroundTintHelper(View view) {
        this.view = view;
        drawableManager = DrawableManager.get();
    }

    /**
     * A null list drops the internal info entirely; otherwise the existing object is reused and
     * updated.
     */
    public void setInternalBackgroundTintList(ColorStateList tintList) {
        if (tintList != null) {
            if (internalTintInfo == null) {
                internalTintInfo = new TintInfo();
            }
            internalTintInfo.tintList = tintList;
            internalTintInfo.hasTintList = true;
        } else {
            internalTintInfo = null;
        }

        applySupportBackgroundTint();
    }

    /**
     * Always true on API 21, false below it, and above it true only while an internal tint exists;
     * for example, SDK 23 with internalTintInfo null gives false.
     */
    public final boolean isCompatTintEnabled() {
        if (Build.VERSION.SDK_INT > 21) {
            return internalTintInfo != null;
        } else if (Build.VERSION.SDK_INT == 21) {
            return true;
        }
        return false;
    }

    public void setBackgroundTintList(ColorStateList tintList) {
        if (backgroundTintInfo == null) {
            backgroundTintInfo = new TintInfo();
        }
        backgroundTintInfo.tintList = tintList;
        // Marked as set even when tintList is null, so a null list counts as an explicit choice.
        backgroundTintInfo.hasTintList = true;

        applySupportBackgroundTint();
    }

    /**
     * Applies the background tint to {@link #view}, if applicable.
     */
    public void applySupportBackgroundTint() {
        final Drawable background = view.getBackground();

        // With no background drawable there is nothing to tint and all stored state is kept for
        // later.
        if (background != null) {
            if (isCompatTintEnabled() && applyInternalTint(background)) {
                // We've applied an internal tint, so return
                return;
            }

            if (backgroundTintInfo != null) {
                DrawableManager.tintDrawable(background, backgroundTintInfo,
                        view.getDrawableState());
            } else if (internalTintInfo != null) {
                DrawableManager.tintDrawable(background, internalTintInfo, view.getDrawableState());

            }
        }
    }

    public PorterDuff.Mode getBackgroundTintMode() {
        return backgroundTintInfo != null ? backgroundTintInfo.tintMode : null;
    }

    public void onSetBackgroundDrawable(Drawable background) {
        // Forget the background resource
        backgroundResId = -1;
        // Clear the internal tint
        setInternalBackgroundTintList(null);
        applySupportBackgroundTint();
    }

    public void setBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (backgroundTintInfo == null) {
            backgroundTintInfo = new TintInfo();
        }
        backgroundTintInfo.tintMode = tintMode;
        backgroundTintInfo.hasTintMode = true;

        applySupportBackgroundTint();
    }

    /**
     * Records the resource and derives the internal tint from it; with no DrawableManager the
     * internal tint is cleared. The view's drawable itself is not changed here.
     */
    public void setBackgroundResource(int resId) {
        backgroundResId = resId;
        setInternalBackgroundTintList(drawableManager != null
                ? drawableManager.getTintList(view.getContext(), resId)
                : null);

        applySupportBackgroundTint();
    }

    /**
     * tmpInfo is cleared first so values from an earlier call cannot leak in; returns true only if
     * ViewCompat reports a tint list or a tint mode for the view.
     */
    public final boolean applyInternalTint(Drawable background) {
        if (tmpInfo == null) {
            tmpInfo = new TintInfo();
        }
        final TintInfo info = tmpInfo;
        info.clear();

        final ColorStateList tintList = ViewCompat.getBackgroundTintList(view);
        if (tintList != null) {
            info.hasTintList = true;
            info.tintList = tintList;
        }

        final PorterDuff.Mode mode = ViewCompat.getBackgroundTintMode(view);
        if (mode != null) {
            info.hasTintMode = true;
            info.tintMode = mode;
        }

        if (info.hasTintList || info.hasTintMode) {
            DrawableManager.tintDrawable(background, info, view.getDrawableState());
            return true;
        }

        return false;
    }

    public ColorStateList getBackgroundTintList() {
        return backgroundTintInfo != null ? backgroundTintInfo.tintList : null;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(view.getContext(),
                attrs, StyleableRes.ViewBackgroundHelper, defStyleAttr, 0);
        // Attribute data is saved before any value is read, and the finally block ensures the
        // typed array is recycled even if reading throws.
        ViewCompat.saveAttributeDataForStyleable(view, view.getContext(),
                StyleableRes.ViewBackgroundHelper, attrs, a.getIndices(), defStyleAttr, 0);

        try {
            if (a.hasValue(StyleableRes.ViewBackgroundHelper_android_background)) {
                backgroundResId = a.getResourceId(
                        StyleableRes.ViewBackgroundHelper_android_background, -1);
                ColorStateList tint = drawableManager.getTintList(view.getContext(), backgroundResId);
                // A null lookup leaves any existing internal tint untouched rather than clearing
                // it.
                if (tint != null) {
                    setInternalBackgroundTintList(tint);
                }
            }
            if (a.hasValue(StyleableRes.ViewBackgroundHelper_backgroundTint)) {
                ViewCompat.setBackgroundTintList(view,
                        a.getColorStateList(StyleableRes.ViewBackgroundHelper_backgroundTint));
            }
            if (a.hasValue(StyleableRes.ViewBackgroundHelper_backgroundTintMode)) {
                // An unset or unknown mode value is parsed with -1 as its default and null as the
                // fallback mode.
                ViewCompat.setBackgroundTintMode(view,
                        PorterDuffCompat.parseTintMode(
                                a.getInt(StyleableRes.ViewBackgroundHelper_backgroundTintMode, -1), null));
            }
        } finally {
            a.recycle();
        }
    }
}
