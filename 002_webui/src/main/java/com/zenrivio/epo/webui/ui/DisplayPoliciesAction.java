/*
 * Action bean behind the policy assignment page. When the request names no node, it first sends
 * the logged-in user to their root node. validate accepts everything; execute returns either a
 * displaypolicies.do URL with the root node's nodeID and nodeType, or PolicyAssignment.jsp.
 */
package com.zenrivio.epo.webui.ui;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoBranchNode;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * DisplayPoliciesAction used to display the AssignPolicies page (PolicyAssignment.jsp)
 */
public class DisplayPoliciesAction extends ActionBeanBase {

    /**
     * Validate the bean's state
     */
	@Override
    public String validate(HttpServletRequest request) throws Exception {
        return null;
    }

    /**
     * Executes the ActionBean. The page shows the policies of the node its nodeID and nodeType
     * name; without a nodeID (the console's first page after the log-in, or /start) it is sent on
     * to the user's root node: the Directory for a global account, the site for a site account.
     * @param request HTTPServletRequest object containing
     * the request state
     * @param response HTTPServletResponse
     * @return String
     * @throws Exception on errors
     */
    @Override
    public String execute(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // A root node is looked up only when there is no nodeID and a user is logged in; otherwise
        // the page is returned directly.
        if (request.getParameter("nodeID") == null && getEpoUser() != null) {
            Connection con = EpoCore.getEpoDb().getConnection();
            try {
                EpoBranchNode root = EpoBranchNode.getNodeForUser(con, getEpoUser());
                if (root != null) {
                    // The query string keeps this from ending in .do, so ControllerServlet
                    // redirects the browser, whose next request carries nodeID. Example: root id
                    // 7, type 2 gives "displaypolicies.do?nodeID=7&nodeType=2".
                    return "displaypolicies.do?nodeID=" + root.getId() + "&nodeType=" + root.getType();
                }
            } finally {
                // The connection is closed on the redirect return, on fall-through and when
                // getNodeForUser throws.
                DatabaseUtil.close(con);
            }
        }
        // Also reached when the user has no root node.
        return "PolicyAssignment.jsp";
    }

}
