/*
 * Shows the preparation screen. Its start button hands control to the host activity's camera
 * permission check, and that check decides what happens next. The rest of the fragment only
 * forwards view creation, visibility and lifecycle changes to the analytics fragment tracker.
 */
package com.garnorex.serviceimpl.lightrecognition.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garnorex.serviceimpl.lightrecognition.LightRecognitionActivity;
import com.garnorex.serviceimpl.lightrecognition.R;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PrepareFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prepare, container, false);
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button is wired once the view exists; the click is handled in onStartClicked.
        view.findViewById(R.id.btn_start_capture).setOnClickListener(this::onStartClicked);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    private void onStartClicked(View v) {
        // The host must be LightRecognitionActivity, otherwise this cast throws. The tracking call
        // runs after the permission check has been started.
        LightRecognitionActivity activity = (LightRecognitionActivity) requireActivity();
        activity.checkCameraPermission();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Each visibility or lifecycle override calls super first and then reports the change to the
     * analytics tracker.
     */
    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged (boolean hidden){
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this,hidden);
    }


    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

}
