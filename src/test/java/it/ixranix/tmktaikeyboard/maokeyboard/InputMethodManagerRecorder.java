/*
 * A Robolectric shadow that replaces two InputMethodManager calls with counters, so tests can see
 * that the keyboard asked for the picker or for the next input method. The counters are static and
 * shared by all tests, so a test resets them before counting.
 */
package it.ixranix.tmktaikeyboard.maokeyboard;

import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** The system's input-method manager as the tests see it: it counts the picker and switch requests. */
@Implements(InputMethodManager.class)
public class InputMethodManagerRecorder extends ShadowInputMethodManager {
    public static int pickerShown;
    public static int switchedToNext;

    @Implementation
    protected void showInputMethodPicker() {
        pickerShown++;
    }

    @Implementation
    protected boolean switchToNextInputMethod(IBinder imeToken, boolean onlyCurrentIme) {
        switchedToNext++;
        // Always reports that the switch happened.
        return true;
    }
}
