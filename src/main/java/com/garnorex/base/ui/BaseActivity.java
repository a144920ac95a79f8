package com.garnorex.base.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.RxLifecycle;

import java.util.List;

import io.reactivex.subjects.BehaviorSubject;
import pub.devrel.easypermissions.EasyPermissions;
import timber.log.Timber;

/**
 * Base screen: onCreate checks the launch parameters (validateParams), sets the layout from
 * getLayoutId(), then calls initData() and init(). Permission results go through EasyPermissions,
 * so @AfterPermissionGranted methods of subclasses run after a grant.
 */
public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private final BehaviorSubject<Lifecycle.Event> lifecycleEvents = BehaviorSubject.create();

    protected abstract int getLayoutId();

    protected abstract void init();

    /** Reads intent data before init(); nothing by default. */
    protected void initData() {
    }

    /** Looks up the services the screen uses, before initData(); nothing by default. */
    protected void initService() {
    }

    /** Checks the launch parameters before the layout is set (a subclass may finish here). */
    protected void validateParams() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> lifecycleEvents.onNext(event));
        super.onCreate(savedInstanceState);
        validateParams();
        if (isFinishing()) {
            return;
        }
        setContentView(getLayoutId());
        initService();
        initData();
        init();
    }

    /** Ends a stream when this screen is destroyed: use with compose(S()). */
    public <T> LifecycleTransformer<T> S() {
        return RxLifecycle.bindUntilEvent(lifecycleEvents, Lifecycle.Event.ON_DESTROY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Timber.tag(getClass().getSimpleName()).i("permissions granted, request " + requestCode + ": " + perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Timber.tag(getClass().getSimpleName()).i("permissions denied, request " + requestCode + ": " + perms);
    }
}
