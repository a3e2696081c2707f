/*
 * Scores how likely a string is Zawgyi rather than Unicode. The constructor checks a header and
 * loads a weight matrix from a stream. stateOf maps each code point to a row or column of that
 * matrix. probability walks the text, sums the weights of consecutive state pairs and turns the
 * sum into a probability. After loading, the matrix is only read, so one instance can score any
 * number of texts.
 */
package app.converter.detect;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A two-class Markov chain over Myanmar code points. Each matrix entry is the log probability of
 * a transition under Unicode minus its log probability under Zawgyi.
 */
class MarkovModel {
    private final WeightMatrix matrix;

    /**
     * Reads a magic long ("UZMODEL "), a version int that must be 1, then the WeightMatrix.
     */
    MarkovModel(InputStream inputStream) throws IOException {
        DataInputStream dis = new DataInputStream(inputStream);
        long magic = dis.readLong();
        if (magic != 0x555A4D4F44454C20L)
            throw new IOException(String.format("Unexpected magic number; expected %016X but got %016X", 0x555A4D4F44454C20L, magic));
        int version = dis.readInt();
        if (version != 1)
            throw new IOException(String.format("Unexpected serial version number; expected %08X but got %08X", 1, version));
        // DataInputStream adds no buffering, so the matrix reads from the underlying stream
        // starting right after the version int.
        this.matrix = new WeightMatrix(inputStream);
    }

    /**
     * States: 0 for any other character, then U+1000..U+103F, U+104A..U+109F, U+AA60..U+AA7F,
     * U+A9E0..U+A9FF and the spaces U+2000..U+200B, in that order. The matrix is 227 wide.
     */
    private static int stateOf(int cp) {
        // Worked: U+104A gives 65, one past U+103F's 64, and U+200B gives 226, the last of the 227
        // states; the digits U+1040..U+1049 fall through to 0.
        if (cp >= 0x1000 && cp <= 0x103F)
            return cp - 0x1000 + 1;
        if (cp >= 0x104A && cp <= 0x109F)
            return cp - 0x104A + 65;
        if (cp >= 0xAA60 && cp <= 0xAA7F)
            return cp - 0xAA60 + 151;
        if (cp >= 0xA9E0 && cp <= 0xA9FF)
            return cp - 0xA9E0 + 183;
        if (cp >= 0x2000 && cp <= 0x200B)
            return cp - 0x2000 + 215;
        return 0;
    }

    /**
     * The probability that the text is Zawgyi. The walk starts and ends in state 0 and skips 0 to
     * 0 steps; text with no other step (no Myanmar character) gives negative infinity. maximized
     * is taken for the caller's signature; there is one way to score, so it changes nothing.
     */
    double probability(String text, boolean maximized) {
        double sum = 0.0D;
        boolean seen = false;
        int prev = 0;
        for (int i = 0; i <= text.length(); ) {
            int cp = (i == text.length()) ? 0 : text.codePointAt(i);
            int state = (i == text.length()) ? 0 : stateOf(cp);
            if (prev != 0 || state != 0) {
                sum += this.matrix.valueAt(prev, state);
                seen = true;
            }
            prev = state;
            // Steps over a whole surrogate pair, so a supplementary code point such as an emoji
            // counts once, as state 0.
            i += (i == text.length()) ? 1 : Character.charCount(cp);
        }
        if (!seen)
            return Double.NEGATIVE_INFINITY;
        // With sum equal to log(PU/PZ) this is PZ/(PZ+PU): a sum of 0 gives 0.5, and ln 3 gives
        // 0.25.
        return 1.0D / (1.0D + Math.exp(sum));
    }
}
