/*
 * Scores text with fixed tables to decide which encoding it is in, without a model. isZawgyi sums
 * signed scores of adjacent character pairs, isUnicode sums negative scores of single characters,
 * and isLikelyUnicode counts pairs from a second table against a threshold that grows with length.
 * Both pair tables are static, built on first use and kept for later calls; the per-character
 * table is rebuilt on each isUnicode call.
 */
package app.converter.detect;

import java.util.HashMap;

public class ZawgyiRules {
    // Bigram scores for isZawgyi; positive values favour Zawgyi
    private static HashMap<String, Integer> zawgyiBigrams;

    /**
     * Pair scores for hasUnicodeBigrams; every entry is 1, and the map stays null until
     * addUnicodeTailPairs first runs.
     */
    private static HashMap<String, Integer> unicodeBigrams;

    /**
     * The arrays below are only read while the pair tables are built.
     */
    private static final String[] leadConsonants = new String[] {
            "\u1075", "\u1077", "\u1076", "\ua9e0", "\u1004", "\u1078", "\uaa61", "\u101e", "\u1080", "\u107a",
            "\u1010", "\u107b", "\u1011", "\uaa6a", "\u107c", "\ua9e3", "\u1015", "\u107f", "\u107d", "\u107e",
            "\u1019", "\u101a", "\u101b", "\u101c", "\uaa6e", "\u101d", "\u1081", "\u1022" };

    private static final String[] baseConsonants = new String[] {
            "\u1075", "\u1077", "\u1076", "\ua9e0", "\u1078", "\uaa61", "\u1080", "\u107a",
            "\u107b", "\uaa6a", "\u107c", "\ua9e3", "\u107f", "\u107d", "\u107e", "\uaa6e",
            "\u1081", "\u1022" };

    private static final String[] stackMarks = new String[] { "\u1087", "\u1088", "\u1089", "\u108a" };

    private static final String[] vowelSigns = new String[] { "\u103a", "\u102f", "\u1030", "\u1086", "\u1082", "\u102d", "\u102e", "\u1035", "\u1085", "\u1062", "\u1083", "\u103d", "\u1031", "\u1084" };

    private static final String[] tailChars = new String[] { "\u1085", "\u1035", "\u1082", "\u1083", "\u1062", "\u200b\u1084", "\u1086" };

    private static final String[] onsetConsonants = new String[] { "\u1000", "\u1001", "\u1002", "\u1003", "\u1005", "\u1006", "\u1007", "\u1008", "\u100a", "\u1012", "\u1013", "\u1014", "\u1016", "\u1017", "\u1018",
            "\u101f" };

    private static final String[] lowVowels = new String[] { "\u1032", "\u102c", "\u102b", "\u1033", "\u1034" };

    private static final String[] zawgyiSpecific = new String[] { "\u1075", "\u1076", "\u1078", "\u107a", "\u107c", "\u107d", "\u1087", "\u1088", "\u1089", "\u108a", "\u1086", "\u1085", "\u1062", "\u1091", "\u1092", "\u1094",
            "\u1095", "\u1096", "\u106c", "\u1090", "\u1079", "\u107b", "\u1077", "\u1060", "\u1061", "\u1063", "\u1065", "\u1068", "\u1069", "\u106d", "\u1070", "\u1071", "\u1072", "\u1073", "\u1074", "\u1066", "\u1067" };

    private static final String[] stackableSigns = new String[] { "\u1080", "\u107f", "\u107e", "\u1081", "\u1082", "\u1083" };

    private static final String[] unicodeOnsets = new String[] { "\uaa00", "\uaa01", "\u1004", "\uaa05", "\u101e", "\uaa09", "\u1010", "\u1011", "\uaa13", "\u1015", "\uaa15", "\uaa18", "\u1019", "\u101a", "\u101b", "\u101c", "\u101d",
            "\uaa1f", "\uaa21", "\uaa12", "\uaa03", "\uaa20", "\uaa17", "\uaa08", "\uaa02", "\uaa0e", "\uaa11", "\uaa07" };

