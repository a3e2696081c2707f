package app.converter.font;

// Compile placeholder.
public class ZawgyiToUnicode {
    public static String convert(String text) { return text; }
    public static String normalize(String text) { return text; }
    public static String postProcess(String text) { return text; }
}
