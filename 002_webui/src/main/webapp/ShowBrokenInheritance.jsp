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
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The nodes below a node that break the inheritance of one of its policies (linked from
	// PolicyAssignment.jsp's "n nodes below break inheritance" with nodeID, nodeType, slotID and
	// productID): each with the policy it enforces instead, and a link to its own policies.
	if (!UserUtil.isUserAuthenticated(request)) {
		response.sendRedirect("start.jsp");
		return;
	}
	String language = UserUtil.getLanguageForUser(request);
	int nodeID = 0;
	int nodeType = 0;
	int slotID = 0;
	try {
		nodeID = Integer.parseInt(request.getParameter("nodeID"));
		nodeType = Integer.parseInt(request.getParameter("nodeType"));
		slotID = Integer.parseInt(request.getParameter("slotID"));
	} catch (NumberFormatException e) {
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, "nodeID, nodeType and slotID must be numbers");
		return;
	}
	String nodeName = "";
	PolicySlot[] broken = new PolicySlot[0];
	String[] names = new String[0];
	String[] types = new String[0];
	String[] policies = new String[0];
	String error = null;
	Connection con = EpoCore.getEpoDb().getConnection();
	try {
		EPODirNode node = EPODirNode.getById(con, nodeID, nodeType);
		nodeName = node.getName();
		broken = node.getBrokenInheritancePolicySlots(con, slotID);
		names = new String[broken.length];
		types = new String[broken.length];
		policies = new String[broken.length];
		for (int i = 0; i < broken.length; i++) {
			EPODirNode below = EPODirNode.getById(con, broken[i].getNodeID(), broken[i].getNodeType());
			names[i] = below.getNodePath();
			types[i] = SessionState.getNodeTypeName(below.getNodeType(), language);
			policies[i] = (broken[i].getPolicyObjectID() == 0) ? Resource.getString("po_assignment_nopolicy", language)
				: PolicyObject.getById(con, broken[i].getPolicyObjectID()).getName();
		}
	} catch (Exception e) {
		error = (e.getMessage() != null) ? e.getMessage() : e.toString();
	} finally {
		DatabaseUtil.close(con);
	}
	String back = "displaypolicies.do?nodeID=" + nodeID + "&nodeType=" + nodeType;
%>
<html>
<head>
<link rel=STYLESHEET type="text/css" href="style.css">
<title><%= Resource.getString("sessionstate_epo_title_and_version", language) %></title>
</head>
<body>
<h2><%= StringEscapeUtils.escapeHtml(Resource.formatString("po_assignment_pagetitle", new String[] { nodeName })) %></h2>
<% if (error != null) { %>
<p id="errorMessage" style="color:red;"><%= StringEscapeUtils.escapeHtml(error) %></p>
<% } else { %>
<p id="brokenCount"><%= SessionState.getBrokenInheritanceText(broken.length, language) %></p>
<table id="list" cellspacing="0" cellpadding="3">
<tr>
	<td class="PolicyListHeaderRow">Node</td>
	<td class="PolicyListHeaderRow"></td>
	<td class="PolicyListHeaderRow"><%= Resource.getString("po_assignment_policyname", language) %></td>
	<td class="PolicyListHeaderRow"><%= Resource.getString("po_assignment_lock", language) %></td>
</tr>
<% for (int i = 0; i < broken.length; i++) { %>
<tr>
	<td class="policyrow"><a href="displaypolicies.do?nodeID=<%= broken[i].getNodeID() %>&nodeType=<%= broken[i].getNodeType() %>"><%= StringEscapeUtils.escapeHtml(names[i]) %></a></td>
	<td class="policyrow"><%= StringEscapeUtils.escapeHtml(types[i]) %></td>
	<td class="policyrow"><%= StringEscapeUtils.escapeHtml(SessionState.filterEnforcePolicyValues(policies[i], language)) %></td>
	<td class="policyrow"><input type="checkbox" disabled<%= broken[i].getForceInheritance() ? " checked" : "" %>></td>
</tr>
<% } %>
</table>
<% } %>
<p><a id="linkID_Back" href="<%= back %>"><%= Resource.getString("error_back", language) %></a></p>
</body>
</html>
