<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.zenrivio.epo.common.policy.db.PolicyObject" %>
<%@ page import="com.zenrivio.epo.core.EpoCore" %>
<%@ page import="com.zenrivio.epo.core.db.base.DatabaseUtil" %>
<%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %>
<%@ page import="com.zenrivio.epo.webui.util.Resource" %>
<%@ page import="java.sql.Connection" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The name of a policy to rename or duplicate in the policy catalog (PolicyCatalog.jsp opens
	// this as a modal dialog with id and action=rename|duplicate). The dialog's argument 0 is the
	// name: OK leaves the new name there, Cancel leaves it empty. Opened as a page, OK sends the
	// catalog the request it makes itself: userAction 1 (rename) or 2 (duplicate), policyObjectID,
	// policyObjectName.
	if (!UserUtil.isUserAuthenticated(request)) {
		response.sendRedirect("start.jsp");
		return;
	}
	String language = UserUtil.getLanguageForUser(request);
	boolean rename = !"duplicate".equals(request.getParameter("action"));
	int policyID = 0;
	try {
		policyID = Integer.parseInt(request.getParameter("id"));
	} catch (NumberFormatException e) {
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, "id must be a number");
		return;
	}
	String name = null;
	String error = null;
	Connection con = EpoCore.getEpoDb().getConnection();
	try {
		name = PolicyObject.getById(con, policyID).getName();
	} catch (Exception e) {
		error = (e.getMessage() != null) ? e.getMessage() : e.toString();
	} finally {
		DatabaseUtil.close(con);
	}
	String title = Resource.getString(rename ? "po_catalog_tooltip_rename" : "po_catalog_tooltip_duplicate", language);
%>
<html>
<head>
<title><%= title %></title>
<script language="JavaScript">
	var args = window.dialogArguments;

	function fnOK()
	{
		var szName = document.getElementById("textID_Name").value;
		if (szName.replace(/\s/g, "") == "")
			return;
		if (args)
		{
			args[0] = szName;
			window.close();
		}
		else
		{
			document.getElementById("theForm").submit();
		}
	}

	function fnCancel()
	{
		if (args)
		{
			args[0] = "";
			window.close();
		}
		else
		{
			location.href = "PolicyCatalog.jsp";
		}
	}
</script>
</head>
<body>
<h3><%= title %></h3>
<% if (error != null) { %>
<p id="errorMessage" style="color:red;"><%= StringEscapeUtils.escapeHtml(error) %></p>
<% } else { %>
<form id="theForm" name="theForm" action="PolicyCatalog.jsp" method="get" onsubmit="fnOK(); return false;">
<input type="hidden" name="userAction" value="<%= rename ? "1" : "2" %>">
<input type="hidden" name="policyObjectID" value="<%= policyID %>">
<p><%= StringEscapeUtils.escapeHtml(name) %></p>
<p><label for="textID_Name"><%= Resource.getString("po_catalog_column_policyname", language) %></label>
<input type="text" id="textID_Name" name="policyObjectName" size="40" maxlength="128"
	value="<%= StringEscapeUtils.escapeHtml(rename ? name : name + " (2)") %>"></p>
<p><input type="button" id="btnID_OK" value="<%= Resource.getString("actiontaken_ok", language) %>" onclick="fnOK();">
<input type="button" id="btnID_Cancel" value="<%= Resource.getString("po_assignment_cancel", language) %>" onclick="fnCancel();"></p>
</form>
<% } %>
</body>
</html>
