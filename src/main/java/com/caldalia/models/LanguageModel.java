/*
 * Describes one language entry with an id, a LanguageID, a name, a code and a selection flag. It
 * implements Serializable, so an instance can be written out whole through Java serialization.
 */
package com.caldalia.models;

import java.io.Serializable;

public class LanguageModel implements Serializable{

    /**
     * The fields are public as well as exposed through accessors, so other code may change
     * isSelected directly without going through setSelected.
     */
    public boolean isSelected;
    /**
     * id and LanguageID are separate ints, and nothing in this class keeps them equal or related.
     */
    public int id;
    public int LanguageID;
    public String Language;
    public String LanguageCode;

    public int getId() {
        return id;
    }

    public String getLanguage() {
        return Language;
    }

    public String getLanguageCode() {
        return LanguageCode;
    }

    public int getLanguageID() {
        return LanguageID;
    }
    public boolean isSelected() {
        return isSelected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public void setLanguageCode(String languageCode) {
        LanguageCode = languageCode;
    }

    public void setLanguageID(int languageID) {
        LanguageID = languageID;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
