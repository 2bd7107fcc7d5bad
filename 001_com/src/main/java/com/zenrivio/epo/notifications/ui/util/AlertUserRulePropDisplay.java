/*
 * Renders AlertUserRule records for a list view. It decides which columns show, turns each
 * numbered property into display HTML, picks a row style and maps sort columns before PropDisplay
 * builds the query. calculateProperties opens connections to the alerting and epo databases and
 * has the rule compute its derived properties with the notification target factory. The property
 * getters then switch on the property number. getTruncatedProperty handles a few columns itself
 * and hands the rest to getFullProperty, which hands its unlisted columns to PropDisplay.
 */
package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.AlertUserRule;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactory;
import com.zenrivio.epo.notifications.util.Resource;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Vector;

/*
 * AlertUserRulePropDisplay
 * 
 * this class chooses which columns of data to display, and how
 */
public class AlertUserRulePropDisplay extends PropDisplay {
    /**
     * Builds a display with no user, and leaves the databases and target factory null.
     * calculateProperties therefore fails on an AlertUserRule unless the four-argument constructor
     * was used.
     */
    public AlertUserRulePropDisplay() {
        super(null);
    }

    /**
     * Keeps the two databases and the factory that calculateProperties hands to the rule; the user
     * goes to the PropDisplay constructor.
     */
    public AlertUserRulePropDisplay(EpoUser user, Database alertingDb,
            Database epoDb, NotificationTargetFactory ntf) {
        super(user);
        m_alertingDb = alertingDb;
        m_epoDb = epoDb;
        m_ntf = ntf;
    }

    /*
     * @see com.zenrivio.epo.notifications.ui.util.PropDisplay#calculateProperties()
     */
    public void calculateProperties() throws Exception {
        Connection alertingConn = null;
        Connection epoConn = null;
        try {
            // Does nothing, and opens no connection, unless the current object is an
            // AlertUserRule.
            if (m_dbo != null && m_dbo instanceof AlertUserRule) {
                alertingConn = m_alertingDb.getConnection();

                // When both databases report the same name, the rule gets one connection for both
                // roles. Otherwise a second connection is taken from the epo database.
                if (m_alertingDb.databaseName().equals(m_epoDb.databaseName()))
                    epoConn = alertingConn;
                else
                    epoConn = m_epoDb.getConnection();

                ((AlertUserRule)m_dbo).calculateProperties(alertingConn, epoConn, m_ntf);
            }
        } finally {
            // release both connections
            DatabaseUtil.close(alertingConn);
            DatabaseUtil.close(epoConn);
        }
    }

    /**
     * Joins the objects into one HTML fragment, escaping each value and ending it with "<br>\n".
     * With bundlePropName set, each object's named property is looked up as a localized data
     * string. Otherwise notification targets use their language-aware toString and other objects
     * use plain toString. Example: categories named A and B give "A<br>\nB<br>\n" after
     * localizing.
     */
    private String buildCompoundProperty(Iterator objects, String bundlePropName) {
        StringBuffer property = new StringBuffer(500);
        while (objects.hasNext()) {
            DatabaseObject obj = (DatabaseObject)objects.next();
            String propVal;

            if (bundlePropName != null)
                try {
                    propVal = Resource.getDataString(
                                  (String)obj.getProperty(bundlePropName), m_lang);
                } catch (Exception e) {
                    propVal = obj.toString();
                }
            else if (obj instanceof NotificationTargetBase)
                propVal = ((NotificationTargetBase)obj).toString(m_lang);
            else
                propVal = obj.toString();
                
            property.append(StringUtil.safeHtml(propVal)).append("<br>\n");
        }
        
        // An empty iterator returns null rather than an empty string, and case 31 of
        // getFullProperty passes that null on.
        if (property.length() == 0)
            return null;
        else
            return property.toString();
    }

