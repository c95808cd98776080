/*
 * Serves as the landing screen: its scan button opens a non-cancelable dialog that asks for a
 * device name, stores the entered name (or an empty one on skip) in DeviceIdHolder and in
 * AppSettings under "DeviceIdentifier", then starts ScanActivity. onCreateView must run before the
 * other methods, because it assigns the sessionManager and stringTranslator they use. On resume it
 * sets up the shared header with a translated dashboard title. showExitDialog offers a translated
 * confirmation whose answer closes the whole task. A broadcast receiver field writes the reported
 * battery level into AppSettings.
 */
package app.barometer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.BaseFragment;
import app.config.ApiField;
import app.config.DeviceIdHolder;
import com.caldalia.R;
import com.caldalia.activities.ScanActivity;
import translation.StringTranslator;
import utils.AppSettings;

public class HomeFragment extends BaseFragment {
    private ImageView logoView;
    private Button scanButton;
    AppSettings sessionManager;
    boolean isFirstLaunch = true;
    boolean isResumed = true;
    int retryCount = -1;
    private StringTranslator stringTranslator;

    // Stores the current battery level as a percentage
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The level extra is read as sent, with 0 when it is missing, and is not divided by
            // any scale extra; a level of 57 is stored as the string "57%" under the MMR_68 key
            // name.
            int level = intent.getIntExtra("level", 0);
            sessionManager.putString(getActivity(), ApiField.MMR_68.name(), String.valueOf(level) + "%");

        }
    };

    public void showExitDialog() {
        // Every label goes through StringTranslator with the current activity; any exception while
        // translating or opening the dialog is printed and swallowed, so callers never see it.
        try {
            String txt_title = stringTranslator.translate(getString(R.string.tagAlert), getActivity());
            // This message is later wrapped in Html.fromHtml, so markup in its translation is
            // rendered rather than shown as text.
            String txt_desc = stringTranslator.translate(getString(R.string.tagexit_app), getActivity());
            String txt_SYes = stringTranslator.translate(getString(R.string.tagYes), getActivity());
            String txt_SNo = stringTranslator.translate(getString(R.string.tagNo), getActivity());


            // The callback ignores tag, so whichever button AppSettings reports to it ends
            // every activity in this task through finishAffinity.
            AppSettings.getInstance(getActivity()).showConfirmDialog(getActivity(),
                    new AppSettings.DialogCallback() {
                        @Override
                        public void onResult(String tag) {
                            getActivity().finishAffinity();
                        }
                    }, Html.fromHtml(txt_desc), txt_title, txt_SNo, txt_SYes, "Sync");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }
    public void showDeviceNameDialog() {
        final Dialog dialog = new Dialog(getActivity());
        // Not cancelable, so back or an outside touch leaves it open; only the skip or enter
        // button closes it.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.name_dialog_layout);
        final EditText text = (EditText) dialog.findViewById(R.id.passedtx);
        text.setHint(stringTranslator.translate(getString(R.string.tagenter_devicename), getActivity()));
        final Button btn1 = (Button) dialog.findViewById(R.id.skip);
        btn1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Skipping clears both the static DeviceIdHolder name and the stored
                        // DeviceIdentifier, so a name from an earlier session is not carried into
                        // the scan.
                        DeviceIdHolder.deviceName = "";
                        sessionManager.putString(getActivity(), "DeviceIdentifier", "");
                        startActivity(new Intent(getActivity(), ScanActivity.class));
                    }
                }
        );
        final Button btn2 = (Button) dialog.findViewById(R.id.entrpass);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the trimmed text, but the untrimmed text is stored: " Lab 3 "
                // passes and is saved with its spaces, while "   " keeps the dialog open and shows
                // a toast with the hint text.
                if (!text.getText().toString().trim().isEmpty()) {
                    dialog.dismiss();
                    DeviceIdHolder.deviceName = text.getText().toString();
                    sessionManager.putString(getActivity(), "DeviceIdentifier", text.getText().toString());
                    startActivity(new Intent(getActivity(), ScanActivity.class));
                } else {
                    Toast.makeText(getActivity(), stringTranslator.translate(getString(R.string.tagenter_devicename), getActivity()), Toast.LENGTH_SHORT).show();
                }
            }
        });


        TextView tx = (TextView) dialog.findViewById(R.id.dialogtxt);

        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_landing, container, false);

        // These assignments happen only here, so showExitDialog, onResume and the dialog handlers
        // need the view to have been created first.
        sessionManager = AppSettings.getInstance(getActivity());
        logoView = (ImageView) rootView.findViewById(R.id.imageView3);
        scanButton = (Button) rootView.findViewById(R.id.scan);
        stringTranslator = new StringTranslator();


        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDeviceNameDialog();
            }
        });


        return rootView;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        super.onResume();
        HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
        // With no header fragment in the container nothing changes; otherwise the header is
        // enabled, its button hidden, and the translated dashboard title set along with this
        // class's name.
        if (null != headerFragment) {
            headerFragment.setHeaderEnabled(true);
            headerFragment.headerButton.setVisibility(View.GONE);
            headerFragment.setTitle(stringTranslator.translate(getString(R.string.tagDashBoard), getActivity()), this.getClass().getName());
        }
    }
}
