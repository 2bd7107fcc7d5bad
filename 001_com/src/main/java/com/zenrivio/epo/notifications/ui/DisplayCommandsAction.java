package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.ToolRegistry;
import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableCell;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Builds the HTML for both tables on the commands page and their toolbars, and hands them to
 * commands.jsp as request attributes.
 */
public class DisplayCommandsAction extends ActionBeanBase
{

    public DisplayCommandsAction()
    {
    }

    public String validate(HttpServletRequest request) throws Exception
    {
        // Cached here for the HTML builders. Adding or deleting registered exes is offered only
        // when this is true.
        m_isLocal = Server.isLocal(request);
        // m_canEdit is worked out from this user in execute.
        m_epoUser = UserUtil.getEpoUser(request);

        return(null);
    }

    /**
     * m_canEdit must be set before any of the HTML builders run, since each one reads it.
     */
    public String execute(HttpServletRequest request,
                          HttpServletResponse response) throws Exception
    {
        // Check if the user has permissions to edit the page
        m_canEdit = SessionUtil.canEdit(m_epoUser);

        // Save the registered exes from the session, if any exes have been
        // added or deleted.
        Vector exeNames = SaveExeAction.saveRegisteredExes(request);

        // The attribute names must match the ones commands.jsp reads.
        request.setAttribute("toolsCommandToolbar", getCmdToolbarHtml());

        request.setAttribute("toolsCommandTable", getCmdTableHtml());

        request.setAttribute("toolsExeToolbar", getExeToolbarHtml());

        // The same names returned by the save step are the ones listed in the exe table.
        request.setAttribute("toolsExeTable", getExeTableHtml(exeNames));

        return("commands.jsp");
    }

    /**
     * Gets the HTML for the command line toolbar.
     *
     * @return A String containing the HTML to draw the toolbar,
     *         starting with a table tag and ending with the table tag.
     */
    private String getCmdToolbarHtml()
    {
        // Every branch below leaves an anchor tag open; it is closed after the label is appended.
        StringBuffer html = new StringBuffer(1024);

        // toolbar
        html.append("<table id='toolbar1' cellSpacing=3 cellPadding=3 border=0 class='Toolbar' width='100%'>\n");
        html.append("<tr valign=center>\n");
        html.append("<td>");

        // Adding a command line needs both edit rights and at least one registered exe to build it
        // from.
        if ( m_canEdit )
        {
            // If have at least one exe available to make a command line from.

            if ( Server.getToolRegistry().getExeCount() > 0 )
            {
                // add
                html.append("<a href=\"Javascript:doAction( 'createcommand.do' )\"> ");
                html.append("<img src='images/AddItem.gif' align=absMiddle border=0 />");
            }
            else
            {
                // disable if no exes available
                html.append("<a style='CURSOR:default; color:#AAAAAA' ");
                html.append("title='").append(Resource.getString("commands_req_at_least_one_reg_exe", m_lang)).append("' >");
                html.append("<img src='images/AddItemDisabled.gif' align=absMiddle border=0 />");
            }
        }
        else // No perms, disable add item link.
        {
            // disable because no edit perms
            html.append("<a style='CURSOR:default; color:#AAAAAA' > ");
            html.append("<img src='images/AddItemDisabled.gif' align=absMiddle border=0 />");
        }

        // Closes whichever anchor the branches above opened, so the label shares its enabled or
        // disabled look.
        html.append(" ").append(Resource.getString("commands_add_command_line", m_lang)).append("</a>\n");
        html.append("</td>");
        html.append("</tr>");
        html.append("</table>");

        return(html.toString());
    }

