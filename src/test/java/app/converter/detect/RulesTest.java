/*
 * Pins the behaviour the detectors rest on: the rule-based checks on short samples, MarkovModel
 * against the ZawgyiDetector library on the same texts, and WeightMatrix refusing a bad header.
 * The model loads from the app's raw resource, so the comparison with the library also checks that
 * resource and the state order in stateOf.
 */
package app.converter.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import app.text.taile.TaiLeText;
import com.google.myanmartools.ZawgyiDetector;
import it.ixranix.tmktaikeyboard.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the conversions rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    static final String ZAWGYI = "\u1019\u103c\u1014\u1039\u1019\u102c \u1005\u102c";
    static final String UNICODE = "\u1019\u103c\u1014\u103a\u1019\u102c \u1005\u102c";
    static final String SHAN = "\u1075\u1022\u1087 \u1081\u1022";
    static final String TAI_LE = "\u1950\u1963\u1970 \u195e\u1963";

    private static String times(String s, int n) {
        // Replacing each of n null chars with s gives s repeated n times, and n of 0 gives the
        // empty string.
        return new String(new char[n]).replace("\0", s);
    }

    @Test
    public void rulesJudgeTheSamples() {
        assertTrue(ZawgyiRules.isZawgyi(SHAN));
        assertTrue(ZawgyiRules.isZawgyi("\u1075"));
        assertFalse(ZawgyiRules.isZawgyi("\u1000"));
        assertFalse(ZawgyiRules.isZawgyi("\u1000\u1075"));
        assertFalse(ZawgyiRules.isZawgyi(UNICODE));
        assertFalse(ZawgyiRules.isZawgyi(TAI_LE));
        assertTrue(TaiLeText.containsTaiLe(TAI_LE));
        assertFalse(TaiLeText.containsTaiLe(SHAN));
        // isUnicode turns false when U+AA00 is diluted by 100 Latin letters, and it is false for
        // UNICODE too.
        assertTrue(ZawgyiRules.isUnicode("ab\uaa00"));
        assertFalse(ZawgyiRules.isUnicode(times("a", 100) + "\uaa00"));
        assertFalse(ZawgyiRules.isUnicode(UNICODE));
        assertTrue(ZawgyiRules.isLikelyUnicode(times("a", 38) + "\uaa00\u103d"));
        assertFalse(ZawgyiRules.isLikelyUnicode(times("\uaa00\u103d", 4) + times("a", 192)));
        assertTrue(ZawgyiRules.isLikelyUnicode(times("\uaa00\u103d", 5) + times("a", 190)));
    }

    @Test
    public void modelJudgesTheSamplesAsTheLibraryDoes() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        MarkovModel model = new MarkovModel(context.getResources().openRawResource(R.raw.zawgyiunicodemodel));
        ZawgyiDetector detector = new ZawgyiDetector();
        // The last sample holds a surrogate pair plus one character from each other state range.
        // Results must match the library within 1e-12, including negative infinity for TAI_LE,
        // whose characters all fall in state 0.
        for (String text : new String[]{ZAWGYI, UNICODE, SHAN, TAI_LE, "hi \ud83d\ude00\u1000\u200b\ua9e0\uaa60"})
            assertEquals(text, detector.getZawgyiProbability(text), model.probability(text, false), 1e-12);
        ZawgyiModelChecker checker = new ZawgyiModelChecker(context);
        assertTrue(checker.isZawgyi(ZAWGYI));
        assertFalse(checker.isZawgyi(UNICODE));
        assertFalse(checker.isZawgyi(TAI_LE));
    }

    @Test
    public void weightMatrixRefusesWrongMagicOrVersion() throws IOException {
        // Two headers that must each fail, each followed by two zero bytes; the test checks only
        // the start of the message.
        for (long[] header : new long[][]{{0x424D41524B4F5621L, 0}, {0x424D41524B4F5620L, 1}}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(header[0]);
            out.writeInt((int) header[1]);
            out.writeShort(0);
            try {
                new WeightMatrix(new ByteArrayInputStream(bytes.toByteArray()));
                fail();
            } catch (IOException expected) {
                assertTrue(expected.getMessage().startsWith("Unexpected"));
            }
        }
    }
}
