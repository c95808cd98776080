package app.drawer;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer's toggle in the action bar, showing the given drawer icon in place of the arrow.
 */
public class DrawerToggle extends ActionBarDrawerToggle {

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerIconRes, int openDescriptionRes, int closeDescriptionRes) {
        super(activity, drawerLayout, openDescriptionRes, closeDescriptionRes);
        setDrawerIndicatorEnabled(false);
        setHomeAsUpIndicator(drawerIconRes);
    }
}
