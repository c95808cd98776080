package app.barometer;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldalia.R;

import app.chat.BaseFragment;
import app.config.ApiField;
import app.config.AppConstants;
import translation.StringTranslator;
import utils.AppSettings;

/**
 * Shows the device the check looks up: make, model, capacity and IMEI, as stored for the server.
 * Back takes it off again.
 */
public class InfoFragment extends BaseFragment {

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        TextView titleText = rootView.findViewById(R.id.infoTitle);
        TextView detailsText = rootView.findViewById(R.id.infoDetails);
        AppSettings settings = AppSettings.getInstance(J());
        titleText.setText(new StringTranslator().translate(r0(R.string.tagDeviceSummary), J()));
        String model = settings.getString(J(), AppConstants.marketNameKey, settings.getString(J(), "MMR_5", Build.MODEL));
        detailsText.setText(settings.getString(J(), "MMR_4", Build.MANUFACTURER) + " " + model
                + ", " + settings.getString(J(), ApiField.MMR_6.name(), "")
                + "\nIMEI " + settings.getString(J(), ApiField.MMR_1.name(), ""));
        return rootView;
    }

    public void handleBackPress() {
        popFragment(R.id.container);
    }
}
