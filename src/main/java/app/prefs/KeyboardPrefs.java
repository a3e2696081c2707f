/*
 * Serves keyboard settings through static methods. Feature flags, the locale and numeric choices
 * are read from the default SharedPreferences on each call, while a few session values live in
 * static fields behind plain setters and getters. Most theme lookups go through getChosenTheme,
 * which parses the stored "choose_theme" string into an id; each lookup then switches that id to a
 * drawable, color or layout resource, and any unmatched id takes the switch default. The emoji
 * helpers convert between a drawable resource id, its entry name and a "u"-prefixed code.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.ixranix.tmktaikeyboard.R;
import it.ixranix.tmktaikeyboard.maokeyboard.MaoPreference;

import java.util.ArrayList;

/**
 * The enter action, sound, own-clip and stale-emoji-view flags and the preference screen live only
 * in static fields, so they reset when the process restarts. Everything else is read from default SharedPreferences on each call.
 */
public class KeyboardPrefs {

    /**
     * Stays 0 until setEnterAction is called in the current process, and is returned as is by
     * getEnterAction.
     */
    private static int enterAction;

    /**
     * Null until setPreference runs, so getPreference returns null before then.
     */
    private static MaoPreference preference;

    /**
     * Starts at 0 and changes only through setSoundIndex; this class never reads it except to
     * return it.
     */
    private static int soundIndex;

    /**
     * False until setOwnClip(true) is called.
     */
    private static boolean ownClip;

    /**
     * False until setEmojiViewStale(true) is called; nothing here resets it on its own.
     */
    private static boolean emojiViewStale;

    /**
     * An absent key counts as disabled, unlike the converter and typing flags below, which count
     * an absent key as enabled.
     */
    public static boolean isDoubleTapEnabled(Context context) {
        return getPreferences(context).getBoolean("double_tap", false);
    }

    public static boolean isEmojiViewStale() {
        return emojiViewStale;
    }

