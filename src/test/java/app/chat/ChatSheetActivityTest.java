/*
 * Checks the chat bottom sheet on the test screen and the back-stack helper of the welcome
 * activity. Before each test the backend starts, a desktop with code 501 starts, a phone is
 * catalogued and the required permissions are granted. With that in place, the store link leads
 * through the device check to MainActivity. The chat is opened by dispatching touch events through
 * tap.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.activities.SplashActivity;
import com.caldalia.activities.WelcomeActivity;
import com.caldalia.customViews.CustomWebview;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ChatSheetActivityTest {

    @Before
    public void start() {
        AppDriver.startBackend();
        AppDriver.startDesktop("501");
        AppDriver.catalogPhone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppDriver.REQUIRED_PERMISSIONS);
    }

    @After
    public void stop() {
        AppDriver.stopAll();
    }

    @Test
    public void inAStoreTheChatSheetOpensOverTheTestScreenAndClosesAndOfflineItSaysSo() {
        // The splash screen opened with the store link CAL501, followed by the in-store device
        // check with the name Counter 2, leads to MainActivity within 20 seconds.
        Robolectric.buildActivity(SplashActivity.class, AppDriver.storeLink("CAL501")).setup();
        AppDriver.followToDeviceCheckInStore("Counter 2");
        MainActivity screen = AppDriver.followNext(20000);
        View chat = screen.findViewById(R.id.clickeble_chat_layout);
        assertTrue(chat.isShown());

        // Tapping expands the sheet, shows it and puts a CustomWebview first in the recycler
        // layout.
        tap(chat);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, screen.bottomSheetBehavior.getState());
        assertTrue(screen.bottomSheetView.isShown());
        assertTrue(((ViewGroup) screen.findViewById(R.id.recycler_layout)).getChildAt(0) instanceof CustomWebview);

        // Closing hides the sheet and sets its view to GONE once a second has passed.
        screen.findViewById(R.id.closeChat).performClick();
        AppDriver.pass(1000);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, screen.bottomSheetBehavior.getState());
        assertEquals(View.GONE, screen.bottomSheetView.getVisibility());

        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping shows the API error toast and the sheet stays hidden.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(chat);
        assertEquals(screen.getString(R.string.api_error_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, screen.bottomSheetBehavior.getState());
    }

    @Test
    public void popAllBackStackEmptiesABackStackOfNamedEntries() {
        WelcomeActivity screen = AppDriver.openWelcome();
        for (String name : new String[]{"first", "second", "third"}) {
            // Three fragments are added to the container, each under its own name, with true
            // passed as addFragment's last argument; three back stack entries follow.
            screen.addFragment(R.id.container, new Fragment(), name, true);
        }
        AppDriver.pass(100);
        assertEquals(3, screen.getSupportFragmentManager().getBackStackEntryCount());

        // popAllBackStack must leave no entries at all.
        screen.popAllBackStack();
        AppDriver.pass(100);
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** A finger's tap on the view. */
    private static void tap(View view) {
        // Down and up at the same point (10, 10), 50 ms apart, form a tap; a second passes
        // afterwards before the caller asserts.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppDriver.pass(1000);
    }
}