    /**
     * Gets the HTML to display for the command line table.
     *
     * @return A String containing the HTML to display the table,
     *         starting with a table tag and ending with the table tag.
     */
    private String getCmdTableHtml() throws Exception
    {
        // New HTMLTable
        HtmlTable     table  = new HtmlTable();
        // The four header cells must stay in the same order as the cells added to each row.
        HtmlTableHeader header = table.getHeader();
        HtmlTableRow    row;
        HtmlTableCell   cell;
        table.setId("cmdTable");

        header.addCell(Resource.getString("common_name", m_lang));
        header.addCell(Resource.getString("common_registered_executable", m_lang));
        header.addCell(Resource.getString("common_arguments", m_lang));
        header.addCell(Resource.getString("common_delete", m_lang));

        // The tools to list in the table.
        Tool[] tools = Server.getTools();

        // Initialized as null and later loaded, if needed.
        Tool tool = null;

        // Data members for creating the table rows.
        Connection conn        = null;
        // The edit handler goes on the name, exe and arguments cells, so a click on any of them
        // opens the command.
        String onClick;

        //  if tools exist
        if ( tools != null )
        {
            //
            // Loop through all of the tools and build the table.
            //
            try
            {
                // Create the internal db objects we need to do our work.
                conn = Server.getDb().getConnection();

                // Reused buffer, cleared on every loop through.
                StringBuffer temp = new StringBuffer();

                // Add all of the tools to the table.
                for ( int i = 0;  i < tools.length;  i++ )
                {
                    // The connection opened before this loop is reused for the in-use check on
                    // every row.
                    tool = tools[i];

                    onClick = new StringBuffer().append("editCmd(\"").
                        append(tool.getId()).
                        append("\")").toString();

                    row = table.addRow();

                    // name
                    cell = row.addCell(StringEscapeUtils.escapeHtml(tool.getDisplayName()));

                    if ( m_canEdit )
                    {
                        // edit the command
                        cell.setOnClick(onClick);
                    }

                    // registered executable
                    cell = row.addCell(StringEscapeUtils.escapeHtml(tool.getExeName()));

                    if ( m_canEdit )
                    {
                        // edit the command
                        cell.setOnClick(onClick);
                    }

                    // Escaping runs before addNbsp, so whatever addNbsp inserts is not escaped
                    // again.
                    cell = row.addCell(StringUtil.addNbsp(StringEscapeUtils.escapeHtml(tool.getCmdLine())));

                    if ( m_canEdit )
                    {
                        // edit the command
                        cell.setOnClick(onClick);
                    }

                    // The buffer is cleared on every pass, so nothing carries over from the
                    // previous tool.
                    temp.delete(0, temp.length());

                    // delete
                    // Check if the Command Line is used by any rules/responses in DB (alerting)
                    if ( m_canEdit )
                    {
                        // This query runs only for users who can edit, since no one else is
                        // offered a delete.
                        if (ToolRegistry.isCmdLineUsedByResponse(conn,tool.getId()))
                        {
                            // Command Line is in use, so don't allow delete
                            cell = row.addCell(
                                        new StringBuffer().append("<img src='images/DeleteItemDisabled.gif' alt='").
                                        append(Resource.getString("commands_command_line_in_use")).
                                        append("' title='").append(Resource.getString("commands_command_line_in_use")).
                                        append("'>").toString());

                            // A command line that a response still uses cannot be deleted, so its
                            // icon has no click handler.
                            cell.setStyle("cursor:default");
                        }
                        else
                        {
                            cell = row.addCell(
                                        new StringBuffer().
                                        append("<img src='images/DeleteItem.gif' alt='").
                                        append(Resource.getString("commands_delete_command_line", m_lang)).
                                        append("' ").
                                        append("title='").
                                        append(Resource.getString("commands_delete_command_line", m_lang)).
                                        append("'>").toString());

                            // The tool ID is passed to the delete handler, e.g. deleteCmd("7") for
                            // ID 7.
                            cell.setOnClick(new StringBuffer().append("deleteCmd(\"").
                                                append(tool.getId()).append("\")").toString());
                        }
                    }
                    else // user cannot delete commands
                    {
                        cell = row.addCell(
                                new StringBuffer().
                                append("<img src='images/DeleteItemDisabled.gif' alt='").
                                append(Resource.getString("genericdestination_cannot_delete_no_perms", m_lang)).
                                append("' ").
                                append("title='").
                                append(Resource.getString("genericdestination_cannot_delete_no_perms", m_lang)).
                                append("'>").
                                toString());

                        cell.setStyle("cursor:default");
                    }
                    // cell now refers to the delete cell, so only that column is centered.
                    cell.setAlign("center");
                }
            }
            finally
            {
                // Close the connection before leaving the method.
                DatabaseUtil.close(conn);
            }
        }

        // When there are no tools, no connection is opened and the table holds only its header.
        return(table.getHtml(m_lang));
    }

