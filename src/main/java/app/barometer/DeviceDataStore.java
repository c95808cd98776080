package app.barometer;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

import app.config.ApiField;
import utils.AppSettings;

/**
 * The device's details the check sends to the server: the product and device ids, and under
 * DiagnosticData each reading and test result stored under an MMR_ key (the number after "MMR_" is
 * its DiagnosticID).
 */
public class DeviceDataStore {
    /** The store AppSettings keeps its values in. */
    private static final String SETTINGS_NAME = "app_settings";

    public static JSONObject buildDeviceDetails(AppSettings settings, Context context) throws JSONException {
        JSONObject details = new JSONObject();
        details.put(ApiField.SubscriberProductID.name(), settings.getString(context, ApiField.SubscriberProductID.name(), ""));
        details.put(ApiField.UDI.name(), settings.getString(context, ApiField.UDI.name(), ""));
        TreeMap<Integer, String> results = new TreeMap<>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (entry.getKey().matches("MMR_\\d+")) {
                results.put(Integer.parseInt(entry.getKey().substring(4)), String.valueOf(entry.getValue()));
            }
        }
        JSONArray diagnosticData = new JSONArray();
        for (Map.Entry<Integer, String> result : results.entrySet()) {
            JSONObject diagnostic = new JSONObject();
            diagnostic.put("DiagnosticID", result.getKey());
            diagnostic.put("DiagnosticResult", result.getValue());
            diagnosticData.put(diagnostic);
        }
        details.put("DiagnosticData", diagnosticData);
        return details;
    }
}
