/*
 * Deletes the actions the user checked on a list page, then shows a caller-chosen target page.
 * validate requires at least one patAction-prefixed parameter and sends the user back to
 * displayactionlist.do otherwise. It treats a missing removeTarget as a programming error by
 * throwing ServletException. execute deletes one action per matching parameter inside a single
 * transaction and returns removeTarget.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * - Validates that at least one action is selected to be removed. If the request is OK,
 * execution flow passes through to the action.
 * 
 * - Deletes the actions requested by the user.
 *
 */
public class RemoveActionsBean extends ActionBeanBase{

    public RemoveActionsBean() {
    }

    public String validate(HttpServletRequest request) throws Exception {
        String lang = UserUtil.getLanguageForUser( request );
        String nextPage = null;

        // Make sure at least one action is selected to be deleted...
        if (SessionUtil.atLeastOneIntStartsWith(request, "patAction")) {
            // A missing target page is a programmer error.
            if (request.getParameter("removeTarget") == null) {
                throw new ServletException("No target page specified, " +
                    "unable to complete the request.");
            }
        } else {
            nextPage = "actiontaken.jsp";
            String err = Resource.getString("removeactionbean_missing_selection", lang);

            SessionUtil.setActionTakenPageAttr(request,
                Resource.getString("jsputil_user_input_required", lang),
                err, "displayactionlist.do");
        }

        return nextPage;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String nextPage = null;

        Connection con = null;

        Enumeration paramNames = request.getParameterNames();
        String currentActId;

        nextPage = request.getParameter("removeTarget");

        try {
            con = Server.getDb().getConnection();

            // find() is not anchored, so patAction may appear anywhere in the name. Everything
            // after the first occurrence is the ID, passed as a String; for example, patAction57
            // deletes action 57.
            Pattern pattern = Pattern.compile("patAction");
            Matcher matcher;

            while (paramNames.hasMoreElements()) {
                currentActId = (String) paramNames.nextElement();
                matcher = pattern.matcher(currentActId);
                if (matcher.find()) {
                    ActionStatus.deleteByID(con,
                        currentActId.substring(matcher.end(),
                            currentActId.length()));
                }
            }
            // A single commit after all deletes. If any delete throws, the commit is skipped and
            // the connection is closed without it.
            con.commit();
        } finally {
            DatabaseUtil.close(con);
        }

        // Set only when every delete and the commit succeeded.
        request.setAttribute("staticOperation", "true");

        return nextPage;
    }

}
