/*
 * Small replacement of the intro library com.github.paolorotolo.appintro, written for this project
 * (the library's AndroidX build is not available here). It is not the library itself.
 */
package com.github.paolorotolo.appintro.model;

/** The content of one plain slide. */
public class SliderPage {
    private int bgColor;
    private CharSequence title;
    private CharSequence description;
    private int imageDrawable;

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    /** A drawable resource id, 0 for none. */
    public int getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }
}
