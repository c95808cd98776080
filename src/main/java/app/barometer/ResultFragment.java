package app.barometer;

import androidx.fragment.app.Fragment;

/**
 * Holds the result of the device check as its arguments (the store id under
 * AppConstants.qrCodeResultKey and the diagnostic list under "jsonArray"); VerifyTradableFragment
 * builds it and hands the same values to the test screen.
 */
public class ResultFragment extends Fragment {
}
