package validation;

/**
 * Fails fast when a condition the code relies on does not hold.
 */
public final class Preconditions {

    public static void require(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
