package com.zenrivio.epo.webui.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;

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
     * Executes the ActionBean
     * @param request HTTPServletRequest object containing
     * the request state
     * @param response HTTPServletResponse
     * @return String
     * @throws Exception on errors
     */
    @Override
    public String execute(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        return "PolicyAssignment.jsp";
    }

}
