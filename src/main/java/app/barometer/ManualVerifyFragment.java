package app.barometer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldalia.R;

import app.chat.BaseFragment;
import app.config.AppConstants;
import translation.StringTranslator;
import utils.AppSettings;

/**
 * Shown when the device check could not be completed with the server (a wrong reference code, or
 * a failed call). The seller verifies by hand: enters the store's reference code (the stored one
 * is filled in) and runs the check again.
 */
public class ManualVerifyFragment extends BaseFragment {
    private EditText refCodeField;
    private StringTranslator translator;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_manual_verify, container, false);
        TextView messageText = rootView.findViewById(R.id.manualVerifyMessage);
        refCodeField = rootView.findViewById(R.id.manualRefCodeET);
        Button verifyButton = rootView.findViewById(R.id.manualVerifyBT);
        translator = new StringTranslator();
        messageText.setText(translator.translate(getString(R.string.tagverify_manually), getActivity()));
        refCodeField.setHint(translator.translate(getString(R.string.tagenter_refcode), getActivity()));
        refCodeField.setText(AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.qrCodeRefCodeKey, ""));
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyAgain();
            }
        });
        return rootView;
    }

    /** Stores the code entered and starts the check over; an empty code or no network is said. */
    private void verifyAgain() {
        String refCode = refCodeField.getText().toString().trim();
        if (refCode.isEmpty()) {
            AppSettings.getInstance(getActivity()).showMessage(getActivity(), translator.translate(getString(R.string.tagenter_refcode), getActivity()));
        } else if (!AppSettings.isNetworkAvailable(getActivity())) {
            AppSettings.getInstance(getActivity()).showMessage(getActivity(), translator.translate(getString(R.string.tagNoInternet), getActivity()));
        } else {
            AppSettings.getInstance(getActivity()).putString(getActivity(), AppConstants.qrCodeRefCodeKey, refCode);
            showFragment(R.id.container, new VerifyTradableFragment(), "Verify", false);
        }
    }
}
