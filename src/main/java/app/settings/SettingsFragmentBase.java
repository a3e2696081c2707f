/*
 * Base for preference fragments that share one SettingsHelper. onCreate creates an empty
 * preference screen for the host activity, installs it, then hands both to the helper. onResume
 * and the two title methods forward to the helper.
 */
package app.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

public abstract class SettingsFragmentBase extends PreferenceFragment {
    private final SettingsHelper settingsHelper = new SettingsHelper();

    public void applyCategoryTitle(int titleId) {
        settingsHelper.setCategoryTitle(titleId);
    }

    public void applyItemTitle(int titleId) {
        settingsHelper.setItemTitle(titleId);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Activity activity = getActivity();
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(activity));
        settingsHelper.init(activity, getPreferenceScreen());
    }

    @Override
    public void onResume() {
        super.onResume();
        settingsHelper.resume();
    }
}
