/*
 * Swaps characters between Tai Le and Shan one char at a time, looking each char up in one table
 * string and taking the char at the same index in the other.
 */
package app.converter.shan;

/**
 * Tai Le and Shan (Myanmar script) letters paired by their Unicode names: TAI LE LETTER KA and
 * MYANMAR LETTER SHAN KA, TAI LE LETTER E and MYANMAR VOWEL SIGN SHAN E, TAI LE LETTER TONE-2
 * and MYANMAR SIGN SHAN TONE-2, and so on. A character with no counterpart passes unchanged.
 */
public class ShanConverter {
    // KA THA PHA FA HA KHA NA A, E, TONE-2 TONE-3 TONE-5 TONE-6; then the letters Shan shares with
    // Myanmar (NGA SA YA TA LA PA MA) and the vowels I U AI, paired with MYANMAR LETTER or VOWEL SIGN
    private static final String TAI_LE = "\u1950\u1957\u195a\u195c\u195e\u1960\u1962\u1963\u196b\u1970\u1971\u1973\u1974"
            + "\u1952\u1954\u1955\u1956\u1958\u1959\u195b\u1964\u1967\u196d";
    /**
     * Must keep the same length and order as TAI_LE, since index k in one string is the
     * counterpart of index k in the other.
     */
    private static final String SHAN = "\u1075\u1080\u107d\u107e\u1081\u1076\u107c\u1022\u1084\u1087\u1088\u1089\u108a"
            + "\u1004\u101e\u101a\u1010\u101c\u1015\u1019\u102d\u102f\u1032";

    /** Tai Le to Shan. */
    public static String toShan(String text) {
        return map(text, TAI_LE, SHAN);
    }

    /** Shan to Tai Le. */
    public static String toTaiLe(String text) {
        return map(text, SHAN, TAI_LE);
    }

    private static String map(String text, String from, String to) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int k = from.indexOf(c);
            sb.append(k < 0 ? c : to.charAt(k));
        }
        return sb.toString();
    }
}
