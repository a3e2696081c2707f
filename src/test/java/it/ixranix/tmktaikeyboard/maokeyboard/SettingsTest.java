/*
 * Checks the MaoPreference settings screen and AboutUsActivity under Robolectric. Each test opens
 * the settings activity and takes its first fragment. It acts on preferences through Preference's
 * hidden methods, just as a tap or a list choice would. It then checks what KeyboardPrefs reads
 * back, which intents were started, or how often InputMethodManagerRecorder saw the picker. The
 * converter test also builds a ServiceHarness, both to have a running keyboard and to take the
 * expected package name from it.
 */
package it.ixranix.tmktaikeyboard.maokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.prefs.KeyboardPrefs;
import it.ixranix.tmktaikeyboard.R;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The recorder shadow stands in for InputMethodManager and counts picker requests in its static
 * pickerShown field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InputMethodManagerRecorder.class)
public class SettingsTest {
    private MaoPreference activity;
    private PreferenceFragment fragment;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(MaoPreference.class).setup().get();
        // Assumes the settings fragment is the activity's only fragment, or at least its first.
        fragment = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    /** What a tap does: Preference's hidden performClick(PreferenceScreen). */
    private void click(Preference preference) throws Exception {
        // performClick toggles a checkbox, runs listeners and starts a preference's intent. Like a
        // real tap, it does nothing while the preference is disabled.
        Method performClick = Preference.class.getDeclaredMethod("performClick", PreferenceScreen.class);
        performClick.setAccessible(true);
        performClick.invoke(preference, fragment.getPreferenceScreen());
    }

    /** What choosing an entry of a list dialog does. */
    private void choose(String key, String value) throws Exception {
        ListPreference list = (ListPreference) fragment.findPreference(key);
        Method callChangeListener = Preference.class.getDeclaredMethod("callChangeListener", Object.class);
        callChangeListener.setAccessible(true);
        // The value is stored only if the change listener accepts it, just as ListPreference does
        // after its dialog. A listener returning false keeps the old value.
        if ((Boolean) callChangeListener.invoke(list, value)) list.setValue(value);
    }

    @Test
    public void everySettingIsWhatTheKeyboardReads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CheckBoxPreference hint = (CheckBoxPreference) fragment.findPreference("show_hint");
        // The hint setting starts disabled and becomes enabled once double tap is switched on.
        assertFalse(hint.isEnabled());
        // A true written straight to storage is not expected to count. After double tap is
        // switched on, the hint still reads false, and only a click on the checkbox turns it on.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_hint", true).commit();
        click(fragment.findPreference("double_tap"));
        assertTrue(KeyboardPrefs.isDoubleTapEnabled(context));
        assertTrue(hint.isEnabled());
        assertFalse(KeyboardPrefs.isHintEnabled(context));
        click(hint);
        assertTrue(KeyboardPrefs.isHintEnabled(context));

        assertFalse(KeyboardPrefs.isPlayVibrateEnabled(context));
        click(fragment.findPreference("play_vibrate"));
        assertTrue(KeyboardPrefs.isPlayVibrateEnabled(context));
        // These three are expected to start checked, so one click each turns them off.
        for (String key : new String[]{"enable_taile_converter", "enable_zawgyi_converter", "primeBookTyping"}) {
            click(fragment.findPreference(key));
        }
        assertFalse(KeyboardPrefs.isTaileConverterEnabled(context));
        assertFalse(KeyboardPrefs.isZawgyiConverterEnabled(context));
        assertFalse(KeyboardPrefs.isPrimeBookTypingEnabled(context));

        // List values are strings. "7" is expected to select the orange theme layout, and "4" and
        // "3" read back as ints.
        choose("choose_theme", "7");
        assertEquals(R.layout.a_orange_theme, KeyboardPrefs.getChosenThemeLayout(context));
        choose("play_soundpool", "4");
        assertEquals(4, KeyboardPrefs.getSoundPool(context));
        choose("clipboard_service", "3");
        assertEquals(3, KeyboardPrefs.getClipboardService(context));
    }

    @Test
    public void languageChoiceIsSavedAndReopensTheScreen() throws Exception {
        choose("change_lang", "2");
        // Only the presence of the locale key is checked, not its value.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("locale"));
        Intent reopen = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaoPreference.class.getName(), reopen.getComponent().getClassName());
        // The screen reopens itself with CLEAR_TOP, so the old instance is replaced rather than
        // stacked.
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void itemsStartTheirIntentOrPicker() throws Exception {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // The first item of the screen's first group.
        Preference languages = ((android.preference.PreferenceGroup) screen.getPreference(0)).getPreference(0);
        assertEquals(activity.getString(R.string.select_language), languages.getTitle());
        click(languages);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS, intent.getAction());
        assertEquals("it.ixranix.tmktaikeyboard/.maokeyboard.MaoKeyboardService",
                intent.getStringExtra(Settings.EXTRA_INPUT_METHOD_ID));

        click(fragment.findPreference(""));
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The counter is static and outlives each test, so it is reset here to count only the
        // click below.
        InputMethodManagerRecorder.pickerShown = 0;
        click(fragment.findPreference("choose_keyboard"));
        assertEquals(1, InputMethodManagerRecorder.pickerShown);
        click(fragment.findPreference("about_us"));
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void converterServiceWithoutDrawOverPermissionAsksForIt() throws Exception {
        ServiceHarness keyboard = new ServiceHarness(1);
        // Choosing service "2" without the draw-over permission is expected to show a dialog
        // instead of simply storing the choice.
        choose("clipboard_service", "2");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.go_to_drawover_permission),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServiceHarness.idle();
        // The settings intent is looked for on the application rather than on the activity, after
        // idling so that the button's work has run.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The URI is "package:" followed by the keyboard's package name.
        assertEquals("package:" + keyboard.service.getPackageName(), intent.getDataString());
    }

    @Test
    public void aboutRowsStartTheirIntents() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ListView list = about.findViewById(R.id.simpleListView);
        assertEquals(3, list.getAdapter().getCount());
        // The first row is expected to open a chooser and the other two to view something.
        String[] actions = {Intent.ACTION_CHOOSER, Intent.ACTION_VIEW, Intent.ACTION_VIEW};
        for (int i = 0; i < 3; i++) {
            // Each row is built fresh with no recycled view, then clicked with its position as
            // both position and id.
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertTrue(((TextView) row.findViewById(R.id.textAsk)).getText().length() > 0);
            assertNotNull(((ImageView) row.findViewById(R.id.iconView)).getDrawable());
            list.performItemClick(row, i, i);
            assertEquals(actions[i], shadowOf(about).getNextStartedActivity().getAction());
        }
    }
}
