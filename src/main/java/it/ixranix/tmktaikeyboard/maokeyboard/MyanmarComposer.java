package it.ixranix.tmktaikeyboard.maokeyboard;

import android.content.Context;
import android.view.inputmethod.InputConnection;

/**
 * Composes Myanmar-script input by editing the text before the cursor through the InputConnection.
 * Each compose method returns the text the caller should commit, after any deletions it has
 * already made.
 */
public class MyanmarComposer extends KeyboardLayout {

    /**
     * This flag is static, so every instance shares it. It is set when a mark (4145 or 4228) has
     * just been moved after a consonant, and it decides how the next consonant or 4154 is treated.
     */
    private static boolean pendingMark = false;

    public MyanmarComposer(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }


    private void commitSyllable(int key, InputConnection ic, boolean insertZWS) {
        ic.deleteSurroundingText(2, 0);
        final String text = insertZWS
                ? String.valueOf(new char[] { '\u200B', (char) key }) // ZWSP + consonant
                : String.valueOf((char) key); // normal sequence
        ic.commitText(text, 1);
    }

    private String composeChar(int key, InputConnection ic) {
        CharSequence before1 = ic.getTextBeforeCursor(1, 0);
        if(before1 == null)before1 = "";

        if (isMedialPrefix(key)) {
            // Cas 2 : mediale à gauche -> on committe direct
            pendingMark = false;
            return String.valueOf((char)key);
        }

        if ( before1.length() > 0) {
            Integer lastChar = (int)before1.charAt(0);

            if (lastChar == 4145 || lastChar == 4228) {
                // lastChar est une marque
                if(isPrefixChar(key)){
                    // Only the first consonant after a mark takes the mark. A second consonant
                    // typed while pendingMark is true is appended plainly, and the flag is
                    // cleared.
                    if (!pendingMark) {
                        pendingMark = true;
                        // remplacer mark par cluster
                        return replaceWithPair(key, lastChar, ic);
                    } else {
                        pendingMark = false;
                        return String.valueOf((char)key);
                    }
                } else if ( (key == 4154) && pendingMark) {
                    pendingMark = false;
                    return combineWithNext(key, ic);
                } else if(isMedialChar(key) ){

                    // Example: the text ends "C,4145" and 4155 is typed. combineWithNext deletes
                    // the mark and returns "4155,4145", giving "C,4155,4145". Nothing is combined
                    // when the character two back equals key.
                    CharSequence before2 = ic.getTextBeforeCursor(2, 0);
                    if(before2 != null && before2.length() > 1){
                        Integer secondLastChar = (int)before2.charAt(0);
                        if(secondLastChar != key){
                            return combineWithNext(key, ic);
                        }
                    }
                }
            }
            // Any other key after a mark is simply appended, and pendingMark keeps its value.
            return String.valueOf((char)key);
        }
        // Reached when nothing precedes the cursor.
        pendingMark = false;
        return String.valueOf((char)key);
    }

    // Détection de la consonne préfixe
    private boolean isPrefixChar(int c) {
        return  MaoKeyboardService.isKhamtiConsonant(c);
    }

    private boolean isMedialChar(int c) {
        return (c == 4155 || c == 4156);
    }

    // Détection de la mediale qui fait aussi office de préfixe
    private boolean isMedialPrefix(int c) {
        return isPrefixChar(c) && isMedialChar(c);
    }

    private boolean isZeroWidthSpace(int c) {
        return (c == 8203);
    }

    // Supprime les deux derniers caractères et renvoie <touche courante><touche précédente>
    private String replaceWithPair(int currentKey, int prevKey, InputConnection ic) {
        ic.deleteSurroundingText(2, 0);
        return String.valueOf(new char[] { (char)currentKey, (char)prevKey });
    }


