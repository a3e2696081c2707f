/*
 * Renders the keyboard for MaoKeyboardService, drawing small hint characters on keys and turning
 * long presses into extra actions. The constructor casts its Context to MaoKeyboardService and
 * caches the system InputMethodManager. onDraw lets KeyboardView paint the keys and then, when
 * hints are enabled, picks a hint table by the service's input mode. onLongPress first checks a
 * fixed set of key codes, forwarding custom codes to the action listener or calling service
 * methods. Only when none of them match does it fall back to per-mode tables for modes 3 and 5.
 */
package it.ixranix.tmktaikeyboard.maokeyboard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import app.prefs.KeyboardPrefs;

import java.util.List;

public class MaoKeyboardView extends KeyboardView {

    /**
     * Hosting input method service, cast once from the constructor's Context; used for
     * preferences, resources, the input mode, key replay and starting activities.
     */
    private final MaoKeyboardService service;
    /**
     * Cached system input method manager; only the -101 long press uses it, to open the keyboard
     * picker.
     */
    private InputMethodManager inputMethodManager;

    public MaoKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws ClassCastException unless the view is created with a MaoKeyboardService as its
        // Context, so this view can only live inside that service.
        service = (MaoKeyboardService) context;
        inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public KeyboardLayout getKeyboard() {
        // Narrows the return type for callers; it throws ClassCastException if setKeyboard was
        // given a Keyboard that is not a KeyboardLayout.
        return (KeyboardLayout) super.getKeyboard();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Keys are painted first so that the hint text lands on top of them.
        super.onDraw(canvas);
        // The preference is read on every redraw, so turning hints on or off shows at the next
        // invalidate without rebuilding the view.
        if (!KeyboardPrefs.isHintEnabled(service)) {
            return;
        }

        // Read once so both branch tests below see the same mode.
        int mode = service.getInputMode();
        // A fresh Paint is made for each frame; setTextSize takes raw pixels, so 30 is not scaled
        // by screen density.
        Paint paint = new Paint();
        paint.setTextSize(30);
        // getKeyColor yields a color resource id, resolved to a color value through the service's
        // Resources.
        paint.setColor(service.getResources().getColor(KeyboardPrefs.getKeyColor(service)));

        List<Keyboard.Key> keys = getKeyboard().getKeys();
        // Mode 2 uses the Shan table and mode 5 the Myanmar table; every other mode draws the keys
        // without hints.
        if (mode == 2) {
            drawShanHints(keys, canvas, paint);
        } else if (mode == 5) {
            drawMyanmarHints(keys, canvas, paint);
        }
    }

    // Draws a small hint character near the corner of each single-character key.
    private void drawMyanmarHints(List<Keyboard.Key> keys, Canvas canvas, Paint paint) {
        for (Keyboard.Key key : keys) {
            // Only keys whose label has at most one char are considered; keys with a null label or
            // a longer text label get no hint.
            if (key.label != null && key.label.length() <= 1) {
                char label = key.label.charAt(0);
                String label2 = null;
                float x = 0;
                float y = 0;
                switch (label) {
                    case '\u1000':
                        label2 = String.valueOf('\u1025');
                        x = key.x + (key.width - 45);
                        y = key.y + 35;
                        break;
                    case '\u1004':
                        label2 = String.valueOf('\u101B');
                        x = key.x + (key.width - 45);
                        y = key.y + 40;
                        break;
                    case '\u1005':
                        label2 = String.valueOf('\u100F');
                        x = key.x + (key.width - 50);
                        y = key.y + 40;
                        break;
                    case '\u1006':
                        label2 = String.valueOf('\u1008');
                        x = key.x + (key.width - 45);
                        y = key.y + 35;
                        break;
                    case '\u100A':
                        label2 = String.valueOf('\u1009');
                        x = key.x + (key.width - 45);
                        y = key.y + 35;
                        break;
                    case '\u1016':
                        label2 = String.valueOf('\u1007');
                        x = key.x + (key.width - 45);
                        y = key.y + 40;
                        break;
                    case '\u1018':
                        label2 = String.valueOf('\u1026');
                        x = key.x + (key.width - 35);
                        y = key.y + 40;
                        break;
                    case '\u101E':
                        label2 = String.valueOf('\u101D');
                        x = key.x + (key.width - 45);
                        y = key.y + 40;
                        break;
                    case '\u102B':
                        label2 = String.valueOf('\u103D');
                        x = key.x + (key.width - 30);
                        y = key.y + 30;
                        break;
                    case '\u102C':
                        label2 = String.valueOf('\u101F');
                        x = key.x + (key.width - 50);
                        y = key.y + 40;
                        break;
                    case '\u102D':
                        label2 = String.valueOf('\u102E');
                        x = key.x + (key.width - 35);
                        y = key.y + 50;
                        break;
                    case '\u102F':
                        label2 = String.valueOf('\u1012');
                        x = key.x + (key.width - 45);
                        y = key.y + 40;
                        break;
                    case '\u1030':
                        label2 = String.valueOf('\u1013');
                        x = key.x + (key.width - 45);
                        y = key.y + 40;
                        break;
                    case '\u1031':
                        label2 = String.valueOf('\u1017');
                        x = key.x + (key.width - 45);
                        y = key.y + 40;
                        break;
                    // The baseline sits 50 px down, lower than the 35 to 45 px used by most cases
                    // here.
                    case '\u1037':
                        label2 = String.valueOf('\u1036');
                        x = key.x + (key.width - 50);
                        y = key.y + 50;
                        break;
                    case '\u1038':
                        label2 = String.valueOf('\u1002');
                        x = key.x + (key.width - 45);
                        y = key.y + 40;
                        break;
                    case '\u103A':
                        label2 = String.valueOf('\u1039');
                        x = key.x + (key.width - 40);
                        y = key.y + 40;
                        break;
                    case '\u103B':
                        label2 = String.valueOf('\u103E');
                        x = key.x + (key.width - 40);
                        y = key.y + 30;
                        break;
                    case '\u103C':
                        label2 = String.valueOf('\u1032');
                        x = key.x + (key.width - 30);
                        y = key.y + 45;
                        break;
                }
                // Chars with no case leave label2 null, so nothing extra is drawn for them.
                if (label2 != null) {
                    // With Paint's default left alignment, x is where the hint starts and y is its
                    // baseline, not its top.
                    canvas.drawText(label2, x, y, paint);
                }
            }
        }
    }

