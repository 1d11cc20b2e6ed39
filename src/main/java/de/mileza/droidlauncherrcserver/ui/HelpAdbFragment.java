package de.mileza.droidlauncherrcserver.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.mileza.droidlauncherrcserver.R;

public class HelpAdbFragment extends Fragment {
    /**
     * Fragments need a public no-argument constructor because the framework recreates them through
     * it.
     */
    public HelpAdbFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // attachToRoot is false because the container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_help_adb, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
    }
}
