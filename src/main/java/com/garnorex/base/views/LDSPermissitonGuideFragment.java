/*
 * Shows a full-width, title-less dialog whose five texts come from fragment arguments, so they
 * survive recreation; the click listener is held in a plain field and is lost then. newInstance
 * copies a GuideParam into the arguments, and onCreateView binds them, hiding any view whose text
 * is null or empty. Close always dismisses before notifying the listener, while the action button
 * leaves dismissing to the listener when there is one.
 */
package com.garnorex.base.views;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.garnorex.base.R;

/**
 * Explains why a permission is needed before the system asks for it (see LDSPermissionGuide).
 * The action button hands the fragment to the listener, which requests the permission and
 * dismisses the guide; the close button dismisses it.
 */
public class LDSPermissitonGuideFragment extends DialogFragment {

    /**
     * onCloseClick runs after the guide has already been dismissed; onActionClick receives the
     * fragment so the listener can pass it to requestPermission or dismiss it.
     */
    public interface OnGuideClickListener {
        void onCloseClick();

        void onActionClick(LDSPermissitonGuideFragment fragment);
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_SUBTITLE = "subtitle";
    private static final String ARG_DESC1 = "desc1";
    private static final String ARG_DESC2 = "desc2";
    private static final String ARG_ACTION = "action";

    private OnGuideClickListener listener;

    /**
     * Package-private; it reads GuideParam's package-private fields.
     */
    static LDSPermissitonGuideFragment newInstance(LDSPermissionGuide.GuideParam param, OnGuideClickListener listener) {
        LDSPermissitonGuideFragment fragment = new LDSPermissitonGuideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, param.title);
        args.putString(ARG_SUBTITLE, param.subtitle);
        args.putString(ARG_DESC1, param.desc1);
        args.putString(ARG_DESC2, param.desc2);
        args.putString(ARG_ACTION, param.action);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only if called before the dialog is created, which onCreate
        // ensures.
        setStyle(STYLE_NO_TITLE, R.style.Theme_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lds_permission_guide_fragment, container, false);
        // Missing arguments give an empty bundle, so every text reads as null and its view is
        // hidden.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        bindText(view, R.id.tv_guide_title, args.getString(ARG_TITLE));
        bindText(view, R.id.tv_guide_subtitle, args.getString(ARG_SUBTITLE));
        bindText(view, R.id.tv_guide_desc1, args.getString(ARG_DESC1));
        bindText(view, R.id.tv_guide_desc2, args.getString(ARG_DESC2));
        bindText(view, R.id.tv_guide_action, args.getString(ARG_ACTION));
        view.findViewById(R.id.tv_guide_close).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCloseClick();
            }
        });
        view.findViewById(R.id.tv_guide_action).setOnClickListener(v -> {
            // Recreated without a listener (e.g. after a process restart) the guide only closes.
            if (listener != null) {
                listener.onActionClick(this);
            } else {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The inflated layout params do not size the dialog window, so the width is forced to
            // the screen and the height to the content once the window exists in onStart.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static void bindText(View root, int id, String text) {
        TextView tv = root.findViewById(id);
        // Null or empty text hides the view; other text keeps the visibility that the layout
        // defines.
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
        }
    }
}
