package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.caldalia.R;
import com.caldalia.models.AutomatedTestListModel;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import app.config.ApiField;
import app.config.AppConstants;
import app.config.ColorState;
import app.config.PermissionRegistry;
import app.listeners.TestResultListener;
import translation.StringTranslator;

/**
 * The app's stored settings (one SharedPreferences file), its dialogs and messages, the network
 * check, the results the tests record, and the checks of the seller's form.
 */
public class AppSettings {

    private static final String PREFS_NAME = "app_settings";
    /** The result the last test recorded. */
    private static final String TEST_RESULT_KEY = "TestResult";
    /** The keys saveResult wrote, so clearTestResults removes exactly those. */
    private static final String RESULT_KEYS_KEY = "TestResultKeys";
    private static final String SESSION_COUNTER_KEY = "SessionCounter";

    /** The state a test reports to its screen: finished, or still waiting for an answer. */
    public static final int stateCompleted = 1;
    public static final int statePending = 0;

    private static AppSettings instance;

    /** Answers a confirmation dialog; gets the tag the dialog was opened with. */
    public interface DialogCallback {
        void onResult(String tag);
    }

    /** Answers the refusing button of a confirmation dialog. */
    public interface RefusalCallback {
        void onClick(String tag);
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Storage. A value stored as another type is read through its text, so a test result saved
    // under an MMR_ key reads back as the same value whichever getter asks.

