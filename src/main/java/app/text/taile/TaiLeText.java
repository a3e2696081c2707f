/*
 * Reports whether the text contains any character from U+1950 to U+1974; stopping once five have
 * been counted only shortens the scan.
 */
package app.text.taile;

public class TaiLeText {
    public static boolean containsTaiLe(String text) {
        boolean contains = false;
        int taileCount = 0;
        for (char character : text.toCharArray()) {
            if (character >= '\u1950' && character <= '\u1974') {
                taileCount++;
            }
            if (taileCount >= 5) {
                return true;
            }
        }
        contains = taileCount > 0;
        return contains;
    }
}
