package com.velnorex.makershelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import campusapi.CampusApiServer;

import com.velnorex.makershelper.utils.VelnoRexPre;
import com.velnorex.makershelper.widget.CustomDialogSecond;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What the phone and the user do between the app's screens: starts the launcher activity and each activity the
 * app starts, types, waits while the app's HTTP calls reach the campus-api stand-in.
 */
public final class Screens {

    private static CampusApiServer server;

    private Screens() {
    }

    /**
     * The stand-in server, started once on the port of the app's setting campus.api.base (set for the tests in
     * the pom, so that the app reads it before any test runs).
     */
    public static synchronized CampusApiServer server() throws Exception {
        if (server == null) {
            server = CampusApiServer.start(URI.create(System.getProperty("campus.api.base")).getPort());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, while the app's requests are answered (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for 2 s, while the replies to a screen that was left come in. */
    public static void awaitLateReplies() throws Exception {
        long end = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The controller that drives the activity, for the lifecycle steps the user takes (come back, leave). */
    public static ActivityController<?> controller(Activity activity) {
        return ReflectionHelpers.getField(Shadows.shadowOf(activity), "controller");
    }

    /** Runs the main looper until the activity has started another one, and starts that one. */
    public static Activity awaitNext(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = Shadows.shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return start(started[0]);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Past the guide, signs in on the login screen as the user would and returns the screen login opens. */
    public static Activity signIn(String mobile, String password) throws Exception {
        server();
        VelnoRexPre.setPref(RuntimeEnvironment.getApplication(), "firstApp", false);
        Activity welcome = launch();
        Activity login = awaitNext(welcome);
        // A late reply of an earlier test may have asked for the login screen too: that one is not this sign-in's.
        while (Shadows.shadowOf(login).getNextStartedActivity() != null) {
        }
        type(login, R.id.ed_login_mobile, mobile);
        type(login, R.id.ed_login_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        return awaitNext(login);
    }

    /** Starts the manifest's launcher activity as the home screen would. */
    public static Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.velnorex.makershelper");
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        return start(launcher.setClassName("com.velnorex.makershelper", name));
    }

    /** Starts the activity that {@code from} asked for last; fails when it asked for none. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(intent);
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Dialog awaitDialog() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogSecond
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static void awaitToast(String text) throws Exception {
        await(() -> ShadowToast.getLatestToast() != null && text.equals(toast()));
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Finds the text among the views that show: it looks under no view that is not VISIBLE. */
    public static View findShown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static Activity myTab(final Activity host) throws Exception {
        click(host, R.id.ll_my);
        await(() -> {
            TextView name = (TextView) host.findViewById(R.id.user_name);
            return name != null && name.getText().length() > 0;
        });
        return host;
    }

    public static View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tost)).getText().toString();
    }
}
