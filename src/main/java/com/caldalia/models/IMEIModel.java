/*
 * Stores a string id and a Telephonic_value string as a Realm object. The values come from the
 * two-argument constructor or from the setters.
 */
package com.caldalia.models;

import io.realm.RealmObject;

public class IMEIModel extends RealmObject {

    private String id;
    private String Telephonic_value;

    /**
     * Realm needs a public no-argument constructor to create instances when it loads stored
     * objects.
     */
    public IMEIModel() {
    }

    public IMEIModel(String id, String telephonic_value) {
        this.id = id;
        Telephonic_value = telephonic_value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTelephonic_value() {
        return Telephonic_value;
    }

    public void setTelephonic_value(String telephonic_value) {
        Telephonic_value = telephonic_value;
    }
}
