package com.zenrivio.epo.compliance.util;

import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.core.util.ResourceException;
import com.zenrivio.epo.core.util.resource.ResourceBase;

import java.util.Properties;
import java.util.ResourceBundle;

/**<code>Resource</code> is used to provide a convenient mechanism for
 * retrieving localized messages from a resource bundle.
 * <p>This class specifies two relative names for bundle names.
 * One is where the non-data related String
 * resources are and another for where data-related data resources are 
 * located.</p>
 */
public class Resource extends ResourceBase
{
	/**
	 * CLASS_BUNDLE is the default bundle and backs getString and formatString. DATA_BUNDLE backs
	 * getDataString and getDataBundle. getBundleNames returns both.
	 */
	public static final String CLASS_BUNDLE="ClassBundle";
	public static final String DATA_BUNDLE="DataBundle";
	
	/**The single instance of this Resource*/
	private static Resource m_instance = null;
	/**ResourceBase instance lock*/
	private static Object m_lock = new Object();
	
	
	/***
	 * 
	 * @return single instance of this Resource
	 */
	public static Resource getInstance(){
		// The lock makes sure only one Resource is ever built. The return reads m_instance outside
		// the lock, which is fine because it is never cleared once set.
		synchronized(m_lock){
			if (m_instance == null){
				m_instance = new Resource();
			}
		}
		
		return m_instance;
	}
	
	/**
	 * This method is used to set the default language at initialization time
	 * @param lang The default language
	 */
	public static void setDefaultLanguage(String lang)
	{
		// Sets the same default locale on this compliance singleton and on the core Resource
		// singleton, so both sets of bundles fall back to one language.
		getInstance().setDefaultLocale(lang);
		com.zenrivio.epo.core.util.resource.Resource.getInstance().setDefaultLocale(lang);		
	}

	/**
	 * @see com.zenrivio.epo.core.util.resource.ResourceBase#getClassLoader()
	 */
	public ClassLoader getClassLoader() {
		// Bundles are loaded through this class's own loader, so they are found beside this class
		// rather than through a caller's loader.
		return Resource.class.getClassLoader();
	}
	
	/**
	  * @see com.zenrivio.epo.core.util.resource.ResourceBase#getBundleNames()
	  */
	public String[] getBundleNames()
	{
		// A new array is built on every call, so callers cannot change the bundle list. The order
		// is class bundle first, then data bundle.
		return new String[] {CLASS_BUNDLE, DATA_BUNDLE};
	}
	
	/**
	 * @see com.zenrivio.epo.core.util.resource.ResourceBase#getDefaultBundleName()
	 */
	public String getDefaultBundleName()
	{
		return CLASS_BUNDLE;
	}	
	
	/**
	 * Private so that getInstance is the only way to get a Resource.
	 */
	private Resource()
	{
	}
	
	/**
	 * Get the string at key in the one and only bundle for this class
	 * @param key resource key, for example <code>MY.COOL.KEY</code>
	 * @return String mapping to key in Resource bundle
	 */
	public static String getString(String key)
	{
		// Passes null as the default; what a missing key yields is decided by getFromBundle.
		return getInstance().getFromBundle(CLASS_BUNDLE, key, null);
	}

	/**
	 * Get the string at key in the one and only data bundle for this class
	 * @param key resource key, for example <code>MY.COOL.KEY</code>
	 * @return String mapping to key in Resource bundle
	 */
	public static String getDataString(String key)
	{
		return getInstance().getFromBundle(DATA_BUNDLE, key, null);
	}

	/**
	 * Get the string at key in the one and only bundle for this class
	 * @param key resource key, for example <code>MY.COOL.KEY</code>
	 * @param defValue Default value to be used if the key is not found
	 * @return String mapping to key in Resource bundle
	 */
	public static String getString(String key, String defValue)
	{
		return getInstance().getFromBundle(CLASS_BUNDLE, key, defValue);
	}

	/**
	 * Get the string at key in the one and only data bundle for this class
	 * @param key resource key, for example <code>MY.COOL.KEY</code>
	 * @param defValue Default value to be used if the key is not found
	 * @return String mapping to key in Resource bundle
	 */
	public static String getDataString(String key, String defValue)
	{
		return getInstance().getFromBundle(DATA_BUNDLE, key, defValue);
	}

