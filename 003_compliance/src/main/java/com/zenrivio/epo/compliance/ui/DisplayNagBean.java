/*
 * Collects the counts for the nag summary page and puts them on a NagBean stored in the request as
 * "nagSummary" before forwarding to nag.jsp. Four host counts come from the Hosts table and two
 * subnet counts from separate count queries. All six queries share one connection, which is closed
 * in the finally block whether or not a count fails. Host counts use the machine window from
 * configuration and subnet counts use the sensor window.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.NagBean;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DisplayNagBean extends ActionBeanBase
{
    private static final Logger m_log = Logger.getLogger(DisplayNagBean.class);
    public String validate(HttpServletRequest request) throws Exception
    {
        //nothing to validate in the request for this page
        return null;
    }

    /**
     * This function executes the actions associated with this page.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	m_log.debug("Executing the display nag bean.");

        // The user's language is stored on the nag so the page text can be localized.
        String lang = UserUtil.getLanguageForUser(request);
        Connection conn = null;
        try
        {
            // The connection is taken inside the try so the finally block releases it even if a
            // later query throws.
            conn = Server.getDb().getConnection();

            Configuration config = Server.getConfiguration();
            long timeout = config.getMachineWindow();
            // Host and subnet queries take different windows, so both are read up front from the
            // same configuration object.
            long subnetTimeout = config.getSensorWindow();

            StringBuffer sql = new StringBuffer();

            NagBean nag = new NagBean();
            nag.setLanguageId(lang);
            // The configured refresh period and on/off flag go to the session helper so the page
            // can refresh itself.
            SessionUtil.setAutoRefreshParams(request,
                                           config.getAutoRefreshPeriod(),
                                           config.getAutoRefreshActivated());

            // host mode: rogue
            String whereClause = QueryUtil.makeHostWhereClause(null,
                3,
                timeout, null);

            // Each host count builds a where clause from a mode code and the machine window, then
            // counts the matching rows in Hosts.
            nag.setRogueCount(DatabaseUtil.countRows(conn, "Hosts", whereClause));

            // host mode: exception
            whereClause = QueryUtil.makeHostWhereClause(null,
                4,
                timeout, null);

            nag.setExceptionCount(DatabaseUtil.countRows(conn, "Hosts", whereClause));

            // host mode: inactive
            whereClause = QueryUtil.makeHostWhereClause(null,
                6,
                timeout, null);

            nag.setInactiveCount(DatabaseUtil.countRows(conn, "Hosts", whereClause));

            // host mode: managed
            whereClause = QueryUtil.makeHostWhereClause(null,
                5,
                timeout, null);

            nag.setManagedCount(DatabaseUtil.countRows(conn, "Hosts", whereClause));

            // get the new subnet statistics
            sql.append(QueryUtil.COUNT_COVERED_SUBNETS);
            QueryUtil.appendSubnetWhereClause(sql,
                3,
                subnetTimeout, null);

            nag.setCoveredSubnetCount(
                DatabaseUtil.executeIntQuery(conn, sql.toString()));

            // The buffer is emptied so the uncovered-subnet query does not get appended after the
            // covered-subnet query text.
            sql.delete(0, sql.length());

            sql.append(QueryUtil.COUNT_UNCOVERED_SUBNETS);
            QueryUtil.appendSubnetWhereClause(sql,
                4,
                subnetTimeout, null);

            nag.setUncoveredSubnetCount(
                DatabaseUtil.executeIntQuery(conn, sql.toString()));

            // This is reached only after every count succeeds; an exception skips it and
            // propagates once the connection is closed.
            request.setAttribute("nagSummary", nag);

        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        m_log.debug("Done, forwarding to the JSP.");

        return "nag.jsp";
    }
}
