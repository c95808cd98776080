/*
 * Lets the user pick the device's condition from the cosmetic tests that StringTranslator
 * supplies, and mirrors the screen over the base class's socketClient. Each view creation sends a
 * summary with two prompt strings and adds one radio button per test, using the test id as the
 * view id. Every change of selection is sent as a declaration change. The learn-more link sends an
 * open-dialog event carrying the test descriptions, then shows a dialog listing them; closing it
 * sends the matching close event. Next requires a selection: it marks that test through
 * updateTestStatus and asks the header fragment to move on.
 */
package app.barometer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.caldalia.R;
import com.caldalia.activities.LandingActivity;
import com.caldalia.activities.MainActivity;
import com.caldalia.customViews.CustomButton;
import com.caldalia.models.AutomatedTestListModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.BaseFragment;
import app.config.AppConstants;
import translation.StringTranslator;
import utils.AppLogger;
import utils.AppSettings;

public class DeviceConditionFragment extends BaseFragment {

    AppSettings session;
    StringTranslator translator;
    /**
     * Read under the android id key with an empty default, and sent with every socket event.
     */
    String sessionToken;
    ArrayList<AutomatedTestListModel> tests;
    /**
     * Replaced by each buildTestsJson call, so it holds only the latest snapshot.
     */
    JSONArray testsJson;
    TextView learnMoreText;
    CustomButton nextButton;
    RadioGroup conditionGroup;
    Dialog learnMoreDialog;

