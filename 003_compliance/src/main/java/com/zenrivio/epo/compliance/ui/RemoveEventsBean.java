/*
 * Deletes the event-log rows a user ticked on the events page. validate sends the user to
 * actiontaken.jsp, with a link back to displayevents.do, unless SessionUtil finds a "patEvent"
 * parameter. execute then reads every request parameter, takes the text after that prefix as an
 * event id and deletes that event. It commits all deletions together before forwarding to
 * displayevents.do.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.EventLog;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoveEventsBean extends ActionBeanBase
{
    public RemoveEventsBean()
    {
        super();
    }

    public String validate(HttpServletRequest request) throws Exception
    {
        String lang = UserUtil.getLanguageForUser(request);

        if (SessionUtil.atLeastOneIntStartsWith(request, "patEvent"))
        {
            // Returning null tells the caller that the input passed and execute may run.
            return null;
        }

        String message = Resource.getString(
            "removeactionbean_missing_selection", lang);

        SessionUtil.setActionTakenPageAttr(
            request,
            Resource.getString("jsputil_user_input_required", lang),
            message,
            "displayevents.do");

        return "actiontaken.jsp";
    }

    public String execute(
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception
    {
        Connection conn = null;
        Pattern p = null;
        Matcher m = null;

        Enumeration requestParams = request.getParameterNames();

        try
        {
            conn = Server.getDb().getConnection();

            p = Pattern.compile("patEvent");

            while (requestParams.hasMoreElements())
            {
                String name = (String) requestParams.nextElement();
                m = p.matcher(name);
                if (m.find())
                {
                    // The id is the text after the first "patEvent" match, so a parameter named
                    // patEvent57 deletes event 57; names without the prefix are skipped.
                    EventLog.deleteByID(conn, name.substring(m.end(), name.length()));
                }
            }

            // One commit covers every deletion. An exception in the loop skips it, and the finally
            // block still closes the connection.
            conn.commit();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        request.setAttribute("staticOperation", "true");

        return "displayevents.do";
    }
}