    private static final String[] unicodeTails = new String[] { "\uaa32", "\uaa33", "\u1038", "\uaa35", "\uaa36" };

    /**
     * Fills the Zawgyi table once; the null check lets every scoring call invoke it cheaply.
     * addOnsetPairs runs second, so any key it shares with addCoreBigrams ends up at -1, because
     * HashMap.put replaces the earlier value.
     */
    private static void ensureZawgyiBigrams() {
        if (zawgyiBigrams == null) {
            zawgyiBigrams = new HashMap<>();
            addCoreBigrams();
            addOnsetPairs();
        }
    }

    /**
     * Adds +1 keys: each base consonant alone, which the one-character case of zawgyiScore uses,
     * both orders of every lead and base pair, lead followed by tail, vowel sign followed by stack
     * mark, and base consonant followed by vowel sign. The single-key put sits inside the outer
     * loop and repeats, which only rewrites the same value.
     */
    private static void addCoreBigrams() {
        for (int a = 0; a < leadConsonants.length; a++) {
            for (int b = 0; b < baseConsonants.length; b++) {
                zawgyiBigrams.put(baseConsonants[b], 1);
                zawgyiBigrams.put(leadConsonants[a] + baseConsonants[b], 1);
                zawgyiBigrams.put(baseConsonants[b] + leadConsonants[a], 1);
            }
        }

        for (int a = 0; a < leadConsonants.length; a++) {
            for (int t = 0; t < tailChars.length; t++)
                zawgyiBigrams.put(leadConsonants[a] + tailChars[t], 1);
        }

        for (int v = 0; v < vowelSigns.length; v++) {
            for (int sm = 0; sm < stackMarks.length; sm++)
                zawgyiBigrams.put(vowelSigns[v] + stackMarks[sm], 1);
        }

        for (int c = 0; c < baseConsonants.length; c++) {
            for (int v = 0; v < vowelSigns.length; v++)
                zawgyiBigrams.put(baseConsonants[c] + vowelSigns[v], 1);
        }
    }

    /**
     * Adds -1 keys for each onset consonant: onset then an entry of zawgyiSpecific and the
     * reverse, an entry of zawgyiSpecific then a low vowel, and stackable sign then onset. The
     * low-vowel keys do not involve the onset and are rewritten once per onset.
     */
    private static void addOnsetPairs() {
        for (int ons1 = 0; ons1 < onsetConsonants.length; ons1++) {
            for (int ons2 = 0; ons2 < zawgyiSpecific.length; ons2++) {
                zawgyiBigrams.put(onsetConsonants[ons1] + zawgyiSpecific[ons2], -1);
                zawgyiBigrams.put(zawgyiSpecific[ons2] + onsetConsonants[ons1], -1);

                for (int v = 0; v < lowVowels.length; v++)
                    zawgyiBigrams.put(zawgyiSpecific[ons2] + lowVowels[v], -1);
            }

            for (int ss = 0; ss < stackableSigns.length; ss++)
                zawgyiBigrams.put(stackableSigns[ss] + onsetConsonants[ons1], -1);
        }
    }

    /**
     * Builds the Unicode table once: each entry of unicodeOnsets followed by one fixed mark, and
     * one fixed sign followed by each entry of unicodeTails, all scored 1.
     */
    private static void addUnicodeTailPairs() {
        if (unicodeBigrams == null) {
            unicodeBigrams = new HashMap<>();
            for (String uonset : unicodeOnsets)
                unicodeBigrams.put(uonset + "\u103d", 1);
            for (String uutail : unicodeTails)
                unicodeBigrams.put("\u103a" + uutail, 1);
        }
    }

