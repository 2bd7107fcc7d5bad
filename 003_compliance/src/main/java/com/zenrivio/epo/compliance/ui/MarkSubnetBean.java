package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.ui.util.EpoHostList;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MarkSubnetBean extends ActionBeanBase {


    public String validate(HttpServletRequest request) throws Exception {
        String address;
        String mask;

        // Validate subnet
        address = request.getParameter("NetworkAddress");

        if (!SessionUtil.isNonEmptyString(address)) {
            throw new InvalidParameterException("Missing network address for subnet.");
        }

        // Don't allow the unknown subnet
        if (address.equals("255.255.255.255")) {
            String err;
            String lang;
            String next;

            lang = UserUtil.getLanguageForUser( request );
            err = Resource.getString("marksubnetbean_no_unknown", lang);
            next = "displaysubnets.do";

            SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("jsputil_user_input_required", lang),
                    err, next);

            return "actiontaken.jsp";
        }

        // The mask is checked only after the address passes, so the unknown-subnet message takes
        // precedence over a missing mask.
        mask = request.getParameter("NetworkMask");

        if (! SessionUtil.isNonEmptyString(mask)) {
            throw new InvalidParameterException("Missing subnet mask for subnet.");
        }


        return null;
    }


    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        String address;
        String mask;
        EpoHostList sessionHosts;

        address = request.getParameter("NetworkAddress");
        mask = request.getParameter("NetworkMask");

        sessionHosts = SessionState.getEpoHostList(request);
        // Clearing first drops any earlier selection, so the session ends up holding exactly this
        // one subnet.
        sessionHosts.clear();

        sessionHosts.addSubnet(address, mask);

        return "initdeploywizard.do";
    }
}
