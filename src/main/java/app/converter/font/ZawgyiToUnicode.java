/*
 * Converts Zawgyi text to Unicode through one shared TransliterateZ2U, with separate steps to
 * compose characters and to collapse repeated signs.
 */
package app.converter.font;

import com.google.myanmartools.TransliterateZ2U;

import java.text.Normalizer;

public class ZawgyiToUnicode {
    private static final TransliterateZ2U Z2U = new TransliterateZ2U("Zawgyi to Unicode");

    public static String convert(String zawgyi) {
        return Z2U.convert(zawgyi);
    }

    /**
     * Canonical composition; in Myanmar it joins U+1025 U+102E into U+1026.
     */
    public static String normalize(String unicode) {
        return Normalizer.normalize(unicode, Normalizer.Form.NFC);
    }

    /**
     * Collapses a run of one repeated Myanmar sign (U+102B..U+103E) to a single sign.
     */
    public static String postProcess(String unicode) {
        return unicode.replaceAll("([\u102B-\u103E])\\1+", "$1");
    }
}
