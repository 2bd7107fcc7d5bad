<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.core.db.EpoUser" %>
<%@ page import="com.zenrivio.epo.core.db.base.DatabaseUtil" %>
<%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %>
<%@ page import="com.zenrivio.epo.notifications.db.AlertUserRule" %>
<%@ page import="com.zenrivio.epo.notifications.db.QueryUtil" %>
<%@ page import="com.zenrivio.epo.notifications.server.Server" %>
<%@ page import="com.zenrivio.epo.notifications.ui.util.AlertUserRulePropDisplay" %>
<%@ page import="java.sql.Connection" %>
<%@ page import="java.sql.PreparedStatement" %>
<%@ page import="java.util.Vector" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The notification rules (displayrulelist.do, which sets nothing for this page): the rules the
	// user may see (QueryUtil's rule query: a site account sees its sites' rules, and the global
	// ones when the configuration allows), shown through AlertUserRulePropDisplay. A rule's name
	// leads to editrule.do?ruleId=<id>; the checkboxes rule_<id> choose the rules that
	// enablerules.do, disablerules.do and deleterules.do change. createrule.do starts a new rule
	// (or goes on with the one being made).
	EpoUser user = UserUtil.getEpoUser(request);
	AlertUserRulePropDisplay display = (AlertUserRulePropDisplay)
		Server.getPropDisplayFactory().createPropDisplay(AlertUserRule.class, user);
	// name, status, defined at, priority, product families, event categories, notifications
	int[] columns = { AlertUserRule.COL_NAME, AlertUserRule.COL_ENABLED, AlertUserRule.COL_BRANCH_NODE_PATH,
		AlertUserRule.COL_PRIORITY, AlertUserRule.PROP_ALERT_FAMILIES, AlertUserRule.PROP_EVENT_CATEGORIES,
		AlertUserRule.PROP_NOTIFICATION_TARGETS };
	String[] headers = new String[columns.length];
	for (int i = 0; i < columns.length; i++)
		headers[i] = display.getFullHeader(columns[i]);

	Vector rules = new Vector();
	Connection conn = null;
	PreparedStatement ps = null;
	try {
		conn = Server.getDb().getConnection();
		ps = conn.prepareStatement(QueryUtil.makeAlertUserRuleQuery(0, user, Server.getConfiguration()));
		rules = AlertUserRule.getByQuery(conn, ps, AlertUserRule.class, 1, -1, Server.getNotificationTargetFactory());
	} finally {
		DatabaseUtil.close(ps);
		DatabaseUtil.close(conn);
	}
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
</head>
<body>
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>

<p><a id="newRule" href="createrule.do"><epo:message bundleRef="resourceBundleParameter" key="rulelist_new_rule"/></a></p>

<form name="theForm" action="displayrulelist.do" method="post">
<table id="ruleTable" border="1" cellpadding="3" cellspacing="0">
<tr>
	<th></th>
<% for (int i = 0; i < headers.length; i++) { %>
	<th><%= StringEscapeUtils.escapeHtml(headers[i]) %></th>
<% } %>
</tr>
<%
	for (int r = 0; r < rules.size(); r++) {
		AlertUserRule rule = (AlertUserRule) rules.get(r);
		display.setDbo(rule);
%>
<tr>
	<td><input type="checkbox" id="rule_<%= rule.getId() %>" name="rule_<%= rule.getId() %>" value="on"></td>
	<td><a href="editrule.do?ruleId=<%= rule.getId() %>"><%= StringEscapeUtils.escapeHtml(rule.getRuleName()) %></a></td>
	<td><%= display.getTruncatedProperty(AlertUserRule.COL_ENABLED) %></td>
	<td><%= display.getTruncatedProperty(AlertUserRule.COL_BRANCH_NODE_PATH) %></td>
	<td><epo:message bundleRef="resourceBundleParameter" key='<%= "common_priority_" + rule.getPriority() %>'/></td>
	<td><%= display.getTruncatedProperty(AlertUserRule.PROP_ALERT_FAMILIES) %></td>
	<td><%= display.getTruncatedProperty(AlertUserRule.PROP_EVENT_CATEGORIES) %></td>
	<td><%= display.getTruncatedProperty(AlertUserRule.PROP_NOTIFICATION_TARGETS) %></td>
</tr>
<%
	}
	if (rules.size() == 0) {
%>
<tr><td colspan="<%= headers.length + 1 %>"><epo:message bundleRef="resourceBundleParameter" key="rulelist_no_rules"/></td></tr>
<% } %>
</table>
<p>
<button type="submit" id="enableButton" formaction="enablerules.do"><epo:message bundleRef="resourceBundleParameter" key="rulelist_enable"/></button>
<button type="submit" id="disableButton" formaction="disablerules.do"><epo:message bundleRef="resourceBundleParameter" key="rulelist_disable"/></button>
<button type="submit" id="deleteButton" formaction="deleterules.do" onclick="return confirm(document.getElementById('confirmDelete').innerHTML);"><epo:message bundleRef="resourceBundleParameter" key="rulelist_delete"/></button>
</p>
</form>
<span id="confirmDelete" style="display:none"><epo:message bundleRef="resourceBundleParameter" key="rulelist_confirm_delete"/></span>
</body>
</html>
