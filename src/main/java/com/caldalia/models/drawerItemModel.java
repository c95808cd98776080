package com.caldalia.models;

/**
 * A row of the navigation drawer: its title and icon.
 */
public class drawerItemModel {
    private String name;
    private int icon;

    public drawerItemModel(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
