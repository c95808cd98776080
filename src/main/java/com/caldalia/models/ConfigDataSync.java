package com.caldalia.models;

import java.util.List;

/**
 * Answer of the two configuration calls: the translations of one language (ConfigurationKeys) or
 * the app configuration of the product (Configuration).
 */
public class ConfigDataSync {
    private boolean IsSuccess;
    private String Message;
    private ConfigurationData Data;

    public boolean isSuccess() {
        return IsSuccess;
    }

    public String getMessage() {
        return Message;
    }

    public ConfigurationData getData() {
        return Data;
    }

    public static class ConfigurationData {
        private List<ConfigDataSyncData> ConfigurationKeys;
        private List<ConfigDataSyncData> Configuration;

        public List<ConfigDataSyncData> getConfigurationKeys() {
            return ConfigurationKeys;
        }

        public List<ConfigDataSyncData> getConfiguration() {
            return Configuration;
        }
    }
}
