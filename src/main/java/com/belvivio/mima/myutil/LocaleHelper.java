package com.belvivio.mima.myutil;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.belvivio.mima.CrashApplication;

import java.util.Locale;

/**
 * 按设置的语言替换应用和各界面的 Context 的语言
 */
public class LocaleHelper {
    private static final LocaleHelper instance = new LocaleHelper();

    public static LocaleHelper getInstance() {
        return instance;
    }

    public static Locale getLocale(Configuration config) {
        // API 24 and later keep a locale list; its first entry is the main locale.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    // 选定的语言，0（跟随系统）返回 null
    private static Locale chosenLocale(Context context) {
        switch (AppPrefs.getLanguage(context)) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.TRADITIONAL_CHINESE;
            case 3:
                return Locale.ENGLISH;
            default:
                return null;
        }
    }

    // prefs：语言设置所在（AppPrefs）
    public static Context wrap(Context base, AppPrefs prefs) {
        Locale locale = chosenLocale(base);
        if (locale == null) {
            // Following the system leaves base unchanged.
            return base;
        }
        // Copies the configuration so that base's own configuration is left unchanged.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    // 系统配置变化（如切换系统语言）后，应用仍使用选定的语言
    public void onConfigurationChanged(Configuration newConfig) {
        Context app = CrashApplication.getAppContext();
        // Does nothing before the app context exists, or when following the system.
        Locale locale = app == null ? null : chosenLocale(app);
        if (locale != null) {
            Configuration config = new Configuration(newConfig);
            config.setLocale(locale);
            Resources res = app.getResources();
            // Re-applies the chosen locale to the app resources, since the new configuration
            // carries the system locale.
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