    /**
     * Gets the HTML for the executable associated with each command
     * line.
     *
     * @return A String containing the HTML to display the toolbar,
     *         starting with a table tag and ending with the table tag.
     */
    private String getExeToolbarHtml()
    {
        StringBuffer html = new StringBuffer(1024);

        // toolbar
        html.append("<table id='toolbar2' cellSpacing=3 cellPadding=3 border=0 class='Toolbar' ");
        html.append("style='CURSOR: default;' width='100%'>\n");

        html.append("<tr valign=center><td>");

        // If the user has permission to edit the page
        if ( m_canEdit )
        {
            // Registered exes can only be added from the local machine, even by users with edit
            // rights.
            if ( m_isLocal )
            {
                // add registered exe
                html.append("<a href=\"Javascript:doAction( 'createexe.do' )\" ");
                html.append("title='").append(Resource.getString("commands_add_registered_exe", m_lang)).append("'>");
                html.append("<img src='images/AddItem.gif' align=absMiddle border=0>");
            }
            else // Isn't local, so disable add exe link.
            {
                // disable
                html.append("<a style='CURSOR:default; color:#AAAAAA' ");
                html.append("title='").append(Resource.getString("commands_must_be_on_local_machine", m_lang)).append("'>");
                html.append("<img src='images/AddItemDisabled.gif' align=absMiddle border=0>");
            }
        }
        else // User doesn't have permission to edit page, so disable add exe link.
        {
            // disable
            html.append("<a style='CURSOR:default; color:#AAAAAA' >");
            html.append("<img src='images/AddItemDisabled.gif' align=absMiddle border=0>");
        }

        // Closes whichever anchor the branches above opened.
        html.append(" ").append(Resource.getString("commands_add_registered_exe", m_lang)).append("</a>\n");
        html.append("</td></tr>");

        html.append("</table>");

        return(html.toString());
    }