    /**
     * @see PropDisplay#getFullProperty(int)
     */
    public String getFullProperty(int property) throws IllegalAccessException,
            NoSuchMethodException, IPFormatException, InvocationTargetException {
        // Default text when m_dbo is not an AlertUserRule, or when a case below leaves val
        // untouched, such as an empty family list in case 30.
        String val = Resource.getString("propdisplay_not_available", m_lang);

        if (m_dbo != null && m_dbo instanceof AlertUserRule) {
            AlertUserRule rule = (AlertUserRule) m_dbo;
            
            // Checked only when assertions are enabled; valid property numbers run from 1 to
            // getNumProperties.
            assert property > 0 && property <= m_dbo.getNumProperties();

            // ur and rule refer to the same object, and the cases below use either one.
            AlertUserRule ur = (AlertUserRule) m_dbo;
            switch (property) {
            case 3:
                val = (ur.getEnabled())
                    ? Resource.getString("AlertUserRulepropdisplay_enabled", m_lang)
                    : Resource.getString("AlertUserRulepropdisplay_disabled", m_lang);

                break;
            // The branch node path has its Directory key replaced by the localized directory label
            // and is then escaped.
            case 5:
                val = StringUtil.safeHtml(
                    EpoBranchNodePropDisplay.localizeDirectory(
                        ur.getBranchNodePath(), m_lang));
                    
                break;
            case 7:
            case 8:
                // Created and edited timestamps; this full form formats without the language
                // argument that getTruncatedProperty passes.
                val = StringUtil.formatDateTime(
                    (Timestamp)m_dbo.getProperty(property));
                break;
            case 30:
                // A rule that matches any family shows the localized "any" label instead of a
                // list.
                if (rule.getAnyAlertFamily())
                    val = Resource.getString("AlertUserRulepropdisplay_any", m_lang);
                else {
                    Vector alertFamilyNames = rule.getAlertFamilyNames();
                    // A null or empty vector keeps the not-available text. Otherwise the names are
                    // localized and given to StringUtil.getStringFromCollection with a "<br>\n"
                    // separator, "&hellip;" and MAX_LIST_COUNT.
                    if (alertFamilyNames != null && alertFamilyNames.size() > 0)
                        val = StringUtil.getStringFromCollection(Resource.getLocalizedCollectionDataBundle(alertFamilyNames, null, m_lang), 
                                "<br>\n", "&hellip;", MAX_LIST_COUNT);
                }
                break;
            case 31:
                if (rule.getAnyCategory())
                    val = Resource.getString("AlertUserRulepropdisplay_any", m_lang);
                else {
                    // Reads each category object's Name property, so an empty category set yields
                    // null here.
                    val = buildCompoundProperty(rule.getEventCategories().iterator(), 
                        "Name");
                }
                break;
            case 32:
                Vector targets = rule.getNotificationTargets();
                // An empty target vector shows the localized "none" label; otherwise each target
                // renders through its language-aware toString.
                if (targets.size() == 0)
                    val = Resource.getString("AlertUserRulepropdisplay_none", m_lang);
                else
                    val = buildCompoundProperty(targets.iterator(), null);
                break;
                
            case 35:
               // The threat name is resolved for the display language and then escaped.
               val = StringUtil.safeHtml(rule.getConfiguredThreatName(m_lang));
               break;
            default:
                // Every other column, including Name at index 2, gets PropDisplay's generic
                // rendering.
                val = super.getFullProperty(property, true);
                break;
            }
        }

        if (val == null)
            val = StringUtil.safeHtml(val);
        return val;
    }

    /**
     * @see PropDisplay#getTruncatedProperty(int)
     */
    public String getTruncatedProperty(int property) throws IllegalAccessException,
            NoSuchMethodException, IPFormatException, InvocationTargetException {
        String val = Resource.getString("propdisplay_not_available", m_lang);

        if (m_dbo != null && m_dbo instanceof AlertUserRule) {
            AlertUserRule rule = (AlertUserRule) m_dbo;
            
            assert property > 0 && property <= m_dbo.getNumProperties();

            AlertUserRule ur = (AlertUserRule) m_dbo;
            switch (property) {
            case 3:
                val = (ur.getEnabled())
                    ? Resource.getString("AlertUserRulepropdisplay_enabled", m_lang)
                    : Resource.getString("AlertUserRulepropdisplay_disabled", m_lang);

                break;
            case 7:
            case 8:
                // Unlike the full form, this passes the display language to the date formatter.
                val = StringUtil.formatDateTime(
                    (Timestamp)m_dbo.getProperty(property), m_lang);
                break;
            case 30:
                if (rule.getAnyAlertFamily())
                    val = Resource.getString("AlertUserRulepropdisplay_any", m_lang);
                else {
                    Vector alertFamilyNames = rule.getAlertFamilyNames();
                    // Only null is screened here, so an empty vector still goes to
                    // getStringFromCollection; entries are separated by a bare "<br>".
                    if (alertFamilyNames != null)
                        val = StringUtil.getStringFromCollection(Resource.getLocalizedCollectionDataBundle(alertFamilyNames, null, m_lang), 
                                "<br>", "&hellip;", MAX_LIST_COUNT);
                }
                break;
            case 31:
                if (rule.getAnyCategory())
                    val = Resource.getString("AlertUserRulepropdisplay_any", m_lang);
                else {
                    // Uses the rule's category name list, localized and limited like case 30,
                    // instead of the category objects that getFullProperty reads.
                    Vector eventCategoryNames = rule.getEventCategoryNames();
                    if (eventCategoryNames != null)
                        val = StringUtil.getStringFromCollection(Resource.getLocalizedCollectionDataBundle(eventCategoryNames, null, m_lang), 
                                "<br>", "&hellip;", MAX_LIST_COUNT);
                }
                break;
            case 32:
                Vector targets = rule.getNotificationTargets();
                if (targets.size() == 0)
                    val = Resource.getString("AlertUserRulepropdisplay_none", m_lang);
                else
                    val = buildCompoundProperty(targets.iterator(), null);
                break;
                
            case 35:
               val = StringUtil.safeHtml(rule.getConfiguredThreatName(m_lang));
               break;
            default:
                // Calls this class's getFullProperty rather than PropDisplay's. Case 5 (the branch
                // node path) and any other unlisted column therefore still get the full localized
                // rendering.
                val = getFullProperty(property);
                break;
            }
        }

        if (val == null)
            val = StringUtil.safeHtml(val);
        return val;
    }

