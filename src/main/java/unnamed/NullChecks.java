package unnamed;

/**
 * Throws NullPointerException with the given message when the reference is null.
 */
public class NullChecks {

    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
