package com.caldalia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.caldalia.activities.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.AppDriver;

/**
 * The start command (README): `mvn -B -ntp test -Dtest=StartApp`. Starts the stand-in back end and
 * store desktop, launches SplashActivity as the phone's launcher does, opens each screen the app
 * opens by itself, and prints the screens it reaches. It stops where the app waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @After
    public void stopStandIns() {
        AppDriver.stopAll();
    }

    @Test
    public void start() {
        System.out.println("Back end: " + AppDriver.startBackend());
        System.out.println("Store desktop: " + AppDriver.startDesktop("501"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        while (screen != null) {
            Activity shown = screen;
            AppDriver.waitUntil(() -> false, 3000);
            System.out.println("Screen: " + shown.getClass().getSimpleName() + fragmentsOf(shown));
            Intent next = AppDriver.nextStarted();
            screen = next == null ? null : AppDriver.launch(next);
        }
    }

    private static String fragmentsOf(Activity activity) {
        StringBuilder names = new StringBuilder();
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                View view = fragment.getView();
                if (view != null && view.isShown()) {
                    names.append(names.length() == 0 ? " showing " : ", ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        return names.toString();
    }
}
