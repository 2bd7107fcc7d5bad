package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.TokenList;
import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * The MessageAdapterInterface is a table of objects of arbitrary types
 * whose keys are strings. This class is a <code>StringUtil.Map</code>
 * that adapts a MessageAdapterInterface as well as paramters to allow
 * token replacement by <code>StringUtil.substitute()</code>.
 *
 * If an object in the map is not a string, it's converted to one using
 * <code>Object.toString()</code>.
 * @see MessageAdaptorInterface
 * @see StringUtil
 */
public class MessageAdaptorMap implements StringUtil.Map
{

    /**
     * Constructor.
     * @param adaptor the MessageAdapterInterface that contains keys and objects.
     * @param table a table of parameters specific to this rule. They can
     * translate things like "FSERVER" to a specific computer name whereas
     * the message adapter will only have the computer's GUID.
     */

    public MessageAdaptorMap(MessageAdaptorInterface adaptor, Hashtable table)
    {
        m_adaptor = adaptor;
        m_table = table;
    }

    /**
     * Returns all possible keys contained in this map as described by the
     * <code>StringUtil.Map</code>
     * interface.
     * @return a list of all keys for this tokenized map.
     * @see StringUtil.Map
     */
    public java.util.Set keySet()
    {
        // Keys from the message and from the parameter table are merged. A name present in both
        // appears once because the set drops duplicates.
        HashSet tokens = new HashSet();

        Set adapterKeys = m_adaptor.getKeys();
        if (adapterKeys != null)
        {
            tokens.addAll(adapterKeys);
        }

        Set tableKeys = m_table.keySet();
        if (tableKeys != null)
        {
            tokens.addAll(tableKeys);
        }

        return tokens;
    }

    /**
     * Returns an object for the correspondin key. the key is expressed as an
     * index into a list of string keys. It's the caller's responsibility
     * to know how tokens are ordered. This is usually done by get'ing the
     * token list from the <code>TokenList</code> class.
     * @param key the key for which an object is to be returned. Expressed as
     * an integer index into the tokenlist.
     * @return the object that represents the value of the corresponding
     * key.
     * @see TokenList
     * @see StringUtil
     */
    public Object getAsObject(int key)
    {
        // The key is a position in m_tokens, not a name. An index outside the token list throws
        // ArrayIndexOutOfBoundsException. The parameter table is consulted only when the message
        // has no value for the name.
        Object obj = m_adaptor.getValue(m_tokens[key]);
        if (obj == null)
            obj = m_table.get(m_tokens[key]);
        return obj;
    }

    /**
     * Retrieves a value that represents a number.
     * If the corresponding
     * object is not a number, zero is returned.
     * @param key the key for which a value is to be returned. Expressed as
     * an integer index into the tokenlist.
     * @return the value of the corresponding key as an int.
     * @see StringUtil
     */
    public int getAsInt(int key)
    {
        // Only a Long is converted. An Integer, a String or a missing key yields 0. intValue()
        // keeps the low 32 bits, so 4294967297L gives 1.
        Object obj = getAsObject(key);
        int retValue = 0;
        if (obj != null)
            retValue = (obj instanceof Long) ? ((Long) obj).intValue() : 0;
        return retValue;
    }

    /**
     * A method to handle lookup of the value associated with this key.
     * The value must be a <code>String</code> or an object whose
     * <code>toString()</code> method returns an appropriate <code>String</code>
     * represenation of the value.
     * <p>
     * If the key does not have a value, the empty string is returned.
     * </p>
     * @param key an integer index into the tokenlist naming a field
     * in the adapted object.
     * @return the value of the underlying key expressed as a string.
     * @see MessageAdaptorInterface
     */

    public String get(int key)
    {
        // Resolves the index to its token name and reuses the string lookup, so the same
        // message-then-table order applies.
        Object obj = getAsObject(m_tokens[key]);
        // A missing value becomes the empty string rather than null, so callers always get a
        // string back.
        String retValue = "";
        if (obj != null)
        {
            retValue = obj.toString();
        }
        return retValue;
    }

    /**
     * A method to handle lookup of the object associated with this key.
     * The adapted message is searched first, then the parameter table.
     * <p>
     * If the key does not have a value, null is returned.
     * </p>
     * @param key a key in the underlying map. This key is a string that
     * represents a field in the adapted object. It can be a composite field
     * as described in <code>MessageAdaptorInterface</code>
     * @return the object that represents the value of the corresponding key.
     * @see StringUtil
     * @see MessageAdaptorInterface
     */

    public Object getAsObject(String key)
    {
        // A parameter cannot override a non-null value that the message already holds for the same
        // key.
        Object obj = m_adaptor.getValue(key);
        if (obj == null)
            obj = m_table.get(key);
        return obj;
    }

    /**
     * Retrieves a value that represents a number.
     * If the corresponding
     * object is not a number, zero is returned.
     * @param key the key for which a value is to be returned. The key
     * is the named accessor as defined by the <code>MesageAdapterInterface</code>
     * @return the value of the corresponding key as an int.
     * @see StringUtil
     */
    public int getAsInt(String key)
    {
        // Same conversion as the index overload: only a Long yields a nonzero result.
        Object obj = getAsObject(key);
        int retValue = 0;
        if (obj != null)
            retValue = (obj instanceof Long) ? ((Long) obj).intValue() : 0;
        return retValue;
    }

    /*
     * A method to handle lookup of the value associated with this key.
     * The value must be a <code>String</code> or an object whose
     * <code>toString()</code> method returns an appropriate <code>String</code>
     * represenation of the value.
     * <p>
     * If the key does not have a value, the empty string is returned.
     * </p>
     * @param key a key in the underlying map. This key is a string that
     * represents a field in the adapted object. It can be a composite field
     * as described in <code>MessageAdaptorInterface</code>
     * @return the value of the underlying key expressed as a string.
     */

    public String get(String key)
    {
        Object obj = getAsObject(key);
        String retValue = "";
        if (obj != null)
        {
            retValue = obj.toString();
        }
        return retValue;
    }

    // Private Stuff

    private MessageAdaptorInterface m_adaptor;
    private Hashtable m_table;
    /**
     * The indices passed to the int overloads must follow the order of this token list.
     */
    private String[] m_tokens = TokenList.getTokenList(null);

}
