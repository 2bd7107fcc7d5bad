/*
 * Holds the state of an alert rule while a user builds or edits it in a multi-page wizard, on top
 * of the fields it inherits from AlertUserRule. The static loaders read a rule by id or by name
 * and mark it as being edited. setPageNumber tracks which way the user moved and the furthest page
 * reached. The summary and table methods render the rule in the language set by setLanguageId.
 * Notification targets removed during editing are queued and only deleted from the database when
 * update runs, just before the inherited update writes the rule. When the bean is bound to an HTTP
 * session, it registers itself in a static map keyed by session id, so getFromInternalSessionMap
 * can find it from the id alone.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableCell;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.common.ui.tables.InvalidTableException;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.AlertUserRule;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * bean for User-defined rules.
 */
public class UserRuleBean extends AlertUserRule
    implements HttpSessionBindingListener
{

    private static final Logger m_log = Logger.getLogger( UserRuleBean.class );

    public static final int LAST_PAGE_NUMBER = 5;

    public static final String WIZARD_PAGE_ID_PREFIX = "wizardPage";

    /**
     * Resource keys for the first three columns of the notification table, in column order;
     * getNotificationTargetsTable adds the test and delete columns after them.
     */
    public static final String[] NOTIFICATION_TABLE_HEADER_KEYS =
        {
            "createrule_page4_notification_type", "createrule_page4_detail", "createrule_page4_recipients"};

    /**
     * The current wizard page as a decimal string; setPageNumber and getPageNumberAsInt parse it,
     * so it must always hold a valid integer.
     */
    private String m_pageNumber = "1";
    /**
     * Colon-separated keys of the chosen products, for example "a:b"; an empty string means
     * nothing is chosen, and getProductSummary relies on it being non-null.
     */
    private String m_productSelection = "";
    private String m_categorySelection = "";

    /**
     * True when the last setPageNumber moved to a higher page than the one before; false for the
     * same page or a lower one.
     */
    private boolean m_goingForward = true;
    /**
     * Only the two static loaders set this, so it is true for rules read from the database and
     * false for newly built beans.
     */
    private boolean m_editMode = false;

    /**
     * The highest page number passed to setPageNumber, unless setLastPageNumberCompleted has
     * overwritten it directly.
     */
    private int m_lastPageNumberCompleted = 1;

    /**
     * Counter for temporary ids of notifications not yet saved. Because
     * getNextUnsavedNotificationId decrements before returning, the ids it hands out are -2, -3
     * and so on.
     */
    private long m_unsavedNotificationId = -1;

    /**
     * Saved targets removed from m_targets, held here until update deletes them from the database.
     */
    private Vector m_deletedNotificationTargets = new Vector();

    /**
     * Language id passed to every Resource lookup of this bean; null until setLanguageId is
     * called.
     */
    private String m_lang = null;

    /**
     * Static and shared by all beans: maps a session id to the bean bound in that session. Every
     * access synchronizes on the map itself.
     */
    private static HashMap m_sessionBindings = new HashMap();


    protected final static String SQL_SELECT_BY_NAME =
        "select * from AlertUserRule where RuleName=?";


    /**
     * Loads a UserRuleBean from the database.
     *
     * @return UserRuleBean -- the loaded object.
     * @exception SQLException
     */
    public static UserRuleBean getById(Connection dbConnection, long id)
        throws SQLException, ClassNotFoundException, NotificationTargetFactoryException
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = dbConnection.prepareStatement( "select * from AlertUserRule where AlertUserRuleId=?" );
            stmt.setLong( 1, id );
            Vector results = getByQuery( dbConnection, stmt,
                                         UserRuleBean.class, 1, 1, Server.getNotificationTargetFactory() );
            // No row means no rule has that id, so the method returns null rather than throwing.
            if ( results.size() < 1 )
            {
                return null;
            }
            else if ( results.size() > 1 )
            {
                // More than one row for a single id is reported as a database error.
                throw new SQLException(
                    "getById() returned >1 row!" );
            }
            else
            {
                UserRuleBean newObj =
                    (UserRuleBean)results.firstElement();

                // A rule read from the database is marked as being edited, which editMode then
                // reports.
                newObj.m_editMode = true;

                return newObj;
            }
        }
        finally
        {
            // The statement is closed on every path, including the return and the throw above; the
            // connection belongs to the caller and stays open.
            DatabaseUtil.close( stmt );
        }
    }

    /**
     * Loads a UserRuleBean from the database by alert rule name.
     *
     * @return UserRuleBean -- the loaded object.
     * @exception SQLException
     */
    public static UserRuleBean getUserRuleByName(
        Connection dbConnection,
        String ruleName)
        throws SQLException, ClassNotFoundException, NotificationTargetFactoryException
    {
        // Delegates to the inherited lookup by name, passing this class, and then applies the same
        // zero, one or many rule as getById.
        Vector results = getUserRuleByName( dbConnection,
                                            ruleName, UserRuleBean.class, Server.getNotificationTargetFactory() );
        if ( results.size() < 1 )
        {
            return null;
        }
        else if ( results.size() > 1 )
        {
            throw new SQLException( Resource.getString( "db_morethan_one" ) );
        }
        else
        {
            UserRuleBean retVal = (UserRuleBean)results.firstElement();

            retVal.m_editMode = true;

            return retVal;
        }
    }

    public int getPageNumberAsInt()
    {
        // Throws NumberFormatException if the stored page string is not an integer.
        return Integer.parseInt( m_pageNumber );
    }

    /**
     * Returns the number of notification targets, zero if there are none.
     */
    public int getNumNotifications()
    {
        Vector notifications = getNotificationTargets();
        // A null vector from getNotificationTargets counts as zero targets.
        return ( notifications == null ? 0 : notifications.size() );
    }

    public String getNotificationTargetsTable( HttpServletRequest req )
        throws InvalidParameterException
    {
        // Builds an HTML table with five columns: type, detail, recipients, a test button and a
        // delete control. Header texts come from Resource in m_lang.
        HtmlTable table = new HtmlTable();
        table.setHasCheckbox( false );
        table.setId( "notificationList" );

        // Get header
        HtmlTableHeader header = table.getHeader();

        // Column headers
        for ( int i = 0; i < NOTIFICATION_TABLE_HEADER_KEYS.length; i++ )
        {
            header.addCell(
                Resource.getString( NOTIFICATION_TABLE_HEADER_KEYS[i], m_lang ) );
        }
        // Get header for buttons
        header.addCell( StringUtil.safeHtml(
            Resource.getString( "common_test", m_lang ), false ) );
        header.addCell( StringUtil.safeHtml(
            Resource.getString( "common_delete", m_lang ), false ) );

        // Get body
        Vector targets = getNotificationTargets();
        if ( targets != null && targets.size() > 0 )
        {
            // Vector.toArray fills the given one-element array when there is exactly one target,
            // and allocates a new array of the right size when there are more.
            NotificationTargetBase[] notificationTargets =
                (NotificationTargetBase[])targets
                    .toArray( new NotificationTargetBase[1] );
            HtmlTableRow row = null;

            for ( int i = 0; i < notificationTargets.length; i++ )
            {
                // The three text cells share one click handler, built by getRowOnClick, which
                // opens the target by its id and type.
                row = table.addRow();
                row.addCell(
                    StringUtil.safeHtml( notificationTargets[i]
                        .getTypeForDisplay( m_lang ) ) )
                    .setOnClick( getRowOnClick( notificationTargets[i] ) );
                row.addCell(
                    StringUtil.safeHtml( notificationTargets[i].getDetail(
                        m_lang ) ) ).setOnClick(
                    getRowOnClick( notificationTargets[i] ) );
                row.addCell(
                    StringUtil.safeHtml( notificationTargets[i].getRecipients() ) )
                    .setOnClick( getRowOnClick( notificationTargets[i] ) );
                // Test button
                String label = StringUtil.safeHtml(
                    Resource.getString( "common_test", m_lang ), false );
                // The test button passes the row index i, not the target id, so it refers to the
                // target's position in this list.
                HtmlTableCell testCell = row.addCell( "<input type=\"button\" name=\""
                    + label + "\" value=\"" + label + "\" onclick=\"testTarget("
                    + i + ")\" class='clsBtn'>" );
                testCell.setStyle( "cursor: default" );
                testCell.setAlign( "center" );
                // The user is looked up again for every row, but the result does not depend on the
                // row.
                EpoUser epoUser = UserUtil.getEpoUser( req );
                // Delete button
                if ( epoUser.isReviewer()
                    || !epoUser.isAdminForThisSite( this.getSiteId() ) )
                {
                    // Reviewers, and users who are not admin for this rule's site, get a disabled
                    // image with no click handler, so this table offers them no delete.
                    HtmlTableCell cell = row.addCell( "<img src='images/xbutton_disabled.gif' ALT='"
                        + StringUtil.safeHtml(
                            Resource.getString( "common_disabled", m_lang ), false )
                        + "' />" );
                    cell.setStyle( "cursor: default" );
                    cell.setAlign( "center" );
                }
                else
                {
                    HtmlTableCell cell = row.addCell( "<img src='images/xbutton.gif' ALT='"
                        + StringUtil.safeHtml(
                            Resource.getString( "common_delete_row", m_lang ), false )
                        + "' />" );
                    // Like edit, delete identifies the target by id and type; unsaved targets
                    // carry negative ids here.
                    cell.setOnClick( "deleteTarget("
                        + notificationTargets[i].getNotificationTargetId()
                        + ", \"" + notificationTargets[i].getType() + "\" )" );
                    cell.setAlign( "center" );
                }
            }
        }

        // If the table cannot be rendered, the error is logged and the literal "Error" is returned
        // in place of the HTML.
        String output = "Error";
        try
        {
            output = table.getHtml( m_lang );
        }
        catch ( InvalidTableException e )
        {
            Server.logError( e.getMessage() );
        }
        return output;
    }

    /**
     * Builds the script call for editing a target; for id -2 and type T it yields editTarget(-2,
     * "T" ).
     */
    private final String getRowOnClick( NotificationTargetBase ntb )
    {
        return "editTarget(" + ntb.getNotificationTargetId() + ", \""
            + ntb.getType() + "\" )";
    }

    /**
     * Does a linear search of m_targets and returns the first target with this id, or null.
     * Unsaved targets are found by their negative ids.
     */
    public NotificationTargetBase getNotificationById( long targetId )
    {
        for ( Iterator iter = m_targets.iterator(); iter.hasNext(); )
        {
            NotificationTargetBase ntb = (NotificationTargetBase)iter.next();

            if ( ntb.getNotificationTargetId() == targetId )
            {
                return ntb;
            }
        }

        return null;
    }

    /**
     * Removes the first target in m_targets with this id. Only ids above -1 are queued for
     * deletion from the database; unsaved targets, with ids from getNextUnsavedNotificationId, are
     * simply dropped. An unknown id changes nothing.
     */
    public void deleteNotificationTargetById( long notificationId )
    {
        for ( Iterator iter = m_targets.iterator(); iter.hasNext(); )
        {
            NotificationTargetBase ntb = (NotificationTargetBase)iter.next();

            if ( ntb.getNotificationTargetId() == notificationId )
            {
                // don't mess with unsaved notifications
                if ( notificationId > -1 )
                {
                    m_deletedNotificationTargets.add( ntb );
                }

                // Removing through the iterator keeps the loop valid, and break stops after the
                // first match.
                iter.remove();
                break;
            }
        }
    }

    public void update( Connection userUserRuleConn )
        throws SQLException
    {
        // Deletes the queued targets before the rule itself is written. If any delete throws, the
        // queue is not cleared and super.update is not reached.
        for ( Iterator iter = m_deletedNotificationTargets.iterator(); iter
            .hasNext(); )
        {
            NotificationTargetBase ntb = (NotificationTargetBase)iter.next();

            NotificationTargetBase.deleteNotificationTarget(
                userUserRuleConn, ntb );
        }

        // Clearing the queue keeps a second update from trying to delete the same targets again.
        m_deletedNotificationTargets.removeAllElements();

        super.update( userUserRuleConn );
    }


    /**
     * Returns the any-category text when m_anyCategory is set, null when nothing is selected, and
     * otherwise the localized names of the selected keys joined by ", ". For "a:b" that is the
     * data string for a, then ", ", then the one for b.
     */
    public String getCategorySummary()
    {
        if ( m_anyCategory )
        {
            return Resource.getString( "common_any_eventcategory", m_lang );
        }

        else if ( m_categorySelection.length() < 1 )
        {
            return null;
        }

        else
        {
            StringBuffer catsSb = new StringBuffer();
            // String.split drops trailing empty strings, so "a:" yields only "a", while ":a"
            // yields an empty first key.
            String[] allCategories = m_categorySelection.split( ":" );

            if ( allCategories != null )
            {
                catsSb.append( Resource.getDataString( allCategories[0], m_lang ) );

                for ( int i = 1; i < allCategories.length; ++i )
                {
                    catsSb.append( ", " ).append(
                        Resource.getDataString( allCategories[i], m_lang ) );
                }
            }

            return catsSb.toString();
        }
    }

    public String getProductSummary()
    {
        // Follows the same rules as getCategorySummary, using m_anyAlertFamily and
        // m_productSelection.
        if ( m_anyAlertFamily )
        {
            return Resource.getString( "common_any_productfamily", m_lang );
        }
        else if ( m_productSelection.length() < 1 )
        {
            return null;
        }
        else
        {
            StringBuffer prodsSb = new StringBuffer();
            String[] allProducts = m_productSelection.split( ":" );

            if ( allProducts != null )
            {
                prodsSb.append( Resource.getDataString( allProducts[0], m_lang ) );

                for ( int i = 1; i < allProducts.length; ++i )
                {
                    prodsSb.append( ", ").append(
                        Resource.getDataString( allProducts[i], m_lang ) );
                }
            }

            return prodsSb.toString();
        }
    }

    public String getThreatSummary()
    {
        StringBuffer sBuf = new StringBuffer();

        String exp = getThreatExp();
        // A threat expression other than "any" is shown as its localized name followed by the
        // threat text; null or "any" gives the any-threat-name text.
        if ( exp != null && exp.compareTo( "any" ) != 0 )
        {
            sBuf.append( Resource.getDataString( getThreatExp(), m_lang ) ).append( " " ).append(
                getThreatText() );
        }
        else
        {
            sBuf.append( Resource.getString( "common_any_threatname", m_lang ) );
        }

        return sBuf.toString();
    }

    /**
     * Provides a summary of the threshold levels for this alert rule.
     *
     * @return String -- a human-readable summary of the threshold levels set for
     *         this rule.
     */
    public String getThresholdSummary()
    {
        // The sentence is built in parts: an opening for a time window or for every event, then
        // the computer and event count conditions, then the sending clause with or without a
        // throttle period. Each count condition ends with a space.
        StringBuffer sBuf = new StringBuffer( 512 );

        if ( getAggByComputer() || getAggByEvents() )
        {
            sBuf.append( Resource.formatString( "createrule_for_multiple_event_within",
                                                StringUtil.getTimeInMinHourDay( getAggregationTime(), m_lang ),
                                                m_lang ) );
        }
        else
        {
            sBuf.append( Resource.getString( "createrule_page3_for_every_event", m_lang ) );
        }

        sBuf.append( " " );

        // needAnd records that a computer condition was written, so the localized "and" goes
        // before the event condition only when both are set.
        boolean needAnd = false;
        if ( getAggByComputer() )
        {
            needAnd = true;
            sBuf.append(
                Resource.formatString( "createrule_number_computers_exceeds", getNumAggComputers().toString(),
                                       m_lang ) ).append( " " );
        }
        if ( getAggByEvents() )
        {
            if ( needAnd )
            {
                sBuf.append(
                    Resource.getString( "common_and", m_lang ) ).append(
                    " " );
            }

            sBuf.append( Resource.formatString( "createrule_number_events_exceeds", getNumAggEvents().toString(),
                                                m_lang ) ).append(
                " " );
        }

        // With throttling on, the sending clause includes the throttle period, formatted as
        // minutes, hours or days.
        if ( getThrottle() )
        {
            sBuf.append( Resource
                .formatString( "createrule_send_notification_template",
                               StringUtil.getTimeInMinHourDay( getThrottleTime().longValue(),
                                                               m_lang ), m_lang ) );

        }
        else
        {
            sBuf.append( Resource.getString( "createrule_send_notification", m_lang ) );
        }

        return sBuf.toString();
    }


    public String getNotificationSummary()
    {
        // Joins each target's localized toString with ", ". Returns an empty string, not null,
        // when there are no targets.
        StringBuffer sBuf = new StringBuffer();

        Vector v = getNotificationTargets();

        if ( v != null && v.size() > 0 )
        {
            boolean first = true;

            for ( Iterator iter = v.iterator(); iter.hasNext(); )
            {
                NotificationTargetBase ntb = (NotificationTargetBase)iter.next();

                // first time through the loop, don't append a comma separator
                if ( first )
                {
                    first = false;
                }

                else
                {
                    sBuf.append( ", " );
                }

                sBuf.append( ntb.toString( m_lang ) );
            }
        }

        return sBuf.toString();
    }


    //
    // getters/setters
    //

    public String getPageNumber()
    {
        return m_pageNumber;
    }

    public void setPageNumber( String newPageNo )
    {
        // Direction is decided by comparing the new page with the current one before it is
        // replaced; moving back or staying on the same page sets m_goingForward to false.
        if ( Integer.parseInt( newPageNo ) > Integer.parseInt( m_pageNumber ) )
        {
            m_goingForward = true;
        }
        else
        {
            m_goingForward = false;
        }

        m_pageNumber = newPageNo;

        int pageNo = Integer.parseInt(newPageNo);

        // The furthest page only grows here: moving from 3 to 2 leaves it at 3.
        if ( pageNo > m_lastPageNumberCompleted )
        {
            m_lastPageNumberCompleted = pageNo;
        }
    }


    public String getCategorySelection()
    {
        return m_categorySelection;
    }

    public void setCategorySelection( String newSelection )
    {
        // A null here would make getCategorySummary throw when it calls length().
        m_categorySelection = newSelection;
    }

    public String getProductSelection()
    {
        return m_productSelection;
    }

    public void setProductSelection( String newSelection )
    {
        m_productSelection = newSelection;
    }


    public void setLastPageNumberCompleted( int lastPageNumberCompleted )
    {
        m_lastPageNumberCompleted = lastPageNumberCompleted;
    }

    public int getLastPageNumberCompleted()
    {
        return m_lastPageNumberCompleted;
    }

    public boolean goingForward()
    {
        return m_goingForward;
    }


    public boolean editMode()
    {
        return m_editMode;
    }


    public long getNextUnsavedNotificationId()
    {
        // Pre-decrement from the starting -1, so the first call returns -2, then -3. Every id is
        // below -1, and deleteNotificationTargetById never queues these for a database delete.
        return --m_unsavedNotificationId;
    }

    public void setLanguageId( String languageId )
    {
        m_lang = languageId;
    }

    public String getLanguageId()
    {
        return m_lang;
    }

    /**
     * Stores the bound value under the session id, replacing any earlier entry for that session.
     */
    public void valueBound( HttpSessionBindingEvent event )
    {
        //This bean is stored in the session

        String sessionId = event.getSession().getId();

        m_log.debug(
            "Binding UserRuleBean:" + this + " to session: " + sessionId );

        synchronized ( m_sessionBindings )
        {
            m_sessionBindings.put( sessionId, event.getValue() );
        }
    }

    //Drops this bean's entry from the internal session map
    public void valueUnbound( HttpSessionBindingEvent event )
    {
        String sessionId = event.getSession().getId();

        synchronized ( m_sessionBindings )
        {
            // Removes the entry only if it still points to this bean. That way, a newer bean that
            // replaced it under the same session id is not dropped when the older one is unbound.
            if ( m_sessionBindings.get( sessionId ) == this )
            {
                m_sessionBindings.remove( sessionId );
            }
        }
    }

    /**
     * Finds the bean bound in a session from the session id alone, without a request; returns null
     * if none is bound or it has been unbound.
     */
    public static UserRuleBean getFromInternalSessionMap( String sessionId )
    {
        m_log.debug(
            "Getting the UserRuleBean from internal session mappings." );

        UserRuleBean bean = null;

        synchronized ( m_sessionBindings )
        {
            bean = (UserRuleBean)m_sessionBindings.get( sessionId );

            if ( bean != null )
            {
                m_log.debug(
                    "Found UserRuleBean " + bean + " in internal session " + sessionId );
            }
            else
            {
                m_log.debug(
                    "Couldn't find user rule bean for session " + sessionId );
            }
        }

        return bean;
    }
}
