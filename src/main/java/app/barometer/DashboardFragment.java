package app.barometer;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.caldalia.R;

import app.chat.BaseFragment;
import devices.DeviceSelectionFragment;
import translation.StringTranslator;
import utils.AppSettings;

/**
 * The screen of a device that can't be traded in. Argument "IsMakeModelExists": true when the
 * server knows the device's make and model (it is just not eligible); otherwise the seller can
 * tell the make and model (DeviceSelectionFragment) so that help comes.
 */
public class DashboardFragment extends BaseFragment {
    private StringTranslator translator;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        TextView messageText = rootView.findViewById(R.id.dashboardMessage);
        Button selectButton = rootView.findViewById(R.id.selectDeviceBT);
        translator = new StringTranslator();
        boolean makeModelExists = getArguments() != null && getArguments().getBoolean("IsMakeModelExists", false);
        if (makeModelExists) {
            messageText.setText(translator.translate(getString(R.string.tagdevice_not_tradable), getActivity()));
            selectButton.setVisibility(View.GONE);
        } else {
            messageText.setText(translator.translate(getString(R.string.tagdevice_unknown), getActivity()));
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(R.id.container, new DeviceSelectionFragment(), "", true);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
        if (headerFragment != null) {
            headerFragment.setTitle(translator.translate(getString(R.string.tagDashBoard), getActivity()), false, false, 0);
        }
    }

    /** Back on this screen asks whether to leave the app, as the first screen does. */
    public void handleBackPress() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AppSettings.showConfirmDialog(activity, new AppSettings.DialogCallback() {
            @Override
            public void onResult(String tag) {
                activity.finishAffinity();
            }
        }, Html.fromHtml(translator.translate(getString(R.string.tagexit_app), activity)),
                translator.translate(getString(R.string.tagAlert), activity),
                translator.translate(getString(R.string.tagNo), activity),
                translator.translate(getString(R.string.tagYes), activity), "Sync");
    }
}
