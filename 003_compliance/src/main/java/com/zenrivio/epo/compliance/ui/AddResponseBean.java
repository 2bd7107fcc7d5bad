/*
 * Saves an automatic response from a form. validate has ResponseUtil read the response out of the
 * request and never reports a failure, since it always returns null. execute stores the response
 * through ResponseUtil with the flag false, commits, closes the connection and reloads the server
 * configuration.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.ResponseUtil;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddResponseBean extends ActionBeanBase {
    
    public String validate(HttpServletRequest request) throws Exception {
        // Read in the contents of the response from the request
        ResponseUtil.readAutoResponseFromRequest( request );

        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception {
        Connection conn = null;

        try {
            conn = Server.getDb().getConnection();

            // If saving throws, the commit and the reload are skipped, and the finally block still
            // closes the connection.
            ResponseUtil.saveAutoResponseToDb(request, conn, false);

            conn.commit();
        } finally {
            DatabaseUtil.close(conn);
        }

        // Reload the server configuration so that the saved response is picked up.
        Server.reloadConfiguration();

        // Here we returning to the 'displayresponselist.do' not 'displayresponselist.jsp'
        return "displayresponselist.do";
     }

}
