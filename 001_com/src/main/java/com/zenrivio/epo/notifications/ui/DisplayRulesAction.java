/*
 * Sends the rule list request straight to rulelist.jsp with no data loading; validate always
 * returns null.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisplayRulesAction extends ActionBeanBase
{
    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }

    public String execute(HttpServletRequest request,
                          HttpServletResponse response)
        throws Exception
    {
        return "rulelist.jsp";
    }
}
