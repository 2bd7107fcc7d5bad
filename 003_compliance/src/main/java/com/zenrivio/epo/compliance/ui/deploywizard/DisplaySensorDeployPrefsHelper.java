package com.zenrivio.epo.compliance.ui.deploywizard;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *	DisplaySensorDeployPrefsHelper class
 *	help display the user interface to allow choice between automatic and manual selection of sensor deploy hosts
 */
public class DisplaySensorDeployPrefsHelper
    extends DeployWizardHelperBase
{
    // --------------------------- Public Methods ---------------------------

     /**
      * Constructor.
      *
      * @param	state			The shared state bean.
      */
    public DisplaySensorDeployPrefsHelper(DeployWizardStateBean state)
    {
        super(state);
    }

    /**
     * nothing to validate
     */
    public String subValidate(HttpServletRequest request)
    {
        return null;
    }

    /**
     * reset the host selection state and show the wizard page
     */
    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        // clean up state for subsequent selections, if necessary
        getState().setAutoSelectionDone(false);
        // Host selections from an earlier pass are cleared, and auto-selection will run again, so
        // a change between automatic and manual mode starts from nothing.
        getState().getHostList().clearHosts();
        return "deploywizard.jsp";
    }
}
