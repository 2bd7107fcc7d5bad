/*
 * Builds the deploy wizard's summary table, with one row per subnet on the current page showing
 * three network properties and the hosts chosen in that subnet. subValidate sends the user to an
 * action-taken page when the stored subnet index is set but not positive. execute updates the host
 * list from the request and takes the page start from the state bean when present, otherwise from
 * the list itself. It renders each row through addRow and enables deployment as soon as a subnet
 * on the page has selected hosts. It also publishes the wakeup and push-randomization settings and
 * the table HTML as request attributes for deploywizard.jsp.
 */
package com.zenrivio.epo.compliance.ui.deploywizard;

import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.common.ui.util.PaginationState;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.EpoHostList;
import com.zenrivio.epo.compliance.ui.util.NetworkPropDisplay;
import com.zenrivio.epo.compliance.ui.util.SubnetInfo;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *	DisplaySensorDeployHelper class
 */
public class DisplaySensorDeployHelper
    extends DeployWizardHelperBase
{
    // --------------------------- Public Methods ---------------------------

     /**
      * Constructor.
      *
      * @param	state			The shared state bean.
      */
    public DisplaySensorDeployHelper(DeployWizardStateBean state)
    {
        super(state);
    }

    /**
     * assert there were some subnets selected
     */
    public String subValidate(HttpServletRequest request)
        throws Exception
    {
        String ul = UserUtil.getLanguageForUser(request);
        Integer startingIndex = getState().getSensorDeploySubnetIndex();
        // A null index passes; only an explicit value of 0 or less is treated as no subnets
        // selected.
        if ((startingIndex != null) && (startingIndex.intValue() <= 0))
        {
            String err = Resource.getString("displaydeploysensorsbean_no_subnets_selected", ul);
            SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("jsputil_user_input_required", ul), err,
                    getState().getReturnAction());
            // Returning a page name stops the flow at the action-taken page, whose return link is
            // the state bean's return action.
            return "actiontaken.jsp";
        }
        return null;
    }

    /**
     * process the subnets previous selected into a tabular display
     */
    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        String ul = UserUtil.getLanguageForUser(request);
        EpoHostList allSubnets = getState().getHostList();
        allSubnets.addToStore(request);

        // Get a propDisplay so we can add the headers to our table
        NetworkPropDisplay netPropDisplay = (NetworkPropDisplay)Server.getPropDisplayFactory().createPropDisplay(Network.class, UserUtil.getEpoUser(request));
        // This index is one-based, since the loop below starts at index-1.
        Integer startingIndex = getState().getSensorDeploySubnetIndex();

        // try to use state bean first
        int index = allSubnets.getIndex();
        // A value stored in the state bean takes priority and is pushed into the host list so both
        // agree on the page start.
        if (startingIndex != null)
        {
            index = startingIndex.intValue();
            allSubnets.setIndex(index);
        }

        Connection    conn    = null;

        Configuration config = Server.getConfiguration();
        // The sensor window and the current time are passed to each network's calculateProperties
        // call in addRow.
        long sensorWindow = config.getSensorWindow();
        long currentTime = System.currentTimeMillis();
        String status="disabled";

        // List both subnets and selected machines
        HtmlTable t = new HtmlTable();

        HtmlTableHeader header = t.getHeader();
        // These three property ids must match the ones addRow uses so that each column's header
        // lines up with its value.
        header.addCell(netPropDisplay.getFullHeader(10));
        header.addCell(netPropDisplay.getFullHeader(2));
        header.addCell(netPropDisplay.getFullHeader(7));
        header.addCell(Resource.getString("displaysensordeploy_selected_machines", ul));

        try
        {
            conn = Server.getDb().getConnection();

            // The page size comes from the configuration, as on the details page, and checkboxes
            // are turned off because this table is read-only.
            PaginationState p = new PaginationState(1, 1, config.getPageCount(), null);
            p.getPagMgr().setIndex(index);
            p.getPagMgr().setShowCheckboxes(false);
            t.setPaginationMgr(p.getPagMgr());

            EpoHostList allS = getState().getHostList();
            final int LIST_SIZE = allS.size();
            p.getPagMgr().setListCount(LIST_SIZE);

            // Example: index 1, page size 20 and 5 subnets give 20, which is clamped to 5, so the
            // loop covers i 0..4.
            int targLastIndex = index+config.getPageCount()-1;
            if (targLastIndex > LIST_SIZE) {
                targLastIndex = LIST_SIZE;
            }

            for (int i = (index)-1; i<targLastIndex; i++)
            {
                addRow(t, conn, (SubnetInfo)allS.getAt(i), i, currentTime, sensorWindow, netPropDisplay);
                if (((SubnetInfo)allS.getAt(i)).size()>0)
                {
                    // Deployment is switched on here but never switched off, and only subnets on
                    // the shown page are checked.
                    getState().setDeployEnabled(true);
                }
            }
            p.getPagMgr().computePagination();
        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        // A configuration value of 1 pre-checks the wakeup box; any other value leaves it
        // unchecked.
        request.setAttribute("performAgentWakeup", config.getPerformWakeup() == 1 ? "checked" : "");
        request.setAttribute("pushRandomization", Integer.toString(config.getPushRandomization()));

        request.setAttribute("sensorDeployInfo", t.getHtml(ul));
        // The page start is passed back so the page can post it again on the next step.
        request.setAttribute("sensorDeploySubnetIndex", Integer.toString(index));

        return "deploywizard.jsp";
    }

    /**
     * adds a table row for one subnet and its selected machines
     */
    private void addRow(HtmlTable t, Connection conn, SubnetInfo s, int num, long currentTime, long sensorWindow, NetworkPropDisplay netPropDisplay)
        throws Exception
    {
        // A null entry in the host list aborts the page with an exception instead of rendering a
        // blank row.
        if (s == null)
        {
            throw new InvalidParameterException("DisplaySensorDeployBean.addRow() - got null SubnetInfo");
        }

        HtmlTableRow row = null;
        if (s.size()>0)
        {
            row = t.addRow(4);
        } else {
            row = t.addRow(3);
        }

        // quotes are doubled so the values stay inside the SQL string literals
        Network n[] = Network.getByQuery( conn, QueryUtil.makeSubnetQuery( "where  NetworkAddress = '"+
                        String.valueOf(s.m_networkAddress).replaceAll("'", "''") + "' and SubnetMask = '"+
                        String.valueOf(s.m_subnetMask).replaceAll("'", "''")+"'", 1, 1));
        // Anything other than exactly one matching network is treated as an internal error and
        // raised as SQLException.
        if (n.length!=1)
        {
            throw new SQLException("Internal error: getNetworkBySubnetAndMask() didn't return one row!");
        }

        // Properties are calculated before the record is handed to the display, so the cells below
        // reflect the current time and sensor window.
        n[0].calculateProperties(currentTime, sensorWindow, false);
        netPropDisplay.setDbo(n[0]);

        row.addCell(netPropDisplay.getTruncatedProperty(10));
        row.addCell(netPropDisplay.getTruncatedProperty(2));
        row.addCell(netPropDisplay.getTruncatedProperty(7));
        // add the selected machine list
        row.addCell(StringUtil.safeHtml(s.getHostnames()));
    }
}
