<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.zenrivio.epo.common.policy.db.PolicyObject" %>
<%@ page import="com.zenrivio.epo.core.EpoCore" %>
<%@ page import="com.zenrivio.epo.core.db.EpoUser" %>
<%@ page import="com.zenrivio.epo.core.db.base.DatabaseObject" %>
<%@ page import="com.zenrivio.epo.core.db.base.DatabaseUtil" %>
<%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %>
<%@ page import="com.zenrivio.epo.webui.util.Resource" %>
<%@ page import="java.sql.Connection" %>
<%@ page import="java.util.Vector" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The owner of a policy, chosen in the policy catalog (PolicyCatalog.jsp opens this as a modal
	// dialog with policyID): all global administrators (0) or one administrator. The dialog's
	// arguments are [owner id, owner name]; OK leaves the chosen ones there, Cancel sets the id to
	// -1. The catalog then calls UpdatePolicyOwner.jsp. Opened as a page, OK goes to
	// UpdatePolicyOwner.jsp itself and on to the catalog.
	if (!UserUtil.isUserAuthenticated(request)) {
		response.sendRedirect("start.jsp");
		return;
	}
	String language = UserUtil.getLanguageForUser(request);
	int policyID = 0;
	try {
		policyID = Integer.parseInt(request.getParameter("policyID"));
	} catch (NumberFormatException e) {
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, "policyID must be a number");
		return;
	}
	PolicyObject policy = null;
	Vector admins = new Vector();
	String error = null;
	Connection con = EpoCore.getEpoDb().getConnection();
	try {
		policy = PolicyObject.getById(con, policyID);
		admins = DatabaseObject.getByQuery(con, "select * from UserTable order by UserName", EpoUser.class);
	} catch (Exception e) {
		error = (e.getMessage() != null) ? e.getMessage() : e.toString();
	} finally {
		DatabaseUtil.close(con);
	}
%>
<html>
<head>
<title><%= Resource.getString("po_catalog_column_owner", language) %></title>
<script language="JavaScript">
	var args = window.dialogArguments;

	function fnOK()
	{
		var elSelect = document.getElementById("selectID_Owner");
		if (args)
		{
			args[0] = elSelect.value;
			args[1] = elSelect.options[elSelect.selectedIndex].text;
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
<% if (error != null) { %>
<p id="errorMessage" style="color:red;"><%= StringEscapeUtils.escapeHtml(error) %></p>
<% } else { %>
<form id="theForm" name="theForm" action="UpdatePolicyOwner.jsp" method="get">
<input type="hidden" name="policyid" value="<%= policyID %>">
<input type="hidden" name="catalog" value="1">
<p><%= StringEscapeUtils.escapeHtml(policy.getName()) %></p>
<p><label for="selectID_Owner"><%= Resource.getString("po_catalog_column_owner", language) %></label>
<select id="selectID_Owner" name="userid">
	<option value="0"<%= (policy.getOwnerID() <= 0) ? " selected" : "" %>><%= Resource.getString("po_catalog_globaladmins", language) %></option>
<%
	for (int i = 0; i < admins.size(); i++) {
		EpoUser admin = (EpoUser) admins.get(i);
%>
	<option value="<%= admin.getAutoId() %>"<%= (admin.getAutoId() == policy.getOwnerID()) ? " selected" : "" %>><%= StringEscapeUtils.escapeHtml(admin.getUserName()) %></option>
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
