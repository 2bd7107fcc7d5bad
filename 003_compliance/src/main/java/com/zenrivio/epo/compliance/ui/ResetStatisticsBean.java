/*
 * Resets the server's statistics object and shows server-statistics.jsp. validate always returns
 * null, so every request goes straight to execute.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResetStatisticsBean extends ActionBeanBase
{
    public ResetStatisticsBean()
    {
        super();
    }

    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
      throws Exception
    {
      Server.getStatistics().reset();

        return "server-statistics.jsp";
    }
}
