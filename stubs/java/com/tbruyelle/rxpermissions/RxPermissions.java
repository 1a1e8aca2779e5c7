// Stand-in for RxPermissions on RxJava 1 (not served by any registry): only the members this app
// calls. request() emits true at once if every permission is already granted; otherwise, given an
// Activity, it asks through a headless fragment and emits whether all were granted once the user
// has answered. Without an Activity it emits the current state.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    /** A new instance each time, so no Activity is held after the call. */
    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (allGranted(context, permissions)
                        || Build.VERSION.SDK_INT < 23 || !(context instanceof Activity)) {
                    subscriber.onNext(allGranted(context, permissions));
                    subscriber.onCompleted();
                    return;
                }
                RequestFragment fragment = new RequestFragment();
                fragment.permissions = permissions;
                fragment.subscriber = subscriber;
                ((Activity) context).getFragmentManager().beginTransaction()
                        .add(fragment, RequestFragment.class.getName())
                        .commitAllowingStateLoss();
            }
        });
    }

    static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Viewless fragment that makes the system request and receives its answer. */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        String[] permissions;
        Subscriber<? super Boolean> subscriber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null || subscriber == null) {
                // Recreated by the system after the request was lost: nothing to answer.
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE || subscriber == null) {
                return;
            }
            boolean granted = allGranted(getActivity(), permissions);
            Subscriber<? super Boolean> s = subscriber;
            subscriber = null;
            remove();
            s.onNext(granted);
            s.onCompleted();
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
