package unnamed;

/**
 * Builds the crop screen's log lines.
 */
public class StringUtil {

    public static StringBuilder log(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String start, int value) {
        return start + value;
    }
}
