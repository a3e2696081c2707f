package it.ixranix.tmktaikeyboard.maokeyboard;

import android.view.inputmethod.InputConnection;

public class MyanmarInputHandler extends KeyboardLayout {

    /**
     * active: set once a consonant has been composed after 4145, which lets later marks stack onto
     * it through canStack. It is cleared by a new 4145, a restricted key, a second consonant or
     * empty text.
     */
    private static boolean active = false;
    /**
     * expected: set when 4153 is typed during an active composition. The next consonant then
     * replaces the two chars before the cursor.
     */
    private static boolean expected = false;
    /**
     * eof: set when 4145 is committed with its leading zero-width space. It tells composeVowel to
     * delete both chars, not just one.
     */
    private static boolean eof = false;
    private static boolean stacked = false;
    /**
     * stackSize counts the marks held in stack, and stackTop is the next free index in history.
     */
    private static short stackSize = 0;
    private static int stackTop = 0;
    /**
     * history receives the marks collectStack finds, nearest to the cursor first. stack holds the
     * marks composed after the consonant, oldest first, and canStack reads its last entry.
     */
    private static final int[] history = new int[3];
    private static final int[] stack = new int[3];
    private final MaoKeyboardService keyboard;
    private final int[] exceptions = {};

    public MyanmarInputHandler(MaoKeyboardService keyboard, int layout) {
        super(keyboard, layout);
        this.keyboard = keyboard;
    }

    private void replaceWithVowel(InputConnection ic, boolean isConsonant) {
        ic.deleteSurroundingText(2, 0);
        String replacement = isConsonant ? String.valueOf(new char[]{}) : String.valueOf('\u1031');
        ic.commitText(replacement, 1);
    }

    private void replaceZFMWithVowel(InputConnection ic) {
        ic.deleteSurroundingText(3, 0);
        String replacement = String.valueOf('\u1031');
        ic.commitText(replacement, 1);
    }

    // Walks back over the marks before the cursor, recording them, until a consonant or the text start is reached.
    private boolean collectStack(InputConnection ic) {
        // i starts at 2, so the first ++i reads three chars. charAt(0) of each longer read is the
        // next char further back. The loop stops on a consonant, a word separator or a non-mark,
        // or when the read stops growing because the text start is reached. Each mark is counted
        // in stackSize and pushed to history.
        int i = 2;
        CharSequence c = ic.getTextBeforeCursor(2, 0);
        if (c == null) {
            c = "";
        }
        // The char before the one at the cursor, which in onDelete is 4145.
        int p = c.charAt(0);
        int previousLength = 0;
        int currentLength = 1;
        do {
            if (isConsonant(p)) break;
            if (MaoKeyboardService.isWordSeparator(p)) break;
            if (previousLength == currentLength) break;
            if (!isSpecialMark(p)) break;
            stackSize++;
            push(p);
            stacked = true;
            active = true;
            CharSequence s = ic.getTextBeforeCursor(++i, 0);
            previousLength = currentLength;
            currentLength = s.length();
            p = Integer.valueOf(s.charAt(0));
        } while (true);
        if (isConsonant(p)) {
            return true;
        }
        // Stopped without a consonant, either on some other char or at the start of the text.
        // There is nothing to recompose, so all stacking state is reset.
        if (!isSpecialMark(p) && !isConsonant(p) || previousLength == currentLength) {
            stacked = false;
            active = false;
            stackSize = 0;
            stackTop = 0;
            return false;
        }
        return true;
    }

    private boolean isConsonant(int code) {
        // Consonants are 4096–4129 and 4176–4181 inclusive.
        return (code >= 4176 && code <= 4181) || (code > 4095 && code < 4130);
    }

    private boolean inExceptions(int code) {
        for (int exception : exceptions) {
            if (exception == code) {
                return true;
            }
        }
        return false;
    }

    private boolean isStackMark(int code) {
        return code == 4156 || code == 4155 || code == 4157 || code == 4158;
    }

    private boolean isSpecialMark(int code) {
        // 4155 to 4158 inclusive, the same four values isStackMark lists.
        return code > 4154 && code < 4159;
    }

    private boolean isDigit(int code) {
        return code >= 4160 && code < 4170;
    }

    private boolean isRestricted(int code) {
        return code == 4139 ||
               code == 4140 ||
               code == 4151 ||
               code == 4152;

    }

    private boolean isZeroWidthSpace(int code) {
        return code == 8203;
    }

