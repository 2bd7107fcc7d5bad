/*
 * Removes selected action-status entries and events from one machine's details page. validate
 * requires at least one "patAction" parameter and a machineId. execute rebuilds the machine's
 * action list, sorted the way the page shows it, and maps each "patAction<n>" parameter to entry n
 * of that list. removeByIndex then either deletes a bare event log or calls
 * removeActionStatusEntry, which deletes the action row and also deletes its event once no action
 * is left. All the work shares one connection and one commit.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.PaginationState;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.EventLog;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.ActionStatusPropDisplay;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoveMachineEABean extends ActionBeanBase
{
    public RemoveMachineEABean()
    {
        super();
    }

    public String validate(HttpServletRequest request) throws Exception
    {
        String lang = UserUtil.getLanguageForUser(request);

        boolean atLeastOnePresent = SessionUtil.atLeastOneIntStartsWith(
            request,
            "patAction");

        if (atLeastOnePresent)
        {
            String machineid = request.getParameter("machineId");
            if (machineid == null)
            {
                // execute parses machineId with Integer.parseInt, so a missing id is rejected here
                // rather than failing there.
                throw new ServletException("No machineid specified.");
            }
            else
            {
                return null;
            }
        }
        else
        {
            String message = Resource.getString(
                "removeactionbean_missing_selection", lang);

            SessionUtil.setActionTakenPageAttr(
                request,
                Resource.getString("jsputil_user_input_required", lang),
                message,
                "displaymachinedetails.do");

            return "actiontaken.jsp";
        }
    }

    public void removeEventLogEntry(
        Connection conn,
        int eventLogId)
        throws SQLException
    {
        EventLog.deleteByID(conn, eventLogId);
    }

    public void removeActionStatusEntry(
        Connection conn,
        ActionStatus actionStatusEntry)
        throws SQLException
    {
        // we have to delete the associated ActionStatus entry and the event.
        // delete the eventLog row if there is no other corresponding actionStatus
        // entry.
        int preFixActionCount, postFixActionCount;
        EventLog eventLog;

        // The event's action count is read before and after the delete. The event is removed only
        // when this delete took it from exactly one action to none. With two actions the counts
        // are 2 and 1, and the event stays.
        eventLog = EventLog.getById(
            conn,
            actionStatusEntry.getEventLogId());

        eventLog.calculateProperties(conn);

        preFixActionCount = eventLog.getActionCount();
        ActionStatus.deleteByID(conn, actionStatusEntry.getId());

        // Properties are recalculated after the delete so that getActionCount reflects the removed
        // row.
        eventLog.calculateProperties(conn);
        postFixActionCount = eventLog.getActionCount();

        if (preFixActionCount == 1 && postFixActionCount == 0)
        {
            removeEventLogEntry(conn, eventLog.getId());
        }
    }

    public void removeByIndex(
        int index,
        ActionStatus[] actionStatus,
        Connection conn)
        throws SQLException
    {
        ActionStatus as = null;
        as = actionStatus[index];
        System.out.println(
            "Removing the action: " + as.getId());
        if (as.getId() == 0)
        {
            // An action status with id 0 has no row of its own; only its
            // eventLogId is meaningful, so just the eventlog is deleted.
            System.out.println("The ID is 0, so the only valid field is the event log.");
            Integer eventLogId = as.getEventLogId();
            System.out.println("The EventLogId is: " + eventLogId);
            // A null eventLogId means there is nothing to delete, and the entry is skipped.
            if (eventLogId != null)
            {
                removeEventLogEntry(conn, eventLogId.intValue());
            }
        }
        else
        {
            removeActionStatusEntry(conn, actionStatus[index]);
        }
    }

    public String execute(
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception
    {
        String lang = null;
        Connection conn = null;
        Pattern p = null;
        Matcher m = null;
        ActionStatus[] allActions = null;
        ActionStatusPropDisplay resultsPropDisplay = null;

        lang = UserUtil.getLanguageForUser(request);

        Enumeration requestParams = request.getParameterNames();

        String machineId = request.getParameter("machineId");

        resultsPropDisplay = (ActionStatusPropDisplay) Server.getPropDisplayFactory()
            .createPropDisplay(ActionStatus.class, UserUtil.getEpoUser(request));

        Configuration config = Server.getConfiguration();
        // The pagination state supplies the sort column and order the page used. Sorting the query
        // the same way makes each submitted index point at the row the user saw at that position.
        PaginationState paginationState = SessionState.getPaginationState(
            "eventsAndActionsForMachineInfo",
            15,
            resultsPropDisplay.getDefaultSortOrder(),
            config.getPageCount(),
            request);

        try
        {
            conn = Server.getDb().getConnection();

            Host host = Host.getByID(
                conn,
                Integer.parseInt(machineId));

            String sqlQuery = QueryUtil.getJoinByHostIdSQL(host.getId());

            String sqlBuf = sqlQuery
                + resultsPropDisplay.getOrderByClause(paginationState.getSortCol(), paginationState.getSortOrder());

            // The list is fetched once, before any deletion. Every index therefore refers to the
            // list as it stood, even after earlier entries have been removed.
            allActions = ActionStatus.getByQuery(conn, sqlBuf);

            p = Pattern.compile("patAction");

            while (requestParams.hasMoreElements())
            {
                String name = (String) requestParams.nextElement();
                m = p.matcher(name);
                if (m.find())
                {
                    // For example, patAction3 removes allActions[3], the fourth row of the sorted
                    // list.
                    removeByIndex(
                        Integer.parseInt(name.substring(m.end())),
                        allActions,
                        conn);
                }
            }

            conn.commit();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        request.setAttribute("staticOperation", "true");
        return "displaymachinedetails.do";
    }
}
