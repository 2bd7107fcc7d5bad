package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Displays the server statistics.
 */
public class DisplayServerStatistics
    extends ActionBeanBase
{

    public String validate(HttpServletRequest request) throws Exception {
        // nothing to validate here
        return null;
    }

    /**
     * Implementation of the execution phase of the action bean.  This method
     * will collect the statistics relating to the server and send it to the
     * JSP for display.
     *
     * @param request HttpServletRequest object.
     * @param response HttpServletResponse object.
     * @return String The name of the JSP to forward to server-statistics.jsp.
     * @throws Exception If the statistics cannot be collected.
     * @see ActionBeanBase#execute(HttpServletRequest, HttpServletResponse)
     */
    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        String lang = "";
        // Shown on the page when the importer has never run.
        String string = "--";

        // get the last time that the Epo subnet import ran
        long millis = Server.getEpoSubnetImporter().getLastRunTime();
        // A last run time of zero means no run yet; any other value is taken as epoch
        // milliseconds.
        if(millis != 0l)
        {
            // millis != 0 indicates that it has run
            Timestamp lastRun = new Timestamp(millis);

            string = StringUtil.formatDateTime(lastRun,
                        3, 3, m_lang);
        }
        request.setAttribute("lastEpoImport", string);

        return "server-statistics.jsp";
    }

}
