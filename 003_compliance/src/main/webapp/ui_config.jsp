<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The basic configuration (displayuiconfig.do). DisplayUIConfigBean puts the settings into the
	// request: pageCount, sensorWindow and machineWindow (milliseconds), emailServer,
	// emailFromAddress, networkSortEnabled, epoDbLookup (1 MAC, 3 MAC and name, 7 MAC and name with
	// domain), deadAgentPeriod (0: no check), autoRefreshActivated (1 on) and autoRefreshPeriod,
	// limitSensorsEnabled, maxActiveSensors, maxActiveSensorTime, gracePeriodEnabled, gracePeriod,
	// allowSiteAdmins, isGlobalAdmin, defaultEPOAgentPort and additionalEPOAgentPorts (a script
	// array). updateconfig.do reads the same names (check boxes present when on, plus
	// deadAgentCheckEnabled; additionalEPOAgentPorts as ports separated by colons) and checks
	// pageCount (1 to 1000), the windows and periods (whole numbers above 0).
	// Also here: exceptions exported and imported as XML (dbio.do: type, format, action export or
	// import, importFile the XML text) and the responses exported and imported
	// (exportresponse.do, importresponse.do).
	String ports = String.valueOf(request.getAttribute("additionalEPOAgentPorts"));
	ports = ports.replaceAll("[\\[\\]\"]", "").replace(',', ':');
	long deadAgentPeriod = ((Number) request.getAttribute("deadAgentPeriod")).longValue();
	int lookup = ((Number) request.getAttribute("epoDbLookup")).intValue();
	int[] lookups = { 1, 3, 7 };
%>
<%!
	private static String checked(Object value) {
		return Boolean.TRUE.equals(value) || "1".equals(value) ? " checked" : "";
	}
	private static String text(Object value) {
		return StringEscapeUtils.escapeHtml(value == null ? "" : String.valueOf(value));
	}
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
function readImportFile(input) {
	if (!input.files || !input.files[0]) return;
	var reader = new FileReader();
	reader.onload = function () { document.importForm.importFile.value = reader.result; };
	reader.readAsText(input.files[0]);
}
</script>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="updateconfig.do" method="post">
<table id="configuration">
<tr><td><label for="pageCount"><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_page_count"/></label></td>
	<td><input type="text" id="pageCount" name="pageCount" size="6" value="<%= text(request.getAttribute("pageCount")) %>"></td></tr>
<tr><td><label for="machineWindow"><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_machine_window"/></label></td>
	<td><input type="text" id="machineWindow" name="machineWindow" size="12" value="<%= text(request.getAttribute("machineWindow")) %>"></td></tr>
<tr><td><label for="sensorWindow"><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_sensor_window"/></label></td>
	<td><input type="text" id="sensorWindow" name="sensorWindow" size="12" value="<%= text(request.getAttribute("sensorWindow")) %>"></td></tr>
<tr><td><label for="networkSortEnabled"><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_network_sort"/></label></td>
	<td><input type="checkbox" id="networkSortEnabled" name="networkSortEnabled"<%= checked(request.getAttribute("networkSortEnabled")) %>></td></tr>
<tr><td><label for="autoRefreshActivated"><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_auto_refresh"/></label></td>
	<td><input type="checkbox" id="autoRefreshActivated" name="autoRefreshActivated"<%= checked(request.getAttribute("autoRefreshActivated")) %>>
	<input type="text" id="autoRefreshPeriod" name="autoRefreshPeriod" size="12" value="<%= text(request.getAttribute("autoRefreshPeriod")) %>"></td></tr>
<tr><td><label for="emailServer"><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_email_server"/></label></td>
	<td><input type="text" id="emailServer" name="emailServer" size="40" value="<%= text(request.getAttribute("emailServer")) %>"></td></tr>
<tr><td><label for="emailFromAddress"><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_email_from"/></label></td>
	<td><input type="text" id="emailFromAddress" name="emailFromAddress" size="40" value="<%= text(request.getAttribute("emailFromAddress")) %>"></td></tr>
<tr><td><label for="epoDbLookup"><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_epo_lookup"/></label></td>
	<td><select id="epoDbLookup" name="epoDbLookup">
<% for (int i = 0; i < lookups.length; i++) { %>
	<option value="<%= lookups[i] %>"<%= lookups[i] == lookup ? " selected" : "" %>><epo:message bundleRef="jspResourceBundleParam" key='<%= "uiconfig_epo_lookup_" + lookups[i] %>'/></option>
<% } %>
	</select></td></tr>
