package com.caldalia.testing_profiles.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.fragments.OrderSummaryFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import backend.BackendServer;
import desktop.DesktopSocketServer;
import support.AppDriver;

/**
 * Customer information, the receipt and the order summary: the test screen's page after the
 * device condition, reached from the app's start, in a store (paired with the desktop) or not.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerInformationFragmentTest {

    @Before
    public void startBackend() {
        AppDriver.startBackend();
    }

    @After
    public void stopStandIns() {
        AppDriver.stopAll();
    }

    @Test
    public void inAStoreTheSellersDetailsMirroredToTheDesktopBookTheOrderAndOpenTheReceipt() {
        AppDriver.startDesktop("501");
        MainActivity main = customerInformation(true);
        Spinner documentTypes = main.findViewById(R.id.residential_spinner);
        // Fields are filled with type, one key at a time, so text watchers run for each key as
        // they would with the keyboard.
        type(main, R.id.resedential_sellerFirstNameET, "Jan");
        type(main, R.id.resedential_last_name_ET, "Kowalski");
        type(main, R.id.resedential_peselET, "44051401358");
        // The post code is typed without a dash and the order carries it as 00-950, so the dash is
        // inserted before submission.
        type(main, R.id.resedential_post_code_ET, "00950");
        // Index 2 of the server's identity types: the spinner then shows Passport and the order
        // sends IdentityTypeID 2.
        documentTypes.setSelection(2);
        AppDriver.pass(100);
        // Ticking consent is also mirrored to the desktop, as data_Handling_checkbox with value
        // true.
        main.findViewById(R.id.data_handel_checkbox).performClick();

        // a PESEL whose check digit is wrong is pointed out, and nothing is sent
        main.findViewById(R.id.btn_next).performClick();
        // By the test's own comment this PESEL's check digit is wrong, so Next stops on the field
        // error and no check is sent.
        AppDriver.pass(500);
        assertEquals("Please enter a valid PESEL", ((TextInputLayout) main.findViewById(R.id.resedential_peselFET)).getError().toString());
        assertTrue(BackendServer.received("Customer/CheckEmail").isEmpty());

        ((EditText) main.findViewById(R.id.resedential_peselET)).setText("");
        // The field is cleared first because type only appends; the new value differs from the
        // refused one only in its last digit.
        type(main, R.id.resedential_peselET, "44051401359");
        main.findViewById(R.id.btn_next).performClick();
        waitForReceipt(main);

        // the identity document type is one of the server's, the seller is checked by PESEL
        assertEquals("Passport", ((TextView) main.findViewById(R.id.spinner_text_resenditals_)).getText().toString());
        // In a store the seller is checked through Customer/CheckEmail, with the PESEL in the
        // EmailAddress field.
        assertEquals("44051401359", BackendServer.received("Customer/CheckEmail").get(0).get("EmailAddress").getAsString());
        JsonObject order = BackendServer.received("Order/Submit").get(0);
        assertEquals("Jan", order.get("FirstName").getAsString());
        assertEquals("00-950", order.get("PostCode").getAsString());
        assertEquals("2", order.get("IdentityTypeID").getAsString());
        assertEquals("501", order.get("StoreID").getAsString());
        assertEquals("1450", order.get("QuotedPrice").getAsString());
        assertEquals("1002", ((TextView) main.findViewById(R.id.txt_transection_value)).getText().toString());
        // field scans every mirrored custumer_form_field event for one with this exact name and
        // value.
        assertTrue(field(DesktopSocketServer.received("custumer_form_field"), "resedential_sellerFirstName_socketKey", "Jan"));
        assertTrue(field(DesktopSocketServer.received("custumer_form_field"), "data_Handling_checkbox", "true"));
    }

    @Test
    public void aCompanyIsBookedOnTheCommercialFormOnceItsNipIsRight() {
        AppDriver.startDesktop("501");
        MainActivity main = customerInformation(true);
        // The commercial tab switches to the company form, which must be visible before its fields
        // are filled.
        main.findViewById(R.id.commercial_form).performClick();
        AppDriver.pass(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.commercial_form_main_layout).getVisibility());
        type(main, R.id.commercial_company_name_ET, "Nowak i Syn");
        // This NIP differs from the accepted 1234563218 only in its last digit and is refused with
        // a field error.
        type(main, R.id.commercial_nip_ET, "1234563219");
        type(main, R.id.comercial_post_code_ET, "00950");
        ((Spinner) main.findViewById(R.id.commercial_spinner)).setSelection(1);
        AppDriver.pass(100);
        main.findViewById(R.id.data_handel_checkbox).performClick();

        main.findViewById(R.id.btn_next).performClick();
        AppDriver.pass(500);
        assertEquals("Please enter a valid NIP", ((TextInputLayout) main.findViewById(R.id.commercial_nip_FET)).getError().toString());
        assertTrue(BackendServer.received("Customer/CheckEmail").isEmpty());

        ((EditText) main.findViewById(R.id.commercial_nip_ET)).setText("");
        type(main, R.id.commercial_nip_ET, "1234563218");
        main.findViewById(R.id.btn_next).performClick();
        waitForReceipt(main);
        JsonObject order = BackendServer.received("Order/Submit").get(0);
        assertEquals("Nowak i Syn", order.get("CompanyName").getAsString());
        assertEquals("1234563218", order.get("NIP").getAsString());
        // IsCommercialSeller is sent as the string true, and the desktop is told through
        // IsCommercial_Seller_socketKey.
        assertEquals("true", order.get("IsCommercialSeller").getAsString());
        // Index 1 in the commercial spinner gives IdentityTypeID 1.
        assertEquals("1", order.get("IdentityTypeID").getAsString());
        assertTrue(field(DesktopSocketServer.received("custumer_form_field"), "IsCommercial_Seller_socketKey", "true"));
    }

    @Test
    public void awayFromAStoreTheTypedEmailIsCheckedAndTheOrderBookedForIt() {
        // Away from a store the typed e-mail is both checked and booked, and the order is marked
        // IsRemoteSale.
        MainActivity main = bookAwayFromStore("jan.kowalski@example.com");

        assertEquals("jan.kowalski@example.com", BackendServer.received("Customer/CheckEmail").get(0).get("EmailAddress").getAsString());
        JsonObject order = BackendServer.received("Order/Submit").get(0);
        assertEquals("jan.kowalski@example.com", order.get("EmailAddress").getAsString());
        assertEquals("true", order.get("IsRemoteSale").getAsString());
        assertEquals("1002", ((TextView) main.findViewById(R.id.txt_transection_value)).getText().toString());

        // the receipt is added over the form and hides it
        View receipt = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // An opaque background on the receipt fragment's view shows it covers the form beneath it.
        assertEquals(PixelFormat.OPAQUE, receipt.getBackground().getOpacity());
    }

    @Test
    public void theOrderCarriesTheSellersConfirmationAmongItsDeclarations() {
        bookAwayFromStore("jan.kowalski@example.com");

        // The declarations are nested twice, an object Declarations holding an array Declarations,
        // and its first entry is the seller's confirmation with id 1001.
        JsonObject declaration = BackendServer.received("Order/Submit").get(0).getAsJsonObject("Declarations")
                .getAsJsonArray("Declarations").get(0).getAsJsonObject();
        assertEquals(1001, declaration.get("DeclarationID").getAsInt());
        assertEquals("I confirm that the information I have given is true and correct.",
                declaration.get("DeclarationTestDetail").getAsString());
    }

    @Test
    public void anImeiTypedForAPhoneWithoutOneIsBookedWithTheOrder() {
        // An IMEI typed by hand on the e-mail form is sent with the order and flagged
        // IsManualIMEI.
        MainActivity main = customerInformation(false);
        type(main, R.id.imeiET, "490154203237518");
        type(main, R.id.universal_emailET, "jan.kowalski@example.com");
        main.findViewById(R.id.data_handel_checkbox).performClick();
        main.findViewById(R.id.btn_next).performClick();
        waitForReceipt(main);

        JsonObject order = BackendServer.received("Order/Submit").get(0);
        assertEquals("490154203237518", order.get("IMEI").getAsString());
        assertEquals("true", order.get("IsManualIMEI").getAsString());
    }

    @Test
    public void theReceiptShowsTheOrderAndItsSummaryWhoseCloseEndsThePairing() {
        AppDriver.startDesktop("501");
        MainActivity main = customerInformation(true);
        type(main, R.id.resedential_sellerFirstNameET, "Jan");
        type(main, R.id.resedential_last_name_ET, "Kowalski");
        type(main, R.id.resedential_peselET, "44051401359");
        type(main, R.id.resedential_post_code_ET, "00950");
        main.findViewById(R.id.data_handel_checkbox).performClick();
        main.findViewById(R.id.btn_next).performClick();
        waitForReceipt(main);
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

        // The receipt shows the model, the quoted price without a currency sign and today's date
        // in dd/MM/yyyy.
        assertEquals("Pixel 7", ((TextView) main.findViewById(R.id.device_name_valueTV)).getText().toString());
        assertEquals("1450", ((TextView) main.findViewById(R.id.offer_valueTV)).getText().toString());
        assertEquals(today, ((TextView) main.findViewById(R.id.order_date_valueTV)).getText().toString());

        // Opening the summary also informs the desktop through on-screen-change, and the wait ends
        // when the latest such event carries Receipt_detail.
        main.findViewById(R.id.order_summary_link).performClick();
        AppDriver.waitUntil(() -> !DesktopSocketServer.received("on-screen-change").isEmpty()
                && last(DesktopSocketServer.received("on-screen-change")).has("Receipt_detail"), 5000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderSummaryFragment);
        assertEquals("1002", ((TextView) main.findViewById(R.id.transaction_value)).getText().toString());
        assertEquals("Google", ((TextView) main.findViewById(R.id.make_value)).getText().toString());
        assertEquals("Pixel 7", ((TextView) main.findViewById(R.id.modal_value)).getText().toString());
        assertEquals(today, ((TextView) main.findViewById(R.id.order_Date_value)).getText().toString());
        assertEquals("1002", last(DesktopSocketServer.received("on-screen-change"))
                .getAsJsonObject("Receipt_detail").get("TempTransactionID").getAsString());

        // Close on the summary removes the device from the desktop; the extra pass lets
        // device-disconnect arrive, and the container is back on the receipt with its socket no
        // longer connected.
        main.findViewById(R.id.btn_close).performClick();
        assertTrue(AppDriver.waitUntil(() -> !DesktopSocketServer.received("on-remove-device").isEmpty(), 5000));
        AppDriver.pass(200);
        assertEquals(1, DesktopSocketServer.received("device-disconnect").size());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RecieptInformationScreenFragment);
        assertTrue(!((RecieptInformationScreenFragment) main.getSupportFragmentManager().findFragmentById(R.id.container))
                .socketClient.socket.connected());
    }

    // ---- helpers, also used by the drawer's screens

    /**
     * The app from its start: Begin, in a store or not (in a store the store's code is scanned and
     * the device paired with the desktop), the device check, and the test screen on the device
     * condition page, where the first condition is chosen and Next opens the customer information.
     */
    public static MainActivity customerInformation(boolean inStore) {
        // Jumps to the condition page with openPage once the test screen is up.
        MainActivity main = testScreen(inStore);
        main.openPage(MainActivity.PAGE_CONDITION);
        AppDriver.pass(100);
        RadioGroup conditions = main.findViewById(R.id.radiogrp);
        // RadioGroup.check takes a view id, so the first child's id is passed rather than a
        // position.
        conditions.check(conditions.getChildAt(0).getId());
        main.findViewById(R.id.nxtBT).performClick();
        // The identity type spinner counts more than 1 entry only after the server's list arrives,
        // which marks the page as ready.
        AppDriver.waitUntil(() -> ((Spinner) main.findViewById(R.id.residential_spinner)).getCount() > 1, 5000);
        return main;
    }

    /** The test screen the device check opens, from the app's start. */
    public static MainActivity testScreen(boolean inStore) {
        AppDriver.catalogPhone();
        // The welcome screen opens with every required permission granted, and begin is told
        // whether this is a store visit.
        AppDriver.begin(AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS), inStore);
        Activity next = AppDriver.followNext(10000);
        if (inStore) {
            // In a store, the store code is scanned at Till 2 on the activity followNext returned,
            // before MainActivity is started.
            AppDriver.scanStoreCode(next, "Till 2", "CAL501");
        }
        // A one-element array lets the lambda keep the intent it found; nextStarted is polled
        // until an intent naming MainActivity comes up, for up to 15000.
        final Intent[] started = new Intent[1];
        AppDriver.waitUntil(() -> (started[0] = AppDriver.nextStarted()) != null
                && started[0].getComponent().getClassName().equals(MainActivity.class.getName()), 15000);
        assertNotNull(started[0]);
        // launch builds the activity from the intent the app started, so it receives the same
        // extras.
        return AppDriver.launch(started[0]);
    }

    /** Away from a store: the e-mail form filled, consent given and Next; the receipt opens. */
    public static MainActivity bookAwayFromStore(String email) {
        MainActivity main = customerInformation(false);
        type(main, R.id.universal_emailET, email);
        main.findViewById(R.id.data_handel_checkbox).performClick();
        main.findViewById(R.id.btn_next).performClick();
        waitForReceipt(main);
        return main;
    }

    private static void waitForReceipt(Activity main) {
        // The transaction view exists only once the receipt fragment is shown, and the assert
        // reports "no receipt" if the wait ran out.
        AppDriver.waitUntil(() -> main.findViewById(R.id.txt_transection_value) != null, 10000);
        assertNotNull("no receipt", main.findViewById(R.id.txt_transection_value));
    }

    /** Types the text a key at a time, as the keyboard does. */
    private static void type(Activity screen, int field, String text) {
        EditText editText = screen.findViewById(field);
        // Appends one character at a time, so an empty string types nothing.
        for (char key : text.toCharArray()) {
            editText.append(String.valueOf(key));
        }
    }

    private static boolean field(List<JsonObject> events, String name, String value) {
        for (JsonObject event : events) {
            // Returns true on the first event that matches both name and value, and false for an
            // empty list or no match.
            if (event.get("Field_Name").getAsString().equals(name) && event.get("Field_Value").getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject last(List<JsonObject> events) {
        // The newest event is the last one; an empty list throws, so the callers check isEmpty
        // first.
        return events.get(events.size() - 1);
    }
}
