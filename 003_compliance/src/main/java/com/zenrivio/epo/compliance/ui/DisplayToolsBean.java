/*
 * Builds the tools page: two toolbars and two tables, one for command lines and one for registered
 * executables, each rendered to HTML and stored as a request attribute for tools.jsp. execute
 * first gathers the registered executable names, then derives two edit flags: the command-line
 * controls need only edit rights, while the executable controls also need the request to come from
 * the local machine. Each table helper borrows its own database connection to ask the tool
 * registry whether a row is still referenced, so a row in use gets a disabled delete image instead
 * of a clickable one, and closes it in a finally block.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.ToolRegistry;
import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableCell;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class DisplayToolsBean extends ActionBeanBase {

	/**
	 * No request parameters are read, so there is nothing to check and returning null lets execute
	 * run.
	 */
	public String validate( HttpServletRequest request ) throws Exception {
		return null;
	}
	
	public String execute( 	HttpServletRequest request, 
							HttpServletResponse response ) throws Exception {
	    String cmdToolbarHTML, exeToolbarHTML, cmdTableHTML, exeTableHTML;
		boolean isLoc, isAdmin, allowEdit;
	    Vector regExes;

		// The Vector returned here holds the registered executable names; getExeTableHtml casts
		// each element to String when it builds its rows.
		regExes = AddExeBean.saveRegisteredExes( request );

		// Grab the user's Epo lang preference.
		String g_lang = UserUtil.getLanguageForUser( request );
		
		isLoc = Server.isLocal( request );
		isAdmin = Server.allowedToEdit( request );
		// allowEdit starts as the admin flag alone and is narrowed further down for the executable
		// section.
		allowEdit = isAdmin;
		
		// deliver a toolbar according to privileges
	    cmdToolbarHTML = getCmdToolbarHtml( allowEdit, g_lang );   
	    request.setAttribute( "toolsCmdToolbar", cmdToolbarHTML );

	    // The command-line toolbar and table are built before allowEdit is narrowed, so they
	    // depend on edit rights only; moving them below the narrowing would also lock them for
	    // remote admins.
	    cmdTableHTML = getCmdTableHtml( allowEdit, g_lang );
	    request.setAttribute("toolsCmdTable", cmdTableHTML);

	    // disable exe options when being run off-box
	    allowEdit = isLoc && isAdmin;
	    
	    // From here allowEdit is true only for an admin on the local machine; for example, an
	    // admin browsing from another host gets a live command-line add link (if an executable
	    // exists) but a greyed executable add link.
	    exeToolbarHTML = getExeToolbarHtml( allowEdit, g_lang );
	    request.setAttribute("toolsToolbar", exeToolbarHTML );

	    // The narrowed flag goes into the parameter named isLoc, so that table treats a local
	    // non-admin the same as a remote user.
	    exeTableHTML = getExeTableHtml( allowEdit, regExes, g_lang );
	    request.setAttribute("toolsTable", exeTableHTML);
	    
		return "tools.jsp";
	}

	private String getCmdToolbarHtml( boolean allowEdit, String g_lang )
	{
	    StringBuffer cmdToolbarHTML;
	    
	    cmdToolbarHTML = new StringBuffer(1024);
	    cmdToolbarHTML.append("<table id='toolbar1' cellSpacing=3 cellPadding=3 border=0 class='Toolbar'"
	        + " width='100%'>\n"
	        + "<tr valign=center>\n"
	        + "<td>");
	    
	    // The add link is live only when at least one executable is registered and the user may
	    // edit; otherwise a greyed anchor is shown whose tooltip comes from the key about needing
	    // a registered executable.
	    if ( Server.getToolRegistry().getExeCount() > 0 && allowEdit )
	    {
	      cmdToolbarHTML.append("<a href=\"Javascript:doAction( 'displayaddcmdline.do' )\"> ")
        .append("<img src='images/AddItem.gif' align=absMiddle border=0 />");
	    }
	    else
	    {
	      cmdToolbarHTML.append("<a style='CURSOR:default; color:#AAAAAA' ")
		        .append("title='")
		        .append(Resource.getString(
		                   "displaytoolsbean_req_at_least_one_reg_exe", g_lang))
		        .append("' >")
		        .append("<img src='images/AddItemDisabled.gif' align=absMiddle border=0 />");
	    
	    }
	    
	    // Both branches open an anchor and leave it open; this shared tail adds the label and
	    // closes the anchor, cell, row and table, so any new branch must also leave exactly one
	    // anchor open.
	    cmdToolbarHTML.append(" ")
	    	.append(Resource.getString(
          "displaytoolsbean_add_command_line", g_lang))  
	      .append("</a>\n</td></tr></table>");
	    
	    return cmdToolbarHTML.toString();
	}
	
	private String getCmdTableHtml( boolean allowEdit, String g_lang )
		throws Exception 
	{
	    StringBuffer tempBuffer;
	    HtmlTable cmdTable;
	    HtmlTableHeader tempHeader;
	    HtmlTableRow tempRow;
	    HtmlTableCell tempCell;
	    Tool[] tools; 

	    // The header has five columns and every row below adds exactly five cells in the same
	    // order, so a header change must be matched in the row loop.
	    cmdTable = new HtmlTable();
      tempHeader = cmdTable.getHeader();
      cmdTable.setId("cmdTable");
      tempHeader.addCell(Resource.getString("common_name",g_lang));      
      tempHeader.addCell(Resource.getString("common_registered_executables",g_lang));
      tempHeader.addCell(Resource.getString("common_arguments",g_lang));
      tempHeader.addCell(Resource.getString("common_test",g_lang));
      tempHeader.addCell(Resource.getString("common_delete",g_lang));
      
      // add each Tool to the HtmlTable
      tools = Server.getTools();
	  Connection conn = null;
      // When Server.getTools() returns null no connection is taken and the table comes back with
      // its header only.
      if ( tools != null )
      {	  
		  try
		  {
	      conn = Server.getDb().getConnection(); 
	      tempBuffer = new StringBuffer();
	      for ( int i = 0; i < tools.length; i++ ) 
	      {
	        Tool tempTool = tools[i]; 
	        // The tool id is quoted inside the JavaScript call, and the same handler goes on the
	        // first three cells only when editing is allowed.
	        String onClickStr = "editCmd(\"" + tempTool.getId() + "\")"; 

	        tempRow = cmdTable.addRow();
	        tempCell = tempRow.addCell(StringEscapeUtils.escapeHtml(tempTool.getDisplayName()));
	        if ( allowEdit )
	          tempCell.setOnClick(onClickStr);
	        
	        tempCell = tempRow.addCell(StringEscapeUtils.escapeHtml(tempTool.getExeName()));
	        if ( allowEdit )
	          tempCell.setOnClick(onClickStr);
	
	        // The command line is HTML-escaped before addNbsp runs, so the markup addNbsp adds is
	        // not escaped again.
	        tempCell = tempRow.addCell(StringUtil.addNbsp(StringEscapeUtils
					.escapeHtml(tempTool.getCmdLine())));
	        if ( allowEdit )
	          tempCell.setOnClick(onClickStr);
	        
	        // add the test button and the delete image
	        tempCell = tempRow.addCell("<input type='button' onclick='testCmdLine(event)' value='"
	            + Resource.getString( "displaytoolsbean_test", g_lang )
	            + "' id='" + tempTool.getId() + "' class='clsBtn' "
	            + (allowEdit ? "/>" : " disabled />"));
	        
	        // Clears what the previous row appended; without it each delete cell would carry the
	        // markup of every earlier row.
	        tempBuffer.delete(0, tempBuffer.length());
	        
	        // Deletion is offered only when no response uses this command line and the user may
	        // edit; in every other case the disabled image with the in-use tooltip is shown, even
	        // when the real cause is missing rights.
	        if ( !ToolRegistry.isCmdLineUsedByResponse( conn, tempTool.getId() )
	            && allowEdit ) {
	          String deleteMsg = Resource.getString(
	              "displaytoolsbean_delete_command_line", g_lang);
	          tempCell = tempRow.addCell(tempBuffer.append(
	              "<img src='images/DeleteItem.gif' alt='").append(deleteMsg)
	              .append("' ").append("title='").append(deleteMsg).append(
	                  "'>").toString());
	          tempCell.setOnClick("deleteCmd(\"" + tempTool.getId() + "\")");
	        }
	        else
	        {
	          String deleteMsg = Resource.getString(
	              "displaytoolsbean_command_line_in_use", g_lang);
	          tempCell = tempRow.addCell(tempBuffer.append(
	              "<img src='images/DeleteItemDisabled.gif' alt='").append(
	              deleteMsg).append("' ").append(
	              "title='").append(deleteMsg)
	              .append("' ").toString());
	          tempCell.setStyle("cursor:default");
	        }
	        tempCell.setAlign("center");      
	      }
	     }
		  finally
		  {
			  // Runs even if a registry lookup throws, so the borrowed connection is always handed
			  // back.
			  DatabaseUtil.close(conn);			  
		  }
	   }

      return cmdTable.getHtml(g_lang);	  
	}

	private String getExeToolbarHtml( boolean allowEdit, String g_lang )
	{
	    StringBuffer exeToolbarHTML;
	    
	    exeToolbarHTML = new StringBuffer(1024);

	    exeToolbarHTML.append("<table id='toolbar2' cellSpacing=3 cellPadding=3 border=0 class='Toolbar' ")
	    	.append("style='CURSOR: default;' width='100%'>\n")
	        .append("<tr valign=center><td>");

	    // When the flag is false the greyed anchor names the local-machine requirement, which is
	    // shown both to remote admins and to local non-admins.
	    if ( allowEdit )
	    {
	      exeToolbarHTML.append("<a href=\"Javascript:doAction( 'displayaddexe.do' )\" ")
	          .append("title='")
	          .append(Resource.getString("displaytoolsbean_add_registered_exe", g_lang))
	          .append("'>")
	          .append("<img src='images/AddItem.gif' align=absMiddle border=0>");
	    
	    }
	    else
	    {
	      exeToolbarHTML.append("<a style='CURSOR:default; color:#AAAAAA' ")
		        .append("title='")
		        .append(Resource.getString("displaytoolsbean_must_be_on_local_machine",
                  g_lang))
		        .append("'>")
		        .append("<img src='images/AddItemDisabled.gif' align=absMiddle border=0>");	      
	    }
	
	    // The label uses the same resource key in both branches and closes the anchor either
	    // branch opened.
	    exeToolbarHTML.append(" ")
	    	.append(Resource.getString("displaytoolsbean_add_registered_exe", g_lang))
	        .append("</a>\n</td></tr></table>");
	    
	    return exeToolbarHTML.toString();
	}

	private String getExeTableHtml( boolean isLoc, Vector regExes, String g_lang )
			throws Exception 
	{
	    HtmlTable exeTable;
	    HtmlTableHeader tempHeader;
	    HtmlTableRow tempRow;
	    HtmlTableCell tempCell;
	    Iterator i; 
	
	    // Three header columns match the three cells each row adds in both branches below.
	    exeTable = new HtmlTable();
      tempHeader = exeTable.getHeader();
      exeTable.setId("exeTable");
      tempHeader.addCell(Resource.getString(
      		"common_name", g_lang));
      tempHeader.addCell(Resource.getString(
      		"common_path", g_lang));
      tempHeader.addCell(Resource.getString(
      		"common_delete", g_lang));

      // add each exe to the HtmlTable
      Connection conn=null;
      try
      {
	      // The connection is taken in the loop initializer right after the iterator, so it is
	      // opened even when regExes is empty or the flag is false and the registry is never
	      // asked.
	      for ( i = regExes.iterator(), conn = Server.getDb()
	            .getConnection(); i.hasNext(); ) {
        String rowID = (String ) i.next(); 

        tempRow = exeTable.addRow();
        // With the flag set, name and path cells open the editor, and delete is enabled only when
        // isExeUsedByCmdLine reports that no command line references this executable.
        if ( isLoc ) {
          tempCell = tempRow.addCell(StringEscapeUtils.escapeHtml(rowID));
          tempCell.setOnClick("editExe(event)");

          // getExeCommand supplies the path stored for this executable name; it is escaped like
          // the name.
          tempCell = tempRow.addCell(StringEscapeUtils.escapeHtml(
						Server.getToolRegistry().getExeCommand(rowID)));
          tempCell.setOnClick("editExe(event)");

          if (ToolRegistry.isExeUsedByCmdLine( conn,rowID, 1) )
          {
            String deleteMsg = Resource.getString(
                "displaytoolsbean_registered_exe_in_use", g_lang);
            tempCell = tempRow.addCell("<img src='images/DeleteItemDisabled.gif' "
                + "align=absMiddle border=0"
                + "alt='" + deleteMsg +"' "
                + "title='" + deleteMsg+ "' ");
            tempCell.setStyle("cursor:default");
          }
          else
          {
            String deleteMsg = Resource.getString(
                "displaytoolsbean_delete_registered_exe", g_lang);
            tempCell = tempRow.addCell("<img src='images/DeleteItem.gif' "
                + "align=absMiddle border=0"
                + "alt='" + deleteMsg + "' " 
                + "title='" + deleteMsg + "' ");
            tempCell.setOnClick("deleteExe(event)");            
          }
          tempCell.setAlign("center");
          
        } else {
          // Without the flag the same name and path appear but carry no click handler, and the
          // delete image is always disabled with a local-only tooltip.
          tempCell = tempRow.addCell(StringEscapeUtils.escapeHtml(rowID));
          tempCell = tempRow.addCell(StringEscapeUtils.escapeHtml(
						Server.getToolRegistry().getExeCommand(rowID)));

          String deleteMsg = Resource.getString(
              "displaytoolsbean_delete_registered_exe_local_only", g_lang);
          tempCell = tempRow.addCell("<img src='images/DeleteItemDisabled.gif' "
              + "align=absMiddle border=0"
              + "alt='" + deleteMsg + "' "
              + "title='" + deleteMsg + "' ");
          tempCell.setStyle("cursor:default");
          tempCell.setAlign("center");
          
        }
      }
      }
      finally
      {
      	// An SQLException from close is swallowed so it cannot replace an exception thrown while
      	// the rows were being built.
      	try {
      		if (conn != null)
      			conn.close();
      	} catch (SQLException e) {
          //Nothing to be done here
      	}
      }      
      
      return exeTable.getHtml(g_lang);
	}

}
