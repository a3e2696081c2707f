/*
 * Exercises the keyboard service end to end. Each test builds a ServiceHarness in a numbered mode
 * and feeds it key codes or touch events. It then checks the harness's EditText text, the keys of
 * the current layout, or private service state read by reflection. Shared preferences persist
 * within a test, so a preference written once affects every harness created after it.
 * InputMethodManagerRecorder replaces the system manager's switching calls so they can be counted.
 */
package it.ixranix.tmktaikeyboard.maokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.PopupWindow;


import it.ixranix.tmktaikeyboard.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The keyboard jobs, driven through the service: key codes in, the EditText's text out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InputMethodManagerRecorder.class)
public class KeyboardTypingTest {

    /**
     * Callers must commit; the editor alone changes nothing.
     */
    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField searches only the named class, so type must be the class that declares
        // the field, e.g. InputMethodService for mWindowVisible.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String s(int... codePoints) {
        // Code points above U+FFFF become surrogate pairs, so 71424 yields two chars.
        return new String(codePoints, 0, codePoints.length);
    }

    private static void clear(ServiceHarness h) {
        h.editText.setText("");
        ServiceHarness.idle();
    }

    private static Drawable.ConstantState icon(int id) {
        // Resources hand out drawables sharing a cached ConstantState, so assertSame on it shows
        // whether a key carries exactly this resource.
        return RuntimeEnvironment.getApplication().getResources().getDrawable(id).getConstantState();
    }

    private static List<Integer> keyEvents(ServiceHarness h) {
        List<Integer> codes = new ArrayList<>();
        // Records only the key-down codes that reach the view as key events, not committed text;
        // returning false lets each event still reach the EditText.
        h.editText.setOnKeyListener((v, code, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) codes.add(code);
            return false;
        });
        return codes;
    }

    /** The service with its window shown. */
    private static ServiceHarness shown(int mode) throws Exception {
        ServiceHarness h = new ServiceHarness(mode);
        h.service.showWindow(true);
        ServiceHarness.idle();
        return h;
    }

    /** A finger tap on the key at the given event time, as the keyboard view receives it. */
    private static void tap(MaoKeyboardView view, Keyboard.Key key, long time) {
        // Aims at the key's centre, offset by the view's padding because key coordinates start
        // inside the padded area.
        float x = view.getPaddingLeft() + key.x + key.width / 2f;
        float y = view.getPaddingTop() + key.y + key.height / 2f;
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 20 ms after the down, making a plain tap rather than a long press.
        view.onTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
        ServiceHarness.idle();
    }

    private static List<String> drawnHints(ServiceHarness h) throws Exception {
        List<String> drawn = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is captured, and the small
        // bitmap just gives the canvas a target.
        h.keyboardView().onDraw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        return drawn;
    }

    @Test
    public void englishTypesShiftsOnceLocksAndDeletesAndSendsDigitsAsKeyEvents() throws Exception {
        ServiceHarness h = new ServiceHarness(1);
        List<Integer> events = keyEvents(h);
        h.type('h', -1, 'i', 'j');
        h.type(-1, -1, 'k', 'l', -1, 'm', 'x', -5);
        assertFalse(h.keyboardView().isShifted());
        h.type('7');
        assertEquals("hIjKLm7", h.text());
        // Only the digit arrives as a key event; the letters and the delete never reached the
        // listener that way.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_7), events);
    }

    @Test
    public void enterFollowsTheEditorAction() throws Exception {
        int[] actions = {EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_SEND};
        String[] labels = {"Go", "Next", "Send"};
        for (int i = 0; i < actions.length; i++) {
            ServiceHarness h = new ServiceHarness(1, InputType.TYPE_CLASS_TEXT, actions[i]);
            // Enter's label follows the editor's action, and it carries no icon.
            assertEquals(labels[i], h.key(10).label.toString());
            assertNull(h.key(10).icon);
        }
        // Search is the exception: it shows an icon and no label.
        ServiceHarness search = new ServiceHarness(1, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH);
        assertNull(search.key(10).label);
        assertSame(icon(R.drawable.ic_search_asimple), search.key(10).icon.getConstantState());

        ServiceHarness go = new ServiceHarness(1, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_GO);
        List<Integer> events = keyEvents(go);
        // With an action set, Enter sends KEYCODE_ENTER and inserts nothing.
        go.type(10);
        assertEquals("", go.text());
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_ENTER), events);
        // A multi-line field with no action gets a newline.
        ServiceHarness plain = new ServiceHarness(1, InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
        plain.type('a', 10);
        assertEquals("a\n", plain.text());
    }

    @Test
    public void symbolsLayoutAndBackAndNumberFieldsStartOnSymbols() throws Exception {
        ServiceHarness h = new ServiceHarness(2);
        // -2 opens symbols, where '@' is found, and -321 returns to the letters without typing, so
        // the field holds only "#".
        h.type(-2);
        h.key('@');
        h.type('#', -321);
        h.key(0x1075);
        assertEquals("#", h.text());

        ServiceHarness number = new ServiceHarness(1, InputType.TYPE_CLASS_NUMBER, 0);
        // A number field opens on a layout that has -321, and pressing it leads to the letters
        // with 'q'.
        number.key(-321);
        number.type(-321);
        number.key('q');
    }

    @Test
    public void shanMovesTheEVowelBehindTheConsonantAndReordersPairs() throws Exception {
        ServiceHarness h = new ServiceHarness(2);
        h.type(4145, 0x1075, 4228, 0x107C);
        assertEquals("\u1075\u1031\u107C\u1084", h.text());
        h.type(4145, 0x1075, 4154);
        assertEquals("\u1075\u1031\u107C\u1084\u1075\u103A\u1031", h.text());

        int[][] pairs = {{4154, 4226}, {4230, 4194}, {4144, 4141}, {4143, 4141}};
        String[] typed = {"\u1082\u103A", "\u1062\u1086", "\u102D\u1030", "\u102D\u102F"};
        for (int i = 0; i < pairs.length; i++) {
            clear(h);
            h.type(0x1075, pairs[i][0], pairs[i][1]);
            assertEquals("\u1075" + typed[i], h.text());
        }
        // For pairs 0, 2 and 3, one delete removes both signs of the reordered pair.
        for (int i : new int[] {0, 2, 3}) {
            clear(h);
            h.type(0x1075, pairs[i][0], pairs[i][1], -5);
            assertEquals("\u1075", h.text());
        }
        // The pair keys of the shifted layout commit both signs and leave the cursor after them.
        clear(h);
        h.type(0x1075, -4154, 0x1075);
        assertEquals("\u1075\u1082\u103A\u1075", h.text());
    }

    @Test
    public void myanmarComposesTheEVowelMedialsStacksPairsAndDeletes() throws Exception {
        ServiceHarness h = new ServiceHarness(5);
        // An E typed first waits through the consonant and the medials U+103B and U+103E (4155,
        // 4158); delete then removes the last medial and keeps the E at the end.
        h.type(4145, 0x1000, 4155, 4158);
        assertEquals("\u1000\u103B\u103E\u1031", h.text());
        h.type(-5);
        assertEquals("\u1000\u103B\u1031", h.text());

        clear(h);
        h.type(0x1000, 4145, 0x1000, 4153, 0x1001);
        assertEquals("\u1000\u1000\u1039\u1001\u1031", h.text());
        h.type(-5);
        assertEquals("\u1000\u1000\u1031", h.text());

        clear(h);
        // An E with no consonant after it is held on U+200B, and delete removes the placeholder
        // along with the E.
        h.type(0x1000, 4145);
        assertEquals("\u1000\u200B\u1031", h.text());
        h.type(-5);
        assertEquals("\u1000", h.text());

        clear(h);
        h.type(4150, 4143, 4101, 4155, 4133, 4140, 32, 4133, 4142, 4133, 4154, 0x1000, 4154, 4151);
        assertEquals("\u102F\u1036\u1008\u1009\u102C \u1026\u1009\u103A\u1000\u1037\u103A", h.text());
    }

    @Test
    public void ahomTypesOutsideTheBmpPairsTheEVowelAndKillerAndDeletesWholePairs() throws Exception {
        ServiceHarness h = new ServiceHarness(3);
        // 71462 typed first is placed after the consonant 71424 and the sign 71467; each delete
        // then removes one code point, two chars, from the end.
        h.type(71462, 71424, 71467);
        assertEquals(s(71424, 71467, 71462), h.text());
        h.type(-5);
        assertEquals(s(71424, 71467), h.text());
        h.type(-5);
        assertEquals(s(71424), h.text());

        // In the shifted layout, a long press on 4161 commits U+1091.
        h.type(-1);
        assertTrue(h.longPress(4161));
        assertEquals(s(71424, 0x1091), h.text());
    }

    @Test
    public void khamtiComposesAndDeletesThroughMyanmarComposer() throws Exception {
        ServiceHarness h = new ServiceHarness(8);
        h.type(0x1000, 4145, 0xAA61, 4155);
        assertEquals("\u1000\uAA61\u103B\u1031", h.text());
        h.type(-5);
        assertEquals("\u1000\uAA61\u1031", h.text());
        h.type(-5);
        assertEquals("\u1000\u200B\u1031", h.text());
        h.type(-5);
        assertEquals("\u1000", h.text());
        // As in the Shan mode, 4154 is placed before the held E.
        h.type(4145, 0xAA61, 4154);
        assertEquals("\u1000\uAA61\u103A\u1031", h.text());
    }

    @Test
    public void plainModesTypeTheirLettersAndLoadTheirShiftedLayouts() throws Exception {
        // Each case gives a mode, a letter on the base layout, and a letter found on the shifted
        // layout.
        int[][] cases = {{4, 0x1950, 0x0301}, {6, 0x0E01, 0x0E06}, {7, 0x1A20, 0x1A22},
                {9, 0x1980, 0x1981}, {10, 0xAA80, 0xAA81}};
        for (int[] c : cases) {
            ServiceHarness h = new ServiceHarness(c[0]);
            h.type(c[1], -1);
            h.key(c[2]);
            // Typing the shifted letter releases shift, so the base letter is found again.
            h.type(c[2]);
            h.key(c[1]);
            assertEquals(s(c[1], c[2]), h.text());
        }
    }

    @Test
    public void doubleTapLayoutsGiveTheSecondLetterAndHintsAreDrawn() throws Exception {
        // Both preferences stay on for every case below until show_hint is turned off.
        prefs().putBoolean("double_tap", true).putBoolean("show_hint", true).commit();
        Object[][] cases = {{2, 0x101A, "\u103B", "\u102D\u102F"}, {5, 0x1000, "\u1025", "\u1032"}};
        for (Object[] c : cases) {
            ServiceHarness h = shown((Integer) c[0]);
            Keyboard.Key key = h.key((Integer) c[1]);
            tap(h.keyboardView(), key, 1000);
            tap(h.keyboardView(), key, 1100);
            assertEquals(c[2], h.text());
            // Hints are drawn as strings: both the second letter and a further hint of the case
            // must appear.
            assertTrue(drawnHints(h).containsAll(Arrays.asList(c[2], c[3])));
        }
        prefs().putBoolean("show_hint", false).commit();
        // With hints off, no string is drawn through the captured overload.
        assertTrue(drawnHints(shown(2)).isEmpty());
    }

    @Test
    public void longPressesOpenThePopupsWhoseKeysTypeAndClose() throws Exception {
        // Each case gives a mode, the long-pressed key, and a key expected in its popup.
        int[][] cases = {{1, 46, '{'}, {2, 4171, 0x2026}, {3, 71485, '}'}, {4, 6513, 0x00AB}, {7, 6825, 0x1A91}};
        for (int[] c : cases) {
            ServiceHarness h = shown(c[0]);
            assertTrue(h.longPress(c[1]));
            // popupWindow is private, so it is read by reflection.
            PopupWindow popup = (PopupWindow) field(h.service, MaoKeyboardService.class, "popupWindow");
            assertTrue(popup.isShowing());
            MaoKeyboardView popupView = popup.getContentView().findViewById(R.id.popupkb);
            // Tapping the popup key commits it and closes the popup.
            tap(popupView, popupView.getKeyboard().getKeys().stream().filter(k -> k.codes[0] == c[2]).findAny().get(), 0);
            assertEquals(s(c[2]), h.text());
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void chosenThemeReinflatesTheKeyboardViewAndItsIcons() throws Exception {
        ServiceHarness h = new ServiceHarness(1);
        MaoKeyboardView light = h.keyboardView();
        assertSame(icon(R.drawable.ic_shift_asimple), h.key(-1).icon.getConstantState());
        // The preference change is handled during idle and replaces the keyboard view rather than
        // restyling the old one.
        prefs().putString("choose_theme", "7").commit();
        ServiceHarness.idle();
        MaoKeyboardView orange = h.keyboardView();
        assertNotSame(light, orange);
        Resources res = h.service.getResources();
        // Theme "7" gives the orange background and the orange icons.
        assertEquals(res.getColor(R.color.orange_key_color), ((ColorDrawable) orange.getBackground()).getColor());
        assertSame(icon(R.drawable.ic_shift_orange), h.key(-1).icon.getConstantState());
        assertSame(icon(R.drawable.ic_delete_orange), h.key(-5).icon.getConstantState());
        assertSame(icon(R.drawable.ic_enter_orange), h.key(10).icon.getConstantState());
    }

    @Test
    public void keyPressPlaysTheChosenSoundAndVibrates() throws Exception {
        // Sound choice "4" maps to R.raw.sound3.
        prefs().putString("play_soundpool", "4").putBoolean("play_vibrate", true).commit();
        ServiceHarness h = new ServiceHarness(1);
        // onPress is called directly, so no touch event is needed for the feedback.
        h.service.onPress('a');
        SoundPool pool = (SoundPool) field(h.service, MaoKeyboardService.class, "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sound3));
        Vibrator vibrator = (Vibrator) h.service.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void nextInputMethodSwipeDownAndHidingResetShiftAndSymbols() throws Exception {
        ServiceHarness h = shown(2);
        // The counters are static, so they are reset first.
        InputMethodManagerRecorder.switchedToNext = InputMethodManagerRecorder.pickerShown = 0;
        // A tap on -101 moves to the next input method, a long press opens the picker, and a long
        // press on -130 starts MaoPreference.
        h.type(-101);
        assertEquals(1, InputMethodManagerRecorder.switchedToNext);
        assertTrue(h.longPress(-101));
        assertEquals(1, InputMethodManagerRecorder.pickerShown);
        assertTrue(h.longPress(-130));
        assertEquals(MaoPreference.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        // The window is shown again before the shift checks.
        h.service.showWindow(true);

        h.type(-1, -1);
        assertTrue(h.keyboardView().isShifted());
        assertTrue((Boolean) field(h.service, InputMethodService.class, "mWindowVisible"));
        h.service.swipeDown();
        ServiceHarness.idle();
        assertFalse((Boolean) field(h.service, InputMethodService.class, "mWindowVisible"));
        assertFalse(h.keyboardView().isShifted());
        h.key(0x1075);

        h.service.showWindow(true);
        h.type(-1);
        assertTrue(h.keyboardView().isShifted());
        // Hiding the window from the symbols layout also resets shift and returns to the letters.
        h.type(-2);
        h.key('@');
        h.service.hideWindow();
        assertFalse(h.keyboardView().isShifted());
        h.key(0x1075);
    }

    @Test
    public void composingModesTypeIntoAnEditorThatGivesNoTextBeforeTheCursor() throws Exception {
        int[][] cases = {{2, 0x1075}, {3, 71424}, {5, 0x1000}, {8, 0xAA61}};
        for (int[] c : cases) {
            ServiceHarness h = new ServiceHarness(c[0]);
            // An editor that returns null for the text before the cursor must still accept each
            // mode's first letter as typed.
            h.startInput(new InputConnectionWrapper(h.inputConnection, false) {
                @Override
                public CharSequence getTextBeforeCursor(int n, int flags) {
                    return null;
                }
            }, true);
            h.type(c[1]);
            assertEquals(s(c[1]), h.text());
        }
    }

    @Test
    public void withoutPrimeBookTypingComposingModesTypeAndDeletePlainly() throws Exception {
        // With primeBookTyping off, the E keys stay in typed order and delete removes one code
        // point.
        prefs().putBoolean("primeBookTyping", false).commit();
        int[][] cases = {{2, 4145, 0x1075}, {3, 71462, 71424}, {5, 4145, 0x1000}, {8, 4145, 0xAA61}};
        for (int[] c : cases) {
            ServiceHarness h = new ServiceHarness(c[0]);
            h.type(c[1], c[2]);
            assertEquals(s(c[1], c[2]), h.text());
            h.type(-5);
            assertEquals(s(c[1]), h.text());
        }
    }
}
