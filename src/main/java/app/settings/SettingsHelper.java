/*
 * Builds the keyboard's input-language entry in a preference screen and keeps its summary current.
 * init must run first, because it records the activity and this service's input method id and
 * creates the category and item that the title setters and resume use. resume asks the system for
 * the enabled subtypes on every call, so calling it when the screen returns picks up changes made
 * on the system page.
 */
package app.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import it.ixranix.tmktaikeyboard.maokeyboard.MaoKeyboardService;

/**
 * Adds the input-languages category to the settings screen: one item that opens the system's
 * subtype settings for this keyboard, summarised with the subtypes that are enabled.
 */
public class SettingsHelper {
    private Activity activity;
    private PreferenceCategory category;
    private Preference languagesItem;
    private String inputMethodId;

    public void init(Activity activity, PreferenceScreen screen) {
        this.activity = activity;
        // The short flattened component name is the form that resume compares with
        // InputMethodInfo.getId and that the click passes to the subtype settings page.
        inputMethodId = new ComponentName(activity, MaoKeyboardService.class).flattenToShortString();
        category = new PreferenceCategory(activity);
        screen.addPreference(category);
        languagesItem = new Preference(activity);
        languagesItem.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
            intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, inputMethodId);
            activity.startActivity(intent);
            return true;
        });
        category.addPreference(languagesItem);
    }

    public void setCategoryTitle(int titleId) {
        category.setTitle(titleId);
    }

    public void setItemTitle(int titleId) {
        languagesItem.setTitle(titleId);
    }

    public void resume() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        StringBuilder summary = new StringBuilder();
        for (InputMethodInfo info : inputMethodManager.getEnabledInputMethodList()) {
            // Only this keyboard's entry contributes, so when the keyboard is not enabled the
            // summary is left empty.
            if (info.getId().equals(inputMethodId)) {
                // Passing true also lists subtypes the system enabled implicitly, so the summary
                // is not blank just because the user picked none.
                for (InputMethodSubtype subtype : inputMethodManager.getEnabledInputMethodSubtypeList(info, true)) {
                    // Names are joined with a comma and a space, with no separator before the
                    // first.
                    if (summary.length() > 0) summary.append(", ");
                    summary.append(subtype.getDisplayName(activity, activity.getPackageName(), activity.getApplicationInfo()));
                }
            }
        }
        languagesItem.setSummary(summary);
    }
}
