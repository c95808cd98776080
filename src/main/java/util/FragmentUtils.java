package util;

/**
 * Helpers for the fragments the activities swap into their containers.
 */
public class FragmentUtils {

    /** A tag that is null or holds only spaces names no fragment. */
    public static boolean isTagEmpty(String tag) {
        return tag == null || tag.trim().isEmpty();
    }
}
