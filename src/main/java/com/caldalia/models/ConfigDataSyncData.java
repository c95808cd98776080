package com.caldalia.models;

/**
 * One configuration entry: a translation (Key, the English text, and its Translation) or an app
 * setting (ConfigKey and ConfigValue). Inactive entries are not applied.
 */
public class ConfigDataSyncData {
    private String Key;
    private String Translation;
    private String ConfigKey;
    private String ConfigValue;
    private boolean IsActive;

    public String getKey() {
        return Key;
    }

    public String getTranslation() {
        return Translation;
    }

    public String getConfigKey() {
        return ConfigKey;
    }

    public String getConfigValue() {
        return ConfigValue;
    }

    public boolean isActive() {
        return IsActive;
    }
}
