package com.zenrivio.epo.notifications.ui.tests;

import com.zenrivio.epo.common.ui.util.PageState;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.db.QueryUtil;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.server.TestAlerting;
import com.zenrivio.epo.notifications.ui.PurgeNotificationsAction;
import com.zenrivio.epo.notifications.ui.util.ActionUtil;
import com.zenrivio.epo.notifications.ui.util.ResponseUtil;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import junit.framework.TestCase;

/**
 * The notification log's search and purge. The search page posts its conditions (property,
 * operator and value of each, joined by and/or); ResponseUtil makes the condition of them, and the
 * list's query (QueryUtil with the PageState's custom filter, SexpQueryUtil for the condition)
 * selects the rows. Purge deletes the rows sent before the purge period.
 */
public class NotificationListTest extends TestCase
{
    public NotificationListTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        TestAlerting.start();
        TestAlerting.clear();
        log(1, 2, ":VIRUS_DETECTED_CLEANED:", "DATEADD('DAY', -2, CURRENT_TIMESTAMP)");
        log(1, 2, ":VIRUS_DETECTED_NOT_CLEANED:", "CURRENT_TIMESTAMP");
        log(2, 0, ":UPDATE_FAILED:", "CURRENT_TIMESTAMP");
    }

    protected void tearDown() throws Exception
    {
        TestAlerting.clear();
    }

    public void testSearch() throws Exception
    {
        Map params = new HashMap();
        params.put("conditionMasterLogicOp", new String[] { "and" });
        params.put("conditionProp:0", new String[] { "ReceivedEventCategories" });
        params.put("conditionType:0", new String[] { "contains" });
        params.put("conditionParam0:0", new String[] { "VIRUS_DETECTED" });
        params.put("conditionProp:1", new String[] { "NotificationRuleName" });
        params.put("conditionType:1", new String[] { "eq" });
        params.put("conditionParam1:0", new String[] { "1" });
        assertEquals(2, search(params).size());

        params.put("conditionParam0:0", new String[] { "VIRUS_DETECTED_NOT_CLEANED" });
        Vector rows = search(params);
        assertEquals(1, rows.size());
        assertEquals("VIRUS_DETECTED_NOT_CLEANED", ((NotificationLog) rows.get(0)).getReceivedEventCategories().iterator().next());

        // either condition: the second row by its category, the third by its rule; the first by neither
        params.put("conditionMasterLogicOp", new String[] { "or" });
        params.put("conditionType:1", new String[] { "ne" });
        assertEquals(2, search(params).size());
    }

    /**
     * The search page's conditions are those its own request built, even when another request
     * (here a global administrator's) builds its own in between.
     */
    public void testConditionsOfEachRequest() throws Exception
    {
        EpoUser site = new EpoUser("site", "");
        site.setRootNodeId(Long.valueOf(3));
        site.addRootNodeId(3);
        ActionUtil.buildActions(site, "en");
        String conditions = ActionUtil.getClientConditionParamList();
        Thread other = new Thread()
        {
            public void run()
            {
                try
                {
                    ActionUtil.buildActions(new EpoUser("admin", ""), "en");
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        };
        other.start();
        other.join();
        assertEquals(conditions, ActionUtil.getClientConditionParamList());
    }

    public void testPurge() throws Exception
    {
        Map params = new HashMap();
        HttpServletRequest request = TestAlerting.request(params, "127.0.0.1", "");
        request.getSession().setAttribute("userCredentials", new EpoUser("admin", ""));
        PurgeNotificationsAction purge = new PurgeNotificationsAction();
        assertEquals("actiontaken.jsp", purge.validate(request));

        purge.setPurgePeriod(Long.valueOf(86400000L));
        assertNull(purge.validate(request));
        assertEquals("displaynotificationlist.do", purge.execute(request, null));
        assertEquals("2", TestAlerting.queryOne("select count(*) from NotificationLog"));

        purge.setPurgePeriod(Long.valueOf(0));
        purge.execute(request, null);
        assertEquals("0", TestAlerting.queryOne("select count(*) from NotificationLog"));
    }

    /**
     * @return the rows the list shows for the conditions the search page posts
     */
    private Vector search(Map params) throws Exception
    {
        PageState pageState = new PageState();
        pageState.setSortColumn(NotificationLog.COL_TIME_NOTIFICATION_SENT);
        pageState.setSearchSexpStr(ResponseUtil.getConditionStringFromRequest(TestAlerting.request(params, "127.0.0.1", "")));
        pageState.setSiteFilter(PageState.CUSTOM_FILTER);
        String query = QueryUtil.makeNotificationLogQuery(pageState, null, null, NotificationLog.NUM_COLUMNS);
        Connection con = Server.getDb().getConnection();
        try
        {
            return DatabaseObject.getByQuery(con, query, NotificationLog.class);
        }
        finally
        {
            DatabaseUtil.close(con);
        }
    }

    private static void log(int ruleId, int priority, String categories, String sent) throws Exception
    {
        TestAlerting.execute("insert into NotificationLog (NotificationType, Status, TimeNotificationSent, Priority,"
            + " NotificationRuleId, NotificationRuleName, SiteId, ReceivedProductFamilies, ReceivedEventCategories)"
            + " values ('smtp', 0, " + sent + ", " + priority + ", " + ruleId + ", 'Rule " + ruleId + "', 2,"
            + " ':ANTIVIRUS:', '" + categories + "')");
    }
}
