package com.zenrivio.epo.notifications.util;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.LocaleName;
import com.zenrivio.epo.core.util.ResourceException;
import com.zenrivio.epo.core.util.resource.ResourceBase;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.ActionEnvironment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class is responsible for providing all localized resources for the alert
 * families code.
 * <p>
 * In addition, it looks up alert family and event category names in the
 * database when the data bundle has no translation for them.
 *
 *
 */
public class Resource
        extends ResourceBase
{
    /** No-op lookup */
    private final static ResourceBundleKey m_nopKey =
        new ResourceBundleKey();

    /** Resource bundle */
    public final static String ALERTING_BUNDLE = "AlertingBundle";

    /** Data resource bundle */
    public final static String ALERTING_DATA_BUNDLE = "AlertingDataBundle";

    /**
     * Static variable that holds the current Resource instance.
     */
    private static Resource m_instance = null;

    /**
     * This object is used to fairly handle creation collisions on
     * m_instance.
     */
    private static Object m_lock = new Object();

    /**
     * Returns a singular instance of this class.
     *
     * @return instance of config bundle
     */
    public static Resource getInstance() {
        // Creation happens under m_lock, so concurrent first callers all get the same single
        // instance.
        synchronized (m_lock) {
            if (m_instance == null) {
                m_instance = new Resource();
            }
        }

        return (m_instance);
    }

    /**
     * This function sets the default language and ensures that the
     * default locale for all string bundles is as configured.
     *
     * @param language language to set as the default
     */
    public static void
    setDefaultLanguage(final String language) {
        // Sets the default locale on both this alerting resource and the core resource, so the two
        // stay in the same language.
        getInstance().setDefaultLocale(language);
        com.zenrivio.epo.core.util.resource.Resource.getInstance().setDefaultLocale(language);
    }

    /**
     * This function returns the classloader instance to load resources with.
     *
     * @return class loader.
     */
    public ClassLoader
    getClassLoader() {
        return (Resource.class.getClassLoader());
    }

    /**
     * Function used to return the names of the bundles for this
     * instance of resource.
     *
     * @return bundle names.
     */
    public String[]
    getBundleNames() {
        String[] names = {ALERTING_BUNDLE, ALERTING_DATA_BUNDLE};
        return (names);
    }

    /**
     * Returns the default bundle name.
     *
     * @return default bundle name
     */
    public String
    getDefaultBundleName()
    {
        return (ALERTING_BUNDLE);
    }

    /**
     * Private constructor; use getInstance.
     */
    private Resource() {
        super();
    }

    /**
     * Returns the message with the given key.
     *
     * @param key message key
     *
     * @return The resource of a message
     */
    public static String
    getString(final String key) {
        return (getInstance().getFromBundle(ALERTING_BUNDLE, key, null));
    }

    /**
     * Returns the data message with the given key.
     *
     * @param key message key
     *
     * @return The resource of a message
     */
    public static String
    getDataString(final String key) {
        return (getInstance().getFromBundle(ALERTING_DATA_BUNDLE, key, null));
    }

    /**
     * Returns the message with the given key and language.
     *
     * @param key message key
     * @param language the two letter language code (i.e. en).
     *
     * @return The resource of a message
     */
    public static String
    getString(final String key, final String language) {
        return (getInstance().getFromBundle(ALERTING_BUNDLE, key, language));
    }

    /**
     * Returns the data message with the given key and language.
     *
     * @param key string key
     * @param language language
     * @return localized string
     */
    public static String getDataString(final String key, final String language) {
        final Resource inst = getInstance();
        String result = inst.getFromBundle(ALERTING_DATA_BUNDLE, key, language);

        // We only perform database lookups if the contents of the value
        // equals the key.
        final boolean valEqKey = result.equals(key);
        if (valEqKey) {
            final String[] tables = {"AlertFamily",
                                     "EventCategory"};
            // Fall back to the default locale of the data bundle
            String lang = language;
            // A null language falls back to the data bundle's default locale, because a concrete
            // language is needed to pick the column.
            if (lang == null) {
                lang = inst.getBundle(ALERTING_DATA_BUNDLE).getDefaultLocale().getLanguage();
            }
            // The language code is mapped to the name of the column that holds that language's
            // translations.
            final String langColumn = (String)LocaleName.getLanguages().get(lang);
            String localizedValue = null;
            Connection conn = null;
            PreparedStatement stmt = null;

            try {
                // Lookup the information in the database.
                conn = ActionEnvironment.instance().getDbConnection();

                // Select all of the possible values
                String sql = "select ";
                // With column X, this builds: select AlertFamily.[Name], AlertFamily.[X] as
                // AlertFamilyLang,EventCategory.[Name], EventCategory.[X] as EventCategoryLang
                // from AlertFamily full outer join EventCategory on
                // AlertFamily.[Name]=EventCategory.[Name] where (AlertFamily.[Name]=?) OR
                // (EventCategory.[Name]=?)
                for (int i = 0; i < tables.length; i++) {
                    sql += tables[i] + ".[Name], " +
                           tables[i] + ".[" +
                           langColumn + "]" +
                           " as " + tables[i] + "Lang";
                    if (i != tables.length - 1) {
                        sql += ",";
                    }
                }

                // Now from statement
                sql += " from ";
                for (int i = 0; i < tables.length; i++) {
                    if (i == 0) {
                        sql += tables[i];
                    } else {
                        // The full outer join still returns a row when the name exists in only one
                        // table; the other table's columns are then null.
                        sql += (" full outer join " +
                                tables[i] + " on " +
                                tables[0] + ".[Name]=" +
                                tables[i] + ".[Name]");
                    }
                }

                // Now the where clause
                sql += " where ";
                for (int i = 0; i < tables.length; i++) {
                    sql += "(";
                    sql += (tables[i] + ".[Name]=?");
                    sql += ")";

                    if (i != tables.length - 1) {
                        sql += " OR ";
                    }
                }

                stmt = conn.prepareStatement(sql);
                for (int i = 0; i < tables.length; i++) {
                    // The same key is bound to every placeholder, one per table.
                    stmt.setString(i + 1, key);
                }

                final ResultSet rs = stmt.executeQuery();
                // Only the first row is read.
                if (rs.next()) {
                    // Don't over-write the value once we've found it.
                    for (int i = 0; i < tables.length && localizedValue == null; i++) {
                        // AlertFamily's translation takes priority over EventCategory's; the later
                        // table is read only while no value has been found.
                        localizedValue = rs.getString(tables[i] + "Lang");
                    }
                }

                // A null translation, or no row at all, keeps the bundle's value, so the result is
                // never null because of the database step.
                if (localizedValue != null) {
                    result = localizedValue;
                }
            } catch (Exception e) {
                // No op.
            } finally {
                // Any failure in the lookup is swallowed and the bundle value is returned. The
                // statement is closed before its connection.
                DatabaseUtil.close(stmt);
                DatabaseUtil.close(conn);
            }
        }

        return (result);
    }

    /**
     * getStringOrDefault retrieves a string resource given a properties
     * file and a bundle key.
     *
     * @param props properties
     * @param key key
     * @param def default value
     * @return property value
     *
     */
    public final static String
    getStringOrDefault(final Properties props,
                       final String key,
                       final String def)
    {
        return (com.zenrivio.epo.core.util.resource.Resource.
        		getStringOrDefault(props, key, def));
    }

    /**
     * getStringOrThrow retrieves a property value or throws an exception
     * if the value cannot be found. The exception is the same as the
     * one thrown by the core resource class.
     *
     * @param props properties
     * @param key key
     * @param def default value
     * @return property value
     * @throws ResourceException resource exception if value is not found
     *
     */
    public final static String
    getStringOrThrow(final Properties props,
                     final String key,
                     final String def)
    throws ResourceException
    {
        return (com.zenrivio.epo.core.util.resource.Resource.
        		getStringOrThrow(props, key, def));
    }

    /**
     * Returns the formatted message with the given key.
     *
     * @param key message key
     * @param arg message argument
     *
     * @return The resource of a message
     */
    public static String
    formatString(final String key, final String arg) {
        return (getInstance().formatFromBundle(ALERTING_BUNDLE,
                                               key,
                                               arg,
                                               null));
    }

    /**
     * Returns the formatted message with the given key and language.
     *
     * @param key message key
     * @param language language code
     * @param arg message argument
     *
     * @return The resource of a message
     */
    public static String
    formatString(final String key,
                 final String arg,
                 final String language) {
        return (getInstance().formatFromBundle(ALERTING_BUNDLE,
                                               key,
                                               arg,
                                               language));
    }

    /**
     * Returns the formatted message with the given key.
     *
     * @param key message key
     * @param arg message argument
     *
     * @return The resource of a message
     */
    public static String
    formatString(final String key, final int arg) {
        return (formatString(key, arg, null));
    }

    /**
     * Returns the formatted message with the given key.
     *
     * @param key message key
     * @param arg message argument
     * @param language language
     * @return The resource of a message
     */
    public static String
    formatString(final String key, 
                 final int arg,
                 final String language) {
        // The number is passed as its plain decimal text, so 1500 is inserted as "1500".
        return (formatString(key, 
                             new Object[] {Integer.toString(arg)},
                             language));
    }


    /**
     * Returns the formatted message with the given key.
     *
     * @param key message key
     * @param args an Object of arguments
     *
     * @return The resource of a message
     */
    public static String
    formatString(final String key, final Object[] args) {
        return (getInstance().formatFromBundle(ALERTING_BUNDLE,
                                               key,
                                               args,
                                               null));
    }

    /**
     * Returns the formatted message with the given key and language.
     *
     * @param key A String key
     * @param language language
     * @param args an Object of arguments
     *
     * @return The resource of a message
     */
    public static String
    formatString(final String key,
                 final Object[] args,
                 final String language) {
        return (getInstance().formatFromBundle(ALERTING_BUNDLE,
                                               key,
                                               args,
                                               language));
    }

    /**
     * Given a collection, this function identifies the default bundle given
     * above as the one it will look in to lookup up the keys.
     *
     * @param inlist input collection
     * @return output collection
     *
     */
    public static Collection
    getLocalizedCollection(final Collection inlist)
    {
        return (getLocalizedCollection(inlist, ALERTING_BUNDLE));
    }

    /**
     * This function is similiar to the one above, except the caller specifies
     * the bundle that is used to lookup the key.
     *
     * @param inlist input collection
     * @param bundle bundle to lookup
     * @return output collection.
     *
     */
    public static Collection
    getLocalizedCollection(final Collection inlist, final String bundle)
    {
        // The no-op lookup returns each id unchanged, so every input element produces an output
        // element.
        return (getLocalizedCollection(inlist, bundle, m_nopKey, null));
    }

    /**
     * This function is similiar to the one above, except that
     * we also have the context to perform the right lookup.
     *
     * @param inlist input collection
     * @param bundle bundle to lookup
     * @param lang language to lookup
     * @return output collection.
     *
     */
    public static Collection
    getLocalizedCollection(final Collection inlist,
                           final String bundle,
                           final String lang)
    {
        return (getLocalizedCollection(inlist, bundle, m_nopKey, lang));
    }

    /**
     * This function is similiar to the one above, except that
     * we also have the context to perform the right lookup.
     *
     * @param inlist input collection
     * @param lookup key lookup object
     * @return output collection.
     *
     */
    public static Collection
    getLocalizedCollectionAlertBundle(final Collection inlist,
                                      final KeyLookup lookup)
    {
        return (getLocalizedCollection(inlist,
                                       ALERTING_BUNDLE,
                                       lookup,
                                       null));
    }

    /**
     * This function is similiar to the one above, except that
     * we also have the context to perform the right lookup and language.
     *
     * @param inlist input collection
     * @param lookup key lookup object
     * @param language language to lookup
     * @return output collection.
     *
     */
    public static Collection
    getLocalizedCollectionAlertBundle(final Collection inlist,
                                      final KeyLookup lookup,
                                      final String language)
    {
        return (getLocalizedCollection(inlist,
                                       ALERTING_BUNDLE,
                                       lookup,
                                       language));
    }

    /**
     * This function is similiar to the one above, except that
     * we also have the context to perform the right lookup.
     *
     * @param inlist input collection
     * @param lookup key lookup object
     * @return output collection.
     *
     */
    public static Collection
    getLocalizedCollectionDataBundle(final Collection inlist,
                                     final KeyLookup lookup)
    {
        return (getLocalizedCollection(inlist,
                                       ALERTING_DATA_BUNDLE,
                                       lookup,
                                       null));
    }

    /**
     * This function is similiar to the one above, except that
     * we also have the context to perform the right lookup with
     * the language.
     *
     * @param inlist input collection
     * @param lookup key lookup object
     * @param language language
     * @return output collection.
     *
     */
    public static Collection
    getLocalizedCollectionDataBundle(final Collection inlist,
                                     final KeyLookup lookup,
                                     final String language)
    {
        return (getLocalizedCollection(inlist,
                                       ALERTING_DATA_BUNDLE,
                                       lookup,
                                       language));
    }

    /**
     * This function returns a collection where each of the rule elements has
     * been replaced by the localized version of the rule element.
     *
     * @param inlist input collection to localize elements from.
     * @param bundle bundle key to use for the lookup. Valid
     *               values are ALERTING_BUNDLE and
     *               ALERTING_DATA_BUNDLE.
     * @param lookup This is used to lookup the translation when the field
     *               doesn't match an exact key.
     * @param language language
     * @return returns the object with translated resources.
     *
     */
    public static Collection
    getLocalizedCollection(final Collection inlist,
                           final String bundle,
                           final KeyLookup lookup,
                           final String language)
    {
        // A null or empty input gives null rather than an empty collection, so callers must check
        // for null.
        if (inlist == null || inlist.size() < 1) {
            return (null);
        }

        Collection outlist = null;
        final Iterator iter = inlist.iterator();
        String elementKey;
        // The result is a new Vector in the input's iteration order; the input collection is left
        // untouched.
        outlist = new Vector();

        while (iter.hasNext() == true) {
            // If we have a KeyLookup object defined, then use it
            // to lookup the key
            if (lookup != null) {
                // Each element is converted with toString before the lookup, so ids of any type
                // are accepted.
                elementKey = iter.next().toString();
                elementKey = lookup.getKeyFromId(elementKey);

                // An element whose lookup returns null is dropped, so the output can be shorter
                // than the input and positions may no longer line up.
                if (elementKey != null) {
                    outlist.add(getInstance().getFromBundle(bundle,
                                                            elementKey,
                                                            language));
                }
            } else {
                elementKey = iter.next().toString();

                outlist.add(getInstance().getFromBundle(bundle,
                                                        elementKey,
                                                        language));

            }
        }

        return (outlist);
    }

    /**
     * getMainBundle returns the main bundle.
     * @param language language
     * @return message bundle
     *
     */
    public final static ResourceBundle
    getMainBundle(final String language) {
        return (getInstance().getBundle(ALERTING_BUNDLE, language));
    }

    /**
     * getDataBundle returns the alert data bundle.
     * @param language language
     * @return message bundle
     *
     */
    public final static ResourceBundle
    getDataBundle(final String language) {
        return (getInstance().getBundle(ALERTING_DATA_BUNDLE, language));
    }

    /**
     * getCommonBundle returns the common bundle.
     * @param language language
     * @return message bundle
     *
     */
    public final static ResourceBundle
    getCommonBundle(final String language) {
        return (getInstance().getBundle("CoreBundle", language));
    }

}
