/*
 * Reorders code points around the cursor as they are typed or deleted, mainly letters in the range
 * 71424–71449 and the code point 71462. onCharInput is the entry point for a typed key. It passes
 * most keys to handleChar, which reads the text before the cursor and either returns the key
 * unchanged or deletes the preceding code point and returns a swapped pair through composePair or
 * replaceWithPair. onDelete handles backspace around 71462 and uses commitChar to put 71462 back
 * after a pair is removed. The static composing flag carries state between key events and is
 * shared by every instance.
 */
package it.ixranix.tmktaikeyboard.maokeyboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputConnection;

public class AhomInputHandler extends KeyboardLayout {

    /**
     * Static, so it is shared by all handler instances. It is set after a letter has been pulled
     * in front of 71462, so the next matching key takes the other branch in handleChar. Most plain
     * paths reset it.
     */
    private static boolean composing = false;

    public AhomInputHandler(Context context, int layout) {
        super(context, layout);
    }

    /**
     * Precondition: at least one char precedes the cursor. When that char is half of a surrogate
     * pair, two supplementary code points (four chars) are deleted first. The deletion grows to
     * five chars when the earliest char of a five-char read is a zero-width space. Then charCode
     * is committed, optionally preceded by a zero-width space.
     */
    private void commitChar(int charCode, InputConnection ic, boolean insertSpace) {
        CharSequence charBeforeCursor = ic.getTextBeforeCursor(1, 0);
        if (Character.isLowSurrogate(charBeforeCursor.charAt(0)) || Character.isHighSurrogate(charBeforeCursor.charAt(0))) {
            CharSequence nextCharBeforeCursor = ic.getTextBeforeCursor(5, 0);
            char secondCharBeforeCursor = nextCharBeforeCursor.charAt(0);
            ic.deleteSurroundingText(secondCharBeforeCursor == '\u200b' ? 5 : 4, 0);
        }
        String text = insertSpace ?
                (
                        String.valueOf('\u200b') + String.valueOf(Character.toChars(charCode))
                ) :
                (
                        String.valueOf(Character.toChars(charCode))
                );
        ic.commitText(text, 1);

    }

    private String handleChar(int code, InputConnection ic) {
        // Two chars are enough because one supplementary code point takes exactly two UTF-16
        // units. A null read is treated as empty text.
        CharSequence textBeforeCursor = ic.getTextBeforeCursor(2, 0);
        if (textBeforeCursor == null) {
            textBeforeCursor = "";
        }
        // Keys 4160–4169 and 4240–4249 are returned as a single char and leave composing
        // untouched.
        if ((code >= 4160 && code <= 4169) || (code >= 4240 && code <= 4249)) {
            return String.valueOf((char) code);
        } else if (isPairStart(code)) {
            composing = false;
            return new String(Character.toChars(code));
        } else if (textBeforeCursor.length() > 1) {
            // Treats the two chars as a surrogate pair. Only 71462 directly before the cursor
            // leads to reordering.
            Integer codeBeforeCursor = Character.toCodePoint(textBeforeCursor.charAt(0), textBeforeCursor.charAt(1));
            if (codeBeforeCursor == 71462) {
                if (isAhomChar(code)) {
                    // composing alternates. Example: with 71462 before the cursor, typing 71424
                    // deletes 71462 and returns 71424 then 71462, which sets composing. Typing
                    // 71425 next sees 71462 before the cursor again, returns 71425 unchanged and
                    // clears the flag.
                    if (composing) {
                        composing = false;
                        return new String(Character.toChars(code));
                    } else {
                        composing = true;
                        return composePair(code, codeBeforeCursor, ic);
                    }
                } else if (code == 71467) {
                    if (composing) {
                        composing = false;
                        return composePair(code, codeBeforeCursor, ic);
                    }
                } else if (isSignChar(code)) {
                    // The sign 71454 after 71462 goes to replaceWithPair only when at least two
                    // chars are readable before the cursor.
                    CharSequence secondCharBeforeCursor = ic.getTextBeforeCursor(2, 0);
                    if (secondCharBeforeCursor != null && secondCharBeforeCursor.length() > 1 && secondCharBeforeCursor.charAt(0) != code) {
                        return replaceWithPair(code, ic);
                    }
                }
            }

            return new String(Character.toChars(code));
        } else {
            composing = false;
            return new String(Character.toChars(code));
        }
    }

    private boolean isSignChar(int code) {
        return code == 71454;
    }

    private boolean isPairStart(int code) {
        return isAhomChar(code) && isSignChar(code);
    }

