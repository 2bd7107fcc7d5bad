/*
 * Fetches license data from the native server and streams it back unchanged as an
 * application/octet-stream body. It reads nothing from the request and authorizes every caller.
 * Errors are logged and answered with status 500 before the blankJSP view name is returned.
 */
package com.zenrivio.epo.webui.cnslreq.action;

import com.zenrivio.epo.common.server.ServerNative;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.ByteArrayOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Query license data from ePO server action class
 */
public class QueryLicenseDataAction extends ActionBeanBase implements AuthorizedAction {

    private static final Logger m_log = Logger.getLogger(QueryLicenseDataAction.class.getName());

    public QueryLicenseDataAction() {
    }

    // no permission required, anybody can do this
    public boolean isAuthorized(EpoUser user) throws Exception {
        return true;
    }

    public String validate(HttpServletRequest request) throws Exception {
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception {

        m_log.debug("Excuting query license data action...");

        try {
            // Call native server API to fetch the license information
            ByteArrayOutputStream bos = ServerNative.processQueryLicenseData();
            long len = bos.size();
            // The buffer size is narrowed to int for the Content-Length header, which is set
            // before the write so it goes out ahead of the body.
            response.setContentLength(new Long(len).intValue());
            response.setContentType("application/octet-stream");
            response.getOutputStream().write(bos.toByteArray());

        } catch (Exception e) {
            String errMsg = "Failed to process query license data request, err: " + e.toString();
            m_log.error(errMsg);
            // A failure during the write may come after the response is committed, in which case
            // this status is not sent.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        // Nothing to return, so return a blank
        return "blankJSP";
    }

}
