/*
 * Process-wide singleton that serves the "CoreBundle" strings through ResourceBase, loaded with
 * this class's loader and the JVM default locale. Static helpers fetch or format strings through
 * the single instance, and two helpers read trimmed values from Properties.
 */
package com.zenrivio.epo.core.util.resource;

import com.zenrivio.epo.core.util.ResourceException;

import java.util.Properties;

public class Resource extends ResourceBase {
    public static final String COMMON_BUNDLE = "CoreBundle";

    public static int ANY_LENGTH_ALLOWED = 0;

    private static Resource m_instance = null;

    private static Object m_lock = new Object();

    /**
     * Created lazily under m_lock; the superclass constructor then loads the bundles by calling
     * getBundleNames and getClassLoader, so both must not rely on instance fields.
     */
    public static Resource getInstance() {
        synchronized( m_lock ) {
            if( m_instance == null ) {
                m_instance = new Resource();
            }
        }
        return m_instance;
    }

    public ClassLoader getClassLoader() {
        return Resource.class.getClassLoader();
    }

    public String[] getBundleNames() {
        String[] res = new String[1];
        res[0] = COMMON_BUNDLE;
        return res;
    }

    public String getDefaultBundleName() {
        return COMMON_BUNDLE;
    }

    private Resource() {
    }

    public static String getString( String key ) {
        Resource res = getInstance();
        // A null locale means the bundle's default locale language is used.
        return res.getFromBundle( COMMON_BUNDLE, key, null );
    }

    public static String getString( String key, String locale ) {
        Resource res = getInstance();
        return res.getFromBundle( COMMON_BUNDLE, key, locale );
    }

    public static String formatString( String key, String value ) {

        Resource res = getInstance();
        return res.formatFromBundle( COMMON_BUNDLE, key, value, null );
    }

    public static String formatString( String key, String value, String locale ) {
        return getInstance().formatFromBundle( COMMON_BUNDLE, key, value, locale );
    }

    public static String formatString( String key, Object[] value ) {
        return getInstance().formatFromBundle( COMMON_BUNDLE, key, value, null );
    }

    public static String formatString( String key, Object[] value, String locale ) {
        return getInstance().formatFromBundle( COMMON_BUNDLE, key, value, locale );
    }

    public static final String getStringOrDefault( Properties props, String key, String def ) {
        String value = props.getProperty( key );
        if( value == null ) {
            // The default is returned as given, untrimmed, while a found value is trimmed.
            return def;
        }

        return value.trim();
    }

    public static final String getStringOrThrow( Properties props, String key, String templateName ) throws ResourceException {
        String value = props.getProperty( key );
        if( value == null ) {
            // If the message key is not in the bundle, the text becomes the key plus the
            // arguments, e.g. "server_template_config_missing_key mail host".
            throw new ResourceException( formatString( "server_template_config_missing_key", new Object[] { templateName, key } ) );
        }

        return value.trim();
    }
}
