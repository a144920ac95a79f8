/*
 * Shows a saved snapshot in a dialog. newInstance keeps the file path in the fragment's arguments,
 * and onCreateView reads it back, decodes that file into a plain ImageView and dismisses the
 * dialog on any tap.
 */
package com.garnorex.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Shows a snapshot just taken.
 */
public class SnapAnimaFragment extends DialogFragment {

    public static SnapAnimaFragment newInstance(String path) {
        SnapAnimaFragment fragment = new SnapAnimaFragment();
        // The path goes into the arguments bundle so a fragment that the system recreates still
        // finds it.
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView view = new ImageView(inflater.getContext());
        // If there are no arguments or no path, the view stays empty but a tap still dismisses it.
        String path = getArguments() != null ? getArguments().getString("path") : null;
        if (path != null) {
            view.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        view.setOnClickListener(v -> dismiss());
        return view;
    }
}
