package com.zenrivio.epo.compliance.ui.deploywizard;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.EpoHostList;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *	InitDeployWizardAction
 */
public class InitDeployWizardAction
    extends ActionBeanBase
{
    /**
     * Filled from the request in validate and handed to the new state bean in execute, so validate
     * must run first.
     */
    private EpoHostList m_hl;

    // --------------------------- Public Methods ---------------------------

     /**
      * constructor.
      */
    public InitDeployWizardAction()
    {
        m_hl = new EpoHostList();
    }

    /**
     * Validation steps to run
     *
     * @param    request    The servlet request.
     */
    public String validate(HttpServletRequest request)
        throws Exception
    {
        m_hl.addToStore(request);
        // marksubnet.do names its subnet by NetworkAddress and NetworkMask: the subnets it and
        // marksubnets.do marked are in the session
        if (m_hl.isEmpty())
        {
            EpoHostList marked = SessionState.getEpoHostList(request);
            for (int i = 0; i < marked.size(); i++)
            {
                m_hl.addSubnet(marked.getAt(i).getNetworkAddress(), marked.getAt(i).getSubnetMask());
            }
        }
        if (m_hl.isEmpty())
        {
            String err = Resource.getString("displaydeploysensorsbean_no_subnets_selected", m_lang);
            SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("jsputil_user_input_required", m_lang), err,
                    "displaysubnets.do");
            return "actiontaken.jsp";
        }
        return null;
    }

    /**
     * execute main action logic steps
     *
     * @param    request    The servlet request.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        // blow the old one away if it exists, just in case
        if (SessionUtil.sessionAttributeExists(request, "deployWizBean"))
        {
            // Any wizard left in the session from an earlier run is discarded, so its host
            // selections do not carry over.
            SessionUtil.removeSessionAttribute(request, "deployWizBean");
        }

        // create the new one and continue with the deploy wizard
        DeployWizardStateBean db = new DeployWizardStateBean(m_hl, Server.getConfiguration());
        request.getSession().setAttribute("deployWizBean", db);
        // Stores the request's return action, which may be null when the parameter is absent.
        // Later validation errors link back to it.
        db.setReturnAction(request.getParameter("searchReturnAction"));

        return "deploywizard.do";
    }
}
