package unnamed;

/**
 * String and arithmetic helpers shared by the screens.
 */
public class Geometry {

    public static String join(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String joinPath(StringBuilder base, String name, String folder) {
        return base.append(name).append(folder).toString();
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    // With a = y, b = y', c = y - y' and d = dx * dx this is the squared distance of two points.
    public static float distanceSquared(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }
}
