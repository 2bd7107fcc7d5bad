/*
 * Action bean that accepts any request and always answers with PolicyAssignment.jsp, the same page
 * DisplayPoliciesAction shows when a node is given.
 */
package com.zenrivio.epo.webui.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpdatePoliciesAction extends ActionBeanBase {

    /**
     * Nothing to validate; always returns null.
     */
	@Override
    public String validate(HttpServletRequest request) throws Exception {
        // null lets ControllerServlet go on to execute instead of chaining to another action.
        return null;
    }

    /**
     * Executes the ActionBean.
     * @param request HTTPServletRequest containing the requests state.
     * @param response HTTPServletResponse
     * @return String
     * @throws Exception on errors
     */
    @Override
    public String execute(HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // The name ends in .jsp, so the controller loop stops and includes this page.
        return "PolicyAssignment.jsp";
    }

}
