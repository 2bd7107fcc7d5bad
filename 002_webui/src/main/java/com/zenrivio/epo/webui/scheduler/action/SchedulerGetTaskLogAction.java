/*
 * Serves scheduler task logs to global admins as an XML document. execute reads optional filter
 * parameters and runs one ServerTaskLogTable query chosen from them. For each log it writes nested
 * detail, message and parameter elements, each level fetched over the same connection by its
 * parent's auto id. The XML header and root open tag are written before any database work and the
 * closing tag after it, so a failed connection still yields an empty TaskLogList.
 */
package com.zenrivio.epo.webui.scheduler.action;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogDetailTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogMessageParamTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogMessageTable;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogTable;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.PrintWriter;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

public class SchedulerGetTaskLogAction extends ActionBeanBase implements AuthorizedAction
{
    private final Logger m_log = Logger.getLogger(getClass());

    /**
     * Fourteen digits from year down to second, with a 24-hour hour field, so ServerTime values
     * compare correctly as plain strings.
     */
    public static final String EPO_DATE_FORMAT = "yyyyMMddHHmmss";

    public String validate(HttpServletRequest req)
        throws Exception
    {
        return null;
    }

    public boolean isAuthorized(EpoUser user)
        throws Exception
    {
        return user.isGlobalAdmin();
    }