    /**
     * Which columns can we display in the view?
     */
    public static final boolean[] DISPLAYABLE_PROPERTIES = 
    {
        false, // Id
        false, // ParentId
        true, // PRIMARY_COL: Name
        true, // Enabled
        false, // Rule
        true, // BranchNodeId
        false, // CreatedUsername
        true, // CreatedDt
        true, // EditedDt
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true
     };

    /**
     * An index at or past the array's length is not displayable, and a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean isPropertyDisplayable(int property) {
        if (property >= DISPLAYABLE_PROPERTIES.length)
            return false;

        return DISPLAYABLE_PROPERTIES[property];
    }

    public int getDefaultSortCol() {
        // Index 2 is the Name column in DISPLAYABLE_PROPERTIES.
        return 2;
    }

    public String getRowStyle() {
        return RowStyle.getStyleString(getStyle());
    }

    /**
     * Returns 1 for an enabled rule and 3 for a disabled one. Style 4 overrides either when the
     * rule counts as inaccessible to the user. With no current object the default 1 is returned.
     */
    private int getStyle() {
        int style = 1;

        if (m_dbo != null) {
            // This cast has no instanceof check, so any non-null m_dbo must be an AlertUserRule.
            AlertUserRule ur = (AlertUserRule) m_dbo;

            // apply the appropriate style to the row
            if (ur.getEnabled()) {
                style = 1;
            } else {
                style = 3;
            }

            if (m_user != null) {
                // site accounts see rules outside their root nodes as inaccessible
                Long rootId = m_user.getRootNodeId();

                // Only site accounts with a non-null root node are checked. The site id is boxed
                // to a Long so it compares against the root node ids by value.
                if (rootId != null && m_user.isSiteAccount()) {
                    if (!m_user.getRootNodeIds().contains(new Long(ur.getSiteId()))) {
                        style = 4;
                    }
                }
    
                // reviewers see every rule as inaccessible
                if (m_user.isReviewer()) {
                    style = 4;
                }
            }
        }

        return style;
    }

    /**
     * Sorting on display columns 30, 31 and 32 (families, categories, targets) uses indexes 26, 27
     * and 28. For example, col 31 becomes 27 before PropDisplay builds the clause, and other
     * columns pass through unchanged.
     */
    public String getOrderByClause(int col, int order) {
        switch (col) {
            case 30:
                col = 26;
                break;
            case 31:
                col = 27;
                break;
            case 32:
                col = 28;
                break;
        }
        return super.getOrderByClause( col, order );
    }
    
    public String getTableName() {
        return "AlertUserRule";
    }

    public String getIdColumnName() {
        return "AlertUserRuleId";
    }
    
    public String getSelectColumns() {
        return "*";
    }

    public Class getDBClass() {
        return AlertUserRule.class;
    }

    /**
     * Set only by the four-argument constructor and read only by calculateProperties.
     */
    private Database m_alertingDb;
    private Database m_epoDb;
    private NotificationTargetFactory m_ntf;
}
