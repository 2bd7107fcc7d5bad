<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.compliance.server.Server" %>
<%@ page import="com.zenrivio.epo.compliance.server.ServerStatistics" %>
<%
	// The server's statistics (display-statistics.do, also after reset-statistics.do): the sensor
	// messages processed since the start or the last reset, from Server.getStatistics(), and
	// lastEpoImport (when the subnets were last imported from ePO; sync-epo-db.do imports them now).
	ServerStatistics stats = Server.getStatistics();
	Object lastImport = request.getAttribute("lastEpoImport");
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<h3><epo:message bundleRef="jspResourceBundleParam" key="statistics_title"/></h3>
<table id="statistics" border="1" cellspacing="0" cellpadding="3">
<tr><td><epo:message bundleRef="jspResourceBundleParam" key="statistics_uptime"/></td><td id="uptime" align="right"><%= stats.uptime() / 1000 %></td></tr>
<tr><td><epo:message bundleRef="jspResourceBundleParam" key="statistics_events"/></td><td id="eventsProcessed" align="right"><%= stats.getNumEventsProcessed() %></td></tr>
<tr><td><epo:message bundleRef="jspResourceBundleParam" key="statistics_hosts"/></td><td id="hostsProcessed" align="right"><%= stats.getNumHostsProcessed() %></td></tr>
<tr><td><epo:message bundleRef="jspResourceBundleParam" key="statistics_errors"/></td><td id="errorEvents" align="right"><%= stats.getNumErrorEvents() %></td></tr>
<tr><td><epo:message bundleRef="jspResourceBundleParam" key="statistics_avg_time"/></td><td id="avgProcessTime" align="right"><%= stats.avgProcessTime() %></td></tr>
<tr><td><epo:message bundleRef="jspResourceBundleParam" key="statistics_avg_db_time"/></td><td id="avgDbTime" align="right"><%= stats.avgDbTime() %></td></tr>
<tr><td><epo:message bundleRef="jspResourceBundleParam" key="statistics_last_event"/></td><td id="lastEvent"><%= stats.lastEventProcessedTime() %></td></tr>
<tr><td><epo:message bundleRef="jspResourceBundleParam" key="subnetlist_last_import"/></td><td id="lastEpoImport"><%= lastImport == null ? "" : lastImport %></td></tr>
</table>
<p>
<a id="resetStatistics" href="reset-statistics.do"><epo:message bundleRef="jspResourceBundleParam" key="statistics_reset"/></a> &nbsp;
<a id="syncEpo" href="sync-epo-db.do"><epo:message bundleRef="jspResourceBundleParam" key="statistics_sync"/></a> &nbsp;
<a id="refreshStatistics" href="display-statistics.do"><epo:message bundleRef="jspResourceBundleParam" key="statistics_refresh"/></a>
</p>
</body>
</html>
