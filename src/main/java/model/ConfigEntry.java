package model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One translation the server sent: the English text (the key) and its text in the chosen
 * language. Saving an entry with a key already stored replaces its translation.
 */
public class ConfigEntry extends RealmObject {

    @PrimaryKey
    private String key;
    private String translation;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
