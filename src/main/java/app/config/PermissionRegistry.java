package app.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The permissions the server's configuration requires, and whether a refusal of each blocks the
 * screen that asked for it (true) or not (false).
 */
public class PermissionRegistry {
    /** Set from the configuration's MandatoryPermission value. */
    public static String[] requiredPermissions = new String[0];

    private static final Map<String, Boolean> permissionMap = new HashMap<>();

    public static Map<String, Boolean> getPermissionMap() {
        return permissionMap;
    }
}
