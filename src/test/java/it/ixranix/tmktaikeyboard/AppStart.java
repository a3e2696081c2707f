/*
 * Asserts nothing: it takes its input only from the mode and keys system properties and writes
 * only to standard output. The settings activity is built after typing finishes, and its
 * fragment's whole preference tree is printed.
 */
package it.ixranix.tmktaikeyboard;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import it.ixranix.tmktaikeyboard.maokeyboard.MaoPreference;
import it.ixranix.tmktaikeyboard.maokeyboard.ServiceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the host. Types the key codes of -Dkeys in the mode of -Dmode and
 * prints the field's text, then opens the settings screen and prints its titles.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ServiceHarness keyboard = new ServiceHarness(Integer.parseInt(System.getProperty("mode", "1")));
        // With no keys property the split yields one empty string, which is skipped; each code is
        // trimmed, so "97, 98" works, while a non-number throws NumberFormatException.
        for (String code : System.getProperty("keys", "").split(",")) {
            if (!code.isEmpty()) keyboard.type(Integer.parseInt(code.trim()));
        }
        System.out.println(keyboard.text());
        PreferenceActivity settings = Robolectric.buildActivity(MaoPreference.class).setup().get();
        ServiceHarness.idle();
        // Takes the first fragment to be the preference fragment and prints its screen
        // depth-first, each group's title before its children.
        print(((PreferenceFragment) settings.getFragmentManager().getFragments().get(0)).getPreferenceScreen());
    }

    private static void print(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println(preference.getTitle());
            if (preference instanceof PreferenceGroup) print((PreferenceGroup) preference);
        }
    }
}