    /**
     * Appends to whatever the group already holds, so a second call duplicates the options. View
     * ids come from getTest_id, and nextButton reads the checked id back as a test id; a test id
     * of -1 would look like no selection, because RadioGroup uses -1 for none.
     */
    private void addConditionOptions(ArrayList<AutomatedTestListModel> automatedTestListModels) {
        for (int i = 0; i < automatedTestListModels.size(); i++) {
            RadioButton radioButton = new AppCompatRadioButton(getActivity());
            radioButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), AppConstants.europaFontPath));
            radioButton.setText(automatedTestListModels.get(i).getName());
            radioButton.setId(automatedTestListModels.get(i).getTest_id());
            radioButton.setTextColor(getResources().getColor(R.color.dark_text));

            // setButtonTintList needs API 21; older devices keep the default tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                radioButton.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.buttoncolor)));

            radioButton.setHighlightColor(getResources().getColor(R.color.buttoncolor));


            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            conditionGroup.addView(radioButton, params);
        }
        // One listener for the whole group; every change sends the new id together with the
        // checked button's text.
        conditionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // The group reports -1 when the selection is cleared. Then checkedButton is null, getText
                // throws, and the catch takes it.
                RadioButton checkedButton = radioGroup.findViewById(checkedId);

                try {
                    socketClient.sendDeclarationChange(checkedId, true, "DeviceConditionFragment", MainActivity.qrCodeId, sessionToken, checkedButton.getText().toString(), socketClient.socket.id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns a one-element array holding a single object, and only Cosmetic tests add to it,
     * keyed by list index. E.g. tests [Cosmetic A, Functional B, Cosmetic C] give
     * [{DialogDescription0: A's description, DialogDescription2: C's description}]; with no
     * cosmetic tests the result is [{}].
     */
    private JSONArray buildTestsJson() {
        testsJson = new JSONArray();

        // Descriptions of the cosmetic tests, keyed by their position in the list
        JSONObject jsonObject = new JSONObject();

        for (int i = 0; i < tests.size(); i++) {
            AppLogger.log("data", tests.get(i).getTest_type() + ".." + i);
            // A null test type throws NullPointerException here, outside the JSONException catch,
            // and a null description drops the key, because JSONObject.put removes a key whose
            // value is null.
            if (tests.get(i).getTest_type().equals("Cosmetic")) {
                try {
                    jsonObject.put("DialogDescription" + i, tests.get(i).getTestDes());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        testsJson.put(jsonObject);
        return testsJson;
    }

    /**
     * description1 holds the choose-condition prompt and description2 the learn-more label; on a
     * JSONException the object comes back with whichever keys were already added.
     */
    private JSONObject buildDescriptionJson() {
        JSONObject descriptionsJson = new JSONObject();
        try {
            descriptionsJson.put("description2", getString(R.string.textLeanMore));
            descriptionsJson.put("description1", getString(R.string.chooseCondition));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return descriptionsJson;
    }

    /**
     * All four texts are translated before display. The callback does not look at value: whenever
     * it runs, it restarts at LandingActivity.
     */
    public void showRescanDialog() {
        final String rescan_msg = translator.translate(getResources().getString(R.string.tagrescan_msg), getActivity());
        final String yesTag = translator.translate(getResources().getString(R.string.tagYes), getActivity());
        final String noTag = translator.translate(getResources().getString(R.string.tagNo), getActivity());
        final String alert = translator.translate(getResources().getString(R.string.tagAlert), getActivity());

        AppSettings.getInstance(getActivity()).showConfirmDialog(getActivity(), new AppSettings.DialogCallback() {
            @Override
            public void onResult(String value) {
                Intent intent = new Intent(getActivity(), LandingActivity.class);
                // NEW_TASK together with CLEAR_TASK finishes the current task's activities, so
                // Back cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }, Html.fromHtml(rescan_msg), alert, noTag, yesTag, "Sync");
    }

    /**
     * setCancelable(false) blocks Back and outside touches, so the cancel button is the only way
     * out, and it also sends the close event. Rows are inserted at index i in list order, ahead of
     * any children the layout already has.
     */
    public void showLearnMoreDialog(ArrayList<AutomatedTestListModel> tests) {
        try {
            learnMoreDialog = new Dialog(getActivity());
            learnMoreDialog.setCancelable(false);
            learnMoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            learnMoreDialog.setContentView(R.layout.learnmore_dialog_layout);
            CustomButton cancel = (CustomButton) learnMoreDialog.findViewById(R.id.canclDb);
            LinearLayout mainLayout = (LinearLayout) learnMoreDialog.findViewById(R.id.mainLayout);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < tests.size(); i++) {
                View view = inflater.inflate(R.layout.learn_more_text_layout, null, false);
                TextView text = (TextView) view.findViewById(R.id.learnMoretxtv);
                text.setText(tests.get(i).getTestDes());
                mainLayout.addView(view, i);
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        learnMoreDialog.dismiss();
                        // false mirrors the true sent when the learn-more link opened the dialog.
                        socketClient.sendTemporaryDialog("DeviceConditionFragment", MainActivity.qrCodeId, sessionToken, socketClient.socket.id(), false, buildTestsJson());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            learnMoreDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        // Unlike the casing screen, nothing here is reused: each view creation resends the summary
        // and rebuilds the radio buttons.
        View rootview = inflater.inflate(R.layout.fragment_device_condition, container, false);
        session = AppSettings.getInstance(getActivity());
        translator = new StringTranslator();

        sessionToken = session.getString(getActivity(), AppConstants.androidIdKey, "");

        // Must be set before addConditionOptions and buildTestsJson run, because both read tests.
        tests = translator.getCosmeticTests();
        try {
            // The summary goes out before the views are bound, and a failed send does not stop the
            // screen from building.
            socketClient.sendSummaryData("DeviceConditionFragment", sessionToken, MainActivity.qrCodeId, buildDescriptionJson(), "DeviceConditionFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
        learnMoreText = (TextView) rootview.findViewById(R.id.txtLearnMore);
        conditionGroup = (RadioGroup) rootview.findViewById(R.id.radiogrp);
        nextButton = (CustomButton) rootview.findViewById(R.id.nxtBT);
        addConditionOptions(tests);

        learnMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    socketClient.sendTemporaryDialog("DeviceConditionFragment", MainActivity.qrCodeId, sessionToken, socketClient.socket.id(), true, buildTestsJson());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog opens even if the socket send fails, since the catch covers only the
                // send.
                showLearnMoreDialog(tests);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int radioButtonID = conditionGroup.getCheckedRadioButtonId();
                if (radioButtonID != -1) {
                    // The checked view id is the test id set in addConditionOptions, and 0 is the
                    // status stored for it before the header moves to the next screen.
                    translator.updateTestStatus(radioButtonID, 0);
                    ((HeaderFragment) ((MainActivity) getActivity()).getSupportFragmentManager().findFragmentById(R.id.headerContainer)).moveToNext();
                } else {
                    String message = translator.translate(getString(R.string.tagSelectDeviceCondition), getActivity());
                    AppSettings.getInstance(getActivity()).showMessage(getActivity(), message);
                }
            }
        });
        return rootview;
    }
}
