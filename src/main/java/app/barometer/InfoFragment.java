package app.barometer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldalia.R;

import app.chat.BaseFragment;

/**
 * The device info screen, which nothing in the app opens; the back handlers of the hosts take it
 * off again.
 */
public class InfoFragment extends BaseFragment {

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void handleBackPress() {
        popFragment(R.id.container);
    }
}