	/**
	 * Retrieve a String from the specified Properties instance or use the
	 *  default string
	 * @param config
	 * @param key
	 * @param defStr
	 * @return String corresponding to key or defStr if not found
	 */
	public static final String getStringOrDefault(Properties config, 
		String key, 
		String defStr)
	{
		return com.zenrivio.epo.core.util.resource.Resource.getStringOrDefault(config,
				key, defStr);
	}

	/**
	 * Retrieve a String from the specified Properties instance or throw
	 * ResourceException.
	 * @param config
	 * @param key
	 * @param defStr
	 * @return String corresponding to key.
	 */
	public static final String getStringOrThrow(Properties config, String key,
			String defStr) throws ResourceException {
		return com.zenrivio.epo.core.util.resource.Resource.getStringOrThrow(config,
				key, defStr);
	}

	/**
	 * Get the string at key in the one and only bundle for this class and 
	 * format it with the first argument value
	 * @param key resource key, for example <code>MY.COOL.KEY</code>
	 * @param arg1 contains the value of the first argument to be interpolated
	 * @return String mapping to key in Resource bundle
	 */
	public static String formatString(String key, String arg1)
	{
		// The cast fixes the type of null so the call resolves to the formatFromBundle overload
		// that takes a String default.
		return getInstance().formatFromBundle(CLASS_BUNDLE, key, arg1,
			(String)null);
	}

	/**
	 * Get the string at key in the one and only bundle for this class and 
	 * format it with the first argument value
	 * @param key resource key, for example <code>MY.COOL.KEY</code>
	 * @param arg1 contains the value of the first argument to be interpolated
	 * @param defValue Default value to be used if the key is not found
	 * @return String mapping to key in Resource bundle
	 */
	public static String formatString(String key, String arg1, String defValue)
	{
		return getInstance().formatFromBundle(CLASS_BUNDLE, key, arg1,
			defValue);
	}
	/**
	 * Get the string at key in the one and only bundle for this class and
	 * format it with the first argument value
	 * @param key resource key, for example <code>MY.COOL.KEY</code>
	 * @param intValue an int value to be formatted
	 * @return String mapping to key in Resource bundle
	 */
	public static String formatString(String key, int intValue)
	{
		return formatString(key, intValue, (String)null);
	}

	/**
	 * Get the string at key in the one and only bundle for this class and
	 * format it with the first argument value
	 * @param key resource key, for example <code>MY.COOL.KEY</code>
	 * @param intValue an int value to be formatted
	 * @param defValue Default value to be used if the key is not found
	 * @return String mapping to key in Resource bundle
	 */
	public static String formatString(String key, int intValue, String defValue)
	{
		// The int is turned into plain decimal text before substitution, e.g. -7 becomes "-7". No
		// locale number formatting is applied to the value itself.
		return formatString(key, new Object[] {Integer.toString(intValue)}, defValue);
	}

	/**
	 * Get the string at key in the one and only bundle for this class and 
	 * format it with appropriate arguments 
	 * @param key resource key
	 * @param args arguments to fill out the format -- typically contains
	 * differently typed objects
	 */
	public static String formatString(String key, Object[] args)
	{
		return getInstance().formatFromBundle(CLASS_BUNDLE, key, args, 
			(String)null);
	}

	/**
	 * Get the string at key in the one and only bundle for this class and 
	 * format it with appropriate arguments 
	 * @param key resource key
	 * @param args arguments to fill out the format -- typically contains
	 * differently typed objects
	 * @param defValue Default value to be used if the key is not found
	 */
	public static String formatString(String key, Object[] args, String defValue)
	{
		return getInstance().formatFromBundle(CLASS_BUNDLE, key, args, 
			defValue);
	}
	
	/**
	 * Get the message bundle for default locale
	 * @return message resource Bundle
	 */
	public static ResourceBundle getClassBundle()
	{
		// The locale comes from Server.getDefaultLocale(), not from this instance's default
		// locale.
		return getInstance().getBundle(CLASS_BUNDLE, Server.getDefaultLocale());
	}

	/**
	 * Get the message bundle for the specified locale
	 * @param lang the language specifier
	 * @return message resource Bundle
	 */
	public static ResourceBundle getClassBundle(String lang)
	{
		return getInstance().getBundle(CLASS_BUNDLE, lang);
	}

	/**
	 * Get the message bundle for the specified locale
	 * @param lang the language specifier
	 * @return message resource Bundle
	 */
	public static ResourceBundle getDataBundle(String lang)
	{
		return getInstance().getBundle(DATA_BUNDLE, lang);
	}
}