    /**
     * Puts key in front of the last character: it deletes that one character and returns key
     * followed by it. With fewer than two characters before the cursor, it deletes nothing and
     * returns key alone.
     */
    private String combineWithNext(int key, InputConnection ic) {

        CharSequence before2 = ic.getTextBeforeCursor(2, 0);
        if(before2.length() == 2){
            char currentChar = before2.charAt(1);
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] {(char) key, currentChar });
        }else {
            return String.valueOf((char)key);
        }
    }

    public void onDelete(InputConnection ic) {
        handleDelete(ic);
    }

    /**
     * This is the entry point for each typed key. With no text before the cursor, it returns the
     * key unchanged and clears pendingMark.
     */
    public String composeKey(int key, InputConnection ic) {


        CharSequence before1 = ic.getTextBeforeCursor(1, 0);
        if(before1 == null)before1 = "";
        Integer lastChar = null;
        if (before1.length() > 0) {
            lastChar = (int) before1.charAt(0);
        } else if (before1.length() == 0) {
            pendingMark = false;
            return String.valueOf((char)key);
        }

        // 4145 ou 4228 ==> zero-width space + la touche
        if( key == 4145 || key == 4228){
            String strKey = String.valueOf(new char[] {'\u200B', (char) key  });
            pendingMark = false;
            return strKey;
        }

        // 4154 puis 4226 => les deux caractères dans l'ordre inverse
        if (lastChar == 4154 && key == 4226) {
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] { '\u1082', '\u103A' });
        }
        // 4230 puis 4194 => les deux caractères dans l'ordre inverse
        else if (lastChar == 4230 && key == 4194) {
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] { '\u1062', '\u1086' });
        }
        // 4144 puis 4141 => les deux caractères dans l'ordre inverse
        else if (lastChar == 4144 && key == 4141){
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] { '\u102D', '\u1030' });
        }
        // 4143 puis 4141 => les deux caractères dans l'ordre inverse
        else if (lastChar == 4143 && key == 4141){
            ic.deleteSurroundingText(1, 0);
            return String.valueOf(new char[] { '\u102D', '\u102F' });
        }

        return composeChar(key, ic);
    }

    private void handleDelete(InputConnection ic) {
        // récupère le caractère juste avant le curseur
        CharSequence before1 = ic.getTextBeforeCursor(1, 0);
        if (before1 == null) before1 = "";

        if (before1.length() > 0) {
            Integer lastChar = (int)before1.charAt(0);

            if (lastChar == 4145 || lastChar == 4228) {
                pendingMark = false;

                CharSequence before2 = ic.getTextBeforeCursor(2, 0);
                Integer secondLastChar = before2 != null ? (int)before2.charAt(0) : 0;

                // Medial + mark: both characters are deleted and the mark alone is recommitted.
                // Deleting therefore removes the medial and keeps the mark.
                if (isMedialChar(secondLastChar)) {

                    pendingMark = true;
                    commitSyllable(lastChar, ic, false);

                } else if (isPrefixChar(secondLastChar)) {
                    // Cas 2 (prefix + creak) → split à 2 caractères
                    pendingMark = false;
                    commitSyllable(lastChar, ic, true);
                } else if (isZeroWidthSpace(secondLastChar)) {
                    // Split explicit (ZWSP glyph déjà dans le texte)
                    pendingMark = true;
                    ic.deleteSurroundingText(2, 0);
                } else {
                    // Aucun cas particulier → delete standard
                    ic.deleteSurroundingText(1, 0);
                }

                return;
            }else {
                // Cluster normal ou consonne seule → delete standard
                // On vérifie d'abord si la clé précédente est le composant droit d'un tandem
                CharSequence before2 = ic.getTextBeforeCursor(2, 0);
                Integer secondLastChar = before2 != null ? (int)before2.charAt(0) : 0;
                // These are the pairs composeKey writes in swapped order, e.g. 4226 then 4154, and
                // one delete removes both characters.
                if (before2 != null && before2.length() == 2 &&
                        ((lastChar == 4154 && secondLastChar == 4226) ||
                                (lastChar == 4144 && secondLastChar == 4141) ||
                                (lastChar == 4143 && secondLastChar == 4141))) {
                    // Delete as a tandem: remove 2 chars
                    ic.deleteSurroundingText(2, 0);
                } else {
                    // Peek three characters back
                    CharSequence before3 = ic.getTextBeforeCursor(3, 0);
                    char thirdLastChar = '\0';
                    if (before3 != null && before3.length() == 3) {
                        thirdLastChar = before3.charAt(0);
                    }

                    // If the character before the last one is 4145 or 4228
                    if (secondLastChar == 4145 ||
                            secondLastChar == 4228) {
                        if (thirdLastChar == '\u200B') {
                            // If we have two characters before (excluding the 4145/4228),
                            // check if the first one is ZWSP (\u200B).
                            // In that case, we keep pending==false.
                            pendingMark = false;
                        } else {
                            // Otherwise (the 4145/4228 follows a normally rendered consonant),
                            // we want pending==true.
                            pendingMark = true;
                        }
                    }

                    // Now perform the normal delete
                    MaoKeyboardService.deleteCharBefore(ic);
                }
            }
        } else {
            // Cluster normal ou consonne seule → delete standard
            ic.deleteSurroundingText(1, 0);
        }


    }

}
