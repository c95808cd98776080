package utils;

/**
 * Keys of the server's app configuration that the app acts on; each name equals the key the server
 * sends.
 */
public enum ConfigKey {
    /** The required permissions, separated by ':'. */
    MandatoryPermission,
    /** "true" when the device must be enrolled in a work profile. */
    WorkProfile_DC,
    /** "true" when the chat is offered in stores. */
    CHAT_SHOW_RETAIL
}