    // Draws a small hint character near the corner of each single-character key.
    private void drawShanHints(List<Keyboard.Key> keys, Canvas canvas, Paint paint) {
        for (Keyboard.Key key : keys) {
            // Same single-char label filter as drawMyanmarHints.
            if (key.label != null && key.label.length() <= 1) {
                char label = key.label.charAt(0);
                String label2 = null;
                float x = 0;
                float y = 0;
                switch (label) {
                    case '\u101A':
                        label2 = String.valueOf('\u103B');
                        x = key.x + (key.width - 40);
                        y = key.y + 40;
                        break;
                    case '\u101D':
                        label2 = String.valueOf('\u101E');
                        x = key.x + (key.width - 50);
                        y = key.y + 40;
                        break;
                    case '\u102D':
                        label2 = String.valueOf('\u102E');
                        x = key.x + (key.width - 35);
                        y = key.y + 50;
                        break;
                    case '\u102F':
                        label2 = String.valueOf(new char[]{'\u102D', '\u102F'});
                        x = key.x + (key.width - 35);
                        y = key.y + 50;
                        break;
                    case '\u1030':
                        label2 = String.valueOf(new char[]{'\u102D', '\u1030'});
                        x = key.x + (key.width - 35);
                        y = key.y + 50;
                        break;
                    case '\u1031':
                        label2 = String.valueOf('\u1035');
                        x = key.x + (key.width - 40);
                        y = key.y + 50;
                        break;
                    case '\u103A':
                        // Also a two-char hint, and its trailing char is the key's own char.
                        label2 = String.valueOf(new char[]{'\u1082', '\u103A'});
                        x = key.x + (key.width - 35);
                        y = key.y + 50;
                        break;
                    case '\u103D':
                        label2 = String.valueOf('\u1082');
                        x = key.x + (key.width - 45);
                        y = key.y + 40;
                        break;
                    case '\u1062':
                        label2 = String.valueOf('\u1083');
                        x = key.x + (key.width - 50);
                        y = key.y + 40;
                        break;
                    case '\u107D':
                        label2 = String.valueOf('\u107E');
                        x = key.x + (key.width - 50);
                        y = key.y + 40;
                        break;
                    case '\u1084':
                        label2 = String.valueOf('\u1085');
                        x = key.x + (key.width - 40);
                        y = key.y + 50;
                        break;
                    case '\u1087':
                        label2 = String.valueOf('\u1086');
                        x = key.x + (key.width - 45);
                        y = key.y + 50;
                        break;
                    case '\u1088':
                        label2 = String.valueOf('\u1038');
                        x = key.x + (key.width - 45);
                        y = key.y + 40;
                        break;
                    case '\u1089':
                        label2 = String.valueOf('\u108A');
                        // Largest inset of either table: the hint starts 55 px left of the key's
                        // right edge.
                        x = key.x + (key.width - 55);
                        y = key.y + 40;
                        break;
                }
                if (label2 != null) {
                    canvas.drawText(label2, x, y, paint);
                }
            }
        }
    }

