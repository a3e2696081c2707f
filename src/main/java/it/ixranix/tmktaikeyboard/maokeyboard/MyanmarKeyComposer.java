package it.ixranix.tmktaikeyboard.maokeyboard;

import android.content.Context;
import android.view.inputmethod.InputConnection;

/**
 * Uses the same composition rules as MyanmarComposer, but prefix consonants are tested with
 * isShanConsonant. Its pendingMark is a separate static flag, shared by all instances of this
 * class.
 */
public class MyanmarKeyComposer extends KeyboardLayout {

    private static boolean pendingMark = false;

    public MyanmarKeyComposer(Context context, int xmlLayout) {
        super(context, xmlLayout);
        // The cast requires the context to be a MaoKeyboardService. Any other Context throws
        // ClassCastException here.
        MaoKeyboardService service = (MaoKeyboardService) context;
    }

    private void commitSyllable(int c, InputConnection ic, boolean insertZWS) {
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
            int subKey0 = before1.charAt(0);

            if (subKey0 == 4145 || subKey0 == 4228) {
                if (isPrefixChar(key)) {
                    if (!pendingMark) {
                        pendingMark = true;
                        return replaceWithPair(key, subKey0, ic);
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
                        int subKey11 = before2.charAt(0);
                        if (subKey11 != key) {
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
            int subKey0 = before1.charAt(0);

            if (subKey0 == 4145 || subKey0 == 4228) {
                pendingMark = false;
                CharSequence before2 = ic.getTextBeforeCursor(2, 0);
                int subKey1 = before2 != null ? before2.charAt(0) : 0;

                if (isMedialChar(subKey1)) {
                    pendingMark = true;
                    commitSyllable(subKey0, ic, false);
                } else if (isPrefixChar(subKey1)) {
                    pendingMark = false;
                    commitSyllable(subKey0, ic, true);
                } else if (isZeroWidthSpace(subKey1)) {
                    pendingMark = true;
                    ic.deleteSurroundingText(2, 0);
                } else {
                    ic.deleteSurroundingText(1, 0);
                }
                return;
            } else {
                CharSequence before2 = ic.getTextBeforeCursor(2, 0);
                int subKey11 = before2 != null ? before2.charAt(0) : 0;

                // These pairs were written in swapped order by composeKey, so deleting removes
                // both characters at once.
                if (before2 != null && before2.length() == 2 &&
                        ((subKey0 == 4154 && subKey11 == 4226) ||
                                (subKey0 == 4144 && subKey11 == 4141) ||
                                (subKey0 == 4143 && subKey11 == 4141))) {
                    ic.deleteSurroundingText(2, 0);
                } else {
                    CharSequence before3 = ic.getTextBeforeCursor(3, 0);
                    char last3Char = '\0';
                    if (before3 != null && before3.length() == 3) {
                        last3Char = before3.charAt(0);
                    }

                    if (subKey11 == 4145 ||
                            subKey11 == 4228) {
                        if (last3Char == '\u200B') {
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

    /**
     * Deletes only the last character and returns key followed by it. With fewer than two
     * characters before the cursor, it returns key alone.
     */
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
        Integer subKey0 = null;
        if (before1.length() > 0) {
            subKey0 = (int) before1.charAt(0);
        } else if (before1.length() == 0) {
            pendingMark = false;
            return String.valueOf((char) key);
        }

        if (key == 4145 || key == 4228) {
            char commonKey = (char) key;
            String keyStr = String.valueOf(commonKey);
            keyStr = String.valueOf(new char[]{'\u200B', (char) key});
            pendingMark = false;
            return keyStr;
        }

        // Reorder known pairs of the previous character and the typed key
        if (subKey0 == 4154 && key == 4226) {
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] { '\u1082', '\u103A' });
        } else if (subKey0 == 4230 && key == 4194) {
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] { '\u1062', '\u1086' });
        } else if (subKey0 == 4144 && key == 4141) {
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] { '\u102D', '\u1030' });
        } else if (subKey0 == 4143 && key == 4141) {
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] { '\u102D', '\u102F' });
        }
        return composeChar(key, ic);
    }
}