    public String getString(Context context, String key, String defaultValue) {
        Object value = prefs(context).getAll().get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        Object value = prefs(context).getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public int getInt(Context context, String key, int defaultValue) {
        Object value = prefs(context).getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** Writes the pending changes to disk before returning. */
    public void commit(Context context) {
        prefs(context).edit().commit();
    }

    /** Creates this installation's unique id on first use. */
    public void init(Context context) {
        if (getString(context, AppConstants.androidIdKey, "").isEmpty()) {
            putString(context, AppConstants.androidIdKey, UUID.randomUUID().toString());
        }
    }

    public void setSyncing(Context context, boolean syncing) {
        putBoolean(context, "IsSyncing", syncing);
    }

    public void setCurrentScreen(String title, String className) {
        AppLogger.info("Screen", title + " (" + className + ")");
    }

    public boolean isNullOrEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Rounds to the nearest whole number; a value that is no number gives the fallback. */
    public int roundToInt(int fallback, float value) {
        return Float.isNaN(value) ? fallback : Math.round(value);
    }

    // Messages and dialogs

    public void showMessage(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showConfirmDialog(Activity activity, DialogCallback callback, CharSequence message,
                                         String title, String negative, String positive, String tag) {
        showConfirmDialog(activity, callback, null, message, title, negative, positive, tag);
    }

    /**
     * The positive button answers the callback with the tag. A dialog without a positive label has
     * only the negative one, which then answers the callback: it only acknowledges.
     */
    public static void showConfirmDialog(Activity activity, final DialogCallback callback, final RefusalCallback refusal,
                                         CharSequence message, String title, String negative, String positive,
                                         final String tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
        DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onResult(tag);
            }
        };
        if (TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(negative, confirm);
        } else {
            builder.setPositiveButton(positive, confirm);
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (refusal != null) {
                        refusal.onClick(tag);
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        styleDialog(dialog);
    }

    /** Says there is no connection; its button opens the Wi-Fi settings under requestCode. */
    public void showWifiDialog(final Activity activity, final int requestCode, String title, String message, String okLabel) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), requestCode);
                    }
                })
                .create();
        dialog.show();
        styleDialog(dialog);
    }

    /** Colours a shown dialog's texts and buttons as ColorState says. */
    public static void styleDialog(AlertDialog dialog) {
        TextView title = dialog.findViewById(R.id.custom_title);
        if (title != null) {
            title.setTextColor(ColorState.titleColor);
        }
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextColor(ColorState.messageColor);
        }
        colorButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), ColorState.positiveColor);
        colorButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), ColorState.negativeColor);
        colorButton(dialog.getButton(DialogInterface.BUTTON_NEUTRAL), ColorState.neutralColor);
    }

    private static void colorButton(Button button, int color) {
        if (button != null) {
            button.setTextColor(color);
        }
    }

    // Connectivity

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Session

    /** True once every permission the configuration requires is granted. */
    public boolean isOnboarded(Context context) {
        for (String permission : PermissionRegistry.requiredPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A new id for each run of a test, counted on this device. */
    public int generateSessionId(Object userId, Context context) {
        int id = getInt(context, SESSION_COUNTER_KEY, 0) + 1;
        putInt(context, SESSION_COUNTER_KEY, id);
        return id;
    }

    /** The body of the tradability check: who asks, and which device. */
    public HashMap<String, Object> getTradabilityParams(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(ApiField.SubscriberProductID.name(), getString(context, ApiField.SubscriberProductID.name(), ""));
        params.put(ApiField.UDI.name(), getString(context, ApiField.UDI.name(), ""));
        params.put("EnterprisePartnerID", getString(context, AppConstants.enterprisePartnerIdKey, ""));
        params.put("StoreID", getString(context, AppConstants.storeIdKey, ""));
        params.put("Make", getString(context, "MMR_4", Build.MANUFACTURER));
        params.put("Model", getString(context, "MMR_5", Build.MODEL));
        params.put("Capacity", getString(context, ApiField.MMR_6.name(), ""));
        params.put("IMEI", getString(context, ApiField.MMR_1.name(), ""));
        return params;
    }

    // Test results

    public String getPassResult() {
        return "Pass";
    }

    public String getFailResult() {
        return "Fail";
    }

    /** Records the result of the test on screen. */
    public void setTestResult(Context context, String result) {
        putString(context, TEST_RESULT_KEY, result);
    }

    /** Records a test's status under its key (1 pass, 0 fail, -1 not run, -2 not available). */
    public void saveResult(Context context, String key, int status) {
        Set<String> keys = new HashSet<>(prefs(context).getStringSet(RESULT_KEYS_KEY, new HashSet<String>()));
        keys.add(key);
        prefs(context).edit().putString(key, String.valueOf(status)).putStringSet(RESULT_KEYS_KEY, keys).apply();
    }

    /** Removes every result the tests recorded. */
    public void clearTestResults(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : prefs(context).getStringSet(RESULT_KEYS_KEY, new HashSet<String>())) {
            editor.remove(key);
        }
        editor.remove(RESULT_KEYS_KEY).remove(TEST_RESULT_KEY).apply();
    }

    /** The id of the manual test at a 1-based position of this run's list; -1 when there is none. */
    public int getSelectedTestId(int position, Context context) {
        int index = 0;
        ArrayList<AutomatedTestListModel> tests = new StringTranslator().getRunningTests();
        for (AutomatedTestListModel test : tests) {
            if (AppConstants.manualTypeValue.equals(test.getTest_type()) && ++index == position) {
                return test.getTest_id();
            }
        }
        return -1;
    }

    /**
     * Runs an automated test and answers the listener with pass or fail. The one this app has is
     * Bluetooth (10, the permission screen asks for it): it passes when the phone has Bluetooth;
     * an id without a check here fails.
     */
    public static void runAutomatedTest(Activity activity, Context context, int testId, TestResultListener listener) {
        String label;
        boolean passed;
        switch (testId) {
            case 10:
                label = "Bluetooth";
                passed = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
                break;
            default:
                label = "Unknown test";
                passed = false;
                break;
        }
        listener.onSensorData(passed, label, testId);
    }

    // Checks of the seller's form. A failed check shows its error on the field's layout.

    /** Letters, digits, spaces and . , ' & - ; at least two characters and one letter. */
    public static boolean validateName(EditText field, String error, TextInputLayout layout) {
        String name = field.getText().toString().trim();
        return check(name.length() >= 2 && name.matches("[\\p{L}0-9 .,'&-]+") && name.matches(".*\\p{L}.*"), error, layout);
    }

    /** Eleven digits whose last one is the PESEL check digit. */
    public static boolean validatePesel(EditText field, String error, TextInputLayout layout) {
        String pesel = field.getText().toString().trim();
        boolean valid = pesel.matches("\\d{11}");
        if (valid) {
            int[] weights = {1, 3, 7, 9, 1, 3, 7, 9, 1, 3};
            int sum = 0;
            for (int i = 0; i < 10; i++) {
                sum += weights[i] * (pesel.charAt(i) - '0');
            }
            valid = (10 - sum % 10) % 10 == pesel.charAt(10) - '0';
        }
        return check(valid, error, layout);
    }

    /** Ten digits (dashes and spaces allowed) whose last one is the NIP check digit. */
    public static boolean validateNip(EditText field, String error, TextInputLayout layout) {
        String nip = field.getText().toString().replaceAll("[- ]", "");
        boolean valid = nip.matches("\\d{10}");
        if (valid) {
            int[] weights = {6, 5, 7, 2, 3, 4, 5, 6, 7};
            int sum = 0;
            for (int i = 0; i < 9; i++) {
                sum += weights[i] * (nip.charAt(i) - '0');
            }
            valid = sum % 11 == nip.charAt(9) - '0';
        }
        return check(valid, error, layout);
    }

    /** A Polish post code: NN-NNN. */
    public static boolean validatePostCode(EditText field, String error, TextInputLayout layout) {
        return check(field.getText().toString().trim().matches("\\d{2}-\\d{3}"), error, layout);
    }

    /** A wrong address also disables the button that goes on. */
    public static boolean validateEmail(EditText field, String error, TextInputLayout layout, Button next) {
        boolean valid = isEmail(field.getText().toString().trim());
        if (!valid) {
            next.setEnabled(false);
        }
        return check(valid, error, layout);
    }

    /** Shows the error on the field itself. */
    public static boolean isValidEmail(EditText field, String error) {
        boolean valid = isEmail(field.getText().toString().trim());
        field.setError(valid ? null : error);
        return valid;
    }

    private static boolean isEmail(String text) {
        return !text.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    private static boolean check(boolean valid, String error, TextInputLayout layout) {
        if (!valid) {
            layout.setErrorEnabled(true);
            layout.setError(error);
        }
        return valid;
    }

    /** A make is picked once its field holds a name. */
    public static boolean validateMakeSelected(String make, String error, Context context) {
        return picked(make, "", error, context);
    }

    /** A model is picked once its field holds a name other than the "select model" prompt. */
    public static boolean validateModelSelected(String model, String error, Context context) {
        return picked(model, context.getString(R.string.selecmodel), error, context);
    }

    private static boolean picked(String value, String prompt, String error, Context context) {
        boolean valid = value != null && !value.trim().isEmpty() && !value.equals(prompt);
        if (!valid) {
            getInstance(context).showMessage(context, error);
        }
        return valid;
    }

    /** True when no field of the residential form holds text and no document type is picked. */
    public static boolean isResidentialFormEmpty(View... fields) {
        return isFormEmpty(fields);
    }

    /** True when no field of the commercial form holds text and no document type is picked. */
    public static boolean isCommercialFormEmpty(View... fields) {
        return isFormEmpty(fields);
    }

    private static boolean isFormEmpty(View... fields) {
        for (View field : fields) {
            if (field instanceof EditText && ((EditText) field).getText().toString().trim().length() > 0) {
                return false;
            }
            if (field instanceof Spinner && ((Spinner) field).getSelectedItemPosition() > 0) {
                return false;
            }
        }
        return true;
    }
}