    /**
     * Sums the table scores of adjacent pairs, so a pair missing from the table adds 0. An empty
     * string skips both branches and scores 0, which isZawgyi reads as not Zawgyi.
     */
    private static double zawgyiScore(String text) {
        double score = 0.0D;
        ensureZawgyiBigrams();
        // One character has no pairs, so it is looked up alone. Only base consonants have single
        // keys, so a lone base consonant scores 1 and any other single character scores 0.
        if (text.length() == 1) {
            if (zawgyiBigrams.get(text) != null)
                score = (zawgyiBigrams.get(text));
            return score;
        }
        // Stops early once the score leaves the range -5..5
        for (int i = 1; i < text.length(); i++) {
            // Example: three characters whose two pairs score 1 and -1 total 0, which isZawgyi
            // treats as not Zawgyi.
            String bg = text.charAt(i - 1) + "" + text.charAt(i);
            if (zawgyiBigrams.get(bg) != null)
                score += zawgyiBigrams.get(bg);
            if (score > 5.0D || score < -5.0D)
                return score;
        }
        return score;
    }

    /**
     * Sums the -1 character scores over at most the first 100 chars. Any listed char in that
     * prefix makes the result negative and isUnicode true, while text without one scores 0. The
     * loop stops once the sum drops below -5, since the sign can no longer change.
     */
    private static double unicodeScore(String text) {
        double score = 0.0D;
        // The table is built anew on each call and discarded afterwards.
        HashMap<Integer, Integer> characterScores = buildUnicodeCharScores();
        double textlen;
        if (text.length() > 100) {
            textlen = 100.0D;
        } else {
            textlen = text.length();
        }
        for (int i = 0; i < textlen; i++) {
            char chr = text.charAt(i);
            if (characterScores.get(Integer.valueOf(chr)) != null)
                score += characterScores.get(Integer.valueOf(chr));
            if (score < -5.0D)
                break;
        }
        return score;
    }

    /**
     * Counts table pairs within the first 200 chars and requires more than floor(2 percent of that
     * length). Example: 200 chars gives floor(4.0) = 4, so 5 matches are needed; 40 chars gives
     * floor(0.8) = 0, so one match is enough. Text of 0 or 1 chars has no pairs and returns false.
     */
    private static boolean hasUnicodeBigrams(String text) {
        addUnicodeTailPairs();
        int lim = (text.length() > 200) ? 200 : text.length();
        int score = 0;
        for (int i = 1; i < lim; i++) {
            String bg = text.charAt(i - 1) + "" + text.charAt(i);
            if (unicodeBigrams.get(bg) != null)
                score += unicodeBigrams.get(bg);
        }
        return (score > Math.floor((lim * 0.02D)));
    }

    /**
     * Every listed code point scores -1 and there are no positive entries, so unicodeScore can
     * never exceed 0.
     */
    private static HashMap<Integer, Integer> buildUnicodeCharScores() {
        HashMap<Integer, Integer> characterScores = new HashMap<>();
        characterScores.put(Integer.valueOf(43552), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43523), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43538), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43576), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43522), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43542), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43534), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43537), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43527), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43533), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43532), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43531), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43530), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43554), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43543), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43528), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43526), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43579), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43588), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43587), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43586), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43585), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43584), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43583), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43582), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43581), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43580), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43555), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43556), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43569), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43564), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43568), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43566), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43567), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43574), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43573), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43572), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43571), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43570), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43553), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43551), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43544), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43541), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43539), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43529), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43525), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43521), Integer.valueOf(-1));
        characterScores.put(Integer.valueOf(43520), Integer.valueOf(-1));
        return characterScores;
    }

    /**
     * True only for a strictly positive pair score; a total of 0, including empty text, counts as
     * not Zawgyi.
     */
    public static boolean isZawgyi(String text) {
        return (zawgyiScore(text) > 0.0D);
    }

    /**
     * True when the first 100 chars hold at least one char from the per-character table.
     */
    public static boolean isUnicode(String text) {
        return (unicodeScore(text) < 0.0D);
    }

    public static boolean isLikelyUnicode(String text) {
        return hasUnicodeBigrams(text);
    }
}