    public static boolean isTaileConverterEnabled(Context context) {
        // Calls PreferenceManager directly, which gives the same store that getPreferences
        // returns.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_taile_converter", true);
    }
    public static boolean isZawgyiConverterEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_zawgyi_converter", true);
    }

    // Myanmar letters, Shan letters and a few Myanmar Extended letters
    public static boolean isCharInScriptRange(int character) {
        // Both ranges are inclusive: 4096 and 4130 return true and 4131 returns false, while each
        // of the five single values matches only exactly.
        return (character >= 4096 && character <= 4130) ||
                (character >= 4213 && character <= 4225) ||
                (character == 43617) ||
                (character == 43491) ||
                (character == 43626) ||
                (character == 43488) ||
                (character == 43630);
    }    public static boolean isPrimeBookTypingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("primeBookTyping", true);
    }

    public static boolean isHintEnabled(Context context) {
        // Defaults to false; disableHint writes the same key.
        return getPreferences(context).getBoolean("show_hint", false);
    }

    public static boolean isOwnClip() {
        return ownClip;
    }

    public static boolean isPlayVibrateEnabled(Context context) {
        return getPreferences(context).getBoolean("play_vibrate", false);
    }

    public static void setEmojiViewStale(boolean emojiViewStale) {
        KeyboardPrefs.emojiViewStale = emojiViewStale;
    }

    public static void setSoundIndex(int soundIndex) {
        KeyboardPrefs.soundIndex = soundIndex;
    }

    public static void setEnterAction(int enterAction) {
        KeyboardPrefs.enterAction = enterAction;
    }

    public static void saveLocale(Context c, String locale) {
        final SharedPreferences.Editor editor = getPreferences(c).edit();
        editor.putString("locale", locale);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // getLocale call right after this sees the new value.
        editor.apply();
    }

    public static void setPreference(MaoPreference preference) {
        KeyboardPrefs.preference = preference;
    }

    public static void disableHint(Context c) {
        final SharedPreferences.Editor editor = getPreferences(c).edit();
        // This only clears the stored flag.
        editor.putBoolean("show_hint", false);
        editor.apply();
    }

    public static void setOwnClip(boolean ownClip) {
        KeyboardPrefs.ownClip = ownClip;
    }

    public static String toEmojiCode(Context c, String resId) {
        // resId must be a decimal resource id in text form. Anything else throws
        // NumberFormatException, and an unknown id throws from getResourceEntryName.
        int id = Integer.valueOf(resId);
        final String name = c.getResources().getResourceEntryName(id);

        // The code is whatever follows the last "emoji_" in the entry name. For
        // "emojione_emoji_1f600", that match starts at 9, so the substring starts at 15 and gives
        // "1f600". If "emoji_" is absent, lastIndexOf gives -1 and the substring starts at index
        // 5.
        final String code = name.substring(name.lastIndexOf("emoji_") + 6);

        // Normalises the code to one leading "u": "1f600" becomes "u1f600", and "u1f600" is
        // returned unchanged.
        if (!code.startsWith("u")) {
            return "u"+code;
        }

        return code;
    }

    public static int getClipboardService(Context c) {
        // The setting is stored as a string. A missing key gives 1, and a non-numeric value throws
        // NumberFormatException.
        return Integer.valueOf(getPreferences(c).getString("clipboard_service", "1"));
    }

    public static int getDeleteIcon(Context c) {
        // Only light (1) and orange (7) have their own icon; every other id, including unknown
        // ones, gets the white icon, and the other icon getters below use the same split.
        switch (KeyboardPrefs.getChosenTheme(c)) {
            case 1:
                return R.drawable.ic_delete_asimple;
            case 7:
                return R.drawable.ic_delete_orange;
            default:
                return R.drawable.ic_delete_white;
        }
    }

    public static int getEnterIcon(Context c) {
        switch (KeyboardPrefs.getChosenTheme(c)) {
            case 1:
                return R.drawable.ic_enter_asimple;
            case 7:
                return R.drawable.ic_enter_orange;
            default:
                return R.drawable.ic_enter_white;
        }
    }

    public static int getKeyboardIcon(Context c) {
        switch (KeyboardPrefs.getChosenTheme(c)) {
            case 1:
                return R.drawable.ic_keyboard_asimple;
            case 7:
                return R.drawable.ic_keyboard_orange;
            default:
                return R.drawable.ic_keyboard_white;
        }
    }

    public static int getKeyColor(Context c) {
        // Green (4), pink (9) and sky blue (6) share the scarlet key color, while dark, black,
        // blue, scarlet and violet fall to the orange default.
        switch (KeyboardPrefs.getChosenTheme(c)) {
            case 1:
                return R.color.asimple_hint_color;
            case 7:
                return R.color.violet_tab_color;
            case 4:
            case 9:
            case 6:
                return R.color.scarlet_end;
            default:
                return R.color.orange_key_color;
        }
    }

    public static int getEmojiDrawableId(Context c, String code) {
        // Reverses toEmojiCode, but every "u" is removed, not only the first, so "u1f1e6_u1f1e8"
        // gives "emojione_emoji_1f1e6_1f1e8".
        final String name = "emojione_emoji_" + code.replaceAll("u", "");

        // getIdentifier returns 0 when no drawable has that name, so an unknown code yields 0
        // rather than an exception.
        return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }

    public static int getSoundIndex() {
        return soundIndex;
    }

    public static int getEnterAction() {
        return enterAction;
    }

    public static int getThemeLayout(int theme) {
        // Black (3) has no case of its own and is reached through the default, as are ids outside
        // 1 to 10.
        switch (theme) {
            case 1:
                return R.layout.a_light_theme;
            case 7:
                return R.layout.a_orange_theme;
            case 4:
                return R.layout.a_green_theme;
            case 2:
                return R.layout.a_dark_theme;
            case 5:
                return R.layout.a_blue_theme;
            case 9:
                return R.layout.a_pink_theme;
            case 8:
                return R.layout.a_scarlet_theme;
            case 6:
                return R.layout.a_skyblue_theme;
            case 10:
                return R.layout.a_violet_theme;
            default:
                return R.layout.a_black_theme;
        }
    }

    public static int getChosenThemeLayout(Context c) {
        // Parses the same key with the same default as getChosenTheme, so an absent setting gives
        // the light layout.
        final int theme = Integer.valueOf(getPreferences(c).getString("choose_theme", "1"));
        return getThemeLayout(theme);
    }

    // Theme ids: 1 light, 2 dark, 3 black, 4 green, 5 blue, 6 sky blue, 7 orange, 8 scarlet, 9 pink, 10 violet
    private static int getChosenTheme(Context c) {
        // Each theme lookup reparses the string. An absent key yields 1 (light), and a non-numeric
        // stored value makes every caller throw NumberFormatException.
        return Integer.valueOf(getPreferences(c).getString("choose_theme", "1"));
    }

    public static int getPrimaryColor(Context c) {
        // Light (1) has no case here and takes the default primary color.
        switch (KeyboardPrefs.getChosenTheme(c)) {
            case 3:
                return R.color.black_theme_normal;
            case 7:
                return R.color.orange_key_color;
            case 4:
                return R.color.key_success;
            case 2:
                return R.color.amao_primary;
            case 5:
                return R.color.blue_primary;
            case 9:
                return R.color.pink_theme_normal;
            case 8:
                return R.color.scarlet_start;
            case 6:
                return R.color.key_info;
            case 10:
                return R.color.violet_normal;
            default:
                return R.color.asimple_primary;
        }
    }

    public static String getLocale(Context c) {
        // Returns "en" until saveLocale has written a value.
        return getPreferences(c).getString("locale", "en");
    }

    public static MaoPreference getPreference() {
        return preference;
    }

    public static int getKeyIconColor(Context c) {
        // Unlike getKeyLabelColor, this gives pink (9) and violet (10) their own colors; every
        // other unlisted theme gets white.
        switch (KeyboardPrefs.getChosenTheme(c)) {
            case 1:
                return R.color.asimple_text_color;
            case 9:
                return R.color.pink_theme_pressed;
            case 7:
                return R.color.orange_text_color;
            case 10:
                return R.color.violet_tab_color;
            default:
                return R.color.key_white;
        }
    }

    public static int getPopupLayout(Context c) {
        final int theme = KeyboardPrefs.getChosenTheme(c);

        // Dark (2) has no case and is reached through the default popup layout.
        switch (theme) {
            case 1:
                return R.layout.keyboard_popup_4_light;
            case 7:
                return R.layout.keyboard_popup_keyboard4orange;
            case 10:
                return R.layout.keyboard_popup_4_violet;
            case 3:
                return R.layout.keyboard_popup_keyboard4black;
            case 5:
                return R.layout.keyboard_popup_keyboard4blue;
            case 4:
                return R.layout.keyboard_popup_keyboard4green;
            case 9:
                return R.layout.keyboard_popup_4_pink;
            case 6:
                return R.layout.keyboard_popup_keyboard4skyblue;
            case 8:
                return R.layout.keyboard_popup_4_scarlet;
            default:
                return R.layout.keyboard_popup_4_dark;
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        // Every read and write in this class uses this default store, whether through this helper
        // or through a direct PreferenceManager call.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getSearchIcon(Context c) {
        switch (KeyboardPrefs.getChosenTheme(c)) {
            case 1:
                return R.drawable.ic_search_asimple;
            case 7:
                return R.drawable.ic_search_orange;
            default:
                return R.drawable.ic_search;
        }
    }

    public static int getSoundPool(Context c) {
        // Returns the pool id that getSoundResource maps to a raw sound; a missing key gives 1.
        return Integer.valueOf(getPreferences(c).getString("play_soundpool", "1"));
    }

    public static int getSoundResource(int poolId) {
        // Only ids 3 to 6 select sound2 to sound5. Ids 1, 2 and any other value give sound1, so
        // ids 1 and 2 play the same sound.
        switch (poolId) {
            case 3:
                return R.raw.sound2;
            case 4:
                return R.raw.sound3;
            case 5:
                return R.raw.sound4;
            case 6:
                return R.raw.sound5;
            default:
                return R.raw.sound1;
        }
    }

    public static int getSpacebarIcon(Context c) {
        switch (KeyboardPrefs.getChosenTheme(c)) {
            case 1:
                return R.drawable.ic_spacebar_asimple;
            case 7:
                return R.drawable.ic_spacebar_orange;
            default:
                return R.drawable.ic_spacebar_white;
        }
    }

    public static int getKeyLabelColor(Context c) {
        switch(KeyboardPrefs.getChosenTheme(c)) {
            case 1:
                return R.color.asimple_text_color;
            case 7:
                return R.color.orange_text_color;
            default:
                return R.color.key_white;
        }
    }

    public static int getKeyBackground(Context c) {
        switch (KeyboardPrefs.getChosenTheme(c)) {
            case 1:
                return R.drawable.a_light_theme_keybackground;
            case 7:
                return R.drawable.a_orange_theme_keybackground;
            case 4:
                return R.drawable.a_green_theme_keybackground;
            case 2:
                return R.drawable.a_dark_theme_keybackground;
            case 5:
                return R.drawable.a_blue_theme_keybackground;
            case 9:
                return R.drawable.a_pink_theme_keybackground;
            case 8:
                return R.drawable.a_scarlet_theme_keybackground;
            case 6:
                return R.drawable.a_skyblue_theme_keybackground;
            case 10:
                return R.drawable.a_violet_theme_keybackground;
            default:
                return R.drawable.a_black_theme_keybackground;
        }
    }

    public static int getKeyboardBackgroundColor(Context c) {
        // Pink (9) and violet (10) share one background color, and light (1) falls to the default
        // secondary color.
        switch (KeyboardPrefs.getChosenTheme(c)) {
            case 3:
                return R.color.black_theme_normal;
            case 7:
                return R.color.orange_key_color;
            case 4:
                return R.color.key_success;
            case 2:
                return R.color.amao_keyboard_bg;
            case 5:
                return R.color.blue_primary;
            case 9:
            case 10:
                return R.color.acute_bg;
            case 8:
                return R.color.tai_bg_color;
            case 6:
                return R.color.key_info;
            default:
                return R.color.asimple_secondary;
        }
    }

    public static final ArrayList<Integer> toIntegerList(int... array) {
        // Boxes each value in order. An empty call gives an empty list, and a null array throws
        // NullPointerException in the loop.
        ArrayList<Integer> result = new ArrayList<>();
        for (int i : array) {
            result.add(i);
        }
        return result;
    }
}
