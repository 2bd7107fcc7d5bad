package com.zenrivio.epo.compliance.ui.deploywizard;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CancelDeployAction extends ActionBeanBase {

    /**
     * {@inheritDoc}
     */
    public String validate(final HttpServletRequest request) throws Exception {
        // No validation needed
        return null;
    }

    /**
     * Simply needs to remove the deployWizBean attribute from
     * the Session and returns to the prescribed action specified by the
     * <code>m_returnAction</code>.
     * 
     * {@inheritDoc}
     */
    public String execute(final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {
        // Expects the wizard state in the session under "deployWizBean".
        DeployWizardStateBean stateBean = (DeployWizardStateBean)
            SessionUtil.getSessionAttribute(request, "deployWizBean");

        // The return action is read before the session entry is removed. The user goes back to
        // where the wizard was started, which defaults to the subnet list.
        String returnAction = stateBean.getReturnAction();
        SessionUtil.removeSessionAttribute(request, "deployWizBean");

        return returnAction;
    }
}
