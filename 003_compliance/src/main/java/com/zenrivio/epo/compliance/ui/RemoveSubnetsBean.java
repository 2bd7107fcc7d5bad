/*
 * Deletes the subnets selected on the subnets page, together with their sensors. validate and
 * execute both fill an EpoHostList from the request; an empty list sends the user back with a
 * prompt. For each entry, execute finds the Network by address and mask. It refuses to continue
 * while any non-deleted host uses that network. Otherwise it detaches hosts, actions and events
 * from the network, deletes its sensors and the network row, and commits before moving to the next
 * subnet.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.EpoHostList;
import com.zenrivio.epo.compliance.ui.util.SubnetInfo;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoveSubnetsBean extends ActionBeanBase
{
    public RemoveSubnetsBean()
    {
        super();
    }

    public String validate(HttpServletRequest request) throws Exception
    {
        // If the user unselected all the checkboxes, return them to the
        // originating page and let them know that nothing has been selected.
        String lang = UserUtil.getLanguageForUser(request);

        // The list is built from the request the same way execute builds it, so this emptiness
        // check matches what execute would process.
        EpoHostList hl = new EpoHostList();
        hl.addToStore(request);

        if (hl.isEmpty())
        {
            String message = Resource.getString("displaydeploysensorsbean_no_subnets_selected", lang);

            SessionUtil.setActionTakenPageAttr(
                request,
                Resource.getString("jsputil_user_input_required", lang),
                message,
                "displaysubnets.do");

            return "actiontaken.jsp";
        }

        return null;
    }

    public String execute(
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception
    {
        SubnetInfo curSubnetInfo;
        EpoHostList hl = new EpoHostList();
        hl.addToStore(request);

        Connection conn = null;

        try
        {
            conn = Server.getDb().getConnection();

            for (int i = 0; i < hl.size(); i++)
            {
                curSubnetInfo = hl.getAt(i);

                Network network = Network.getBySubnetInfo(
                            conn,
                            curSubnetInfo.getNetworkAddress(),
                            curSubnetInfo.getSubnetMask());

                // Only hosts with Deleted=0 block removal. Deleted hosts that still point at the
                // network are detached by the first update below.
                int numHosts = DatabaseUtil.executeIntQuery(
                    conn,
                        "select count(*) from Hosts where NetworkID="
                        + network.getId()
                        + " and Deleted=0"
                    );

                // Because each subnet is committed inside the loop, returning here keeps earlier
                // subnets removed. This subnet and any later ones are left untouched.
                if (numHosts > 0)
                {
                    // Can't remove the subnets because there are hosts that still refer to them

                    String lang = UserUtil.getLanguageForUser(request);

                    SessionUtil.setActionTakenPageAttr(
                        request,
                        Resource.getString("jsputil_user_input_required", lang),
                        Resource.getString("removesubnet_hosts_present_warning",
                                           lang),
                        "displaysubnets.do");

                    return "actiontaken.jsp";
                }

                // References are cleared before the Sensors and Networks rows are deleted.
                // Afterwards no row in Hosts, ActionStatus or EventLog still names this network or
                // the sensors removed with it.
                DatabaseUtil.executeUpdate(
                    conn,
                        "update Hosts set NetworkID=null where NetworkID=" + network.getId()
                    );

                DatabaseUtil.executeUpdate(
                    conn,
                        "update ActionStatus set TargetSensorId=null, TargetNetworkId=null"
                        + " where TargetNetworkId="
                        + network.getId()
                    );

                DatabaseUtil.executeUpdate(
                    conn,
                        "update EventLog set SourceNetworkId=null, SourceSensorID=null"
                        + " where SourceNetworkID="
                        + network.getId()
                    );

                DatabaseUtil.executeUpdate(
                    conn,
                        "delete from Sensors where NetworkID="
                        + network.getId()
                    );

                DatabaseUtil.executeUpdate(
                    conn,
                        "delete from Networks where NetworkID=" + network.getId()
                    );

                // Committing per subnet makes each removal final on its own, before the next
                // subnet's host check runs.
                conn.commit();
            }
        }
        finally
        {
            DatabaseUtil.close(conn);
        }

        return "displaysubnets.do";
    }
}