    /**
     * Gets the HTML to display the associated registered executable
     * with each command line.
     *
     * @return A String containing the HTML to display the table,
     *         starting with a table tag and ending with the table tag.
     */
    private String getExeTableHtml(Vector exeNames) throws Exception
    {
        // New HTMLTable
        HtmlTable     table  = new HtmlTable();
        // The three header cells must stay in the same order as the cells added to each row.
        HtmlTableRow    row;
        HtmlTableCell   cell;
        HtmlTableHeader header = table.getHeader();

        // Set an ID on the table, so it can be searched for by the JS code.
        table.setId("exeTable");

        header.addCell(Resource.getString("commands_name", m_lang));
        header.addCell(Resource.getString("commands_path", m_lang));
        header.addCell(Resource.getString("common_delete", m_lang));

        String        exeName;
        Connection conn        = null;
        ToolRegistry  registry = null;   // The tool registry.

        // exeNames must not be null; the iterator is taken before the try block.
        Iterator it = exeNames.iterator();

        try
        {
            // Create the internal db objects we need to do our work.
            conn     = Server.getDb().getConnection();
            // The registry supplies the command path for each exe name.
            registry = Server.getToolRegistry();

            while ( it.hasNext() )
            {
                exeName = (String) it.next();

                // New row
                row = table.addRow();

                // Remote users get a read-only row with no click handlers and a disabled delete
                // icon.
                if ( m_isLocal )
                {
                    // name
                    cell = row.addCell(StringEscapeUtils.escapeHtml(exeName));

                    // The handler gets the click event rather than the exe name, so the script
                    // finds the row itself.
                    if ( m_canEdit )
                    {
                        // Edit the registered executable with this name
                        cell.setOnClick("editExe(event)");
                    }

                    // path
                    cell = row.addCell(StringEscapeUtils.escapeHtml(registry.getExeCommand(exeName)));

                    if ( m_canEdit )
                    {
                        // Edit the registered executable with this name
                        cell.setOnClick("editExe(event)");
                    }

                    // delete

                    // If the user has permission to edit the page
                    // Check if the registered exe is used by any Command Line
                    if ( m_canEdit )
                    {
                        // Deleting is offered only when no command line still uses this exe.
                        if (ToolRegistry.isExeUsedByCmdLine(conn, exeName, 2))
                        {
                            // Registered Executable is in use, so don't allow delete
                            cell = row.addCell(
                                        new StringBuffer().
                                        append("<img src='images/DeleteItemDisabled.gif' align=absMiddle ").
                                        append("border=0 ").
                                        append("alt='").
                                        append(Resource.getString("commands_registered_exe_in_use", m_lang)).
                                        append("' title='").append(Resource.getString("commands_registered_exe_in_use", m_lang)).
                                        append("'>").toString());

                            cell.setStyle("cursor:default");
                        }
                        else
                        {
                            cell = row.addCell(new StringBuffer()
                                        .append("<img src='images/DeleteItem.gif' ")
                                        .append("align=absMiddle ").append("border=0 ").
                                        append("alt='").append(Resource.getString("commands_delete_registered_exe", m_lang)).
                                        append("' ").append("title='").append(Resource.getString("commands_delete_registered_exe", m_lang))
                                        .append("'>").toString());

                            // The row is found from the click event, the same way as for editing.
                            cell.setOnClick("deleteExe(event)");
                        }
                    }
                    else // user doesn't have permission to  delete registered exes
                    {
                        cell = row.addCell(
                                new StringBuffer().
                                append("<img src='images/DeleteItemDisabled.gif' ").
                                append("align=absMiddle border=0 ").
                                append("alt='").
                                append(Resource.getString("genericdestination_cannot_delete_no_perms", m_lang)).
                                append("' ").
                                append("title='").
                                append(Resource.getString("genericdestination_cannot_delete_no_perms", m_lang)).
                                append("'>").
                                toString());

                        cell.setStyle("cursor:default");
                    }

                    // Only the delete cell is centered.
                    cell.setAlign("center");
                }
                else // Not local, so disable for remote use.
                {
                    // name
                    row.addCell(StringEscapeUtils.escapeHtml(exeName));

                    // path
                    row.addCell(StringEscapeUtils.escapeHtml(registry.getExeCommand(exeName)));

                    // delete
                    cell = row.addCell(new StringBuffer()
                                .append("<img src='images/DeleteItemDisabled.gif' ")
                                .append("align=absMiddle border=0 ")
                                .append("alt='").append(Resource.getString("commands_delete_registered_exe_local_only", m_lang))
                                .append("' ").append("title='").append(Resource.getString("commands_delete_registered_exe_local_only", m_lang))
                                .append("'>").toString());

                    // The delete icon is always disabled here, whatever the user's rights.
                    cell.setStyle("cursor:default");
                    cell.setAlign("center");
                }
            } // end while
        }
        finally
        {
            // Close the connection before leaving the method.
            try
            {
                // A failure to close is ignored so it cannot replace an exception from the loop.
                if ( conn != null )
                {
                    conn.close();
                }
            }
            catch ( SQLException sqle )
            {
            }
        }

        return(table.getHtml(m_lang));
    }

    //
    // Data Members
    //

    /**
     * The logged in user.
     */
    protected EpoUser m_epoUser = null;

    /**
     * flag indicates if the logged in user can edit this page.
     */
    boolean m_canEdit  = false;

    /**
     * if the server is local
     */
    private boolean m_isLocal = false;
}