    /**
     * Builds a new SimpleDateFormat on every call because that class is not thread-safe and
     * requests may run concurrently; the time is in the JVM's default time zone.
     */
    public String getCurrentTime()
    {
        SimpleDateFormat fmt = new SimpleDateFormat(EPO_DATE_FORMAT);
        return fmt.format(new Date());
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        Enumeration enumeration = request.getParameterNames();

        m_log.debug("Received request for GetTaskLog");
        Object object = null;

        // Optional parameters
        int latest = 0;
        int days = 0;
        int since = 0;
        String list = null;
        // The user's locale id is the default, and zero is replaced by 1033; a langid parameter,
        // if present, overrides both.
        int langid = UserUtil.getEpoUser(request).getLocaleId();
        if (langid == 0)
        {
            langid = 1033;
        }

        // Names are compared ignoring case, so Latest and LATEST both match. A value that is not
        // an integer makes parsing throw out of execute before the writer is obtained, so no XML
        // is produced.
        while (enumeration.hasMoreElements())
        {
            String param = (String) enumeration.nextElement();

            if (param.compareToIgnoreCase("latest") == 0)
            {
                latest = Integer.valueOf(request.getParameter(param)).intValue();
            }
            else if (param.compareToIgnoreCase("days") == 0)
            {
                days = Integer.valueOf(request.getParameter(param)).intValue();
            }
            else if (param.compareToIgnoreCase("since") == 0)
            {
                since = Integer.valueOf(request.getParameter(param)).intValue();
            }
            else if (param.compareToIgnoreCase("list") == 0)
            {
                list = request.getParameter(param);
            }
            else if (param.compareToIgnoreCase("langid") == 0)
            {
                String lang = request.getParameter(param);
                // A leading zero marks a hexadecimal locale id
                if (lang.charAt(0) == '0')
                {
                    langid = Integer.parseInt(lang, 16);
                }
                else
                {
                    langid = Integer.parseInt(lang, 10);
                }
            }
        }

        String serverTime = getCurrentTime();
        PrintWriter out = response.getWriter();
        response.setContentType("text/xml");
        
        out.println("<?xml version=\"1.0\"?>"); 
        out.println("<TaskLogList ServerTime='" + serverTime + "'>");

        Connection conn = null;
        try
        {
            m_log.debug("Accquiring database connection object...");
            conn = EpoCore.getEpoDb().getConnection();
            m_log.debug("Got database connection object");
            
            Collection taskLogs;
            // Only one filter applies, taken in the order latest, days, since, list, then all:
            // latest=5&days=7 calls getLatestN with 5 and ignores days. A zero counts as absent,
            // so latest=0 falls through to the next filter.
            if (latest != 0)
            {
                taskLogs = ServerTaskLogTable.getLatestN(conn, latest, langid);
            }
            else if (days != 0)
            {
                taskLogs = ServerTaskLogTable.getLatestNDays(conn, days, langid);
            }
            else if (since != 0)
            {
                taskLogs = ServerTaskLogTable.getSince(conn, since, langid);
            }
            else if (list != null)
            {
                taskLogs = ServerTaskLogTable.getList(conn, list, langid);
            }
            else
            {
                taskLogs = ServerTaskLogTable.getAll(conn, langid);
            }

            for (Iterator iter = taskLogs.iterator(); iter.hasNext();)
            {
                // Logs whose status is 4 are dropped before any child query runs for them.
                ServerTaskLogTable serverTaskLog = (ServerTaskLogTable) iter.next();

                // Skip task logs with status 4
                if (serverTaskLog.getStatus() == 4)
                    continue;

                // Attributes are single-quoted. The task name, type code and translated type name
                // pass through escapeXml, while the other values are written as their string
                // forms.
                out.println("<TaskLog id='"
                    + serverTaskLog.getAutoID() 
                    + "' ServerTaskID='"
                    + serverTaskLog.getServerTaskID() 
                    + "' ServerTaskName='" 
                    + StringEscapeUtils.escapeXml(serverTaskLog.getServerTaskName())
                    + "' ServerTaskTypeCode='"
                    + StringEscapeUtils.escapeXml(serverTaskLog.getServerTaskTypeCode())
                    + "' TranslatedTaskTypeName='" + StringEscapeUtils.escapeXml(serverTaskLog.getTranslatedTaskTypeName())
                    + "' ServerTaskTypeName='"
                    + serverTaskLog.getServerTaskTypeName() 
                    + "' TheDate='"
                    + serverTaskLog.getTheDate() 
                    + "' StartDate='"
                    + serverTaskLog.getStartDate() 
                    + "' EndDate='"
                    + serverTaskLog.getEndDate() 
                    + "' Status='"
                    + serverTaskLog.getStatus() + "'>");

                // Each nesting level runs one query per parent row. A log with 2 details of 3
                // messages each issues 1 detail query, 2 message queries and 6 parameter queries,
                // 9 in all.
                for (Iterator iter2 = ServerTaskLogDetailTable.getAllByTaskLogId(conn,
                    serverTaskLog.getAutoID()).iterator(); iter2.hasNext();)
                {
                    ServerTaskLogDetailTable taskLogDetail = (ServerTaskLogDetailTable) iter2.next();
                    out.println("<TaskLogDetail PercentComplete='"
                        + taskLogDetail.getPercentComplete() 
                        + "' InstanceName='"
                        + StringEscapeUtils.escapeXml(taskLogDetail.getInstanceName()) 
                        + "'>");

                    for (Iterator iter3 = ServerTaskLogMessageTable.getByTaskLogDetailID(
                        conn, taskLogDetail.getAutoID()).iterator(); iter3.hasNext();)
                    {
                        ServerTaskLogMessageTable taskLogMessage = (ServerTaskLogMessageTable) iter3.next();

                        // The levels ServerTaskLogger writes: 1 error, 2 info, 3 debug.
                        String level = "U";
                        // Levels outside 1 to 3, such as 0 or 5, match no case and keep the
                        // default U.
                        switch (taskLogMessage.getMsgLevel())
                        {
                        case 1:
                            level = "E"; // Error
                            break;
                        case 2:
                            level = "I"; // Info
                            break;
                        case 3:
                            level = "D"; // Debug
                            break;
                        }
                        out.println("<TaskLogMessage StringID='"
                            + taskLogMessage.getMsgFormatCode() 
                            + "' Level='" 
                            + level
                            + "' TheDate='"
                            + taskLogMessage.getTheDate() + "'>");

                        for (Iterator iter4 = ServerTaskLogMessageParamTable.getByMessageId(
                            conn, taskLogMessage.getAutoID()).iterator(); iter4.hasNext();)
                        {
                            ServerTaskLogMessageParamTable taskLogParam = (ServerTaskLogMessageParamTable) iter4.next();
                            // Parameter names and values are both escaped, so a value like a'b is
                            // written as a&apos;b and cannot end the attribute early.
                            out.println("<Param ID='"
                                + StringEscapeUtils.escapeXml(taskLogParam.getName()) 
                                + "' Value='"
                                + StringEscapeUtils.escapeXml(taskLogParam.getValue()) 
                                + "'/>");
                        }

                        out.println("</TaskLogMessage>");
                    }

                    out.println("</TaskLogDetail>");
                }

                out.println("</TaskLog>");
            }

        }
        catch (Exception e)
        {
            // The failure is printed to standard error, not to the logger, and output stops at the
            // element being written. Elements left open are not closed before the root tag below.
            e.printStackTrace();
        }
        finally
        {
            // Runs on success and failure alike, and before the closing root tag is written.
            DatabaseUtil.close(conn);
        }

        out.println("</TaskLogList>");
        // Closing the writer finishes the XML response before the view name is returned.
        out.close();

        return "blankJSP";
    }

}
