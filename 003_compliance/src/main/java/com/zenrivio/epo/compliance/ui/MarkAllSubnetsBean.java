/*
 * Replaces the session's marked host list with every subnet in the Networks table, adding each
 * row's address and mask through addSubnet, then returns to the subnet display. The list is
 * cleared before the query runs, so if the query throws, the session is left holding an empty
 * list.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.EpoHostList;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MarkAllSubnetsBean extends ActionBeanBase {


    /**
     * Always returns null, so execute runs for every request.
     */
    public String validate(HttpServletRequest request) throws Exception {
        // No validation
        return null;
    }


    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        Connection con = null;
        Network[] nets;
        EpoHostList sessionHosts;

        sessionHosts = SessionState.getEpoHostList(request);
        sessionHosts.clear();

        try {
            con = Server.getDb().getConnection();

            nets = Network.getByQuery(con, "select * from Networks");
        } finally {
            DatabaseUtil.close(con);
            con = null;
        }

        for (int i=0; i<nets.length; i++) {
            Network n = nets[i];
            sessionHosts.addSubnet(n.getNetworkAddress(), n.getSubnetMask());
        }

        return "displaysubnets.do";
    }
}
