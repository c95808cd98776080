package com.caldalia.models;

/**
 * A row of the permission list: icon, name and why the app needs it.
 */
public class RequestPermissionModel {
    private int Img;
    private String Name;
    private String Description;

    public int getImg() {
        return Img;
    }

    public void setImg(int img) {
        Img = img;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
