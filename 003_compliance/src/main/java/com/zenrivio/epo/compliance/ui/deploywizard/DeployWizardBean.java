/*
 * Dispatches the sensor deployment wizard to a helper for each step. initBean loads the wizard
 * state from the session attribute deployWizBean and applies request values to it. validate picks
 * a helper from the state's current step and delegates to its validate. execute hands off to that
 * same helper, so validate must run first on this instance.
 */
package com.zenrivio.epo.compliance.ui.deploywizard;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.BeanUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The multi-step sensor deployment wizard bean that validates and executes
 * a helper bean corresponding to the current step.
 */
public class DeployWizardBean extends ActionBeanBase {

    /**
     * The wizard state bean.
     */
    private DeployWizardStateBean m_state = null;

    /**
     * The helper bean that executes the actions for the current step.
     */
    private DeployWizardHelperBase m_helper = null;

    /**
     * {@inheritDoc}
     */
    public void initBean(final HttpServletRequest request) throws Exception {
        super.initBean(request);

        // Extract the deploy wizard bean.
        m_state = (DeployWizardStateBean)
            request.getSession().getAttribute("deployWizBean");

        // A missing state is left null here and reported by validate instead.
        if (m_state != null) {
            BeanUtil.initBean(request, m_state);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String validate(final HttpServletRequest request) throws Exception {
        if (m_state == null) {
            String msg = Resource.getString("deploysensorsbean_no_state_bean",
                m_lang);

            SessionUtil.setActionTakenPageAttr(request,
                Resource.getString("jsputil_action_failed", m_lang), msg,
                "displaysubnets.do");

            return "actiontaken.jsp";
        }


        // Steps 1, 2 and 3 map to the prefs, details and deploy helpers; e.g. step 2 builds a
        // DisplaySensorDeployDetailsHelper around the same state object.
        switch (m_state.getCurStep()) {
            case 1:
                m_helper = new DisplaySensorDeployPrefsHelper(m_state);
                break;
            case 2:
                m_helper = new DisplaySensorDeployDetailsHelper(m_state);
                break;
            case 3:
                m_helper = new DisplaySensorDeployHelper(m_state);
                break;
            default:
                // No action
        }

        // Any other step value leaves the helper null and ends on an error page that links to the
        // wizard's return action.
        if (m_helper == null) {
            String msg = Resource.getString("deploysensorsbean_no_helper_bean",
                m_lang);

            SessionUtil.setActionTakenPageAttr(request,
                Resource.getString("jsputil_action_failed", m_lang), msg,
                m_state.getReturnAction());

            return "actiontaken.jsp";
        }

        // The helper repeats the null-state check, then returns its subValidate result for this
        // step.
        return m_helper.validate(request);
    }

    /**
     * {@inheritDoc}
     */
    public String execute(final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {
        // m_helper is the one chosen by validate, so execute depends on validate having run on
        // this instance.
        return m_helper.execute(request, response);
    }
}
