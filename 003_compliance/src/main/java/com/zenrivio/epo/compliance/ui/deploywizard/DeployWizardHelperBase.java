package com.zenrivio.epo.compliance.ui.deploywizard;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.servlet.util.UserUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for a helper bean to the deploy wizard.
 */
public abstract class DeployWizardHelperBase {

    /**
     * The deploy wizard state.
     */
    private DeployWizardStateBean m_state;

    /**
     * Creates the base helper bean and sets the state.
     * @param state wizard state.
     */
    public DeployWizardHelperBase(final DeployWizardStateBean state) {
        // A null state is allowed here. validate reports it instead of the constructor.
        m_state = state;
    }

    /**
     * Returns the wizard state.
     * @return wizard state bean.
     */
    public DeployWizardStateBean getState() {
        return m_state;
    }

    /**
     * Validates that the wizard state is displaying a valid destination.
     * @param request an HTTP servlet request object.
     * @return a destination page indicating an action was taken
     * (null if successful).
     * @throws Exception a servlet exception occurred.
     */
    public String validate(final HttpServletRequest request) throws Exception {
        String destination;
        // Null state sends the user to the subnet list. The language is taken from the request
        // because this class has no m_lang.
        if (m_state == null) {
            String lang = UserUtil.getLanguageForUser(request);
            String msg = Resource.getString("deploysensorsbean_no_state_bean",
                lang);

            SessionUtil.setActionTakenPageAttr(request,
                Resource.getString("jsputil_action_failed", lang), msg,
                "displaysubnets.do");

            destination = "actiontaken.jsp";
        } else {
            // Subclasses are only asked to validate once the state is known to be non-null.
            destination = subValidate(request);
        }

        return destination;
    }

    /**
     * Retrieve the the destination to be executed that corresponds to this
     * wizard step.
     * @param request an HTTP servlet request object.
     * @return the destination page.
     * @throws Exception a servlet exception occurred.
     */
    public abstract String subValidate(HttpServletRequest request)
        throws Exception;

    /**
     * Executes the current wizard step and returns the destination
     * page resulting from execution of this step.
     * @param request an HTTP servlet request object.
     * @param response an HTTP servlet response object.
     * @return the destination page resulting from execution of this step.
     * @throws Exception a servlet exception occurred.
     */
    public abstract String execute(HttpServletRequest request,
            HttpServletResponse response) throws Exception;
}
