/*
 * Converts Unicode Myanmar text to Zawgyi through one TransliterateU2Z shared by every call.
 */
package app.converter.font;

import com.google.myanmartools.TransliterateU2Z;

public class UnicodeToZawgyi {
    private static final TransliterateU2Z U2Z = new TransliterateU2Z("Unicode to Zawgyi");

    public static String convert(String unicode) {
        return U2Z.convert(unicode);
    }
}
