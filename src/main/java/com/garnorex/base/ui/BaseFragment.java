package com.garnorex.base.ui;

import timber.log.Timber;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * Base fragment: the view is inflated from getLayoutId() and handed to initViews() once it is the
 * fragment's view (getView() returns it). Streams added
 * with addDisposable are disposed in onDestroy.
 */
public abstract class BaseFragment extends Fragment {

    private final CompositeDisposable disposables = new CompositeDisposable();
    /** The activity this fragment was last attached to; kept after detach, null before attach. */
    protected Activity activity;

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public Activity getAttachedActivity() {
        return activity;
    }

    public void logDebug(String message) {
        Timber.tag(getClass().getSimpleName()).d(message);
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Runs the task on the main thread: now when already there, else posted. */
    public void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public boolean isActivityAlive() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public void showToast(int resId) {
        if (getContext() != null) {
            Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void hideLoading() {
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
