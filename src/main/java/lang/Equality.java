/*
 * A single equality check for values that may be null.
 */
package lang;

public final class Equality {
    /**
     * equals that takes nulls: two nulls are equal, null and non-null are not.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
