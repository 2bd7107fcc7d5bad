/*
 * Looks up and formats strings from one resource bundle named by CLASS_BUNDLE, through a lazily
 * created shared instance that extends ResourceBase. The static string and format helpers all pass
 * CLASS_BUNDLE to that instance's getFromBundle, formatFromBundle or getBundle methods. The
 * Properties helpers instead delegate to the core Resource class, and setDefaultLanguage passes
 * the same language to both this instance and the core instance.
 */
package com.zenrivio.epo.webui.util;

import com.zenrivio.epo.core.util.ResourceException;
import com.zenrivio.epo.core.util.resource.ResourceBase;
import com.zenrivio.epo.webui.server.Server;

import java.util.Properties;
import java.util.ResourceBundle;

public class Resource extends ResourceBase
{
    public static final String CLASS_BUNDLE = "ClassBundle";

    public ClassLoader getClassLoader()
    {
        return Resource.class.getClassLoader();
    }

    public String[] getBundleNames()
    {
        return new String[] {
            Resource.CLASS_BUNDLE
        };
    }

    public String getDefaultBundleName()
    {
        return Resource.CLASS_BUNDLE;
    }

    //
    // Singleton
    //

    private static Resource m_instance = null;

    /**
     * Dedicated lock object that guards the lazy creation in getInstance, so concurrent first
     * calls create only one Resource.
     */
    private static Object m_lock = new Object();

    public static Resource getInstance ()
    {
        synchronized (Resource.m_lock) {
            if (Resource.m_instance == null) {
                Resource.m_instance = new Resource ();
            }
        }
        return Resource.m_instance;
    }

    public static void setDefaultLanguage (String language)
    {
        // The language goes to this module's instance and also to the core Resource instance, so
        // lookups through either class are given the same default.
        Resource.getInstance ().setDefaultLocale (language);
        com.zenrivio.epo.core.util.resource.Resource.getInstance ().setDefaultLocale (language);
    }

    private Resource ()
    {
    }

    //
    // class bundle strings
    //

    public static String getString (String name)
    {
        return Resource.getInstance ().getFromBundle (
            CLASS_BUNDLE, name, null);
    }

    public static String getString (String name, String defaultValue)
    {
        return Resource.getInstance ().getFromBundle (
            CLASS_BUNDLE, name, defaultValue);
    }

    public static final String getStringOrDefault (
        Properties p, String n, String def )
    {
        return com.zenrivio.epo.core.util.resource.Resource.getStringOrDefault(
            p, n, def );
    }
    public static final String getStringOrThrow (
        Properties p, String n, String def )
        throws ResourceException
    {
        return com.zenrivio.epo.core.util.resource.Resource.getStringOrThrow(
            p, n, def );
    }

    public static String formatString (String key, String arg)
    {
        return Resource.getInstance ().formatFromBundle (CLASS_BUNDLE,
            key, arg, null);
    }

    public static String formatString (String key, String arg,
        String defaultValue)
    {
        return Resource.getInstance ().formatFromBundle (CLASS_BUNDLE,
            key, arg, defaultValue);
    }

    public static String formatString (String key, int arg)
    {
        // Delegates to the int overload with a null default value.
        return Resource.formatString (key, arg, null);
    }

    public static String formatString (String key, int arg,
        String defaultValue)
    {
        // The int is turned into its string form and wrapped in a one-element array, so 42 reaches
        // formatFromBundle as {"42"} through the Object[] overload.
        String avalue = Integer.toString (arg);
        Object argset[] = new Object[] {
            avalue
        };
        return Resource.formatString (key, argset, defaultValue);
    }

    public static String formatString (String key, Object[] args)
    {
        return Resource.formatString (key, args, null);
    }

    public static String formatString (String key, Object[] args, String defaultValue)
    {
        return Resource.getInstance ().formatFromBundle (CLASS_BUNDLE, key, args, defaultValue);
    }

    public static ResourceBundle getClassBundle ()
    {
        // Uses the server's default locale from Server, not the language passed to
        // setDefaultLanguage.
        return Resource.getInstance ().getBundle (
            Resource.CLASS_BUNDLE, Server.getDefaultLocale ());
    }

    public static ResourceBundle getClassBundle (String locale)
    {
        // The locale is taken as a string and passed straight to getBundle.
        return Resource.getInstance ().getBundle (
            Resource.CLASS_BUNDLE, locale);
    }

}
