<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="java.util.Iterator" %>
<%@ page import="java.util.List" %>
<%@ page import="java.util.Map" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The outcome of an action (or the server's start-up error), as the core's
	// SessionUtil.setActionTakenPageAttr puts it into the request: actiontakentitle,
	// actiontakendesc, returnaction (where OK leads: an action such as displaysubnets.do, or
	// start.jsp) and returnRequestParams (parameters passed on to it: "name=value" strings or map
	// entries; null when there are none).
	String title = (String) request.getAttribute("actiontakentitle");
	String desc = (String) request.getAttribute("actiontakendesc");
	String returnAction = (String) request.getAttribute("returnaction");
	List returnParams = (List) request.getAttribute("returnRequestParams");
	if (returnAction == null || returnAction.length() == 0)
		returnAction = "displaynag.do";
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
</head>
<body>
<h2 id="actionTakenTitle"><%= StringEscapeUtils.escapeHtml(title == null ? "" : title) %></h2>
<p id="actionTakenDesc"><%= StringEscapeUtils.escapeHtml(desc == null ? "" : desc) %></p>
<form name="theForm" action="<%= StringEscapeUtils.escapeHtml(returnAction) %>" method="post">
<%
	if (returnParams != null) {
		for (Iterator it = returnParams.iterator(); it.hasNext(); ) {
			Object param = it.next();
			String paramName = null;
			String paramValue = null;
			if (param instanceof Map.Entry) {
				paramName = String.valueOf(((Map.Entry) param).getKey());
				paramValue = String.valueOf(((Map.Entry) param).getValue());
			} else if (param != null && param.toString().indexOf('=') > 0) {
				paramName = param.toString().substring(0, param.toString().indexOf('='));
				paramValue = param.toString().substring(param.toString().indexOf('=') + 1);
			}
			if (paramName != null) {
%>
<input type="hidden" name="<%= StringEscapeUtils.escapeHtml(paramName) %>" value="<%= StringEscapeUtils.escapeHtml(paramValue) %>">
<%
			}
		}
	}
%>
<input type="submit" id="okButton" value="<epo:message bundleRef="jspResourceBundleParam" key="actiontaken_ok"/>">
</form>
</body>
</html>
