/*
 * A null check that returns its argument, so it can wrap an assignment inline.
 */
package util;

public final class Checks {
    /**
     * Returns reference, or throws NullPointerException with message when it is null.
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
