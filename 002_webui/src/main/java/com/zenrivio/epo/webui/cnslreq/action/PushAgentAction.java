/*
 * Receives a push-agent request body, writes it as cnslrq.ini in a freshly created folder under
 * the database directory's Request tree, and passes that path to the native server for processing.
 * Access is limited to global admins, site admins and SSPI users. initBean and validate are empty.
 * Errors anywhere in saving or processing are logged and turned into status 500, and the method
 * still returns the blankJSP view name.
 */
package com.zenrivio.epo.webui.cnslreq.action;

import com.zenrivio.epo.common.server.ServerNative;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.File;
import java.io.FileOutputStream;
import java.rmi.server.UID;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Push agent action class
 */
public class PushAgentAction extends ActionBeanBase implements AuthorizedAction {

    private static final Logger m_log = Logger.getLogger(PushAgentAction.class.getName());
    /**
     * File name used inside every per-request folder; the native call is given its full path.
     */
    public static final String REQUEST_FILE_NAME = "cnslrq.ini";

    public PushAgentAction() {
    }

    public boolean isAuthorized(EpoUser user) throws Exception {
        return user.isGlobalAdmin() || user.isSiteAdmin() || user.isSSPIUser();
    }

    public void initBean(HttpServletRequest request) {
    }

    public String validate(HttpServletRequest request) throws Exception {
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception {

        m_log.debug("Excuting push agent action...");

        // Colons from UID's string form become dashes so the value can act as a folder name, and
        // each request gets its own folder instead of overwriting another's file.
        String uid = (new UID()).toString().toUpperCase().replace(':', '-');
        String epoDbDir = EpoCore.getEpoDb().getEPODBDir();
        // Because "/Request/" is appended literally, the path always contains a forward slash for
        // the split below to find.
        String requestFullPath = new StringBuffer().append(epoDbDir)
            .append("/Request/")
            .append(uid)
            .append("/")
            .append(REQUEST_FILE_NAME)
            .toString().replace('\\', '/');

        try {
            // Create the Request/uuid directory
            int index = requestFullPath.lastIndexOf('/');
            if (index != -1) {
                String requestDir = requestFullPath.substring(0, index);
                new File(requestDir).mkdirs();
            }

            int contentLength = request.getContentLength();
            // The logged length is -1 when the client sent no Content-Length; the copy loop then
            // never runs and an empty file results.
            m_log.debug("Content length is:" + contentLength);
            ServletInputStream resin = request.getInputStream();

            // Save the request body to the epo db directory
            FileOutputStream resout = new FileOutputStream(requestFullPath);
            byte buf[] = new byte[4096];
            // Stops once the running total reaches contentLength or a read returns no data. Each
            // read takes at most 4096 bytes, so a 5,000-byte body could be written as 4096 and
            // then 904 bytes.
            for (int i = 0; i < contentLength; ) {
                int read = resin.read(buf);
                if (read <= 0) {
                    break;
                }

                resout.write(buf, 0, read);
                i += + read;
            }
            resin.close();
            // The file is closed before the native call so that all written bytes are flushed when
            // the native code opens it.
            resout.close();
            m_log.debug("Created console request file " + requestFullPath);

            // Call native server API to process the push agent request
            ServerNative.processPushAgentRequest(requestFullPath);

        } catch (Exception e) {
            String errMsg = "Failed to process push agent request, err: " + e.toString();
            m_log.error(errMsg);
            // The blank page is still returned, now carrying code 500.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        // Nothing to return, so return a blank
        return "blankJSP";
    }

}
