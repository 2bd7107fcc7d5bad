/*
 * Takes the subnets checked in a form, stores them as the session's host list and opens the
 * deployment wizard. validate parses the request into a throwaway EpoHostList only to see whether
 * anything was selected, leaving the session untouched. execute parses the request a second time,
 * this time into the cleared session list.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.ui.util.EpoHostList;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MarkSubnetsBean extends ActionBeanBase {


    public String validate(HttpServletRequest request) throws Exception {
        String langCode = UserUtil.getLanguageForUser( request );
        String nextPage;

        EpoHostList markedSubnets = new EpoHostList();
        markedSubnets.addToStore(request);

        // An empty selection returns actiontaken.jsp with a link back to the subnet list, so
        // execute never runs.
        if (markedSubnets.isEmpty()) {
            String err;

            err = Resource.getString("displaydeploysensorsbean_no_subnets_selected", langCode);
            nextPage = "displaysubnets.do";

            SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("jsputil_user_input_required", langCode),
                    err, nextPage);

            return "actiontaken.jsp";
        }


        return null;
    }


    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        EpoHostList sessionHosts;

        sessionHosts = SessionState.getEpoHostList(request);
        sessionHosts.clear();
        sessionHosts.addToStore(request);


        return "initdeploywizard.do";
    }
}
