/*
 * Small replacement of the intro library com.github.paolorotolo.appintro, written for this project
 * (the library's AndroidX build is not available here). It is not the library itself.
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added slides one at a time in {@link #pager}, with a bottom bar holding Skip, Next and
 * Done. Next and Done pass only when the current slide's {@link ISlidePolicy} allows it.
 */
public abstract class AppIntro extends FragmentActivity {

    public AppIntroViewPager pager;
    private Slides slides;
    private View skip, next, done;
    private boolean skipShown = true, progressShown = true;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        pager = findViewById(R.id.intro_pager);
        skip = findViewById(R.id.intro_skip);
        next = findViewById(R.id.intro_next);
        done = findViewById(R.id.intro_done);
        pager.setAdapter(slides = new Slides(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });
        skip.setOnClickListener(v -> onSkipPressed(slides.current));
        next.setOnClickListener(v -> pager.goToNextSlide());
        done.setOnClickListener(v -> {
            if (pager.policyRespected()) {
                onDonePressed(slides.current);
            }
        });
        updateButtons();
    }

    public void addSlide(Fragment slide) {
        slides.list.add(slide);
        slides.notifyDataSetChanged();
        updateButtons();
    }

    public void setBarColor(int color) {
        findViewById(R.id.intro_bar).setBackgroundColor(color);
    }

    public void showSkipButton(boolean show) {
        skipShown = show;
        updateButtons();
    }

    /** Shows or hides Next and Done. */
    public void setProgressButtonEnabled(boolean enabled) {
        progressShown = enabled;
        updateButtons();
    }

    /** Pages fade while they slide. */
    public void setFadeAnimation() {
        pager.setPageTransformer(false, (page, position) -> page.setAlpha(1 - Math.abs(position)));
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    private void updateButtons() {
        boolean last = pager.getCurrentItem() >= slides.list.size() - 1;
        boolean focusDone = last && next.hasFocus();
        skip.setVisibility(skipShown ? View.VISIBLE : View.GONE);
        next.setVisibility(progressShown && !last ? View.VISIBLE : View.GONE);
        done.setVisibility(progressShown && last ? View.VISIBLE : View.GONE);
        if (focusDone) {
            done.requestFocus();
        }
    }

    /** The slides; {@link #current} is the fragment the pager shows. */
    static class Slides extends FragmentPagerAdapter {
        final List<Fragment> list = new ArrayList<>();
        Fragment current;

        Slides(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public void setPrimaryItem(android.view.ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            current = (Fragment) object;
        }
    }
}
