<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.zenrivio.epo.common.policy.db.PolicyObject" %>
<%@ page import="com.zenrivio.epo.common.policy.db.PolicyType" %>
<%@ page import="com.zenrivio.epo.core.EpoCore" %>
<%@ page import="com.zenrivio.epo.core.db.base.DatabaseUtil" %>
<%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %>
<%@ page import="com.zenrivio.epo.webui.util.Resource" %>
<%@ page import="java.sql.Connection" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// A new policy of a type (PolicyAssignment.jsp's "New policy..." and the catalog's "Create a
	// policy" open this as a modal dialog with type): its name, and whether it starts from the
	// type's default settings or as a copy of one of the type's policies. The dialog's arguments
	// are [policy id, name, from default]: OK sets them (id 0 and true for the default settings,
	// the policy's id and false for a copy), Cancel leaves the id -1. Opened as a page, OK sends
	// the catalog its own request: userAction 4 (create: policyTypeID, policyObjectName) or 2
	// (duplicate: policyObjectID, policyObjectName).
	if (!UserUtil.isUserAuthenticated(request)) {
		response.sendRedirect("start.jsp");
		return;
	}
	String language = UserUtil.getLanguageForUser(request);
	int typeID = 0;
	try {
		typeID = Integer.parseInt(request.getParameter("type"));
	} catch (NumberFormatException e) {
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, "type must be a number");
		return;
	}
	PolicyObject[] policies = new PolicyObject[0];
	String error = null;
	Connection con = EpoCore.getEpoDb().getConnection();
	try {
		policies = PolicyType.getById(con, typeID).getAvailablePolicies(con);
	} catch (Exception e) {
		error = (e.getMessage() != null) ? e.getMessage() : e.toString();
	} finally {
		DatabaseUtil.close(con);
	}
	String title = Resource.getString("po_assignment_newpolicy", language);
%>
<html>
<head>
<title><%= title %></title>
<script language="JavaScript">
	var args = window.dialogArguments;

	function fnOK()
	{
		var szName = document.getElementById("textID_Name").value;
		var elSource = document.getElementById("selectID_Source");
		if (szName.replace(/\s/g, "") == "")
			return;
		var bDefault = (elSource.value == 0);
		if (args)
		{
			args[0] = elSource.value;
			args[1] = szName;
			args[2] = bDefault;
			window.close();
		}
		else
		{
			var elForm = document.getElementById("theForm");
			elForm.userAction.value = bDefault ? 4 : 2;
			elForm.policyObjectID.value = elSource.value;
			elForm.submit();
		}
	}

	function fnCancel()
	{
		if (args)
		{
			args[0] = -1;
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
<input type="hidden" name="userAction" value="4">
<input type="hidden" name="policyTypeID" value="<%= typeID %>">
<input type="hidden" name="policyObjectID" value="0">
<p><label for="textID_Name"><%= Resource.getString("po_catalog_column_policyname", language) %></label>
<input type="text" id="textID_Name" name="policyObjectName" size="40" maxlength="128" value=""></p>
<p><label for="selectID_Source">Based on</label>
<select id="selectID_Source">
	<option value="0" selected>(default settings)</option>
<%
	for (int i = 0; i < policies.length; i++) {
%>
	<option value="<%= policies[i].getPolicyObjectID() %>"><%= StringEscapeUtils.escapeHtml(policies[i].getName()) %></option>
<%
	}
%>
</select></p>
<p><input type="button" id="btnID_OK" value="<%= Resource.getString("actiontaken_ok", language) %>" onclick="fnOK();">
<input type="button" id="btnID_Cancel" value="<%= Resource.getString("po_assignment_cancel", language) %>" onclick="fnCancel();"></p>
</form>
<% } %>
</body>
</html>
