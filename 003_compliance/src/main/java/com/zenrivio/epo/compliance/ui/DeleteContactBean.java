/*
 * Deletes an e-mail contact by the id in parameter_ unless some e-mail action still refers to it.
 * validate only checks the id. execute counts the referencing actions and shows a failure page
 * leading back to response configuration if any exist; otherwise it deletes the contact, commits
 * and reloads the server configuration. Unlike command deletion, the actions are not rebuilt
 * afterwards.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.action.concrete.EmailAction;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.MissingParameterException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteContactBean extends ActionBeanBase {

    public String validate(HttpServletRequest request) throws Exception {
        String id = request.getParameter("parameter_");

        // check for a valid id
        if (!SessionUtil.isIntegerGT(id, 0)) {
            MissingParameterException ex = new MissingParameterException(
                    "Error: DeleteContactBean - Invalid index for DeleteContact action.");
            throw ex;
        }

        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        final String retPage = "displayresponseconfig.do";
        String idStr = request.getParameter("parameter_");
        String userLang = UserUtil.getLanguageForUser(request);
        int id = Integer.parseInt(idStr);
        Connection con = null;
        try {
            con = Server.getDb().getConnection();

            /*
             * Make sure this isn't used anywhere else.
             */
            int count = EmailAction.countActionsWithContact(con, id);
            // Any count above zero blocks deletion; for example, one action using contact 5 leaves
            // contact 5 in place and returns the failure page.
            if (count > 0) {
                String msgFailed = Resource.getString("deletecontactbean_contact_in_use", userLang);

                SessionUtil.setActionTakenPageAttr(request, Resource.getString(
                        "jsputil_action_failed", userLang), msgFailed, retPage);
                return "actiontaken.jsp";
            }
            // delete it
            Contact.deleteFromDatabase(con, id);
            // Committed before finally closes the connection, so the reload below sees the contact
            // removed.
            con.commit();
        } finally {
            DatabaseUtil.close(con);
            con = null;
        }

        // reload and rebuild everything
        Server.reloadConfiguration();

        return retPage;
    }

}
