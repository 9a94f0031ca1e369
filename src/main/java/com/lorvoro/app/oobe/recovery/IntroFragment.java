/*
 * Shows one intro page. newInstance stores a title and extra text in the fragment's arguments,
 * onCreate reads them back into fields, and onCreateView writes them into the two text views of
 * the inflated layout.
 */
package com.lorvoro.app.oobe.recovery;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

public class IntroFragment extends Fragment {
    private String title;
    private String extraText;

    /**
     * onCreate reads both strings from the arguments that this factory sets, so pages should be
     * built here.
     */
    public static IntroFragment newInstance(String title, String extraText) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("extraText", extraText);
        IntroFragment fragment = new IntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        extraText = getArguments().getString("extraText");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(LayoutRes2.intro_fragment_layout, container, false);
        ((TextView) root.findViewById(ViewIds.welcome_text_view)).setText(title);
        ((TextView) root.findViewById(ViewIds.welcome_extra_text)).setText(extraText);
        return root;
    }
}
