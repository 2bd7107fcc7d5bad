/*
 * Shows the details of one notification log entry as a property page. getColumns picks which
 * properties appear and in what order, and getPropCellMarkup renders each value. doPostTableStuff
 * appends read-only text areas for the message body and the action output below the table. The
 * cell for property 9 becomes a link to the rule editor when the rule behind the entry loads and
 * the current user may view it. m_user is set in validate and read by that link check; while it is
 * null no link is made.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.ui.util.PropDisplayInterface;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBean;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.AlertUserRule;
import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.NotificationLogPropDisplay;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class DisplayNotificationDetails extends SaltPropPage implements ActionBean
{
    public static final String ACTION_STRING = "displaynotificationdetails.do";
    /**
     * Opening tag shared by both text areas; doPostTableStuff appends the matching closing tag
     * after each use.
     */
    private static final String TEXTAREA = "<textarea class='clsBackground' "
        + "style='WIDTH: 100%; HEIGHT: 80px;'rows=3 cols=70 readonly>";
    
    private static final Logger m_log = Logger.getLogger(DisplayNotificationDetails.class);
    // Default data members
    private long        m_id = -1;
    private EpoUser     m_user = null;

    protected String getClickedIDParam()
    {
        return "notificationLogId";
    }

    protected String getIndexParam()
    {
        return "notificationLogIndex";    
    }

    protected String doPostTableStuff(DatabaseObject oDbBean, PropDisplayInterface oPropDisplay,
        HttpServletRequest request) throws Exception
    {
        // The bean is cast to NotificationLog, so it must be one. Body and output are HTML-escaped
        // so their text shows literally inside the text areas, and a null value leaves the area
        // empty.
        NotificationLog nl = (NotificationLog) oDbBean;
        StringBuffer    sb = new StringBuffer();
        
        // The labels come from header entries 29 and 30 of the prop display, each followed by the
        // localized colon.
        sb.append("<br>\n<b>").append(oPropDisplay.getFullHeader(29));
        sb.append(Resource.getString("common_colon")).append("</b><br>\n");

        sb.append(TEXTAREA);
        
        if (nl.getMessageBody() != null )
        {
            sb.append(StringUtil.safeHtml(nl.getMessageBody()));
        }
        sb.append("\n</TEXTAREA>");
        
        // A transparent 610 by 3 pixel image spaces the two text areas apart.
        sb.append("\n<br><img src=\"px_trans.gif\" ");
        sb.append("alt=\"Spacer\" width=\"610\" height=\"3\" border=\"0\"><br>\n");
        
        sb.append("<b>").append(oPropDisplay.getFullHeader(30));
        sb.append(Resource.getString("common_colon")).append("</b>\n<BR>\n");
        
        sb.append(TEXTAREA);
        if (nl.getActionOutput() != null )
        {
            sb.append(StringUtil.safeHtml(nl.getActionOutput()));
        }
        sb.append("\n</TEXTAREA>\n");
    
        return sb.toString();
    }

    protected int[] getColumns()
    {
        // Properties are listed in display order, not numeric order, and the table follows this
        // array.
        return new int[]{6, 9, 5, 11, 7, 12, 15, 13, 17, 18, 31, 14, 32, 19, 16, 22, 23, 33, 24, 3, 25, 28, 26, 27};
    }
    
    protected String getHeaderCellMarkup(int nPropNum, String sHeaderValue, DatabaseObject oInfo,
        String sSort)
    {
        // Headers are shown as given, with no sort markup added.
        return sHeaderValue;
    }

    
    protected String getPropCellMarkup(int nPropNum, String sValue, DatabaseObject oInfo,
        String sSort)
    {
        // sValue must not be null. A value equal to the localized not-available text is returned
        // untouched, so it never becomes a link.
        if (sValue.equals(Resource.getString("notificationlog_na", m_lang)))
        {
            return sValue;
        }
        String  sRetVal;
        switch(nPropNum)
        {
            // For property 9, the rule id is taken from the log entry and that rule is loaded from
            // the notification database. Its properties are then calculated using both the
            // notification and the ePO connections.
            case 9:
                {
                    AlertUserRule aRule = null;
                    Connection oDBConn  = null;
                    Connection oEpoConn = null;
                    
                    try
                    {    
                        oDBConn  = Server.getDb().getConnection();
                        oEpoConn = Server.getEpoDb().getConnection();
                        NotificationLog oNotifLog = (NotificationLog) oInfo;
                        aRule = AlertUserRule.getUserRuleById(oDBConn, oNotifLog.getNotificationRuleId(),
                                AlertUserRule.class, Server.getNotificationTargetFactory());

                        aRule.calculateProperties(oDBConn, oEpoConn, Server.getNotificationTargetFactory());
                    } 
                    catch (Exception e)
                    {
                        m_log.debug("Caught an exception while checking the rule: " + e);
                    } 
                    finally
                    {
                        // Both connections are closed whether or not loading succeeded.
                        DatabaseUtil.close(oDBConn);
                        DatabaseUtil.close(oEpoConn);
                    } 
                    
                    // We only want to create the hyperlink if:
                    // 1. The AlertUserRule object was successfully populated.
                    // 2. If the id is valid.
                    // 3. If the user is not a reviewer.
                    // 4. If appropriate based on the admin status of the user and the visibility of the rule.
                    sRetVal = sValue;
                    // For example, a site account that is not admin of the rule's site gets a link
                    // only when the rule's site node name is Directory and the configuration
                    // allows sites to view global rules. A reviewer never gets a link.
                    if (aRule != null
                        && aRule.getId() != -1
                        && m_user != null
                        && aRule.getSiteNodeName() != null
                        && !m_user.isReviewer()
                        && (
                                // If the user is a site admin, they can see it if the rule also belongs to the site to which the user has privileges.
                                (m_user.isSiteAccount() && m_user.isAdminForThisSite(aRule.getSiteId()))
                                // If the user is a master admin, they can always see it.
                                || !m_user.isSiteAccount()
                                // A site admin can see it if the rule does not belong to the site or its a global rule
                                // and the allow site to view global setting is true.
                                || (m_user.isSiteAccount() && !m_user.isAdminForThisSite(aRule.getSiteId())
                                        && aRule.getSiteNodeName().equals("Directory")
                                        && Server.getConfiguration().getAllowSiteToViewGlobal())
                        ))
                    {
                        // The link calls editRule with the rule id, for example editRule(12).
                        sRetVal = "<a href='Javascript:editRule(" + aRule.getId() + ");'>"
                                + sValue
                                + "</a>";
                    } 
                    break;
                }
            default:
                sRetVal = sValue;
                break;
        }
        
        return sRetVal;
    }
    
    protected String getPropertyTableName()
    {
        return "notificationDetailsTable";
    }
    
    protected String getPostPropertyTableName()
    {
        return "notificationDetailsTablePostProps";
    }
    
    protected String getNextPage()
    {
        return "notificationdetails.jsp";
    }

    protected Class getBeanClass()
    {
        return getClass();
    }

    protected String getActionName()
    {
        return ACTION_STRING;
    }

    /**
     * Left empty, so no extra properties are computed before display.
     */
    protected void calculateProperties(Connection con, DatabaseObject oDBBean) throws Exception
    {
    }

    /**
     * Entries are never treated as dismissed.
     */
    protected boolean isDismissed(DatabaseObject oDBBean)
    {
        return false;
    }

    protected String getBaseStringKey()
    {
        return "notificationlogdetails";
    }

    /**
     * With a user, the display uses that user's language id; without one, the display's default
     * constructor is used.
     */
    protected PropDisplayInterface getPropDisplay(EpoUser oUser)
    {
        NotificationLogPropDisplay rc;
        if(oUser != null)
        {
            rc = new NotificationLogPropDisplay(oUser.getLanguageId());
        } 
        else
        {
            rc = new NotificationLogPropDisplay();
        }
        
        return rc;
    }
    
    public DisplayNotificationDetails()
    {
    }

    /**
     * Caches the user for the link check in getPropCellMarkup before delegating to the base
     * validation.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        m_user = UserUtil.getEpoUser(request);

        return super.validate(request);
    }
    
    public long getNotificationLogId()
    {
        return m_id;
    }
    
    public void setNotificationLogId(long lIn)
    {
        m_id = lIn;
    }
}
