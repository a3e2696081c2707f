/*
 * Settings screen for the keyboard. The activity wraps its context in the locale saved in
 * KeyboardPrefs and rewrites its launch intent so only SettingsFragment is shown, without headers.
 * It also stores the system InputMethodManager in a static field. SettingsFragment loads the
 * preference XML and wires its items: double tap controls whether the hint checkbox is enabled,
 * the language list saves a locale and reopens the activity, and other entries open system input
 * settings, the input method picker or the about screen. The picker item relies on the activity's
 * onCreate having set inputMethodManager first.
 */
package it.ixranix.tmktaikeyboard.maokeyboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import app.prefs.KeyboardPrefs;
import app.prefs.LocaleContextWrapper;

import app.settings.SettingsFragmentBase;

import it.ixranix.tmktaikeyboard.R;

import java.util.Locale;

public class MaoPreference extends PreferenceActivity {
    /**
     * Static so the nested fragment can reach it; it stays null until the activity's onCreate
     * runs.
     */
    static InputMethodManager inputMethodManager;

    @Override
    protected void attachBaseContext(Context baseContext) {
        // Applied in attachBaseContext so that every resource this activity loads already uses the
        // saved locale.
        Context wrappedContext = LocaleContextWrapper.wrapLocale(baseContext, new Locale(KeyboardPrefs.getLocale(baseContext)));
        super.attachBaseContext(wrappedContext);
    }

    @Override
    public Intent getIntent() {
        // Copies the original intent and adds these extras, so PreferenceActivity opens
        // SettingsFragment directly with no header list however the activity was started.
        Intent modIntent = new Intent(super.getIntent());
        modIntent.putExtra(EXTRA_SHOW_FRAGMENT, SettingsFragment.class.getName());
        modIntent.putExtra(EXTRA_NO_HEADERS, true);
        return modIntent;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only SettingsFragment may be created from a fragment name; any other name is refused.
        return SettingsFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_name);
        KeyboardPrefs.setPreference(this);
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static class SettingsFragment extends SettingsFragmentBase {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            applyCategoryTitle(R.string.language_selection_title);
            applyItemTitle(R.string.select_language);
            addPreferencesFromResource(R.xml.mao_preferences);
            // Both keys must exist in mao_preferences. A missing key leaves null here, and the
            // calls below would throw NullPointerException.
            final CheckBoxPreference doubleTapPref = (CheckBoxPreference) findPreference("double_tap");
            final CheckBoxPreference hintPref = (CheckBoxPreference) findPreference("show_hint");
            // The hint checkbox starts enabled only if double tap is currently checked.
            hintPref.setEnabled(doubleTapPref.isChecked());
            doubleTapPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Any change to double tap unchecks the hint and clears it in KeyboardPrefs.
                    // The hint is then enabled only when double tap was just turned on. Returning
                    // true lets the checkbox store its new value.
                    boolean checked = Boolean.parseBoolean(newValue.toString());
                    hintPref.setChecked(false);
                    KeyboardPrefs.disableHint(getContext());
                    hintPref.setEnabled(checked);
                    return true;
                }
            });

            ListPreference listPreference = (ListPreference) findPreference("change_lang");
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object listValue) {
                    String language = "";
                    // The entry value is parsed as an integer. Values outside 1–4 keep the initial
                    // string, and a non-numeric value throws NumberFormatException.
                    if (Integer.valueOf(listValue.toString()) == 1) {
                        language = "";
                    } else if (Integer.valueOf(listValue.toString()) == 2) {
                        language = "";
                    } else if (Integer.valueOf(listValue.toString()) == 3) {
                        language = "";
                    } else if (Integer.valueOf(listValue.toString()) == 4) {
                        language = "";
                    }
                    KeyboardPrefs.saveLocale(getContext(), language);
                    // reopen the settings screen so the new language applies
                    Intent intent = new Intent(getContext(), MaoPreference.class);
                    // Without a single-top launch mode, CLEAR_TOP finishes the existing settings
                    // instance and creates a new one, so attachBaseContext runs again with the
                    // locale just saved.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                }
            });

            Preference inputSettings = findPreference("");
            inputSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                    startActivity(intent);
                    return true;
                }
            });

            Preference chooseKeyboard = findPreference("choose_keyboard");
            chooseKeyboard.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Depends on the static manager that the activity's onCreate assigned.
                    inputMethodManager.showInputMethodPicker();
                    return true;
                }
            });

            // openAboutUs returns true to mark the click as handled.
            findPreference("about_us").setOnPreferenceClickListener(preference -> openAboutUs(preference));
        }

        private boolean openAboutUs(Preference preference) {
            Intent intent = new Intent(getActivity(), AboutUsActivity.class);
            startActivity(intent);
            return true;
        }
    }
}
