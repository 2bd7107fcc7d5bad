/*
 * Prepares the page where a user picks which columns one of four lists shows. validate accepts
 * only configureTableId values 1 to 4. execute maps that id to the list's stored colon-separated
 * column selection, a property display for the matching record type, a blank record used only to
 * count properties, the action to return to and a localized page title. It then walks every
 * property number to build a JavaScript switch block that maps each displayable number to its
 * truncated header, and it collects the displayable numbers not yet selected. Both results go to
 * configuretable.jsp as request attributes, along with the selection, return action and title.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.PropDisplayInterface;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.EventLog;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisplayConfigureTableBean extends ActionBeanBase
{
    public String validate( HttpServletRequest request )
    throws Exception
    {
        String tableIdStr = request.getParameter( "configureTableId" );

        // Together the two checks limit the id to 1 through 4, which are exactly the cases in
        // execute's switch; any other value is rejected with an InvalidParameterException.
        if( !SessionUtil.isIntegerLE( tableIdStr, 4 )
            || !SessionUtil.isIntegerGT( tableIdStr, 0 ) )
        {
            throw new InvalidParameterException(
                "Error: DisplayConfigureTableBean - illegal table id." );
        }

        return null;
    }

    public String execute( HttpServletRequest request,
        HttpServletResponse response )
    throws Exception
    {
        int tableId;
        EpoUser user;
        PropDisplayInterface propDisplay = null;
        String propCols = null;
        StringBuffer allCols = null;
        StringBuffer switchStmt = null;
        int i;
        boolean first = true;
        DatabaseObject propView = null;
        String returnAction = null;
        StringBuffer pageTitle = new StringBuffer( 1024 );
        String userLocale = UserUtil.getLanguageForUser( request );
        Configuration config = Server.getConfiguration();

        // This is the same parameter that validate range-checks to 1 through 4.
        tableId = Integer.parseInt(
            request.getParameter( "configureTableId" ) );
        user = UserUtil.getEpoUser( request );

        // The title starts with the common_colon resource and a space; each case then appends its
        // own list's page name.
        pageTitle.append( Resource.getString( "common_colon", userLocale ) )
            .append( " " );

        switch( tableId )
        {
        case 1:
            propCols = config.getMachineListCols();
            propDisplay = Server.getPropDisplayFactory().createPropDisplay(
                Host.class, user);
            propView = new Host();
            returnAction = "displaymachines.do";
            pageTitle.append( Resource.getString(
            	"page_view_machines", userLocale ) );
            break;
        case 2:
            propCols = config.getSubnetListCols();
            propDisplay = Server.getPropDisplayFactory().createPropDisplay(
                Network.class, user);
            propView = new Network();
            returnAction = "displaysubnets.do";
            pageTitle.append( Resource.getString( "page_view_list",
                userLocale ) );
            break;
        case 3 :
            propCols = config.getEventsListCols();
            propDisplay = Server.getPropDisplayFactory().createPropDisplay(
                EventLog.class, user );
            propView = new EventLog();
            returnAction = "displayevents.do";
            pageTitle.append( Resource.getString( "page_view_events",
                userLocale ) );
            break;
        case 4 :
            propCols = config.getActionStatusListCols();
            propDisplay = Server.getPropDisplayFactory().createPropDisplay(
                ActionStatus.class, user );
            propView = new ActionStatus();
            returnAction = "displayactionlist.do";
            pageTitle.append( Resource.getString( "page_view_actions",
                userLocale ) );
            break;
        // Repeats validate's range check, so an id outside 1 to 4 still fails here with the same
        // message.
        default :
            throw new InvalidParameterException(
            	"Error: DisplayConfigureTableBean - illegal table id." );
        }

        /*
         * allCols contains those properyId's that are NOT SELECTED by
         * the user. It is used to display the 'Available Columns' in the
         * configuretable.jsp page.
         *
         * switchStmt is the switch-block that allows the configuretable.jsp
         * to display the names of the 'Available Columns'.
         */
        allCols = new StringBuffer();
        switchStmt = new StringBuffer( 1024 );

        switchStmt.append( "switch( index )\n{\n" );
        // Property numbers run from 1 up to the blank record's getNumProperties(). A property the
        // display marks as not displayable gets neither a switch case nor an entry in the
        // available list.
        for( i = 1; i <= propView.getNumProperties(); i++ )
        {
            if( propDisplay.isPropertyDisplayable( i ) )
            {
                // Each case matches the number's string form. For example, property 3 with header
                // Name emits case '3' : optText = "Name"; optValue = "3"; break; with the header
                // text inserted exactly as getTruncatedHeader returns it.
                switchStmt.append( "case '" ).append(i).append( "' :\n")
                    .append( "optText = \"" )
                    .append( propDisplay.getTruncatedHeader( i ) )
                    .append( "\";\n" )
                    .append( "optValue = \"" ).append( i ).append( "\";\n" )
                    .append( "break;\n");

                if( notSelected( propCols, i ) )
                {
                    // first leaves out the separator before the first id, so colons appear only
                    // between ids. With propCols "1:3" and properties 1 to 4 all displayable,
                    // allCols ends up as "2:4".
                    if( first )
                    {
                        first = false;
                    }
                    else
                    {
                        allCols.append( ":" );
                    }
                    allCols.append( Integer.toString( i ) );
                }
            }
        }
        switchStmt.append( "}" );

        request.setAttribute( "configTableReturnAction", returnAction );
        // The selected list is passed exactly as stored, without filtering by displayability,
        // while the available list holds only displayable numbers.
        request.setAttribute( "configTableSelectedCols", propCols.toString() );
        request.setAttribute( "configTableAvailableCols", allCols.toString() );
        request.setAttribute( "configTableSwitchStatement", switchStmt.toString() );
        request.setAttribute( "configureTableId", Integer.toString( tableId ) );
        request.setAttribute( "pageAdditionalTitle", pageTitle.toString() );

        return "configuretable.jsp";
    }

    /**
     * Searches propCols for the presense of the column identifier (i)
     *
     * @param propCols colon-separated list of selected column identifiers
     * @param i column identifier to look for
     * @return True if (i) is not present in propCols (ie: false if (i) IS present)
     */
    private boolean notSelected( String propCols, int i )
    {
        // The check splits on colons and compares whole strings, so 1 is found in "10:1" only
        // through its own entry, and an entry written as "01" does not match 1. It re-splits
        // propCols on every call, once per displayable property.
        boolean ret = true;
        String[] cols = propCols.split( ":" );
        int j;

        for( j = 0; j < cols.length; j++ )
        {
            if( cols[j].compareTo( Integer.toString( i ) ) == 0 )
            {
                ret = false;
            }
        }

        return ret;
    }
}
