package app.barometer;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.caldalia.R;
import com.caldalia.activities.MainActivity;
import com.caldalia.activities.RequestAllPermissionsActivity;
import com.caldalia.activities.SelectLanguageActivity;
import com.caldalia.activities.WelcomeActivity;
import com.caldalia.models.drawerItemModel;

import app.adapters.DrawerItemAdapter;
import app.chat.BaseFragment;
import app.config.AppConstants;
import app.drawer.DrawerToggle;
import utils.AppLogger;
import utils.AppSettings;
import translation.StringTranslator;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BaseFragment {

    /**
     * Preference key recording that the user has opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Saved-state key for the selected drawer position.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Callbacks instance; cleared when the view is destroyed.
     */
    private DrawerCallbacks listener;

    /**
     * Toggle component attached to the drawer layout.
     */
    private DrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;

    private ListView drawerListView;

    private View drawerView;

    private boolean selectionPending;

    /**
     * Whether the user has manually opened the drawer.
     */
    private boolean drawerLearned;

    // Drawer Items Data
    List<drawerItemModel> drawerItems;
    // Drawer Item Adapter
    DrawerItemAdapter drawerAdapter;
    ImageView profileImage;

    int selectedPosition = 0;
    StringTranslator translator;
    public NavigationDrawerFragment() {
        // Required empty public constructor
    }


    /**
     * Positions follow the order drawerItems is filled in onCreate: 0 order history, 1 terms, 2
     * settings, 3 delete request. Cases 0, 1 and 3 break and then call closeDrawer(); a caught
     * exception returns and skips that call.
     */
    private void handleItemClick(int position) {
        switch (position) {
            case 0:
                try {
                    // Only these three host types are handled. Any other host does nothing here
                    // but still reaches closeDrawer().
                    if (getActivity() instanceof WelcomeActivity)
                        ((WelcomeActivity) getActivity()).showOrderHistory();
                    else if (getActivity() instanceof RequestAllPermissionsActivity)
                        ((RequestAllPermissionsActivity) getActivity()).showOrderHistory();
                    else if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).showOrderHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;

            case 1:
                try {
                    // A stored TermsConditionUrl longer than five characters is opened as is.
                    // Otherwise the URL is built from the translated tag, the language query and
                    // the saved language code, which falls back to "en".
                    if (AppSettings.getInstance(getActivity()).getString(getActivity(), "TermsConditionUrl", "").length()>5){
                    AppLogger.debug("urlrurl",AppSettings.getInstance(getActivity()).getString(getActivity(), "TermsConditionUrl", ""));
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.getInstance(getActivity()).getString(getActivity(), "TermsConditionUrl", "")))
                    );}
                    else {
                        String translatedurl =translator.translate(getResources().getString(R.string.tagtermcurl), getActivity())+ AppConstants.languageCodeQuery +AppSettings.getInstance(getActivity()).getString(getActivity(), AppConstants.languageCodeKey, "en");
                        AppLogger.debug("urlrurltrnslated",translatedurl );
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(translatedurl))
                    ); }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            case 3:
                try {
                    if (getActivity() instanceof WelcomeActivity)
                        ((WelcomeActivity) getActivity()).showDeleteRequest();
                    else if (getActivity() instanceof RequestAllPermissionsActivity)
                        ((RequestAllPermissionsActivity) getActivity()).showDeleteRequest();
                    else if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).showDeleteRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            case 2:
                // Setting Screen
                try {

                    showLanguageDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Settings returns here, so opening the language dialog never reaches
                // closeDrawer().
                return;
            default:
                return;
        }

        try {
            closeDrawer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public boolean isDrawerOpen() {

        // drawerLayout stays null until setUp runs, so this returns false before then.
        // closeDrawer and setDrawerEnabled have no such guard and need setUp first.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        translator = new StringTranslator();
        drawerItems = new ArrayList<drawerItemModel>();
        drawerItems.add(new drawerItemModel(translator.translate(getResources().getString(R.string.tagorderHistory), getActivity()), R.drawable.ic_device_nav));
        drawerItems.add(new drawerItemModel(translator.translate(getResources().getString(R.string.tagTermsAndConditions), getActivity()), R.drawable.ic_icon_tc));
        drawerItems.add(new drawerItemModel(translator.translate(getResources().getString(R.string.tagSettings), getActivity()), R.drawable.ic_setting));
       drawerItems.add(new drawerItemModel(translator.translate(getResources().getString(R.string.tagrequestdelete), getActivity()), R.drawable.ic_icon_delete));
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // Only the position is restored. It is read with the key that onSaveInstanceState writes.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            selectionPending = false;
        }
    }

public void closeDrawer() {

        drawerLayout.closeDrawer(drawerView);
    }

    public void setDrawerEnabled(boolean isEnabled) {

        drawerLayout.setDrawerLockMode(isEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {

        // fragmentId must be a view in the host activity, because it is looked up there rather
        // than in this fragment's layout.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        this.drawerLayout.setScrimColor(getResources().getColor(R.color.Drawer_Shadow_Color));

        // the toggle reacts to the drawer being opened and closed
        drawerToggle = new DrawerToggle(getActivity(), this.drawerLayout, R.drawable.ic_drawer, (R.string.navigation_drawer_open), (R.string.navigation_drawer_close)) {

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
                // When isAdded() is false, the learned flag and preference stay unchanged.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                // The preference is written only on the first open. onCreate reads it back, so later
                // instances start with drawerLearned true.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity()).edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();

                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // When isAdded() is false, the options menu is not invalidated.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
            }

        };


        // The call to syncState() is posted to the layout's message queue, so it runs after setUp returns
        // rather than during it.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();

            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);

    }
    public void showLanguageDialog() {

        final Dialog languageDialog = new Dialog(getActivity());
        // Back presses and outside touches do not close the dialog. Only the two buttons do.
        languageDialog.setCancelable(false);
        languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        languageDialog.setContentView(R.layout.change_language_dialog);


        final Button cancel = (Button) languageDialog.findViewById(R.id.cancelBT);

        final Button doneBT = (Button) languageDialog.findViewById(R.id.continueBT);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                languageDialog.cancel();
            }
        });

        doneBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                languageDialog.dismiss();
                Intent languageIntent = new Intent(getActivity(), SelectLanguageActivity.class);
                startActivity(languageIntent);
                // finishAffinity() closes this activity and the ones below it in the task with the
                // same affinity, so language selection starts with no earlier screens to return
                // to.
                getActivity().finishAffinity();
            }

        });

        languageDialog.show();
    }


    @Override
    public void onDetach() {

        super.onDetach();
        // The callbacks are dropped with the view so that no reference to the host outlives it.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // This is read back in onCreate when the fragment is recreated.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // drawerToggle is created in setUp, so a configuration change before setUp would throw
        // here.
        drawerToggle.onConfigurationChanged(newConfig);

    }


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        // The layout is not attached to the container, because the framework adds the returned
        // view itself.
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerListView = (ListView) layout.findViewById(R.id.list);
        profileImage = (ImageView) layout.findViewById(R.id.imgProfilePic);

        // set the on item click listener
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(position);
            }
        });

        // drawerItems is built in onCreate, so the list must exist before the view is created. The
        // adapter receives that same list.
        drawerAdapter = new DrawerItemAdapter(getActivity(), R.layout.drawer_item_row, drawerItems);

        drawerListView.setAdapter(drawerAdapter);
        // sets the adapter

        return layout;
    }
    public interface DrawerCallbacks {

    }
}
