/*
 * Shows one page of the hosts in a single subnet of the deploy wizard, each with a checkbox, so
 * the user can pick where sensors go. subValidate checks the subnet and host indexes in the shared
 * DeployWizardStateBean. In auto-deploy mode it also builds and validates a
 * SelectSensorDeployHelper, which execute later runs, so subValidate must come first on the same
 * instance. execute looks up the subnet's network record for the heading and reads the subnet's
 * hosts from the Epo database. It fills an HtmlTable for the current page and passes the HTML and
 * subnet name to deploywizard.jsp as request attributes.
 */
package com.zenrivio.epo.compliance.ui.deploywizard;

import com.zenrivio.epo.common.db.epo.EpoHost;
import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.common.ui.util.PaginationState;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.epo.EpoDatabase;
import com.zenrivio.epo.compliance.db.epo.EpoHostUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.EpoHostList;
import com.zenrivio.epo.compliance.ui.util.SubnetInfo;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *	DisplaySensorDeployDetailsHelper class
 *	help display details about a subnet before deploying
 */
public class DisplaySensorDeployDetailsHelper
    extends DeployWizardHelperBase
{
    /**
     * Set only by subValidate when auto-deploy is on; execute calls it under the same condition
     * and relies on subValidate having run first.
     */
    private SelectSensorDeployHelper	m_autoSelector = null;

    // --------------------------- Public Methods ---------------------------

     /**
      * Constructor.
      *
      * @param	state			The shared state bean.
      */
    public DisplaySensorDeployDetailsHelper(DeployWizardStateBean state)
    {
        super(state);
    }

    /**
     * assert we're in the valid from/to index range
     */
    public String subValidate(HttpServletRequest request)
        throws Exception
    {
        // The subnet index is zero-based because it is passed straight to allSubnets.getAt, so 0
        // is accepted and only null or negative values are rejected.
        Integer index = getState().getSensorDeploySubnetDetailsIndex();
        if ((index == null) || (index.intValue() <= -1))
        {
            throw new InvalidParameterException("Error: DisplaySensorDeployDetailsHelper - Missing or invalid subnet details index.");
        }
        Integer hostIndex = getState().getSensorDeployHostIndex();
        // The host index is one-based, since execute starts its loop at firstInPage-1, so 0 is
        // rejected along with null and negatives.
        if ((hostIndex == null) || (hostIndex.intValue() <= 0))
        {
            throw new InvalidParameterException("Error: DisplaySensorDeployDetailsHelper - Missing or invalid host index.");
        }

        // for auto-deploy mode, mark hosts as selected before displaying them
        if (getState().getDeploymentAuto())
        {
            // The selector shares this helper's state bean, so the hosts it marks are the ones
            // execute later shows as checked.
            m_autoSelector = new SelectSensorDeployHelper(getState());
            String err = null;
            // A non-null result from the selector's validation is returned unchanged and stops
            // this request; null lets execute run.
            if ((err = m_autoSelector.validate(request)) != null)
            {
                return err;
            }
        }
        return null;
    }

    /**
     * display all the nodes in the given sensor deploy subnet index
     */
    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        String ul = UserUtil.getLanguageForUser(request);
        // in auto-deploy mode, run the automatic host selection once
        if (getState().getDeploymentAuto() && !getState().isAutoSelectionDone())
        {
            // The isAutoSelectionDone flag limits automatic selection to the first display, so
            // paging or moving between subnets keeps the user's later choices;
            // DisplaySensorDeployPrefsHelper clears the flag again.
            m_autoSelector.execute(request, response);
            getState().setAutoSelectionDone(true);
        }

        // Unboxing here relies on subValidate having rejected null indexes.
        int subnetIndex = getState().getSensorDeploySubnetDetailsIndex();
        int firstInPage = getState().getSensorDeployHostIndex();
        EpoHostList allSubnets = getState().getHostList();
        SubnetInfo sub = allSubnets.getAt(subnetIndex);

        Configuration config = Server.getConfiguration();
        int pageSize = config.getPageCount();
        // The host list is given this subnet's one-based position, the zero-based index plus one,
        // together with the page size.
        allSubnets.updateIndex(subnetIndex+1, pageSize);

        // The pagination manager starts at the one-based first host of the page and is shared with
        // the table so it can render the paging controls.
        PaginationState p = new PaginationState(1, 1, pageSize, null);
        p.getPagMgr().setIndex(firstInPage);

        // show the hosts for all the given subnet, with a check box for each
        StringBuffer b = new StringBuffer(1024);

        Connection    conn    = null;

        // getNetwork uses its own connection from Server.getDb(); the host query below uses a
        // separate connection from the Epo database.
        Network net = getNetwork(sub);
        String subnetEntity = net.getAddressAndMask();
        // An empty address and mask is replaced by the localized unknown-network text, and a
        // non-empty nickname such as "Lab" is appended as " (Lab)".
        if (subnetEntity.length() <= 0)
        {
            subnetEntity = Resource.getString("jsputil_unknown_network", ul);
        }
        String subnetNickname = net.getNetworkName();
        if (subnetNickname.length() > 0)
        {
            subnetEntity += " (" + subnetNickname + ")";
        }
        request.setAttribute("currentSubnet", subnetEntity);
        // The zero-based subnet index and the subnet count decide which of the previous/next
        // buttons are enabled.
        buildPrevNextHeader(b, subnetIndex, allSubnets.size(), ul);
        b.append("<br>");

        HtmlTable t = new HtmlTable();

        // Each row gets a checkbox, and the header checkbox carries the id "checkboxToggle".
        t.setHasCheckbox(true);
        t.setPaginationMgr(p.getPagMgr());
        HtmlTableHeader header = t.getHeader();
        header.setCheckboxId("checkboxToggle");
        header.addCell(Resource.getString("jsputil_status", ul));
        header.addCell(Resource.getString("jsputil_hostname", ul));
        header.addCell(Resource.getString("jsputil_ip_address", ul));
        header.addCell(Resource.getString("jsputil_type", ul));
        header.addCell(Resource.getString("jsputil_os", ul));
        header.addCell(Resource.getString("jsputil_cpu", ul));
        header.addCell(Resource.getString("jsputil_ram", ul));
        header.addCell(Resource.getString("jsputil_last_detect", ul));

        try
        {
            conn = Server.getEpoDb().getConnection();

            // All hosts of the subnet are fetched; only the current page's slice of the array is
            // rendered below.
            EpoHost ep[] = EpoHostUtil.getBySubnet(conn, sub.m_networkAddress, sub.m_subnetMask);
            conn.commit();

            int listCount = 0;
            // The full host count, not the page size, goes to the pagination manager so it can
            // work out the number of pages.
            p.getPagMgr().setListCount(ep.length);

            // Example: firstInPage 21 and pageSize 20 give 40. With only 35 hosts this is clamped
            // to 35, and the loop covers i 20..34, which are hosts 21 to 35.
            int targLastIndex = firstInPage + pageSize - 1;
            if (targLastIndex > ep.length) {
                targLastIndex = ep.length;
            }

            for (int i = (firstInPage-1); i<targLastIndex; i++)
            {
                HtmlTableRow row = null;
                // do this differently depending if the EpoHost is a member of the sensor deploy set
                boolean checked = sub.containsHost(ep[i].getLeafNodeID());
                if (checked)
                {
                    row = t.addRow(7);
                }
                else
                {
                    row = t.addRow(4);
                }
                // The checkbox id takes the form "machineId<leafNodeID>:<hostname>".
                // MarkHostsBean.execute splits it at the first colon to recover both parts.
                row.setCheckboxId("machineId" + ep[i].getLeafNodeID() + ":" + ep[i].getHostname());

                // Unselected hosts get a non-breaking space so the status cell still renders.
                String status = "&nbsp;";
                if (checked)
                {
                    status = Resource.getString("jsputil_deploy_sensor", ul);
                }
                row.addCell(status);

                // Hostname, IP and OS come from the database and pass through safeHtml before
                // being placed in the HTML table.
                row.addCell(StringUtil.safeHtml(ep[i].getHostname()));
                row.addCell(StringUtil.safeHtml(ep[i].getIpAddress()));

                // Type column
                String machineType = isServerClass(ep[i].getOsPlatform()) ? Resource.getString("jsputil_server", ul) : Resource.getString("jsputil_workstation", ul);
                row.addCell(machineType);

                row.addCell(StringUtil.safeHtml(ep[i].getOs()));

                row.addCell(String.valueOf(ep[i].getCpuSpeed()));

                row.addCell(String.valueOf(ep[i].getMemory()));

                // The agent's last-update string is converted to milliseconds by parseAgentTime
                // before being formatted for display.
                Timestamp t2 = new java.sql.Timestamp (EpoDatabase.parseAgentTime(ep[i].getLastUpdate()));
                row.addCell(StringUtil.formatDateTime(t2));
            }

            // Pagination is computed only after the list count and start index are set.
            p.getPagMgr().computePagination();
        }
        finally
        {
            // The connection is closed even if the host query or row building throws.
            DatabaseUtil.close(conn);
        }

        b.append(t.getHtml(ul));

        request.setAttribute("sensorDeployDetails", b.toString());
        // The indexes are written back so the next request, such as MarkHostsBean, works on the
        // same subnet and page.
        getState().setSensorDeploySubnetDetailsIndex(new Integer(subnetIndex));
        getState().setSensorDeployHostIndex(new Integer(firstInPage));

        return "deploywizard.jsp";
    }

    /**
     * Helper routine.  Writes previous/next subnet buttons.
     */
    private void buildPrevNextHeader( StringBuffer b, int currentNum, int subnetCount, String ul )
    {
        b.append("<table cellspacing=3 cellpadding=3 border=0 class='Toolbar' width='100%'>\n")
         .append("<tr valign=center><td>");

        // Previous button
        addControl(b, Resource.getString("jsputil_previous_subnet", ul), currentNum -1, true, currentNum > 0);

        // Spacer
        b.append(" <img src='images/px_trans.gif' height=1 width=9 border=0> \n");

        // Next button
        addControl(b, Resource.getString("jsputil_next_subnet", ul), currentNum +1, false, currentNum < subnetCount -1);

        // Close up
        b.append("</td></tr></table>\n");
    }

    /**
     * Helper routine.  Builds HTML for the previous/next controls
     */
    private void addControl(StringBuffer b, String caption, int newIndex, boolean previous, boolean enabled)
    {
        // This buffer builds the icon path, for example "images/ViewPreviousDisabled.gif" for a
        // disabled previous button.
        StringBuffer tmp = new StringBuffer(1024);

        // Add the icon
        tmp.append("images/");
        if( previous)
        {
            tmp.append("ViewPrevious");
        }
        else
        {
            tmp.append("ViewNext");
        }
        if( !enabled)
        {
            tmp.append("Disabled");
        }
        tmp.append(".gif");

        if( enabled)
        {
            // An enabled control becomes a link that calls the page's displayAnother script with
            // the target subnet index.
            b.append("<a href='Javascript:displayAnother( ").append(newIndex).append(")'><img src='").
                append(tmp.toString()).append("' align=absMiddle border=0> ").append(caption).append("</a>");
        }
        else
        {
            // A disabled control shows the icon and a grey caption with no link.
            b.append("<img src='").append(tmp.toString()).append("' align=absMiddle border=0> ").
                append("<span style='color:").append("#AAAAAA").append("'>").append(caption).append("</span>");
        }
        b.append("\n");
    }

    /**
     * Helper routine.  Returns true if given OS platform string is a Server-class machine.
     */
    private boolean isServerClass(String osPlatform)
    {
        // The match is a case-sensitive substring search, so "Windows Server 2003" counts as a
        // server but "server" does not.
        Pattern pattern = Pattern.compile("Server");
        Matcher matcher = pattern.matcher(osPlatform);
        return matcher.find();
    }

    /**
     * Helper routine.  Gets database object for a given SubnetInfo object.
     */
    private Network getNetwork(SubnetInfo sub)
        throws SQLException
    {
        // The connection is opened only for this lookup and closed in the finally block, including
        // when the lookup throws.
        Connection conn = Server.getDb().getConnection();
        try
        {
            return Network.getBySubnetInfo(conn, sub.getNetworkAddress(), sub.getSubnetMask());
        } finally {
            DatabaseUtil.close(conn);
        }
    }
}
