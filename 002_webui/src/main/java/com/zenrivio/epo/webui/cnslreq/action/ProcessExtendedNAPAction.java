/*
 * Hands a file that already sits under the ePO database directory to the native server for
 * extended NAP processing. The file name comes from a request header, is joined to the database
 * directory, and must pass isInsideDir before the native call is made. Only global admins are
 * authorized. A missing or out-of-tree name, or a native failure, gives status 500, and the view
 * name is always blankJSP.
 */
package com.zenrivio.epo.webui.cnslreq.action;

import com.zenrivio.epo.common.server.ServerNative;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Process extended NAP checkin action class
 */
public class ProcessExtendedNAPAction extends ActionBeanBase implements AuthorizedAction {

    private static final Logger m_log = Logger.getLogger(ProcessExtendedNAPAction.class.getName());
    /**
     * Name of the HTTP header, not a query parameter, that carries the file path.
     */
    public static final String EXT_NAP_FILE_NAME = "filename";

    public ProcessExtendedNAPAction() {
    }

    // only global administrators may do this
    public boolean isAuthorized(EpoUser user) throws Exception {
        return user.isGlobalAdmin();
    }

    public String validate(HttpServletRequest request) throws Exception {
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception {

        m_log.debug("Excuting extended NAP checkin action...");

        String epoDbDir = EpoCore.getEpoDb().getEPODBDir();
        String extendedNapFile = request.getHeader(EXT_NAP_FILE_NAME);
        if (extendedNapFile == null) {
            m_log.error("extended NAP file parameter is missing");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return "blankJSP";
        }

        String extendedNapFileFullPath = null;
        // A leading slash or backslash is reused instead of adding another, so "\a.nap" and
        // "a.nap" both end up as <dbdir>/a.nap after the replace below.
        if (extendedNapFile.startsWith("/") || extendedNapFile.startsWith("\\")) {
            extendedNapFileFullPath = epoDbDir + extendedNapFile;
        } else {
            extendedNapFileFullPath = epoDbDir + "/" + extendedNapFile;
        }
        extendedNapFileFullPath = extendedNapFileFullPath.replace('\\', '/');
        // A name such as "../other/x.nap" resolves outside the database directory and is refused
        // before the native call. This check runs outside the try block, so an IOException from it
        // leaves execute.
        if (!isInsideDir(epoDbDir, extendedNapFileFullPath)) {
            m_log.error("extended NAP file is outside the epo db directory");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return "blankJSP";
        }
        m_log.debug("Processing extened NAP file " + extendedNapFileFullPath);

        try {
            // Call native server API to process the extended NAP checkin
            ServerNative.processExtendedNAP(extendedNapFileFullPath);
        } catch (Exception e) {
            String errMsg = "Failed to process extended NAP file, err: " + e.toString();
            m_log.error(errMsg);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        // Nothing to return, so return a blank
        return "blankJSP";
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes "." and ".." segments and follows
     * symbolic links, then requires the target to begin with the base plus a separator. The
     * separator stops base /db from accepting /db2/x. It also means the base directory itself is
     * rejected, since its canonical form lacks the trailing separator.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

}
