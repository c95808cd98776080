/*
 * Opens the drawer's order history, item 0, on the welcome screen and on the main test screen.
 * Orders are booked with CustomerInformationFragmentTest.bookAwayFromStore, and the tests then
 * read the history views, the toast and the requests BackendServer recorded. The welcome screen
 * tests run once with a kept order and once without one. The last test restarts the back end so
 * the history call comes back unauthorized.
 */
package com.caldalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.activities.WelcomeActivity;
import com.caldalia.testing_profiles.ui.fragment.CustomerInformationFragmentTest;
import com.caldalia.testing_profiles.ui.fragment.RecieptInformationScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.BackendServer;
import support.AppDriver;

/** The drawer's order history, on the welcome screen and on the test screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryFragmentTest {

    @Before
    public void startBackend() {
        AppDriver.startBackend();
    }

    @After
    public void stopStandIns() {
        AppDriver.stopAll();
    }

    @Test
    public void theWelcomeScreensDrawerShowsThisDevicesLastOrder() {
        MainActivity booked = CustomerInformationFragmentTest.bookAwayFromStore("jan.kowalski@example.com");
        // Finish on the receipt ends the booking, while the order stays kept on the device, so the
        // welcome screen opened next shows its receipt.
        booked.findViewById(R.id.txt_finish).performClick();

        // the app started again: the welcome screen shows the receipt of the order kept
        WelcomeActivity welcome = AppDriver.openWelcome(Manifest.permission.READ_PHONE_STATE);
        AppDriver.pass(200);
        assertTrue(welcome.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RecieptInformationScreenFragment);
        assertEquals("1002", text(welcome, R.id.txt_transection_value));

        openDrawerItem(welcome, 0);
        // The history fills in asynchronously, and an empty pending order value means the answer
        // hasn't arrived yet.
        AppDriver.waitUntil(() -> !text(welcome, R.id.pending_order_valueTV).isEmpty(), 5000);

        assertEquals(View.VISIBLE, welcome.findViewById(R.id.rcptScroll).getVisibility());
        assertEquals("1002", text(welcome, R.id.pending_order_valueTV));
        assertEquals("Google Pixel 7", text(welcome, R.id.devicenamelabel_valueTV));
        // The price is the quoted 1450 sent with the order, shown with the złoty sign appended.
        assertEquals("1450zł", text(welcome, R.id.order_price));
        // The order date must be today, formatted dd/MM/yyyy as the app shows it.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(welcome, R.id.order_date));
    }

    @Test
    public void withoutAnOrderTheDrawerSaysThereIsNoHistory() {
        WelcomeActivity welcome = AppDriver.openWelcome(Manifest.permission.READ_PHONE_STATE);

        openDrawerItem(welcome, 0);
        AppDriver.pass(200);

        // With no kept order, the history says so in a toast, hides the receipt scroll and never
        // asks the server for Order/TempOrder.
        assertEquals("No history found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, welcome.findViewById(R.id.rcptScroll).getVisibility());
        assertTrue(BackendServer.received("Order/TempOrder").isEmpty());
    }

    @Test
    public void aHistoryTheServerRefusesSaysWhy() {
        MainActivity main = CustomerInformationFragmentTest.bookAwayFromStore("jan.kowalski@example.com");
        // a back end that no longer knows this session
        AppDriver.startBackend();

        // The back end was restarted, so the history request is refused, yet the fragment still
        // opens and its fields stay empty.
        openDrawerItem(main, 0);
        // the server's answer, however long it takes
        assertTrue(AppDriver.waitUntil(() -> "Unauthorized".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderHistoryFragment);
        assertEquals("", text(main, R.id.pending_order_valueTV));
    }

    private static void openDrawerItem(Activity screen, int position) {
        ListView drawer = screen.findViewById(R.id.list);
        // Same drawer click as on the delete screen: a null view, with the position also used as
        // the id.
        drawer.performItemClick(null, position, position);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
