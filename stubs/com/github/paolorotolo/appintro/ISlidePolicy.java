/*
 * Small replacement of the intro library com.github.paolorotolo.appintro, written for this project
 * (the library's AndroidX build is not available here). It is not the library itself.
 */
package com.github.paolorotolo.appintro;

/** A slide that can keep the user from moving on. */
public interface ISlidePolicy {
    boolean isPolicyRespected();

    void onUserIllegallyRequestedNextPage();
}
