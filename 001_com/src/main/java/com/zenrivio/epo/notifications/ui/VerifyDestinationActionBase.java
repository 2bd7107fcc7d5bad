package com.zenrivio.epo.notifications.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for the destination verification actions.
 */

public class VerifyDestinationActionBase extends ActionValidatorBase
{

    /**
     * Always returns null.
     */
    public String validate( HttpServletRequest req )
        throws Exception
    {
        return null;
    }

    /**
     * Always returns null. Subclasses that do nothing more inherit this.
     */
    public String execute( HttpServletRequest req, HttpServletResponse res )
        throws Exception
    {
        return null;
    }

}
