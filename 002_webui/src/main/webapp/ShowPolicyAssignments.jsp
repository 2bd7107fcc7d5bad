<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.zenrivio.epo.common.policy.db.EPODirNode" %>
<%@ page import="com.zenrivio.epo.common.policy.db.PolicyObject" %>
<%@ page import="com.zenrivio.epo.common.policy.db.PolicySlot" %>
<%@ page import="com.zenrivio.epo.core.EpoCore" %>
<%@ page import="com.zenrivio.epo.core.db.base.DatabaseUtil" %>
<%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %>
<%@ page import="com.zenrivio.epo.webui.ui.util.SessionState" %>
<%@ page import="com.zenrivio.epo.webui.util.Resource" %>
<%@ page import="java.sql.Connection" %>
<%@ page import="java.util.Vector" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The nodes a policy is assigned to (linked from PolicyCatalog.jsp's assignment count with
	// policyID), each with a link to its policies; hidden assignments are left out, as in the
	// catalog.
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
	String policyName = "";
	Vector slots = new Vector();
	Vector names = new Vector();
	Vector types = new Vector();
	String error = null;
	Connection con = EpoCore.getEpoDb().getConnection();
	try {
		PolicyObject policy = PolicyObject.getById(con, policyID);
		policyName = SessionState.filterEnforcePolicyValues(policy.getName(), language);
		PolicySlot[] assigned = policy.getPolicyAssignments(con);
		for (int i = 0; i < assigned.length; i++) {
			if (assigned[i].getHidden())
				continue;
			EPODirNode node = EPODirNode.getById(con, assigned[i].getNodeID(), assigned[i].getNodeType());
			slots.add(assigned[i]);
			names.add((node.getNodeType() == 7) ? node.getName() : node.getNodePath());
			types.add(SessionState.getNodeTypeName(node.getNodeType(), language));
		}
	} catch (Exception e) {
		error = (e.getMessage() != null) ? e.getMessage() : e.toString();
	} finally {
		DatabaseUtil.close(con);
	}
%>
<html>
<head>
<link rel=STYLESHEET type="text/css" href="style.css">
<title><%= Resource.getString("sessionstate_epo_title_and_version", language) %></title>
</head>
<body>
<h2><%= Resource.getString("po_catalog_pagetitle", language) %>: <%= StringEscapeUtils.escapeHtml(policyName) %></h2>
<% if (error != null) { %>
<p id="errorMessage" style="color:red;"><%= StringEscapeUtils.escapeHtml(error) %></p>
<% } else { %>
<p id="assignmentCount"><%= (slots.size() == 0) ? Resource.getString("po_catalog_noassignments", language)
	: (slots.size() == 1) ? Resource.getString("po_catalog_singleassignment", language)
	: Resource.formatString("po_catalog_multipleassignments", new String[] { String.valueOf(slots.size()) }) %></p>
<table id="list" cellspacing="0" cellpadding="3">
<tr>
	<td class="PolicyListHeaderRow">Node</td>
	<td class="PolicyListHeaderRow"></td>
	<td class="PolicyListHeaderRow"><%= Resource.getString("po_assignment_lock", language) %></td>
</tr>
<% for (int i = 0; i < slots.size(); i++) {
	PolicySlot slot = (PolicySlot) slots.get(i); %>
<tr>
	<td class="policyrow"><a href="displaypolicies.do?nodeID=<%= slot.getNodeID() %>&nodeType=<%= slot.getNodeType() %>"><%= StringEscapeUtils.escapeHtml((String) names.get(i)) %></a></td>
	<td class="policyrow"><%= StringEscapeUtils.escapeHtml((String) types.get(i)) %></td>
	<td class="policyrow"><input type="checkbox" disabled<%= slot.getForceInheritance() ? " checked" : "" %>></td>
</tr>
<% } %>
</table>
<% } %>
<p><a id="linkID_Back" href="PolicyCatalog.jsp"><%= Resource.getString("error_back", language) %></a></p>
</body>
</html>
