/*
 * Returns a range of server event log entries as raw bytes. The start and end request parameters
 * are checked, passed to the native server, and the returned buffer is copied to the response as
 * application/octet-stream. Every caller is authorized and validate accepts everything, so execute
 * rejects bad input itself with status 500. It always returns the blankJSP view name.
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
 * Get event log from ePO server action class
 */
public class GetEventLogAction extends ActionBeanBase implements AuthorizedAction {

    private static final Logger m_log = Logger.getLogger(GetEventLogAction.class.getName());
    public static final String START_ENTRY = "start";
    public static final String END_ENTRY = "end";
    public static final String NAIMSERV_LOG_FILE = "naimserv.log";

    public GetEventLogAction() {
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

        m_log.debug("Excuting get server event log action...");

        String startStr = request.getParameter(START_ENTRY);
        int start = 0;
        if (startStr == null) {
            m_log.error("Invalid start entry");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return "blankJSP";
        } else {
            // parseInt sits outside the try block, so a non-numeric value such as "abc" throws
            // NumberFormatException out of execute instead of reaching the 500 handling below.
            start = Integer.parseInt(startStr);
            if (start < 0) {
                m_log.error("Invalid start entry");
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return "blankJSP";
            }
        }

        String endStr = request.getParameter(END_ENTRY);
        int end = 0;
        if (endStr == null) {
            m_log.error("Invalid end entry");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return "blankJSP";
        } else {
            end = Integer.parseInt(endStr);
            // Equal bounds pass this check: start=5, end=5 reaches the native call, while start=5,
            // end=3 is rejected.
            if (end < 0 || end < start) {
                m_log.error("Invalid end entry");
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return "blankJSP";
            }
        }

        try {
            // Call native server API to process the get event log request
            ByteArrayOutputStream bos = ServerNative.processGetEventLog(start, end);
            long len = bos.size();
            // The buffer size is narrowed to int for the Content-Length header. It is set before
            // the body is written, because headers can no longer change once output is committed.
            response.setContentLength(new Long(len).intValue());
            response.setContentType("application/octet-stream");
            response.getOutputStream().write(bos.toByteArray());

        } catch (Exception e) {
            String errMsg = "Failed to process get event log request, err: " + e.toString();
            m_log.error(errMsg);
            // If the failure happens after the body has started to go out, the response may
            // already be committed and this status has no effect.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        // Nothing to return, so return a blank
        return "blankJSP";
    }

}
