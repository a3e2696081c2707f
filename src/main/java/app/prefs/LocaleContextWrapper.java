/*
 * Builds a context whose resources use the given locale. From API 24 it also replaces the
 * process-wide default LocaleList. From API 25 it returns a new configuration context; older
 * releases update the existing Resources in place.
 */
package app.prefs;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrapLocale(Context context, Locale newLocale) {
        final Resources resources = context.getResources();
        // The configuration object returned here is edited directly before it is applied.
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.locale = newLocale;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            context = context.createConfigurationContext(configuration);
        } else {
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return new LocaleContextWrapper(context);
    }
}
