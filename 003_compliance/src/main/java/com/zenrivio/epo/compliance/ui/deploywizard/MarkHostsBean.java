/*
 * Records the hosts a user ticked on the subnet details page into the deploy wizard state.
 * validate takes the DeployWizardStateBean from the session attribute "deployWizBean" and
 * refreshes it with BeanUtil.initBean. It rejects a missing bean, a missing or negative subnet
 * index, or a request with no "machineId" parameter. execute relies on the bean that validate
 * stored; it parses every "machineId" parameter into a host id and name, adds them to the subnet
 * at the stored index, and forwards to deploywizard.do.
 */
package com.zenrivio.epo.compliance.ui.deploywizard;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.ui.util.EpoHostList;
import com.zenrivio.epo.compliance.ui.util.SubnetInfo;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.util.BeanUtil;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *    MarkHostsBean class
 */
public class MarkHostsBean
    extends ActionBeanBase
{
    // --------------------------- Instance Data ---------------------------
    private DeployWizardStateBean    m_state;

    // --------------------------- Public Methods ---------------------------

     /**
      * Constructor.
      */
    public MarkHostsBean()
    {
    }

    /**
     * Validation steps to run
     *
     * @param    request    The servlet request.
     */
    public String validate(HttpServletRequest request)
        throws Exception
    {
        // retrieve and validate the state bean
        m_state = (DeployWizardStateBean)request.getSession().
                getAttribute("deployWizBean");

        // reset bean values, if any
        if (m_state != null)
        {
            // initBean runs before the subnet index is read below, so the check sees the bean
            // after it has been updated from the request.
            BeanUtil.initBean(request, m_state);
        }

        // A missing bean sends the user back to displaysubnets.do with a failure page instead of
        // continuing the wizard.
        if (m_state == null)
        {
            // we have bad problem like restart of service that jumped us out of the wizard
            String err = Resource.getString("deploysensorsbean_no_state_bean", m_lang);
            SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("jsputil_action_failed", m_lang), err,
                    "displaysubnets.do");
            return "actiontaken.jsp";
        }

        String ul = UserUtil.getLanguageForUser(request);

        Integer index = m_state.getSensorDeploySubnetDetailsIndex();
        // As in the details helper, the subnet index is zero-based, so only null or negative
        // values are rejected.
        if ((index == null) || (index.intValue() <= -1))
        {
            throw new InvalidParameterException("Error: MarkHostsBean - missing subnet index.");
        }

        // make sure at least one item was checked
        if (!SessionUtil.atLeastOneStartsWith(request, "machineId"))
        {
            // A request with no checked host returns to deploywizard.do through the
            // user-input-required page.
            String err = Resource.getString("markhostsbean_missing_selection", ul);
            SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("jsputil_user_input_required", ul), err,
                    "deploywizard.do");
            return "actiontaken.jsp";
        }
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        // Unboxing here relies on validate having rejected a null index.
        int index = m_state.getSensorDeploySubnetDetailsIndex();
        EpoHostList allSubnets = m_state.getHostList();
        SubnetInfo sub = allSubnets.getAt(index);

        Enumeration parms = request.getParameterNames();
        while (parms.hasMoreElements())
        {
            String param = (String)parms.nextElement();
            // A position of 0 means the name starts with "machineId"; other request parameters are
            // ignored.
            if (param.indexOf("machineId") == 0)
            {
                // Example: "machineId42:host-a" leaves "42:host-a", which gives host id "42" and
                // hostname "host-a". The split is at the first colon, so a hostname that contains
                // colons stays whole.
                String hostParamString = param.substring("machineId".length(), param.length());
                String hostId = hostParamString.substring(0, hostParamString.indexOf(":"));
                int delimIndex = hostParamString.indexOf(":")+1;
                String hostname = hostParamString.substring(delimIndex, hostParamString.length());

                // Hosts are only added here; hosts left unticked are not removed from the subnet.
                sub.addHost(hostId, hostname);
            }
        }

        return "deploywizard.do";
    }
}
