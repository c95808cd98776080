/*
 * Takes a phone the server doesn't know through the in-store device check, to the make and model
 * selection and then to the help screen. unknownDevice sets Build's manufacturer and model, begins
 * in a store, scans the store code and taps select on the dashboard. shown waits for a given
 * fragment in the container and returns it, and pick waits for the server's list, taps the named
 * row and waits for the form again. The first test walks the form's checks in order, make then
 * model then e-mail, and the request they lead to; the second taps the support text's link and
 * reads the mail intent it starts.
 */
package devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalia.R;
import com.caldalia.activities.CheckingDeviceActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.barometer.DashboardFragment;
import backend.BackendServer;
import support.AppDriver;

/**
 * In the device check, a device the server doesn't know; the seller names its make and model
 * from the server's lists and asks for help.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSelectionFragmentTest {

    @Before
    public void startBackend() {
        AppDriver.startBackend();
    }

    @After
    public void stopStandIns() {
        AppDriver.stopAll();
    }

    @Test
    public void anUnknownDeviceIsNamedFromTheServersListsAndHelpIsOnItsWay() {
        CheckingDeviceActivity checking = unknownDevice();
        DeviceSelectionFragment selection = shown(checking, DeviceSelectionFragment.class);
        View form = selection.getView();

        // Submitting with nothing chosen stops at the first missing item, the make, with a toast.
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please select a make", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.make).performClick();
        pick(checking, "Samsung");
        // The chosen make is written back onto the make field.
        assertEquals("Samsung", ((TextView) form.findViewById(R.id.make)).getText().toString());
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please select a model", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.model).performClick();
        pick(checking, "Galaxy A52");
        // With make and model set, the e-mail check comes next and puts its message on the field.
        form.findViewById(R.id.submit).performClick();
        EditText email = form.findViewById(R.id.email);
        assertEquals("Please enter a valid email address", String.valueOf(email.getError()));
        email.setText("ola@example.com");
        form.findViewById(R.id.submit).performClick();

        HelpFragment help = shown(checking, HelpFragment.class);
        List<JsonObject> requests = BackendServer.received("Device/SubmitMakeModel");
        assertEquals(1, requests.size());
        // The full name joins make and model with a space, and 202 is the model's id from the
        // server's list.
        assertEquals("Samsung Galaxy A52", requests.get(0).get("DeviceModelFullName").getAsString());
        assertEquals(202, requests.get(0).get("DeviceModelID").getAsInt());
        assertEquals("ola@example.com", requests.get(0).get("EmailID").getAsString());
        // The field error is cleared once a valid address has been sent.
        assertNull(email.getError());
        help.getView().findViewById(R.id.done).performClick();
        // Done on the help screen finishes the checking activity.
        assertTrue(checking.isFinishing());
    }

    @Test
    public void theSupportTextWritesToTheHelpDeskInTheMailAppPicked() {
        CheckingDeviceActivity checking = unknownDevice();
        TextView support = shown(checking, DeviceSelectionFragment.class).getView().findViewById(R.id.bootomtxt);
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        // A mail app is registered for a SENDTO intent with an empty mailto URI, so the app's
        // lookup for a mail handler finds one.
        shadowOf(checking.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);

        ((Spanned) support.getText()).getSpans(0, support.length(), ClickableSpan.class)[0].onClick(support);

        // The link starts an intent that wraps the mail intent under EXTRA_INTENT, and the wrapped
        // intent's EXTRA_EMAIL holds the help desk's single address.
        Intent mail = shadowOf(checking).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** A phone the server doesn't know, checked in a store: the unsupported-device screen's select button tapped. */
    private static CheckingDeviceActivity unknownDevice() {
        // The manufacturer and model are set before the app starts, so the device check reports
        // this phone.
        ShadowBuild.setManufacturer("Nokia");
        ShadowBuild.setModel("3310");
        AppDriver.begin(AppDriver.openWelcome(AppDriver.REQUIRED_PERMISSIONS), true);
        CheckingDeviceActivity checking = AppDriver.scanStoreCode(AppDriver.followNext(10000), "Till 2", "CAL501");
        // The dashboard's select device button leads to the selection form.
        shown(checking, DashboardFragment.class).getView().findViewById(R.id.selectDeviceBT).performClick();
        return checking;
    }

    /** Waits for the make or model list the server sent, taps the name, and comes back to the form. */
    private static void pick(FragmentActivity activity, String name) {
        DeviceListFragment list = shown(activity, DeviceListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.recycler);
        // The list is filled from the server, and rows appear only after the adapter is set.
        AppDriver.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0, 10000);
        View row = null;
        // Only rows laid out as children are searched, and the last match wins; if no row shows
        // the name, row stays null and the click throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.deviceListName);
            if (text.getText().toString().equals(name)) {
                row = rows.getChildAt(i);
            }
        }
        row.performClick();
        // Tapping a row returns to the form, and waiting for it keeps later lookups on the form's
        // views.
        shown(activity, DeviceSelectionFragment.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> screen) {
        // Waits up to 10000 for the container to hold an instance of the class; the assert then
        // compares exact classes, so a subclass passes the wait but fails here, and a timeout
        // fails with null.
        AppDriver.waitUntil(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)), 10000);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(screen, fragment == null ? null : fragment.getClass());
        // The unchecked cast holds because the exact class was asserted just above.
        return (T) fragment;
    }
}
