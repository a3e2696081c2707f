package app.converter.font;

import com.google.myanmartools.TransliterateU2Z;

public class UnicodeToZawgyi {
    private static final TransliterateU2Z U2Z = new TransliterateU2Z("Unicode to Zawgyi");

    public static String convert(String unicode) {
        return U2Z.convert(unicode);
    }

    /**
     * Reached when the model judges the text Zawgyi, so it turns it into Unicode.
     */
    public static String convertZawgyi(String zawgyi) {
        return ZawgyiToUnicode.convert(zawgyi);
    }
}
