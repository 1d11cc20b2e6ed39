/*
 * Small replacement of the intro library com.github.paolorotolo.appintro, written for this project
 * (the library's AndroidX build is not available here). It is not the library itself.
 */
package com.github.paolorotolo.appintro;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.model.SliderPage;

/** A plain slide: background colour, title, image and description, kept in the arguments. */
public class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(SliderPage page) {
        Bundle args = new Bundle();
        args.putInt("bg", page.getBgColor());
        args.putCharSequence("title", page.getTitle());
        args.putCharSequence("description", page.getDescription());
        args.putInt("image", page.getImageDrawable());
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the slide's views in code instead of inflating a layout resource, as the library's
     * slide does, so layout files and styles that target that layout don't apply here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(args.getInt("bg"));
        root.addView(text(context, args.getCharSequence("title"), 28));
        ImageView image = new ImageView(context);
        image.setImageResource(args.getInt("image"));
        root.addView(image);
        root.addView(text(context, args.getCharSequence("description"), 18));
        return root;
    }

    private static TextView text(Context context, CharSequence text, float size) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(32, 16, 32, 16);
        return view;
    }
}
