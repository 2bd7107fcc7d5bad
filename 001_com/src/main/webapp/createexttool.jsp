<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.common.db.Tool" %>
<%@ page import="com.zenrivio.epo.notifications.ruleEngine.rules.actions.ExtToolAction" %>
<%@ page import="com.zenrivio.epo.notifications.server.Server" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// An external-command notification of the rule being made (createexttool.do,
	// editexttool.do). editexttool.do puts the notification being edited into the session as
	// exttoolTarget (an ExtToolAction); createexttool.do removes it. saveexttool.do makes an
	// ExtToolAction of the form's fields and puts it into the rule (notificationTargetId -1: a new
	// one): toolSel, the id of a saved command (the Tools table, alerting's commands), which runs
	// its registered executable with the command's arguments. Then the wizard shows again. Without
	// a saved command there is nothing to choose: the page leads to the commands instead.
	Object sessionTarget = session.getAttribute("exttoolTarget");
	ExtToolAction tool = (sessionTarget instanceof ExtToolAction) ? (ExtToolAction) sessionTarget : null;
	long targetId = (tool == null) ? -1L : tool.getNotificationTargetId();
	String toolSel = (tool == null) ? null : tool.getToolSel();
	Tool[] commands = Server.getTools();
	if (commands == null)
		commands = new Tool[0];
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
</head>
<body>
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>
<%
	if (commands.length == 0) {
%>
<p id="noCommands"><epo:message bundleRef="resourceBundleParameter" key="createexttool_no_commands"/>
<a id="commandsLink" href="displaycommands.do"><epo:message bundleRef="resourceBundleParameter" key="tabs_external_commands"/></a></p>
<p><a id="cancelLink" href="createrule.do"><epo:message bundleRef="resourceBundleParameter" key="common_cancel"/></a></p>
<%
	} else {
%>
<form name="extToolForm" action="saveexttool.do" method="post">
<input type="hidden" name="notificationTargetId" value="<%= targetId %>">
<table>
<tr>
	<td><label for="toolSel"><epo:message bundleRef="resourceBundleParameter" key="createexttool_command"/></label></td>
	<td><select id="toolSel" name="toolSel">
<% for (int i = 0; i < commands.length; i++) { %>
		<option value="<%= commands[i].getId() %>"<%= String.valueOf(commands[i].getId()).equals(toolSel) ? " selected" : "" %>><%= StringEscapeUtils.escapeHtml(commands[i].getDisplayName() + ": " + commands[i].getExeName() + " " + commands[i].getCmdLine()) %></option>
<% } %>
	</select></td>
</tr>
<tr>
	<td></td>
	<td>
		<input type="submit" id="saveButton" value="<epo:message bundleRef="resourceBundleParameter" key="common_save"/>">
		<a id="cancelLink" href="createrule.do"><epo:message bundleRef="resourceBundleParameter" key="common_cancel"/></a>
	</td>
</tr>
</table>
</form>
<%
	}
%>
</body>
</html>
