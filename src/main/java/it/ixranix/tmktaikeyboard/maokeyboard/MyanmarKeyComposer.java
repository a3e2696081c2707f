/*
 * Extends the keyboard layout with text rewriting around the cursor for certain characters.
 * composeKey looks at up to two characters before the cursor and may delete some of them. It
 * returns the text that should replace them, so the caller must commit that text right after the
 * call. onDelete runs the matching backspace logic and decides how far to delete from the same
 * characters. Both paths share the static pendingMark flag, and MaoKeyboardService supplies the
 * consonant test and the ordinary single deletion.
 */
package it.ixranix.tmktaikeyboard.maokeyboard;

import android.content.Context;
import android.view.inputmethod.InputConnection;

public class MyanmarKeyComposer extends KeyboardLayout {

    /**
     * Static, so every instance shares it, and a value set by composeKey carries over into
     * onDelete and back. It tracks whether a consonant has already been moved in front of a 4145
     * or 4228 mark.
     */
    private static boolean pendingMark = false;

    public MyanmarKeyComposer(Context context, int xmlLayout) {
        super(context, xmlLayout);
        // The context must be a MaoKeyboardService, or this cast throws.
        MaoKeyboardService service = (MaoKeyboardService) context;
    }

    private void commitSyllable(int c, InputConnection ic, boolean insertZWS) {
        // Removes the two characters before the cursor and commits only c, or a zero-width space
        // followed by c, in their place.
        ic.deleteSurroundingText(2, 0);
        String seq = insertZWS
                ? String.valueOf(new char[] { '\u200B', (char) c })
                : String.valueOf((char) c);
        ic.commitText(seq, 1);
    }

    private String composeChar(int key, InputConnection ic) {
        CharSequence before1 = ic.getTextBeforeCursor(1, 0);
        if (before1 == null) before1 = "";

        if (isMedialPrefix(key)) {
            pendingMark = false;
            return String.valueOf((char) key);
        }

        if (before1.length() > 0) {
            int lastChar = before1.charAt(0);

            if (lastChar == 4145 || lastChar == 4228) {
                if (isPrefixChar(key)) {
                    if (!pendingMark) {
                        pendingMark = true;
                        // Example: the text ends in a zero-width space and 4145, as composeKey
                        // produced them, and a consonant K is typed. replaceWithPair deletes both
                        // characters and returns K then 4145, and pendingMark becomes true.
                        return replaceWithPair(key, lastChar, ic);
                    } else {
                        pendingMark = false;
                        return String.valueOf((char) key);
                    }
                } else if (key == 4154 && pendingMark) {
                    pendingMark = false;
                    return combineWithNext(key, ic);
                } else if (isMedialChar(key)) {
                    CharSequence before2 = ic.getTextBeforeCursor(2, 0);
                    if (before2 != null && before2.length() > 1) {
                        int secondLastChar = before2.charAt(0);
                        if (secondLastChar != key) {
                            // Only when the character two back differs from the typed medial: the
                            // mark is deleted and returned after the key, so the medial lands in
                            // front of it.
                            return combineWithNext(key, ic);
                        }
                    }
                }
            }
            return String.valueOf((char) key);
        }
        pendingMark = false;
        return String.valueOf((char) key);
    }

