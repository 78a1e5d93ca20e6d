/*
 * Checks with Robolectric how AppLanguage turns a stored language value into the app's locale and
 * into the name shown for it. ChangeLocale is called directly and the locale is read back from the
 * configuration. setCurrentLang stores a value that getCurrentLangName and
 * SPreferences.getLangName then report.
 */
package com.telteno.care2;

import android.content.Context;

import com.telteno.care2.constants.SPreferences;
import com.telteno.care2.module.AppLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** Stored language values, the locales they select and the names shown for them. */
@RunWith(RobolectricTestRunner.class)
public class AppLanguageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The locale is read from the context's resources after the call, so each call sees the
     * configuration that ChangeLocale just changed.
     */
    private Locale localeFor(String value) {
        AppLanguage.ChangeLocale(context, value);
        return context.getResources().getConfiguration().locale;
    }

    @Test
    public void storedValueSelectsLocaleAndUnknownOnesEnglish() {
        // Only "zh_TW", "zh_CN" and "en" select their own locales; "fr" and the empty string both
        // fall back to English.
        assertEquals(Locale.TAIWAN, localeFor("zh_TW"));
        assertEquals(Locale.CHINA, localeFor("zh_CN"));
        assertEquals(Locale.ENGLISH, localeFor("en"));
        assertEquals(Locale.ENGLISH, localeFor("fr"));
        assertEquals(Locale.ENGLISH, localeFor(""));
    }

    @Test
    public void storedValueGivesShownNameAndUnknownOnesNone() {
        // Nothing is stored yet, so the shown name is empty.
        assertEquals("", AppLanguage.getCurrentLangName(context));
        AppLanguage.setCurrentLang(context, "zh_CN");
        assertEquals("简体中文", AppLanguage.getCurrentLangName(context));
        // An empty or a null value leaves the stored "zh_CN" unchanged instead of clearing it.
        AppLanguage.setCurrentLang(context, "");
        AppLanguage.setCurrentLang(context, null);
        assertEquals("zh_CN", SPreferences.getLangName(context));
        AppLanguage.setCurrentLang(context, "en");
        assertEquals("English", AppLanguage.getCurrentLangName(context));
        // An unknown value such as "fr" gives no shown name.
        AppLanguage.setCurrentLang(context, "fr");
        assertEquals("", AppLanguage.getCurrentLangName(context));
    }
}
