package app.barometer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.caldalia.R;

/**
 * The bar over a screen (R.id.headerContainer): back, title, menu and one text button (Skip on
 * the tests, Next by default). Back acts as the device's back key, menu opens the drawer and the
 * text button shows the next screen.
 * Arguments: "SHOULDHIDE" or the welcome key (R.string.welcomee) true hides the text button.
 */
public class HeaderFragment extends Fragment {

    /** The activity that pages through screens under this header (the test screen) implements this. */
    public interface Host {
        /** Shows the next screen. */
        void moveToNext();
    }

    public Button headerButton;
    public TextView deviceIdText;
    private View headerLayout;
    private TextView titleText;
    private View backButton;
    private View homeIcon;
    private View menuButton;
    private View helpButton;
    private View searchButton;
    private View cartButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_header, container, false);
        headerLayout = root.findViewById(R.id.headerLayout);
        titleText = root.findViewById(R.id.headerTitle);
        backButton = root.findViewById(R.id.headerBack);
        homeIcon = root.findViewById(R.id.headerHome);
        menuButton = root.findViewById(R.id.headerMenu);
        helpButton = root.findViewById(R.id.headerHelp);
        searchButton = root.findViewById(R.id.headerSearch);
        cartButton = root.findViewById(R.id.headerCart);
        headerButton = root.findViewById(R.id.headerButton);
        deviceIdText = root.findViewById(R.id.headerDeviceId);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });
        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNext();
            }
        });

        Bundle args = getArguments();
        if (args != null
                && (args.getBoolean("SHOULDHIDE", false) || args.getBoolean(getString(R.string.welcomee), false))) {
            headerButton.setVisibility(View.GONE);
        }
        return root;
    }

    private void openDrawer() {
        FragmentActivity activity = getActivity();
        DrawerLayout drawer = activity == null ? null : (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        if (drawer == null) {
            return;
        }
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /** Shows the next screen, as the header's text button does. */
    public void moveToNext() {
        if (getActivity() instanceof Host) {
            ((Host) getActivity()).moveToNext();
        }
    }

    /** The title of the screen shown; screenName is the class of that screen. */
    public void setTitle(String title, String screenName) {
        Log.d("HeaderFragment", screenName + ": " + title);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /** The title, the back and menu buttons, and the text button's text (0 hides it). */
    public void setTitle(String title, boolean backVisible, boolean menuVisible, int buttonTextRes) {
        setTitle(title, "");
        setBackVisible(backVisible);
        setMenuVisible(menuVisible);
        setHeaderButton(buttonTextRes, buttonTextRes != 0);
    }

    /** Shows or hides the whole bar. */
    public void setHeaderEnabled(boolean enabled) {
        show(headerLayout, enabled);
    }

    public void setBackVisible(boolean visible) {
        show(backButton, visible);
    }

    /** The app's mark where back would be. */
    public void setHomeVisible(boolean visible) {
        show(homeIcon, visible);
    }

    public void setMenuVisible(boolean visible) {
        show(menuButton, visible);
    }

    public void setHelpEnabled(boolean enabled) {
        show(helpButton, enabled);
    }

    public void setSearchIconVisible(boolean visible) {
        show(searchButton, visible);
    }

    public void setCartVisible(boolean visible) {
        show(cartButton, visible);
    }

    /** The text button (Skip, Next). */
    public void setActionIconVisible(boolean visible) {
        show(headerButton, visible);
    }

    /** The text button with the given text, shown or hidden. */
    public void setHeaderButton(int textRes, boolean visible) {
        if (headerButton != null && textRes != 0) {
            headerButton.setText(textRes);
        }
        setActionIconVisible(visible);
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