    private void handleDelete(InputConnection ic) {
        CharSequence before1 = ic.getTextBeforeCursor(1, 0);

        if (before1 == null) before1 = "";

        if (before1.length() > 0) {
            int lastChar = before1.charAt(0);

            if (lastChar == 4145 || lastChar == 4228) {
                pendingMark = false;
                CharSequence before2 = ic.getTextBeforeCursor(2, 0);
                int secondLastChar = before2 != null ? before2.charAt(0) : 0;

                // Example: a consonant followed by 4145, then backspace. The pair is replaced by a
                // zero-width space and 4145, undoing the swap. If a medial came before the mark
                // instead, that medial is removed and the mark stays.
                if (isMedialChar(secondLastChar)) {
                    pendingMark = true;
                    commitSyllable(lastChar, ic, false);
                } else if (isPrefixChar(secondLastChar)) {
                    pendingMark = false;
                    commitSyllable(lastChar, ic, true);
                } else if (isZeroWidthSpace(secondLastChar)) {
                    pendingMark = true;
                    ic.deleteSurroundingText(2, 0);
                } else {
                    ic.deleteSurroundingText(1, 0);
                }
                return;
            } else {
                CharSequence before2 = ic.getTextBeforeCursor(2, 0);
                int secondLastChar = before2 != null ? before2.charAt(0) : 0;

                // These pairs match the reordered output of composeKey (4226 with 4154, 4141 with
                // 4144, 4141 with 4143), so one backspace removes both characters of the pair.
                if (before2 != null && before2.length() == 2 &&
                        ((lastChar == 4154 && secondLastChar == 4226) ||
                                (lastChar == 4144 && secondLastChar == 4141) ||
                                (lastChar == 4143 && secondLastChar == 4141))) {
                    ic.deleteSurroundingText(2, 0);
                } else {
                    CharSequence before3 = ic.getTextBeforeCursor(3, 0);
                    char thirdLastChar = '\0';
                    if (before3 != null && before3.length() == 3) {
                        thirdLastChar = before3.charAt(0);
                    }

                    // The flag is set before the deletion, from the characters around the mark:
                    // false if a zero-width space comes before the mark, true if another character
                    // does.
                    if (secondLastChar == 4145 ||
                            secondLastChar == 4228) {
                        if (thirdLastChar == '\u200B') {
                            pendingMark = false;
                        } else {
                            pendingMark = true;
                        }
                    }

                    MaoKeyboardService.deleteCharBefore(ic);
                }
            }
        } else {
            ic.deleteSurroundingText(1, 0);
        }
    }

    private boolean isPrefixChar(int c) {
        return MaoKeyboardService.isShanConsonant(c);
    }

    private boolean isMedialChar(int c) {
        return (c == 4155 || c == 4156);
    }

    private boolean isMedialPrefix(int c) {
        return isPrefixChar(c) && isMedialChar(c);
    }

    private boolean isZeroWidthSpace(int c) {
        return (c == 8203);
    }

    private String replaceWithPair(int currentKey, int prevKey, InputConnection ic) {
        ic.deleteSurroundingText(2, 0);
        return String.valueOf(new char[] { (char)currentKey, (char)prevKey });
    }

    private String combineWithNext(int key, InputConnection ic) {
        CharSequence before2 = ic.getTextBeforeCursor(2, 0);
        if (before2.length() == 2) {
            char currentChar = before2.charAt(1);
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] { (char)key, currentChar });
        }
        return String.valueOf((char)key);
    }

    public void onDelete(InputConnection ic) {
        handleDelete(ic);
    }

    public String composeKey(int key, InputConnection ic) {
        CharSequence before1 = ic.getTextBeforeCursor(1, 0);
        if (before1 == null) before1 = "";
        Integer lastChar = null;
        if (before1.length() > 0) {
            lastChar = (int) before1.charAt(0);
        } else if (before1.length() == 0) {
            pendingMark = false;
            return String.valueOf((char) key);
        }

        // A mark typed with text before the cursor always gets a zero-width space in front and
        // clears pendingMark.
        if (key == 4145 || key == 4228) {
            String keyStr = String.valueOf(new char[]{'\u200B', (char) key});
            pendingMark = false;
            return keyStr;
        }

        // Reorder known pairs of the previous character and the typed key
        if (lastChar == 4154 && key == 4226) {
            // Drops the previous character and returns the typed key first. With 4154 before the
            // cursor and 4226 typed, the text ends 4226, 4154.
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] { '\u1082', '\u103A' });
        } else if (lastChar == 4230 && key == 4194) {
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] { '\u1062', '\u1086' });
        } else if (lastChar == 4144 && key == 4141) {
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] { '\u102D', '\u1030' });
        } else if (lastChar == 4143 && key == 4141) {
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] { '\u102D', '\u102F' });
        }
        return composeChar(key, ic);
    }
}
