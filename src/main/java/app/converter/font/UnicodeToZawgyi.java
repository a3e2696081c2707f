package app.converter.font;

// Compile placeholder.
public class UnicodeToZawgyi {
    public static String convert(String text) { return text; }
    public static String convertZawgyi(String text) { return text; }
}
