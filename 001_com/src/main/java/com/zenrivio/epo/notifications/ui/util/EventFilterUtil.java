/*
 * Builds JavaScript array statements and HTML option markup that describe alert families
 * (products) and event categories for an event filter page. The first getter call runs init, which
 * loads all families and categories over one server connection, sorts them by localized name and
 * fills five string buffers. Later calls return the cached text. setLanguage should be called
 * before that first getter, because the language drives both the collator and the localization,
 * and the cached output is not rebuilt afterwards.
 */
package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.AlertFamily;
import com.zenrivio.epo.notifications.db.EventCategory;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

public class EventFilterUtil {

    public EventFilterUtil() {
    }

    public String getFlategoriesArray() throws SQLException {
        if (!m_sInitialized) {
            init();
        }

        return m_flategories.toString();
    }

    public String getCategoryDisplayNamesArray() throws SQLException {
        if (!m_sInitialized) {
            init();
        }

        return m_catDisplayNames.toString();
    }

    public String getShowCategoryArray() throws SQLException {
        if (!m_sInitialized) {
            init();
        }
        
        return m_showCategories.toString();
    }
    
    public String getHasThreatsArray() throws SQLException {
        if (!m_sInitialized) {
            init();
        }

        return m_hasThreats.toString();
    }

    public String getProductSelectOptions() throws SQLException {
        if (!m_sInitialized) {
            init();
        }

        return m_productSelect.toString();
    }

    /**
     * The flag is set only after both builders finish and the connection is closed, so a failure
     * leaves the instance uninitialized.
     */
    private void init() throws SQLException {
        if (m_sInitialized)
            return;

        Connection conn = null;
        try {
            conn = Server.getDb().getConnection();

            AlertFamily[] products = AlertFamily.getAll(conn);
            EventCategory[] categories = EventCategory.getAll(conn);

            // The product controls need the open connection to look up each family's categories,
            // while the category controls work from the array already loaded.
            createProductControls(conn, products);
            createCategoryControls(categories);
            
        } finally {
            DatabaseUtil.close(conn);
        }

        m_sInitialized = true;
    }

    private void createProductControls(Connection conn, 
    	AlertFamily[] products) throws SQLException {
        // Keys are localized display names ordered by a language-aware collator, so output follows
        // that language's order. If two families localize to keys the collator treats as equal,
        // only the last one is kept.
        TreeMap sortedProducts = new TreeMap(
        		Collator.getInstance(new Locale(language)));
        
        for (int i = 0; i < products.length; i++) {
            sortedProducts.put(
                Resource.getDataString(products[i].getName(), language),
                products[i]);
        }

        Iterator iter = sortedProducts.keySet().iterator();

        // The buffer starts with "new Array();" and then gets one assignment per family. For
        // example, family P with categories c1 and c2 adds flategories["P"] = new
        // Array("c1","c2");, and a family with no categories gets an empty new Array().
        m_flategories.append("new Array();\n");
        while (iter.hasNext()) {
            String displayName = (String) iter.next();
            AlertFamily product = (AlertFamily) sortedProducts.get(displayName);
            
            m_flategories.append("flategories[\"")
                .append(product.getName())
                .append("\"] = new Array(");

            String[] categories = EventCategory.getCategoriesForAlert(
                conn, product.getId());
            // The first category is written without a leading comma, so commas appear only between
            // entries.
            if (categories.length > 0) {
                m_flategories.append("\"")
                    .append(categories[0])
                    .append("\"");
            }
            for (int i = 1; i < categories.length; i++) {
                m_flategories.append(",\"")
                    .append(categories[i])
                    .append("\"");
            }
            m_flategories.append(");\n");

            // The option value is the internal family name, and the visible text is the localized
            // name.
            m_productSelect.append("<OPTION value=\"")
                .append(product.getName())
                .append("\">")
                .append(displayName)
                .append("</OPTION>\n");
        }
    }


    private void createCategoryControls(EventCategory[] categories) {
        // Same collation as for products, so categories with equal display names collapse to one.
        TreeMap sortedCategories = new TreeMap(Collator.getInstance(new Locale(language)));
        for (int i = 0; i < categories.length; i++) {
            sortedCategories.put(Resource.getDataString(
                categories[i].getName(), language), categories[i]);
        }

        Iterator iter = sortedCategories.keySet().iterator();

        m_catDisplayNames.append("new Array();\n");
        m_showCategories.append("new Array();\n");
        m_hasThreats.append("new Array();\n");
                
        while (iter.hasNext()) {
            String displayName = (String) iter.next();
            EventCategory cat = (EventCategory) sortedCategories.
                get(displayName);
            // Keys are the internal category names; only the display name goes through
            // StringUtil.safeHtml, with false as its second argument.
            m_catDisplayNames.append("names['")
                .append(cat.getName())
                .append("'] = '")
                .append(StringUtil.safeHtml(displayName, false))
                .append("';\n");
                
            // Every category starts hidden, because its show entry is always written as false.
            m_showCategories.append("show['")
                .append(cat.getName())
                .append("'] = ")
                .append("false")
                .append(";\n");
                
            // Records the category's getAssociateThreat value in the form StringBuffer.append
            // writes it.
            m_hasThreats.append("has_threats['")
            	.append(cat.getName())
                .append("'] = ")
                .append(cat.getAssociateThreat())
                .append(";\n");
        }                   
    }

    /**
     * Takes effect only if called before the first getter, since init runs once.
     */
    public void setLanguage( String language ) {
    	this.language = language;
    }

	public String getLanguage() {
		return this.language;
	}
	
	
    /**
     * Per-instance flag, so each new EventFilterUtil queries the database again.
     */
    private boolean m_sInitialized = false;
    private StringBuffer m_flategories = new StringBuffer(1024);
    private StringBuffer m_catDisplayNames = new StringBuffer(1024);
    private StringBuffer m_showCategories = new StringBuffer(1024);
    private StringBuffer m_hasThreats = new StringBuffer(1024);
    private StringBuffer m_productSelect = new StringBuffer(1024);
    private String language = null;
}