    /**
     * Deletes the two-char code point before the cursor, plus a zero-width space directly before
     * it when the three-char read starts with one. Returns code followed by codeBeforeCursor, so
     * the typed character ends up first.
     */
    private String composePair(int code, int codeBeforeCursor, InputConnection ic) {
        CharSequence secondCharBeforeCursor = ic.getTextBeforeCursor(3, 0);
        ic.deleteSurroundingText(secondCharBeforeCursor.length() == 3 && secondCharBeforeCursor.charAt(0) == '\u200b' ? 3 : 2, 0);
        return String.valueOf(Character.toChars(code)) + String.valueOf(Character.toChars(codeBeforeCursor));
    }

    /**
     * When four chars are available, takes the code point formed by the last two (the one at the
     * cursor), deletes it and returns code followed by it. With fewer chars, returns code alone
     * and deletes nothing.
     */
    private String replaceWithPair(int code, InputConnection ic) {
        CharSequence thirdCharBeforeCursor = ic.getTextBeforeCursor(4, 0);
        if (thirdCharBeforeCursor.length() == 4) {
            int charCodeAt3 = Character.toCodePoint(thirdCharBeforeCursor.charAt(2), thirdCharBeforeCursor.charAt(3));
            ic.deleteSurroundingText(2, 0);
            return String.valueOf(Character.toChars(code)) + String.valueOf(Character.toChars(charCodeAt3));
        }

        return String.valueOf(Character.toChars(code));
    }

    /**
     * Empty text before the cursor and the key 71462 bypass handleChar. Typing 71462 also clears
     * composing, so the next letter in the range is pulled in front of it.
     */
    public String onCharInput(int code, InputConnection ic) {
        if (TextUtils.isEmpty(ic.getTextBeforeCursor(1, 0))) {
            if (code == 71462) {
                composing = false;
            }
            return new String(Character.toChars(code));
        }

        if (code == 71462) {
            composing = false;
            return String.valueOf(Character.toChars(code));
        }

        return handleChar(code, ic);
    }

    /**
     * First finds the code point before the cursor, reading two chars when the last one is a
     * surrogate. For 71462, the code point before it decides the outcome. A sign char or a letter
     * is removed together with 71462, and commitChar then re-commits 71462 (after a zero-width
     * space for a letter). A zero-width space is removed with 71462 as three chars.
     */
    public void onDelete(InputConnection ic) {
        CharSequence sBefore1Char = ic.getTextBeforeCursor(1, 0);
        if (sBefore1Char == null) {
            sBefore1Char = "";
        }

        if (sBefore1Char.length() > 0) {
            int lastCode;
            if (Character.isLowSurrogate(sBefore1Char.charAt(0)) || Character.isHighSurrogate(sBefore1Char.charAt(0))) {
                sBefore1Char = ic.getTextBeforeCursor(2, 0);
                Log.i("Test", "First char is at First");
                lastCode = Character.toCodePoint(sBefore1Char.charAt(0), sBefore1Char.charAt(1));
            } else {
                lastCode = sBefore1Char.charAt(0);
                Log.i("Test", "First char is at Second");
            }

            if (lastCode == 71462) {
                composing = false;
                int secondLastCode;
                if (Character.isLowSurrogate(sBefore1Char.charAt(0)) || Character.isHighSurrogate(sBefore1Char.charAt(0))) {
                    // The three-char read shows whether the unit before 71462 is also a surrogate.
                    // If it is, the first two chars of a four-char read form the preceding code
                    // point.
                    CharSequence secondCharBeforeCursor = ic.getTextBeforeCursor(3, 0);
                    if (Character.isLowSurrogate(secondCharBeforeCursor.charAt(0)) || Character.isHighSurrogate(secondCharBeforeCursor.charAt(0))) {
                        CharSequence thirdCharBeforeCursor = ic.getTextBeforeCursor(4, 0);
                        secondLastCode = Character.toCodePoint(thirdCharBeforeCursor.charAt(0), thirdCharBeforeCursor.charAt(1));
                    } else {
                        secondLastCode = secondCharBeforeCursor.charAt(0);
                    }
                } else {
                    secondLastCode = sBefore1Char.charAt(1);
                }

                if (isSignChar(secondLastCode)) {
                    composing = true;
                    commitChar(lastCode, ic, false);
                    return;
                }

                if (isAhomChar(secondLastCode)) {
                    composing = false;
                    commitChar(lastCode, ic, true);
                    return;
                }

                if (secondLastCode == 8203) {
                    composing = true;
                    ic.deleteSurroundingText(3, 0);
                    return;
                }
            } else if (!Character.isLowSurrogate(sBefore1Char.charAt(0)) && !Character.isHighSurrogate(sBefore1Char.charAt(0))) {
                ic.deleteSurroundingText(1, 0);
                return;
            }

            // Reached for a surrogate code point other than 71462, and when nothing before 71462
            // matched above. It removes one two-char code point.
            ic.deleteSurroundingText(2, 0);
        }
    }

    /**
     * Letter range used by both the typing and delete paths: 71424 to 71449 inclusive.
     */
    public boolean isAhomChar(int code) {
        return code >= 71424 && code <= 71449;
    }
}
