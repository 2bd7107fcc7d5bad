<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.core.db.base.DatabaseUtil" %>
<%@ page import="com.zenrivio.epo.notifications.db.destination.SnmpServer" %>
<%@ page import="com.zenrivio.epo.notifications.ruleEngine.rules.actions.SNMPAction" %>
<%@ page import="com.zenrivio.epo.notifications.server.Server" %>
<%@ page import="java.sql.Connection" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// An SNMP trap notification of the rule being made (createsnmptrap.do, editsnmptrap.do).
	// editsnmptrap.do puts the notification being edited into the session as snmpTarget (an
	// SNMPAction); createsnmptrap.do removes it. savesnmptrap.do makes an SNMPAction of the form's
	// fields and puts it into the rule (notificationTargetId -1: a new one): SNMPServer, the id of
	// a saved SNMP server, and the flags Use<value> (true or false) of the values the trap carries.
	// Then the wizard shows again. Without a saved SNMP server there is nothing to choose: the page
	// leads to the SNMP servers instead.
	Object sessionTarget = session.getAttribute("snmpTarget");
	SNMPAction trap = (sessionTarget instanceof SNMPAction) ? (SNMPAction) sessionTarget : new SNMPAction();
	long targetId = (sessionTarget instanceof SNMPAction) ? trap.getNotificationTargetId() : -1L;
	String serverId = trap.getSNMPServer();

	SnmpServer[] servers = new SnmpServer[0];
	Connection conn = null;
	try {
		conn = Server.getDb().getConnection();
		servers = SnmpServer.getAll(conn);
	} finally {
		DatabaseUtil.close(conn);
	}
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
</head>
<body>
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>
<%
	if (servers.length == 0) {
%>
<p id="noServers"><epo:message bundleRef="resourceBundleParameter" key="createsnmptrap_no_servers"/>
<a id="serversLink" href="displaysnmpservers.do"><epo:message bundleRef="resourceBundleParameter" key="tabs_snmpservers"/></a></p>
<p><a id="cancelLink" href="createrule.do"><epo:message bundleRef="resourceBundleParameter" key="common_cancel"/></a></p>
<%
	} else {
%>
<form name="snmpForm" action="savesnmptrap.do" method="post">
<input type="hidden" name="notificationTargetId" value="<%= targetId %>">
<table>
<tr>
	<td><label for="SNMPServer"><epo:message bundleRef="resourceBundleParameter" key="createsnmptrap_server"/></label></td>
	<td><select id="SNMPServer" name="SNMPServer">
<% for (int i = 0; i < servers.length; i++) { %>
		<option value="<%= servers[i].getId() %>"<%= String.valueOf(servers[i].getId()).equals(serverId) ? " selected" : "" %>><%= StringEscapeUtils.escapeHtml(servers[i].getName() + " (" + servers[i].getAddress() + ")") %></option>
<% } %>
	</select></td>
</tr>
<tr valign="top">
	<td><epo:message bundleRef="resourceBundleParameter" key="createsnmptrap_values"/></td>
	<td>
<%
		// SETTING_NAMES[0] is the server; the others are the flags Use<token>
		for (int i = 1; i < SNMPAction.SETTING_NAMES.length; i++) {
			String flag = SNMPAction.SETTING_NAMES[i];
			boolean on = ((Boolean) trap.getSetting(flag)).booleanValue();
%>
		<%-- an unchecked box sends only the hidden "false" after it --%>
		<input type="checkbox" id="<%= flag %>" name="<%= flag %>" value="true"<%= on ? " checked" : "" %>><input type="hidden" name="<%= flag %>" value="false">
		<label for="<%= flag %>"><epo:message bundleRef="resourceBundleParameter" key='<%= "tokenlist_" + flag.substring(3) %>'/></label><br>
<% } %>
	</td>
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
