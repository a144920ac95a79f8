// Stand-in for RxPermissions 0.10 (com.github.tbruyelle:rxpermissions, not served): the members the app
// calls, under the names it calls them (f = isGranted, l = requestEach). Requests go through a headless
// AndroidX fragment; each permission's answer is emitted as a Permission.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** isGranted */
    public boolean f(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** requestEach: one Permission per name, in the order asked. */
    public Observable<Permission> l(String... permissions) {
        PublishSubject<Permission> subject = PublishSubject.create();
        Request fragment = new Request();
        fragment.permissions = permissions;
        fragment.subject = subject;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        return subject;
    }

    public static class Request extends Fragment {
        String[] permissions;
        PublishSubject<Permission> subject;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult)
                    .launch(permissions);
        }

        private void onResult(Map<String, Boolean> result) {
            for (String name : permissions) {
                subject.onNext(new Permission(name, Boolean.TRUE.equals(result.get(name))));
            }
            subject.onComplete();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public static class Permission {
        /** name */
        public final String a;
        /** granted */
        public final boolean b;

        public Permission(String name, boolean granted) {
            this.a = name;
            this.b = granted;
        }
    }
}
