/*
 * Small replacement of the intro library com.github.paolorotolo.appintro, written for this project
 * (the library's AndroidX build is not available here). It is not the library itself.
 */
package com.github.paolorotolo.appintro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/** The intro's pager: it does not swipe or page by keys; slides move only through goToNextSlide. */
public class AppIntroViewPager extends ViewPager {

    public AppIntroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves to the next slide if the current slide's policy allows it. */
    public void goToNextSlide() {
        if (policyRespected()) {
            setCurrentItem(getCurrentItem() + 1);
        }
    }

    /** True unless the current slide is an ISlidePolicy that refuses; then it is told so. */
    boolean policyRespected() {
        Fragment slide = ((AppIntro.Slides) getAdapter()).current;
        if (slide instanceof ISlidePolicy policy && !policy.isPolicyRespected()) {
            policy.onUserIllegallyRequestedNextPage();
            return false;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return false;
    }
}
