package com.caldalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.testing_profiles.ui.fragment.CustomerInformationFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.barometer.TradeInEstimateFragment;
import backend.BackendServer;
import support.AppDriver;

/** The drawer's request to delete a customer's data, on the test screen. */
@RunWith(RobolectricTestRunner.class)
public class DeleteRequestFragmentTest {

    @Before
    public void startBackend() {
        AppDriver.startBackend();
    }

    @After
    public void stopStandIns() {
        AppDriver.stopAll();
    }

    @Test
    public void anEmailWithPastOrdersHasItsDataDeletionRequested() {
        MainActivity main = CustomerInformationFragmentTest.testScreen(false);
        // Drawer position 3 opens the delete request screen, and pass(200) gives the fragment time
        // to show before its views are looked up.
        openDrawerItem(main, 3);
        AppDriver.pass(200);
        EditText email = main.findViewById(R.id.enter_email_edtx);

        // a wrong address is pointed out and goes nowhere
        email.setText("anna.nowak@example");
        // An address without a top-level domain is rejected on the device: the field gets the
        // error and no CheckEmail request reaches the server.
        main.findViewById(R.id.submit_btn).performClick();
        assertEquals("Please enter a valid email address", email.getError().toString());
        assertTrue(BackendServer.received("Customer/CheckEmail").isEmpty());

        email.setText("anna.nowak@example.com");
        main.findViewById(R.id.submit_btn).performClick();
        // A valid address is checked with the server, and the confirm layout turning visible marks
        // a successful answer, which arrives asynchronously and so is waited for.
        AppDriver.waitUntil(() -> main.findViewById(R.id.delete_email_layout).getVisibility() == View.VISIBLE, 5000);
        assertEquals("Email address anna.nowak@example.com", text(main, R.id.email_confirm_txt));

        // Delete sends RequestDelete, and the first recorded body must carry the confirmed address
        // under EmailAddress.
        main.findViewById(R.id.delete_btn).performClick();
        Dialog thanks = waitForNote();
        assertEquals("Thank you. Your request to delete your data has been received.", ((TextView) thanks.findViewById(R.id.dialogtxt)).getText().toString());
        assertEquals("anna.nowak@example.com", BackendServer.received("Customer/RequestDelete").get(0).get("EmailAddress").getAsString());

        // Dismissing the thank-you note leaves the screen, and the container then holds the
        // trade-in estimate fragment.
        thanks.findViewById(R.id.okck).performClick();
        AppDriver.pass(200);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TradeInEstimateFragment);
    }

    @Test
    public void theServerRefusesADeletionWhileAnOrderIsActiveOrOfAnAddressWithoutData() {
        // bookAwayFromStore leaves a just-submitted order for this address, which the server
        // reports as an active transaction.
        MainActivity main = CustomerInformationFragmentTest.bookAwayFromStore("jan.kowalski@example.com");
        openDrawerItem(main, 3);
        AppDriver.pass(200);
        EditText email = main.findViewById(R.id.enter_email_edtx);

        // the order just booked is still within its trade-in validity
        email.setText("jan.kowalski@example.com");
        main.findViewById(R.id.submit_btn).performClick();
        Dialog active = waitForNote();
        assertEquals("You have an active transaction, so your data cannot be deleted yet.", ((TextView) active.findViewById(R.id.dialogtxt)).getText().toString());
        active.findViewById(R.id.okck).performClick();

        // the data of an address without orders can't be deleted: the form stays locked
        email.setText("nobody@example.com");
        main.findViewById(R.id.submit_btn).performClick();
        // For an address with no data, the answer shows error_msg and locks the form: the field is
        // disabled, submit is gone and no delete request is ever sent.
        AppDriver.waitUntil(() -> main.findViewById(R.id.error_msg).getVisibility() == View.VISIBLE, 5000);
        assertFalse(email.isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.submit_btn).getVisibility());
        assertTrue(BackendServer.received("Customer/RequestDelete").isEmpty());
    }

    @Test
    public void aCheckOrARequestTheServerRefusesSaysWhy() {
        MainActivity main = CustomerInformationFragmentTest.testScreen(false);
        openDrawerItem(main, 3);
        AppDriver.pass(200);
        ((EditText) main.findViewById(R.id.enter_email_edtx)).setText("anna.nowak@example.com");
        main.findViewById(R.id.submit_btn).performClick();
        AppDriver.waitUntil(() -> main.findViewById(R.id.delete_email_layout).getVisibility() == View.VISIBLE, 5000);
        // a back end that no longer knows this session
        AppDriver.startBackend();

        // Because the back end was started again, it no longer knows the session, so the delete
        // request is answered Unauthorized, and the confirm layout stays visible.
        main.findViewById(R.id.delete_btn).performClick();
        assertTrue(AppDriver.waitUntil(() -> "Unauthorized".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.delete_email_layout).getVisibility());

        // Clearing the toast makes the next wait see only the answer to the second call, not the
        // earlier Unauthorized.
        ShadowToast.reset();
        // Back returns from the confirm layout to the check layout, where submit sends the e-mail
        // check again under the dropped session.
        main.onBackPressed();
        main.findViewById(R.id.submit_btn).performClick();
        assertTrue(AppDriver.waitUntil(() -> "Unauthorized".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.check_email_layout).getVisibility());
    }

    /**
     * Waits until the latest dialog is showing and holds an okck button, which marks the app's
     * note dialog, then returns it; if the wait runs out, the latest dialog is returned as it is
     * and the caller's lookups fail.
     */
    private static Dialog waitForNote() {
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.okck) != null, 5000);
        return ShadowDialog.getLatestDialog();
    }

    private static void openDrawerItem(Activity screen, int position) {
        ListView drawer = screen.findViewById(R.id.list);
        // Clicks the item with a null view and the position used as both position and id, which is
        // what the list's item listener receives.
        drawer.performItemClick(null, position, position);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