    /**
     * The tests run in order and the first match wins: fixed key codes come first, then the mode
     * tables. A key whose code is listed above therefore never reaches handleNumberKey or
     * handleSpecialKey. Only codes[0], the key's primary code, is inspected, and the override
     * never calls super.onLongPress.
     */
    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        // KEYCODE_CANCEL sends the custom code -100 to the listener with a null codes array;
        // returning true marks the long press as consumed.
        if (key.codes[0] == Keyboard.KEYCODE_CANCEL) {
            getOnKeyboardActionListener()
                    .onKey(-100, null);
            return true;
        } else if ((key.codes[0] == 4171 || key.codes[0] == 6513 || key.codes[0] == 46 || key.codes[0] == 71485)) {
            getOnKeyboardActionListener().onKey(
                    -151, null);
            return true;
        } else if (key.codes[0] == 6825) {
            getOnKeyboardActionListener().onKey(
                    -152, null);
            return true;
        } else if (key.codes[0] == 10) {
            if (!KeyboardPrefs.isZawgyiConverterEnabled(service)) {
                return false;
            }
            ((MaoKeyboardService) getOnKeyboardActionListener())
                    .convertZawgyiSelection();
            return true;
        } else if (key.codes[0] == -2) {
            if (!KeyboardPrefs.isTaileConverterEnabled(service)) {
                return false;
            }
            ((MaoKeyboardService) getOnKeyboardActionListener()).convertShanSelection();
            return true;
        } else if (key.codes[0] == -101) {
            // Opens the system dialog for choosing another input method.
            inputMethodManager.showInputMethodPicker();
            return true;
        } else if (key.codes[0] == -130) {
            ((MaoKeyboardService) getOnKeyboardActionListener()).hideWindow();

            // Runs after the keyboard window has been hidden; the preference screen is named by
            // class so the intent is explicit.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("", "it.ixranix.tmktaikeyboard.maokeyboard.MaoPreference"));
            // A Service has no task of its own, so NEW_TASK is required. CLEAR_TASK, which works
            // only together with NEW_TASK, clears any task the activity already had so it opens
            // fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            service.startActivity(intent);
            return true;
        } else if (service.getInputMode() == 3) {
            return handleNumberKey(key.codes[0]);
        } else if (service.getInputMode() == 5) {
            return handleSpecialKey(key.codes[0]);
        }
        // Any other code or mode leaves the long press unhandled.
        return false;
    }

    /**
     * Codes 4160 to 4169 are each replayed as the code 80 higher through service.onKey, as if that
     * key had been pressed; e.g. 4163 becomes 4243. Any other code returns false, so the long
     * press stays unhandled.
     */
    private boolean handleNumberKey(int code) {
        switch (code) {
            case 4160:
                // The codes array carries just the replacement code, matching the primary code
                // passed first.
                service.onKey(4240, new int[] { 4240 });
                return true;
            case 4161:
                service.onKey(4241, new int[] { 4241 });
                return true;
            case 4162:
                service.onKey(4242, new int[] { 4242 });
                return true;
            case 4163:
                service.onKey(4243, new int[] { 4243 });
                return true;
            case 4164:
                service.onKey(4244, new int[] { 4244 });
                return true;
            case 4165:
                service.onKey(4245, new int[] { 4245 });
                return true;
            case 4166:
                service.onKey(4246, new int[] { 4246 });
                return true;
            case 4167:
                service.onKey(4247, new int[] { 4247 });
                return true;
            case 4168:
                service.onKey(4248, new int[] { 4248 });
                return true;
            case 4169:
                service.onKey(4249, new int[] { 4249 });
                return true;
            default:
                return false;
        }
    }

    /**
     * Listed codes from 4096 to 4174 commit text through commitTextWithFeedback, while 4177, 4178
     * and 4180 are replayed as a neighbouring code through service.onKey. Every listed code
     * returns true. Unlisted codes, including gaps such as 4099 and 4105, return false.
     */
    private boolean handleSpecialKey(int code) {
        switch (code) {
            case 4096:
                // Text is committed directly instead of being replayed as a key code like the
                // cases at the end.
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4097:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4098:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4100:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4101:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4102:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4103:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4104:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4107:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4108:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4109:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4110:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4111:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4112:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4113:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4114:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4115:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4116:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4117:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4118:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4119:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4120:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4121:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4122:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4123:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4124:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4126:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4127:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            case 4174:
                service.commitTextWithFeedback(String.valueOf(
                        new char[]{}));
                return true;
            // Rewritten to a neighbouring code: 4177 goes one down to 4176, while 4178 and 4180 go
            // one up to 4179 and 4181.
            case 4177:
                service.onKey(4176, new int[] { 4176 });
                return true;
            case 4178:
                service.onKey(4179, new int[] { 4179 });
                return true;
            case 4180:
                service.onKey(4181, new int[] { 4181 });
                return true;
            // Unlisted codes fall through here, so onLongPress returns false for them.
            default:
                return false;
        }
    }


}
