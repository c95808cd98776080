/*
 * Confirmation screen shown after a successful submission; it sets the header title, and its Done
 * button closes the activity stack.
 */
package devices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.chat.BaseFragment;

import com.caldalia.R;

import app.barometer.HeaderFragment;

public class HelpFragment extends BaseFragment {
    Button doneButton;
    View rootView;
    /**
     * Empty, unlike the other screens, which pop the container, so this screen does not remove
     * itself.
     */
    @Override
    public void navigateBack() {

    }

    @Override
    public void onResume() {
        super.onResume();
        HeaderFragment headerFragment = (HeaderFragment) findFragment(R.id.headerContainer);
        if (headerFragment != null) {
            headerFragment.setHeaderEnabled( true);
        }
        if (headerFragment != null) {
            headerFragment.setTitle(getResources().getString(R.string.helponitsway),  true, false, 0);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        rootView=inflater.inflate(R.layout.fragment_helponitsway,container,false);
        doneButton=rootView.findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, instead of returning to the form.
                getActivity().finishAffinity();
            }
        });
        return rootView;
    }

}