    /**
     * A mark can join only while active, and the first mark is always accepted. After that, at
     * most three marks are allowed, nothing may follow 4158, only 4158 may follow 4157, and 4155
     * or 4156 may not follow 4155 or 4156. Example: stack [4155] with p=4157 is accepted, but
     * stack [4157] with p=4156 is refused.
     */
    private boolean canStack(int p) {
        if (!active) return false;
        if (!stacked) return true;
        if (stackSize > 2) return false;
        if (stack[stackSize - 1] == 4158) return false;
        else if (stack[stackSize - 1] == 4157 && p != 4158) {
            return false;
        } else {
            return ((stack[stackSize - 1] != 4155 || p != 4156) &&
                    (stack[stackSize - 1] != 4156 || p != 4155) &&
                    (stack[stackSize - 1] != 4155 || p != 4155) &&
                    (stack[stackSize - 1] != 4156 || p != 4156));
        }
    }

    /**
     * Example: after typing 4145 the text ends with a zero-width space and 4145, and eof is set.
     * Typing 4096 sets active, and composeVowel deletes both chars, giving 4096 then 4145. Typing
     * 4155 next passes canStack, is stored in stack[0] and deletes only 4145, giving 4096, 4155,
     * 4145.
     */
    private String handleLetter(int p, InputConnection ic, Integer lastChar) {
        // 4153 typed during an active composition is returned as-is and arms expected for the next
        // key.
        if (p == 4153 & active) {
            active = false;
            expected = true;
            return String.valueOf((char) p);
        }
        if (expected) {
            if (isConsonant(p)) {
                active = true;
                ic.deleteSurroundingText(2, 0);
                String consonant = String.valueOf(new char[]{'\u1039', (char) p, '\u1031'});
                expected = false;
                return consonant;
            }
            expected = false;
        }
        if (isRestricted(p)) {
            active = false;
            stackSize = 0;
            stacked = false;
            expected = false;
            return String.valueOf((char) p);
        }
        // Everything below applies only when the key directly follows 4145; any other key passes
        // through unchanged.
        if (lastChar != 4145) {
            return String.valueOf((char) p);
        }
        if (keyboard.doubleTap) {
            char char2 = ic.getTextBeforeCursor(2, 0).charAt(0);
            if (inExceptions(p)) {
                if (lastChar == 4145) {
                    if (!isConsonantOrMark(char2)) {
                        active = false;
                    }
                }
            }
        }
        // A consonant typed while a composition is active ends it and is returned unchanged,
        // leaving the earlier 4145 in place.
        if (isConsonant(p) && active) {
            active = false;
            stacked = false;
            stackSize = 0;
            return String.valueOf((char) p);
        }
        if (isConsonant(p)) {
            if (!active) {
                active = true;
                return composeVowel(p, ic);
            } else {
                active = false;
                return String.valueOf((char) p);
            }
        }
        if (isSpecialMark(p)) {
            if (canStack(p)) {
                // The mark is recorded for later canStack checks before composeVowel moves it in
                // front of 4145.
                stack[stackSize] = p;
                stackSize++;
                stacked = true;
                return composeVowel(p, ic);
            }
        }
        return String.valueOf((char) p);
    }

    private void push(Integer mark) {
        history[stackTop] = mark;
        stackTop++;
    }

    private String composeVowel(int p, InputConnection ic) {
        int prevChar = Integer.valueOf(ic.getTextBeforeCursor(2, 0).charAt(0));
        if (!eof && !isZeroWidthSpace(prevChar)) {
            ic.deleteSurroundingText(1, 0);
        } else {
            eof = false;
            ic.deleteSurroundingText(2, 0);
        }
        return String.valueOf(new char[]{(char) p, '\u1031'});
    }

    private boolean isConsonantOrMark(int prevChar) {
        return isConsonant(prevChar) || isStackMark(prevChar);
    }

