/*
 * Base class that builds one EpoBundle per name returned by the subclass's getBundleNames, using
 * the subclass's class loader, and keeps them in a map keyed by bundle name. Lookup and format
 * calls pick a bundle by name, then by locale, delegating the fallback rules to EpoBundle. The
 * constructor calls the abstract methods, so subclasses must answer them before their own fields
 * are initialized.
 */
package com.zenrivio.epo.core.util.resource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public abstract class ResourceBase implements ResourceHandler {

    private static final Logger m_log = Logger.getLogger( ResourceBase.class );

    private final HashMap m_allBundles = new HashMap();

    public ResourceBase() {
        init( null );
    }

    public ResourceBase( String locale ) {
        // The string becomes the default locale of every bundle; the no-argument constructor
        // passes null so bundles keep the JVM default.
        init( new Locale( locale ) );
    }

    abstract public ClassLoader getClassLoader();

    abstract public String[] getBundleNames();

    abstract public String getDefaultBundleName();

    private void init( Locale locale ) {
        String bundleNames[] = getBundleNames();
        for( int i = 0; i < bundleNames.length; i++ ) {
            EpoBundle bundle = null;
            bundle = new EpoBundle( bundleNames[i], locale, this.getClassLoader() );
            if( bundle == null ) {
                MissingResourceException ex = new MissingResourceException( "Failed to find resource bundle.", bundleNames[i], "" );
                 throw ex;
            }
            // A repeated name keeps only the last bundle built for it.
            m_allBundles.put( bundleNames[i], bundle );
        }
    }

    public void setDefaultLocale( String locale ) {
        m_log.debug( "Setting the default locale to " + locale );
        // Changes the default locale of all managed bundles, so later calls without a locale
        // follow it.
        for( Iterator iter = m_allBundles.values().iterator(); iter.hasNext(); ) {
            EpoBundle bundle = (EpoBundle) iter.next();
            bundle.setDefaultLocale( locale );
        }
    }

    public final String getFromBundle( String bundleName, String key, String locale ) {
        m_log.debug( "Getting key: " + key + " from bundle: " + bundleName + " in locale " + locale );
        if( bundleName == null || key == null ) {
            throw new NullPointerException();
        }

        synchronized( m_allBundles ) {
            // bundleName must name a managed bundle; unlike getBundle, this method does not throw
            // MissingResourceException.
            EpoBundle bundle = (EpoBundle) m_allBundles.get( bundleName );
            // A null locale uses the bundle's default locale.
            if( locale != null ) {
                return bundle.getString( key, locale );
            }
            else {
                return bundle.getString( key );
            }
        }
    }

    public final String formatFromBundle( String bundleName, String key, String value, String locale ) {
        m_log.debug( "Getting key: " + key + " from bundle: " + bundleName + " in locale " + locale );
        if( bundleName == null || key == null ) {
            throw new NullPointerException();
        }

        synchronized( m_allBundles ) {
            EpoBundle bundle = (EpoBundle) m_allBundles.get( bundleName );
            if( locale != null ) {
                return bundle.formatString( key, value, locale );
            }
            else {
                return bundle.formatString( key, value );
            }
        }
    }

    public final String formatFromBundle( String bundleName, String key, Object[] values, String locale ) {
        m_log.debug( "Getting key: " + key + " from bundle: " + bundleName + " in locale " + locale );
        // values is checked here because EpoBundle iterates over it when the key is not found.
        if( bundleName == null || key == null || values == null ) {
            throw new NullPointerException();
        }

        synchronized( m_allBundles ) {
            EpoBundle bundle = (EpoBundle) m_allBundles.get( bundleName );
            if( locale != null ) {
                return bundle.formatString( key, values, locale );
            }
            else {
                return bundle.formatString( key, values );
            }
        }
    }

    public ResourceBundle getBundle( String bundleName, String locale ) {
        if( bundleName == null ) {
            throw new NullPointerException();
        }

        ResourceBundle returnValue = null;
        synchronized( m_allBundles ) {
            EpoBundle bundle = (EpoBundle) m_allBundles.get( bundleName );
            // Unlike getBundle(String), an unmanaged name gives null here instead of an exception;
            // the locale fallback follows EpoBundle.getBundle.
            if( bundle != null ) {
                returnValue = bundle.getBundle( locale );
            }
        }
        return returnValue;
    }

    public EpoBundle getDefaultBundle() {
        // Throws MissingResourceException if the default name is not managed, e.g. after
        // clearBundles.
        return getBundle( getDefaultBundleName() );
    }

    public EpoBundle getBundle( String bundleName ) {
        if( bundleName == null ) {
            throw new NullPointerException();
        }

        EpoBundle bundle = null;
        synchronized( m_allBundles ) {
            bundle = (EpoBundle) m_allBundles.get( bundleName );

            if( bundle == null ) {
                MissingResourceException ex = new MissingResourceException( "The requested bundle is not managed by this Resource class.", bundleName, "" );
                throw ex;
            }
        }
        return bundle;
    }

    public void clearBundles() {
        synchronized( m_allBundles ) {
            // Bundles are built only in the constructor, so after this every name is unmanaged for
            // the life of the object.
            m_allBundles.clear();
        }
    }
}
