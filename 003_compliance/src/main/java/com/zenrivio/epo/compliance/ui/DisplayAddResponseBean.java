/*
 * Prepares the add-response page. It defaults the form target "parameter_" to "addresponse.do"
 * when no earlier step has set it, builds the action data for the user's language, and publishes
 * the condition value list, the operator list and the condition select HTML as request attributes
 * for addresponse.jsp.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.compliance.ui.util.ActionUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class  DisplayAddResponseBean extends ActionBeanBase {

    /* (non-Javadoc)
     * @see com.zenrivio.epo.core.ui.ActionBeanBase#validate(javax.servlet.http.HttpServletRequest)
     */
    public String validate(HttpServletRequest request) throws Exception {
        return null;
    }

    /* (non-Javadoc)
     * @see com.zenrivio.epo.core.ui.ActionBeanBase#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
       // An attribute already set in this request is kept. Only a missing one gets the default.
       if (request.getAttribute("parameter_") == null){
           request.setAttribute("parameter_",
                   "addresponse.do");
       }
       String language = UserUtil.getLanguageForUser(request);
       // Called with the user's language before the condition lists and select HTML are read from
       // ActionUtil.
       ActionUtil.buildActions(language);
       request.setAttribute("conditionValuesDef", ActionUtil.getClientConditionParamList());
       request.setAttribute("conditionOperatorsDef", ActionUtil.getClientConditionOperatorList(language));
       request.setAttribute("conditionSelectHTML", ActionUtil.getConditionSelectHtml(null, language));
       return "addresponse.jsp";
    }
}
