package com.zaltator.protocol.manager;

import java.util.Locale;

/**
 * The languages the band and the app's voice output know. A language's index in SUPPORTED_LOCALES
 * is the code the band gets in the user info; unknown languages are shown in English (index 0).
 */
public class BHLanguageHelper {

    public static final Locale LOCALE_SPANISH = new Locale("es");
    public static final Locale LOCALE_PORTUGUESE = new Locale("pt");
    public static final Locale LOCALE_SWEDISH = new Locale("sv");
    public static final Locale LOCALE_RUSSIAN = new Locale("ru");
    public static final Locale LOCALE_TURKEY = new Locale("tr");
    public static final Locale LOCALE_THAI = new Locale("th");
    public static final Locale LOCALE_VIETNAMESE = new Locale("vi");
    public static final Locale LOCALE_ARAB = new Locale("ar");

    private static final Locale[] SUPPORTED_LOCALES = {
            Locale.ENGLISH,
            Locale.CHINESE,
            LOCALE_SPANISH,
            Locale.ITALIAN,
            Locale.FRENCH,
            Locale.GERMAN,
            Locale.JAPANESE,
            Locale.KOREAN,
            LOCALE_PORTUGUESE,
            LOCALE_SWEDISH,
            LOCALE_RUSSIAN,
            LOCALE_TURKEY,
            LOCALE_THAI,
            LOCALE_VIETNAMESE,
            LOCALE_ARAB,
    };

    private BHLanguageHelper() {
    }

    /**
     * The band's code for the locale's language, 0 (English) when it has none.
     */
    public static int getLanguageIndex(Locale locale) {
        int index = indexOf(locale);
        return index < 0 ? 0 : index;
    }

    /**
     * Whether the phone's current language is one of the supported ones.
     */
    public static boolean getSupportLanguage() {
        return indexOf(Locale.getDefault()) >= 0;
    }

    private static int indexOf(Locale locale) {
        if (locale == null) {
            return -1;
        }
        String language = locale.getLanguage();
        for (int i = 0; i < SUPPORTED_LOCALES.length; i++) {
            if (SUPPORTED_LOCALES[i].getLanguage().equals(language)) {
                return i;
            }
        }
        return -1;
    }
}
