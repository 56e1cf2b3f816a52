package app.util;

public class GeometryUtil {
    public static StringBuilder stringBuilder(String start) {
        return new StringBuilder(start);
    }
}
