package app.config;

/**
 * Tags of the fragments the screens put into their containers.
 */
public enum FragmentType {
    HEADER_FRAGMENT,
    NAVIGATION_FRAGMENT,
    MANUAL_TEST_FRAGMENT
}
