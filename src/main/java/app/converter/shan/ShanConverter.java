package app.converter.shan;

// Compile placeholder.
public class ShanConverter {
    public static String convert(String text) { return text; }
    public static String convertZawgyi(String text) { return text; }
}