<tr><td><label for="deadAgentCheckEnabled"><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_dead_agent"/></label></td>
	<td><input type="checkbox" id="deadAgentCheckEnabled" name="deadAgentCheckEnabled"<%= deadAgentPeriod > 0 ? " checked" : "" %>>
	<input type="text" id="deadAgentPeriod" name="deadAgentPeriod" size="12" value="<%= deadAgentPeriod %>"></td></tr>
<tr><td><label for="additionalEPOAgentPorts"><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_agent_ports"/></label></td>
	<td><%= text(request.getAttribute("defaultEPOAgentPort")) %> <input type="text" id="additionalEPOAgentPorts" name="additionalEPOAgentPorts" size="20" value="<%= text(ports) %>"></td></tr>
<tr><td><label for="limitSensorsEnabled"><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_limit_sensors"/></label></td>
	<td><input type="checkbox" id="limitSensorsEnabled" name="limitSensorsEnabled"<%= checked(request.getAttribute("limitSensorsEnabled")) %>>
	<input type="text" id="maxActiveSensors" name="maxActiveSensors" size="6" value="<%= text(request.getAttribute("maxActiveSensors")) %>">
	<input type="text" id="maxActiveSensorTime" name="maxActiveSensorTime" size="12" value="<%= text(request.getAttribute("maxActiveSensorTime")) %>"></td></tr>
<tr><td><label for="gracePeriodEnabled"><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_grace_period"/></label></td>
	<td><input type="checkbox" id="gracePeriodEnabled" name="gracePeriodEnabled"<%= checked(request.getAttribute("gracePeriodEnabled")) %>>
	<input type="text" id="gracePeriod" name="gracePeriod" size="12" value="<%= text(request.getAttribute("gracePeriod")) %>"></td></tr>
<tr><td><label for="allowSiteAdmins"><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_allow_site_admins"/></label></td>
	<td><input type="checkbox" id="allowSiteAdmins" name="allowSiteAdmins"<%= checked(request.getAttribute("allowSiteAdmins")) %><%= Boolean.TRUE.equals(request.getAttribute("isGlobalAdmin")) ? "" : " disabled" %>></td></tr>
</table>
<p><input type="submit" id="applyButton" value="<epo:message bundleRef="jspResourceBundleParam" key="jsputil_apply"/>"></p>
</form>

<h4><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_exceptions"/></h4>
<form name="exportForm" action="dbio.do" method="post">
<input type="hidden" name="type" value="exceptions">
<input type="hidden" name="format" value="xml">
<input type="hidden" name="action" value="export">
<input type="submit" id="exportExceptions" value="<epo:message bundleRef="jspResourceBundleParam" key="uiconfig_export"/>">
</form>
<form name="importForm" action="dbio.do" method="post">
<input type="hidden" name="type" value="exceptions">
<input type="hidden" name="format" value="xml">
<input type="hidden" name="action" value="import">
<input type="file" id="importExceptionsFile" onchange="readImportFile(this)"><br>
<textarea id="importFile" name="importFile" rows="6" cols="80"></textarea><br>
<input type="submit" id="importExceptions" value="<epo:message bundleRef="jspResourceBundleParam" key="uiconfig_import"/>">
</form>

<h4><epo:message bundleRef="jspResourceBundleParam" key="responselist_export_import"/></h4>
<p><a id="exportResponses" href="exportresponse.do"><epo:message bundleRef="jspResourceBundleParam" key="responselist_export"/></a></p>
<form name="importResponsesForm" action="importresponse.do" method="post" enctype="multipart/form-data">
<input type="file" id="importResponseFile" name="importResponseFile">
<input type="submit" id="importResponses" value="<epo:message bundleRef="jspResourceBundleParam" key="responselist_import"/>">
</form>

<h4><epo:message bundleRef="jspResourceBundleParam" key="uiconfig_more"/></h4>
<p>
<a id="serverStatistics" href="display-statistics.do"><epo:message bundleRef="jspResourceBundleParam" key="statistics_title"/></a> &nbsp;
<a id="complianceRules" href="displaycompliance.do"><epo:message bundleRef="jspResourceBundleParam" key="compliance_title"/></a>
</p>
</body>
</html>
