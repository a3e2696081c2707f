/*
 * Checks the Zawgyi/Unicode and Tai Le/Shan conversions along the paths a user reaches them: long
 * presses on keys of a ServiceHarness keyboard, the overlay dialog that opens on a clipboard
 * change, and the reader inside the keyboard window. ZAWGYI and UNICODE are one word in each
 * encoding, and TAI_LE and SHAN match under ShanConverter's table, so every conversion has a fixed
 * expected result. Preferences written by pref persist for the rest of a test, which is why the
 * disabling checks come last.
 */
package app.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import it.ixranix.tmktaikeyboard.R;
import it.ixranix.tmktaikeyboard.maokeyboard.MaoKeyboardView;
import it.ixranix.tmktaikeyboard.maokeyboard.ServiceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The conversion jobs, each through the keyboard's own path. */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
    static final String ZAWGYI = "\u1031\u1000\u103a\u102c\u1004\u1039\u1038";
    static final String UNICODE = "\u1000\u103b\u1031\u102c\u1004\u103a\u1038";
    static final String TAI_LE = "\u1950\u1963\u1970 \u195e\u1963";
    static final String SHAN = "\u1075\u1022\u1087 \u1081\u1022";

    /**
     * Writes one default preference synchronously with commit so the next service started sees it;
     * Boolean is stored as a boolean and anything else is cast to String.
     */
    private static void pref(String key, Object value) {
        SharedPreferences.Editor e =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, (String) value);
        e.commit();
    }

    /**
     * Uses a fresh harness per call, so each conversion starts from a new service in the given
     * mode with the field holding only the given text.
     */
    private static String afterLongPress(int mode, int code, String text) throws Exception {
        ServiceHarness keyboard = new ServiceHarness(mode);
        keyboard.editText.setText(text);
        keyboard.longPress(code);
        return keyboard.text();
    }

    private static void copy(String text) {
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("", text));
        // Runs the queued main-looper work so the service's clipboard listener has reacted before
        // the test looks.
        ServiceHarness.idle();
    }

    /** Clearing the clipboard leaves a change with no clip, so its text is null. */
    private static void clearClip() {
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).clearPrimaryClip();
        ServiceHarness.idle();
    }

    private static String clip() {
        // Assumes a clip holding text is present, which holds here because it is only called right
        // after a copy.
        return RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void longPressEnterConvertsZawgyiAndUnicode() throws Exception {
        // The same held key 10 converts both ways in modes 2 and 5, so the direction follows the
        // text.
        for (int mode : new int[]{2, 5}) {
            assertEquals(UNICODE, afterLongPress(mode, 10, ZAWGYI));
            assertEquals(ZAWGYI, afterLongPress(mode, 10, UNICODE));
        }
        // Mode 1 leaves Zawgyi untouched, and mode 5 does too once enable_zawgyi_converter is
        // false.
        assertEquals(ZAWGYI, afterLongPress(1, 10, ZAWGYI));
        pref("enable_zawgyi_converter", false);
        assertEquals(ZAWGYI, afterLongPress(5, 10, ZAWGYI));
    }

    @Test
    public void longPressSymbolsConvertsTaiLeAndShan() throws Exception {
        // Key -2 held converts between Tai Le and Shan in both directions in modes 2 and 4.
        for (int mode : new int[]{2, 4}) {
            assertEquals(SHAN, afterLongPress(mode, -2, TAI_LE));
            assertEquals(TAI_LE, afterLongPress(mode, -2, SHAN));
        }
        // Text in neither script is left as it is and a toast explains why; after that, disabling
        // enable_taile_converter stops even Tai Le from converting.
        assertEquals("hello", afterLongPress(4, -2, "hello"));
        assertEquals("Only available for Shan Unicode", ShadowToast.getTextOfLatestToast());
        pref("enable_taile_converter", false);
        assertEquals(TAI_LE, afterLongPress(4, -2, TAI_LE));
    }

    @Test
    public void clipboardConverterDialog() throws Exception {
        // Value "2" selects the overlay dialog, and the shadow grants the draw-over permission it
        // needs.
        pref("clipboard_service", "2");
        ShadowSettings.setCanDrawOverlays(true);
        new ServiceHarness(5);
        // Copied Zawgyi opens the dialog already converted to Unicode; a click on the convert
        // button flips it back, and a long click turns Tai Le into Shan.
        copy(ZAWGYI);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText content = dialog.findViewById(R.id.tvContent);
        assertTrue(dialog.isShowing());
        assertEquals(UNICODE, content.getText().toString());
        assertTrue(dialog.findViewById(R.id.btnConvert).performClick());
        assertEquals(ZAWGYI, content.getText().toString());
        content.setText(TAI_LE);
        assertTrue(dialog.findViewById(R.id.btnConvert).performLongClick());
        assertEquals(SHAN, content.getText().toString());
        // Copying from the dialog writes the clipboard, yet the content stays Shan, so the service
        // does not convert its own copy again.
        dialog.findViewById(R.id.btnCopy).performClick();
        ServiceHarness.idle();
        assertEquals(SHAN, clip());
        assertEquals(SHAN, content.getText().toString());
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
        // A cleared clip has null text and must not reopen the closed dialog.
        clearClip();
        assertFalse(dialog.isShowing());
        // Without the draw-over permission the overlay is not shown.
        ShadowSettings.setCanDrawOverlays(false);
        copy(ZAWGYI);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clipboardReader() throws Exception {
        // Value "3" selects the reader in the keyboard window, where the same convert, long-press
        // and copy steps act on et_reader.
        pref("clipboard_service", "3");
        ServiceHarness keyboard = new ServiceHarness(5);
        copy(ZAWGYI);
        EditText reader = keyboard.inputView().findViewById(R.id.et_reader);
        assertEquals(UNICODE, reader.getText().toString());
        keyboard.inputView().findViewById(R.id.bt_convert).performClick();
        assertEquals(ZAWGYI, reader.getText().toString());
        reader.setText(TAI_LE);
        keyboard.inputView().findViewById(R.id.bt_convert).performLongClick();
        assertEquals(SHAN, reader.getText().toString());
        keyboard.inputView().findViewById(R.id.bt_copy).performClick();
        ServiceHarness.idle();
        assertEquals(SHAN, clip());
        assertEquals(SHAN, reader.getText().toString());
        assertTrue(keyboard.service.isInputViewShown());
        // Even after bt_hide hides the window, later clipboard changes still refresh the reader:
        // Unicode becomes Zawgyi, and a cleared clip leaves it unchanged.
        keyboard.inputView().findViewById(R.id.bt_hide).performClick();
        assertFalse(keyboard.service.isInputViewShown());
        copy(UNICODE);
        assertEquals(ZAWGYI, reader.getText().toString());
        clearClip();
        assertEquals(ZAWGYI, reader.getText().toString());
        // A long click on the reader switches the input view back to the keyboard.
        reader.performLongClick();
        assertTrue(keyboard.inputView() instanceof MaoKeyboardView);
    }
}
