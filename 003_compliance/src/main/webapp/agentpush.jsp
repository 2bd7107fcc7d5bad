<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.compliance.db.Host" %>
<%@ page import="java.util.Iterator" %>
<%@ page import="java.util.List" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// Pushing the ePO agent to the checked machines (pushagent.do, or manualaction.do with the push
	// action). The machines are in the session as sessionSelectedMachines (Hosts); the request holds
	// availableEpoAgents, the options of the agent versions (the first one selected).
	// cnslrqagentpush.do reads agentVersion, useEpoCredentials (checked: the server's own account),
	// name (domain and user) and password otherwise, installPath and suppressInstallGui.
	List machines = (List) session.getAttribute("sessionSelectedMachines");
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
function updateCreds() {
	var off = document.theForm.useEpoCredentials.checked;
	document.theForm.name.disabled = off;
	document.theForm.password.disabled = off;
}
</script>
</head>
<body onload="updateCreds()">
<jsp:include page="tabs.jsp"/>

<h4><epo:message bundleRef="jspResourceBundleParam" key="agentpush_machines"/></h4>
<ul id="selectedMachines">
<%
	if (machines != null) {
		for (Iterator it = machines.iterator(); it.hasNext(); ) {
			Object machine = it.next();
			String text = (machine instanceof Host)
				? ((Host) machine).getNetworkAddress() + " " + String.valueOf(((Host) machine).getNetbiosName())
				: String.valueOf(machine);
%>
	<li><%= StringEscapeUtils.escapeHtml(text) %></li>
<%
		}
	}
%>
</ul>

<form name="theForm" action="cnslrqagentpush.do" method="post">
<table>
<tr>
	<td><label for="agentVersion"><epo:message bundleRef="jspResourceBundleParam" key="pushagent_agent_version"/></label></td>
	<td><select id="agentVersion" name="agentVersion"><%= request.getAttribute("availableEpoAgents") %></select></td>
</tr>
<tr>
	<td><label for="useEpoCredentials"><epo:message bundleRef="jspResourceBundleParam" key="pushagent_use_epo_credentials"/></label></td>
	<td><input type="checkbox" id="useEpoCredentials" name="useEpoCredentials" checked onclick="updateCreds()"></td>
</tr>
<tr>
	<td><label for="name"><epo:message bundleRef="jspResourceBundleParam" key="pushagent_user_account"/></label></td>
	<td><input type="text" id="name" name="name" size="30"></td>
</tr>
<tr>
	<td><label for="password"><epo:message bundleRef="jspResourceBundleParam" key="common_password"/></label></td>
	<td><input type="password" id="password" name="password" size="30"></td>
</tr>
<tr>
	<td><label for="installPath"><epo:message bundleRef="jspResourceBundleParam" key="pushagent_installation_path"/></label></td>
	<td><input type="text" id="installPath" name="installPath" size="50" value="&lt;PROGRAM_FILES_DIR&gt;\Agent"></td>
</tr>
<tr>
	<td><label for="suppressInstallGui"><epo:message bundleRef="jspResourceBundleParam" key="pushagent_suppress_gui"/></label></td>
	<td><input type="checkbox" id="suppressInstallGui" name="suppressInstallGui" checked></td>
</tr>
</table>
<p>
<input type="submit" id="pushButton" value="<epo:message bundleRef="jspResourceBundleParam" key="agentpush_push"/>">
<input type="button" id="cancelButton" value="<epo:message bundleRef="jspResourceBundleParam" key="common_cancel"/>" onclick="location.href='displaymachines.do'">
</p>
</form>
</body>
</html>
