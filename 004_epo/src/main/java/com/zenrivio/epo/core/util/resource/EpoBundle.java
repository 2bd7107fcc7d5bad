/*
 * Wraps one ResourceBundle per language listed by LocaleName.getLanguages(), loaded once at
 * construction and keyed by that language string. Lookups pick the bundle by language, fall back
 * to the "en" bundle when the language is not loaded, and return the key itself when nothing
 * matches. Formatting fills MessageFormat patterns from these strings, using a default locale when
 * the caller gives none.
 */
package com.zenrivio.epo.core.util.resource;

import com.zenrivio.epo.core.util.LocaleName;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class EpoBundle {

    private static final Logger m_log = Logger.getLogger( EpoBundle.class );

    /**
     * JVM default until changed; only its language part selects a bundle.
     */
    private Locale m_defaultLocale = Locale.getDefault();

    private HashMap m_bundles = new HashMap();

    /**
     * Used to load every bundle; constructors replace it only when given a non-null loader.
     */
    private ClassLoader m_loader = getClass().getClassLoader();

    /**
     * The string is taken as a language, e.g. "de" makes later default lookups use the bundle
     * loaded under "de".
     */
    public void setDefaultLocale( String locale ) {
        m_defaultLocale = new Locale( locale );
    }

    public void setDefaultLocale( Locale locale ) {
        m_defaultLocale = locale;
    }

    public Locale getDefaultLocale() {
        return m_defaultLocale;
    }

    public EpoBundle( String bundleName ) {
        init( bundleName );
    }

    public EpoBundle( String bundleName, ClassLoader loader ) {
        if( loader != null ) {
            m_loader = loader;
        }

        init( bundleName );
    }

    public EpoBundle( String bundleName, Locale defLocale, ClassLoader loader ) {
        if( defLocale != null ) {
            m_defaultLocale = defLocale;
        }

        if( loader != null ) {
            m_loader = loader;
        }

        init( bundleName );
    }

    private void init( String bundleName ) {
        if( bundleName == null ) {
            throw new NullPointerException();
        }

        m_log.debug( "Creating a new ResourceBase for " + bundleName );
        loadBundles( bundleName );
    }

    private void loadBundles( String bundleName ) {
        Map locales = LocaleName.getLanguages();

        for( Iterator localesIter = locales.keySet().iterator(); localesIter.hasNext(); ) {
            String locale = (String) localesIter.next();
            Locale loc = new Locale( locale );

            synchronized( m_bundles ) {
                m_log.debug( "Loading bundle for: " + bundleName + " language: " + locale );
                // ResourceBundle.getBundle throws MissingResourceException if no bundle at all
                // matches the name, so construction fails instead of leaving a gap.
                m_bundles.put( locale, ResourceBundle.getBundle( bundleName, loc, m_loader ) );
            }
        }

    }

    public String getString( String key, String locale ) {
        try {
            synchronized( m_bundles ) {
                ResourceBundle bundle = (ResourceBundle) m_bundles.get( locale );
                // A loaded language with a missing key returns the key, not the English text:
                // getString throws and the catch below answers.
                if( bundle != null ) {
                    return bundle.getString( key );
                }
                else {
                    // fall back to English, or else return the key itself
                    ResourceBundle defBundle = (ResourceBundle) m_bundles.get( "en" );
                    if( defBundle != null ) {
                        return defBundle.getString( key );
                    }
                }
            }
        }
        catch( MissingResourceException e ) {
            return key;
        }
        return key;
    }

    public String getString( String key ) {
        return getString( key, m_defaultLocale.getLanguage() );
    }

    public String formatString( String key, String value ) {
        Object[] values = { value };
        return formatString( key, values, m_defaultLocale );
    }

    public String formatString( String key, String value, String locale ) {
        Object[] values = { value };
        return formatString( key, values, new Locale( locale ) );
    }

    public String formatString( String key, Object[] value ) {
        return formatString( key, value, m_defaultLocale );
    }

    public String formatString( String key, Object[] value, String locale ) {
        return formatString( key, value, new Locale( locale ) );
    }

    private String formatString( String key, Object[] value, Locale locale ) {
        MessageFormat formatter = new MessageFormat( "" );
        // The locale must be set before applyPattern so that formats inside the pattern pick it
        // up.
        formatter.setLocale( locale );
        String pattern = getString( key, locale.getLanguage() );
        // A pattern equal to the key is treated as not found; values are then appended with
        // spaces, e.g. key "greet" with {"Ann", 3} gives "greet Ann 3".
        if( pattern.equals( key ) ) {
            for( int i = 0; i < value.length; i++ ) {
                pattern += " " + value[i].toString();
            }
            return pattern;
        }
        // single quotes in the pattern are kept literally
        pattern = pattern.replaceAll( "'", "''" );

        formatter.applyPattern( pattern );
        return formatter.format( value );
    }

    public ResourceBundle getBundle( String locale ) {
        ResourceBundle bundle = null;
        if( locale != null ) {
            bundle = (ResourceBundle) m_bundles.get( locale );
        }
        else {
            // bundles are keyed by the two-letter language name
            bundle = (ResourceBundle) m_bundles.get( m_defaultLocale.getLanguage() );
        }
        // An unloaded language, or a null locale whose default language is not loaded, falls back
        // to English; null is returned when "en" is not loaded either.
        if( bundle == null ) {
            bundle = (ResourceBundle) m_bundles.get( "en" );
        }
        return bundle;
    }
}
