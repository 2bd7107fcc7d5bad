/*
 * Shows the summary page: execute always returns "summary.jsp" and validate never blocks it.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SummaryBean extends ActionBeanBase {
   public String validate(HttpServletRequest req) throws Exception { return null; }

   public String execute(HttpServletRequest req, HttpServletResponse res)
      throws Exception {
      return "summary.jsp";
   }
}