    public String onCharInput(int p, InputConnection ic) {
        CharSequence sBefore1Char = ic.getTextBeforeCursor(1, 0);
        if (sBefore1Char == null) {
            sBefore1Char = "";
        }
        if (sBefore1Char.length() > 0) {
            Integer lastChar = (int) sBefore1Char.charAt(0);
            // Typing 4145 always resets all composition state and sets eof. It is returned after a
            // zero-width space, which marks where the composition starts.
            if (p == 4145) {
                eof = true;
                active = false;
                stackSize = 0;
                stacked = false;
                expected = false;
                return String.valueOf(new char[]{'\u200b', (char) p});
            }
            if (lastChar == 4150 && p == 4143){
                ic.deleteSurroundingText(1,0);
                return String.valueOf(new char[]{'\u102f', '\u1036'});
            }
            if (lastChar == 4101 && p == 4155){
                ic.deleteSurroundingText(1, 0);
                return String.valueOf('\u1008');
            }
            if (lastChar == 4133 && p == 4140){
                ic.deleteSurroundingText(1, 0);
                return String.valueOf(new char[]{'\u1009', '\u102c'});
            }
            if (lastChar == 4133 && p == 4142){
                ic.deleteSurroundingText(1, 0);
                return String.valueOf('\u1026');
            }
            if (lastChar == 4133 && p == 4154){
                ic.deleteSurroundingText(1, 0);
                return String.valueOf(new char[]{'\u1009', '\u103a'});
            }
            if (lastChar == 4154 && p == 4151){
                ic.deleteSurroundingText(1, 0);
                return String.valueOf(new char[]{'\u1037', '\u103a'});
            }
            return handleLetter(p, ic, lastChar);
        } else {
            // With no text before the cursor, all state is reset and the key is returned
            // unchanged.
            active = false;
            stackSize= 0;
            stacked = false;
            expected = false;
            return String.valueOf((char) p);
        }
    }

    public void onDelete(InputConnection ic) {
        CharSequence textBeforeCursor = ic.getTextBeforeCursor(1, 0);
        CharSequence doubleCharBC;
        Integer lastChar;
        char previousChar;
        Integer previousCharCode;
        if (textBeforeCursor == null) {
            textBeforeCursor = "";
        }
        if (textBeforeCursor.length() > 0) {
            lastChar = ((int) textBeforeCursor.charAt(0));
            if (lastChar == 4145) {
                active = false;
                stacked = false;
                stackSize = 0;
                stackTop = 0;
                previousChar = ic.getTextBeforeCursor(2, 0).charAt(0);
                previousCharCode = Integer.valueOf(previousChar);
                if (isSpecialMark(previousChar)) {
                    collectStack(ic);
                    if (active) {
                        replaceWithVowel(ic, false);
                        // Example: text consonant, m1, m2, 4145 gives history [m2, m1] and
                        // stackSize 2. After m2 is deleted, both counters drop to 1, and the loop
                        // copies history[1] (m1) into stack[0].
                        --stackSize;
                        --stackTop;
                        if (stackSize <= 0) {
                            stacked = false;
                        }
                        for (int x = 0; x < stackSize; x++) {
                            stack[x] = history[stackTop];
                            stackTop--;
                        }
                        if (stackSize < 0) {
                            stackSize = 0;
                        }
                    } else ic.deleteSurroundingText(1, 0);
                } else if (isZeroWidthSpace(previousCharCode)) {
                    active = true;
                    ic.deleteSurroundingText(2, 0);
                } else if (isConsonant(previousChar)) {
                    doubleCharBC = ic.getTextBeforeCursor(3, 0);
                    char beforeChar = doubleCharBC.length() == 3 ? doubleCharBC.charAt(0) : (char) 0;
                    if (beforeChar == '\u1039') {
                        replaceZFMWithVowel(ic);
                    } else {
                        replaceWithVowel(ic, true);
                    }
                    active = false;
                    stacked = false;
                    stackSize = 0;
                } else {
                    ic.deleteSurroundingText(1, 0);
                }
            } else if (!(isDigit(lastChar))) {
                previousChar = ic.getTextBeforeCursor(2, 0).charAt(0);
                previousCharCode = Integer.valueOf(previousChar);
                doubleCharBC = ic.getTextBeforeCursor(3, 0);
                char beforeChar = doubleCharBC != null && doubleCharBC.length() == 3 ? doubleCharBC.charAt(0) : (char) 0;
                if (previousCharCode == 4145) {
                    // Deleting the char right after a 4145 re-enables active unless the char
                    // before that 4145 is a zero-width space.
                    active = beforeChar != '\u200b';
                }
                MaoKeyboardService.deleteCharBefore(ic);
            } else {
                Integer secondLastChar = Integer.valueOf(ic.getTextBeforeCursor(2, 0).charAt(0));
                // Deleting a char in 4160–4169 that directly follows 4145 clears active.
                if (secondLastChar == 4145) active = false;
                ic.deleteSurroundingText(1, 0);
            }
        } else {
            ic.deleteSurroundingText(1, 0);
        }
        // The next collectStack then fills history again from index 0.
        stackTop = 0;
    }
}
