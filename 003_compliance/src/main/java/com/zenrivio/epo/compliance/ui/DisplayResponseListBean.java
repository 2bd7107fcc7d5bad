package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableCell;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.action.ReferenceAction;
import com.zenrivio.epo.compliance.action.concrete.ExternalToolAction;
import com.zenrivio.epo.compliance.db.EventTypes;
import com.zenrivio.epo.compliance.db.ResponseDatabaseObject;
import com.zenrivio.epo.compliance.db.action.ActionBase;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.ActionUtil;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Connection;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Bean that builds the list of responses.
 */
public class DisplayResponseListBean
    extends ActionBeanBase
{

    /**
     * @param request The request.
     * @return Null (no error)
     * @throws Exception Never thrown here.
     * @see ActionBeanBase#validate(HttpServletRequest)
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }

    /**
     * Implementation of the execution phase of the action bean.  This method
     * will populate the various response objects into a list, and then attach
     * that list to the request object before forwarding to the compliant page
     * for displaying it to the user.
     *
     * @param request HttpServletRequest object.
     * @param response HttpServletResponse object.
     * @return Always returns "responselist.jsp"
     * @throws Exception If anything goes wrong populating the list of responses.
     * @see ActionBeanBase#execute(HttpServletRequest, HttpServletResponse)
     */
    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        Connection conn = null;
        String lang;
        ResponseDatabaseObject[] responses;

        StringBuffer sb = new StringBuffer();

        lang = UserUtil.getLanguageForUser(request);
        // Called before the table is built, which later asks ActionUtil for the display name of
        // each action.
        ActionUtil.buildActions(lang);

        // This one check drives the toolbar entry, every checkbox, the edit callbacks on each
        // cell, and the flag handed to the JSP.
        boolean allowedToEdit = Server.allowedToEdit(request);

        //
        // build the toolbar
        //
        sb.append("<table id=\"toolbar1\" cellSpacing=3 cellPadding=3 border=0 class=\"Toolbar\" width=\"100%\">\n");
        sb.append("<tr valign=center>\n<td>\n");

        // Without edit rights the entry is still drawn, greyed and without a link, so it cannot
        // start the add action.
        if (allowedToEdit)
        {
            // add the "Add response" JavaScript button
            sb.append("<a href=\"Javascript:doAction('displayaddresponse.do')\">");
            sb.append("<img src=\"images/AddItem.gif\" align=absMiddle border=0> ");
            sb.append(Resource.getString("responselist_add_auto_response", lang)).append("</a>\n");
        }
        else
        {
            // add the disabled "Add response" entry
            sb.append("<img src=\"images/AddItemDisabled.gif\" align=absMiddle border=0> ");
            sb.append("<a style='CURSOR:default; color:#AAAAAA'>");
            sb.append(Resource.getString("responselist_add_auto_response", lang)).append("</a>\n");
        }

        // close up the table
        sb.append("</td>\n</tr>\n</table>\n<br>");

        HtmlTable table;
        try
        {
            conn = Server.getDb().getConnection();

            responses = ResponseDatabaseObject.getAllInOrder(conn);

            // get a list of the checked response IDs if they exist
            LinkedList responseCheckedIDs = (LinkedList) request.getAttribute("responseCheckedIDs");

            table = new HtmlTable();
            table.setHasCheckbox(true);

            HtmlTableHeader header = table.getHeader();
            // add user-select column
            header.setCheckboxId("checkboxToggle");
            header.setCheckboxDisabled(!allowedToEdit);
            header.addCell(Resource.getString("displayresponselistbean_name", lang));
            header.addCell(Resource.getString("displayresponselistbean_event", lang));
            header.addCell(Resource.getString("displayresponselistbean_actions", lang));
            header.addCell(Resource.getString("displayresponselistbean_status", lang));

            // add the responses to the table
            addResponses(table, responses, responseCheckedIDs, conn, allowedToEdit, lang);

        }
        finally
        {
            // The connection is closed here, so everything that reads the database, including each
            // row's action names, has to happen inside the try block.
            DatabaseUtil.close(conn);
        }

        // handle check/uncheck button state
        SessionUtil.handleButtonState(request, "selectResponseListAction");

        // add the HTML table to the string buffer
        sb.append(table.getHtml(lang));

        // add all HTML code to the request
        request.setAttribute("responseInfo", sb.toString());
        // add to the request the allowedToEdit flag since it already exists
        // in the code above
        request.setAttribute("allowedToEdit", new Boolean(allowedToEdit));

        return "responselist.jsp";
    }

    /**
     * Adds response information to the table.
     *
     * @param table The HtmlTable object that the information will be added to
     * @param responses The ResponseDatabaseObject array list of responses
     * @param responseCheckedIDs A list of IDs that have been selected
     *        previously by the user and must stay enabled after an action
     *        has occurred, or null
     * @param conn Database connection.
     * @param allowedToEdit true if the user may perform editing tasks
     * @param lang Language.
     * @throws Exception On error retrieving the actions for a given response.
     */
    public void addResponses(HtmlTable table, ResponseDatabaseObject[] responses,
        LinkedList responseCheckedIDs, Connection conn,
        boolean allowedToEdit, String lang)
            throws Exception
    {
        int rowType = 0;
        String delimiter = null;
        StringBuffer sb = null;

        // fill in all the rows
        for (int i = 0; i < responses.length; i++)
        {
            // getActionNames runs one query per response, so building the table costs one extra
            // query for every row.
            ResponseDatabaseObject response = responses[i];
            // Four cells per row, matching the name, event, actions and status header cells added
            // in execute.
            HtmlTableRow row = table.addRow(4);
            // set the ID for user-selected boxes
            row.setCheckboxId("respid_" + response.getId());

            // if the checkbox should be checked, then mark it
            if (responseCheckedIDs != null)
            {
                // The saved IDs are compared as Integer objects, so the list must hold Integers;
                // an ID stored in any other form would never match.
                Integer tempInt = new Integer(response.getId());
                if (responseCheckedIDs.contains(tempInt))
                {
                    row.setCheckboxChecked(true);
                }
            }

            // disable the checkbox only; display as normal rows
            row.setCheckboxDisabled(!allowedToEdit);
            // set the row type (enabled/disabled)
            if (response.isEnabled())
            {
                // Enabled responses get row type 4 and disabled ones row type 3.
                rowType = 4;
            }
            else
            {
                rowType = 3;
            }
            row.setRowType(rowType);

            // add the name cell
            HtmlTableCell nameCell = row.addCell(StringUtil.safeHtml(response.getName()));
            // Every cell gets the same editResponse callback, so a click anywhere in the row opens
            // the response; without edit rights no cell is clickable.
            if (allowedToEdit)
            {
                // add a callback to load the response
                nameCell.setOnClick("editResponse(" + response.getId() + ")");
            }

            // add the event name cell
            HtmlTableCell eventCell =
                row.addCell(EventTypes.asString(response.getEventType(), lang));
            if (allowedToEdit)
            {
                // add a callback to load the response
                eventCell.setOnClick("editResponse(" + response.getId() + ")");
            }

            // add the actions
            HtmlTableCell actionCell = row.addCell(getActionNames(response, conn));
            if (allowedToEdit)
            {
                // add a callback to load the response
                actionCell.setOnClick("editResponse(" + response.getId() + ")");
            }

            // add the status cell
            HtmlTableCell statusCell;
            if (response.isEnabled())
            {
                statusCell = row.addCell(
                    Resource.getString("displayresponselistbean_enabled", lang));
            }
            else
            {
                statusCell = row.addCell(
                    Resource.getString("displayresponselistbean_disabled", lang));
            }
            if (allowedToEdit)
            {
                // add a callback to load the response
                statusCell.setOnClick("editResponse(" + response.getId() + ")");
            }
        }
    }

    /**
     * Returns a String with the human-readable names of
     * the actions that are attached to the given response.
     *
     * @param response Response to make the list of actions for.
     * @param conn Database connection object.
     * @return String The human-readable action names.
     * @throws Exception If an error occurs obtaining the actions.
     */
    private String getActionNames(ResponseDatabaseObject response,
                                       Connection conn)
                                throws Exception
    {
        // Names are joined in the order the actions are returned; a response with no actions gives
        // an empty string.
        StringBuffer sb = new StringBuffer();
        ActionBase action = null;
        String toolId = null;
        String type = null;

        ActionBase[] actions = ActionBase.getByResponseId(conn, response.getId(),
                                                          Server.getActionFactory());
        for (int i = 0; i < actions.length; i++)
        {
            // The separator goes before every name but the first, so the list has no trailing
            // comma.
            if (i > 0)
            {
                sb.append(", ");
            }
            action = actions[i];

            type = action.getType();

            // Reference actions show the type they point to and external tools show their tool ID,
            // not their own type; the casts rely on the type string matching the action class.
            if(type.equals("reference"))
            {
                type = ((ReferenceAction)action).getReferencedType();
            }
            else if(type.equals("external tool"))
            {
                type = "Tool_" + ((ExternalToolAction)action).getToolIdAsString();
            }
            else
            {
                type = action.getType();
            }

            // Escaped because the name is placed in the HTML cell as it is.
            sb.append(StringUtil.safeHtml(ActionUtil.getDisplayName(type)));
        }

        return sb.toString();
    }
}
