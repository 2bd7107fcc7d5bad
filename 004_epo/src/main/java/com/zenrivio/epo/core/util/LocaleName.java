package com.zenrivio.epo.core.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The console languages. Each two-letter language code maps to its language id, the hexadecimal
 * Windows locale id (e.g. "0409" for English) that names the localized columns of the database and
 * that clients send as the LanguageId parameter.
 */
public class LocaleName
{
    /** Language code used when a language id is unknown. */
    public static final String DEFAULT_LANGUAGE = "en";

    private static final Map m_languages;

    static
    {
        Map languages = new LinkedHashMap();
        languages.put("en", "0409");
        languages.put("de", "0407");
        languages.put("es", "040A");
        languages.put("fr", "040C");
        languages.put("ja", "0411");
        m_languages = Collections.unmodifiableMap(languages);
    }

    /**
     * @return language code to language id, for every supported language
     */
    public static Map getLanguages()
    {
        return m_languages;
    }

    /**
     * @param localeId a language id such as "0409" (case does not matter)
     * @return its language code, or DEFAULT_LANGUAGE for null or an unknown id
     */
    public static String getLanguageForId(String localeId)
    {
        if (localeId != null)
        {
            for (Iterator it = m_languages.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry entry = (Map.Entry) it.next();
                if (((String) entry.getValue()).equalsIgnoreCase(localeId.trim()))
                {
                    return (String) entry.getKey();
                }
            }
        }
        return DEFAULT_LANGUAGE;
    }

    /**
     * @param lang a language code such as "en"
     * @return its numeric locale id (1033 for "en"); English's for null or an unknown code
     */
    public static int getIdFromLanguage(String lang)
    {
        String id = (String) m_languages.get(lang);
        if (id == null)
        {
            id = (String) m_languages.get(DEFAULT_LANGUAGE);
        }
        return Integer.parseInt(id, 16);
    }
}
