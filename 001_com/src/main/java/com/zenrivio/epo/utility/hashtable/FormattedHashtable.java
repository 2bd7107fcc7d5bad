package com.zenrivio.epo.utility.hashtable;

import java.util.Collection;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Class provides formatted Hashtable value
 *
 */
public class FormattedHashtable extends Hashtable {

    /**
     * class specific logger
     */
    Logger m_log = Logger.getLogger(FormattedHashtable.class.getName());

    /**
     * ElementFormatter object
     */
    ElementFormatter elementFormatter = new ElementFormatter();
    /**
     * CollectionI18n object
     */
    CollectionI18n i18N = new CollectionI18n(null);
    /**
     * CollectionFormatter object
     */
    CollectionFormatter collectionFormatter = new CollectionFormatter(null);

    /**
     * Formats the hash table using the default locale
     * @see java.lang.Object#toString()
     * @return   the formatted hash table
     */
    public synchronized String toString() {
        // Passes a null locale code through to the translator in place of an explicit one.
        return toString(null);
    }

    /**
     * Formats the hash table: converts its elements, translates them
     * and formats the resulting collection
     * @param pLocaleCode   hint regarding localized setup code
     * @return   the formatted hash table
     */
    public synchronized String toString(String pLocaleCode) {
        // The method is synchronized on the table, so no other Hashtable method can change the
        // entries while the key view is converted and formatted.
        m_log.debug("Input   : " + super.toString());
        // The element formatter decides what gets formatted: the default one yields the keys, the
        // time formatter yields timestamps built from numeric keys.
        Collection status = (Collection) elementFormatter.convert(this);
        m_log.debug("Elements: " + (status));
        // The order convert, translate, format is required, because each step consumes the
        // collection the previous step produced.
        status = i18N.translate(status, pLocaleCode);
        m_log.debug("i18N    : " + status);
        String str = collectionFormatter.format(status);
        m_log.debug("Output  : " + str);

        return str;
    }

    /**
     * returns simple object if hashtable has only a single entry
     * @return     simple object out of hashtable
     */
    public Object toSimpleObject() {
        Object result = this;
        // With exactly one entry the value, not its key, is returned; an empty table or one with
        // two or more entries returns the table itself.
        if (this.size() == 1) {
            result = this.get(this.keys().nextElement());
        }
        return result;
    }

    /**
     * returns the collection formatter used by this formatted hash table
     * @return  the collection formatter used by this formatted hash table
     */
    public CollectionFormatter getCollectionFormatter() {
        return collectionFormatter;
    }

    /**
     * Return the element formatter used by this formatted hash table.
     * @return  the element formatter used by this formatted hash table
     */
    public ElementFormatter getElementFormatter() {
        return elementFormatter;
    }

    /**
     * Return the i18n used by this formatted hash table  
     * @return   the i18n used by this formatted hash table  
     */
    public CollectionI18n getI18N() {
        return i18N;
    }

    /**
     * Set the collection formatter used by this formatted hash table
     * @param cf    the new collection formatter
     */
    public void setCollectionFormatter(CollectionFormatter cf) {
        this.collectionFormatter = cf;
    }

    /**
     * Set the element formatter used by this formatted hash table.
     * @param ef   the element formatter used by this formatted hash table
     */
    public void setElementFormatter(ElementFormatter ef) {
        this.elementFormatter = ef;
    }

    /**
     * Set the i18n used by this formatted hash table
     * @param i18n    The i18N to set
     * 
     */
    public void setI18N(CollectionI18n i18n) {
        i18N = i18n;
    }
}
