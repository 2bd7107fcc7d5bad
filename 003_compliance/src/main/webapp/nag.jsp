<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.compliance.ui.util.NagBean" %>
<%
	// The summary (displaynag.do): DisplayNagBean puts a NagBean into the request as nagSummary,
	// with the hosts counted by status within the machine window (rogue, exception, managed,
	// inactive) and the subnets covered or not covered by a sensor within the sensor window, each
	// with its share in percent; and autoRefreshActivated (1 on) / autoRefreshPeriod (ms) from the
	// configuration. Each status links to its list: displaymachines.do with statusFlags 3 rogue,
	// 4 exception, 5 managed, 6 inactive; displaysubnets.do with statusFlags 3 covered, 4 not.
	NagBean nag = (NagBean) request.getAttribute("nagSummary");
	if (nag == null)
		nag = new NagBean();
	long refreshSeconds = 0;
	try {
		if ("1".equals(request.getAttribute("autoRefreshActivated")))
			refreshSeconds = Long.parseLong((String) request.getAttribute("autoRefreshPeriod")) / 1000;
	} catch (NumberFormatException e) {
		// a period that is not a number leaves the page without refresh
	}
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<% if (refreshSeconds > 0) { %>
<meta http-equiv="refresh" content="<%= refreshSeconds %>;url=displaynag.do">
<% } %>
</head>
<body>
<%-- The masthead, tabs and page title: the compiled tabs page, which finds this page (nag.jsp) in
     the request attribute TABS_REAL_NEXT_PAGE and marks the summary subtab. --%>
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="displaynag.do" method="post">
<input type="hidden" name="scrollY" value="">
</form>

<h3><epo:message bundleRef="jspResourceBundleParam" key="nag_machines"/></h3>
<table id="machineSummary" border="1" cellspacing="0" cellpadding="3">
<tr>
	<th><epo:message bundleRef="jspResourceBundleParam" key="nag_status"/></th>
	<th><epo:message bundleRef="jspResourceBundleParam" key="nag_count"/></th>
	<th><epo:message bundleRef="jspResourceBundleParam" key="nag_percent"/></th>
</tr>
<tr>
	<td><a href="displaymachines.do?statusFlags=3"><epo:message bundleRef="jspResourceBundleParam" key="jsputil_machine_rogue"/></a></td>
	<td id="rogueCount" align="right"><%= nag.getRogueCount() %></td>
	<td id="roguePercent" align="right"><%= nag.getRoguePercent() %>%</td>
</tr>
<tr>
	<td><a href="displaymachines.do?statusFlags=4"><epo:message bundleRef="jspResourceBundleParam" key="jsputil_machine_exception"/></a></td>
	<td id="exceptionCount" align="right"><%= nag.getExceptionCount() %></td>
	<td id="exceptionPercent" align="right"><%= nag.getExceptionPercent() %>%</td>
</tr>
<tr>
	<td><a href="displaymachines.do?statusFlags=5"><epo:message bundleRef="jspResourceBundleParam" key="jsputil_machine_managed"/></a></td>
	<td id="managedCount" align="right"><%= nag.getManagedCount() %></td>
	<td id="managedPercent" align="right"><%= nag.getManagedPercent() %>%</td>
</tr>
<tr>
	<td><a href="displaymachines.do?statusFlags=6"><epo:message bundleRef="jspResourceBundleParam" key="jsputil_machine_inactive"/></a></td>
	<td id="inactiveCount" align="right"><%= nag.getInactiveCount() %></td>
	<td id="inactivePercent" align="right"><%= nag.getInactivePercent() %>%</td>
</tr>
<tr>
	<td><b><epo:message bundleRef="jspResourceBundleParam" key="nag_total"/></b></td>
	<td id="totalMachineCount" align="right"><b><%= nag.getTotalMachineCount() %></b></td>
	<td></td>
</tr>
</table>

<h3><epo:message bundleRef="jspResourceBundleParam" key="nag_subnets"/></h3>
<table id="subnetSummary" border="1" cellspacing="0" cellpadding="3">
<tr>
	<th><epo:message bundleRef="jspResourceBundleParam" key="nag_status"/></th>
	<th><epo:message bundleRef="jspResourceBundleParam" key="nag_count"/></th>
	<th><epo:message bundleRef="jspResourceBundleParam" key="nag_percent"/></th>
</tr>
<tr>
	<td><a href="displaysubnets.do?statusFlags=3"><epo:message bundleRef="jspResourceBundleParam" key="jsputil_covered"/></a></td>
	<td id="coveredSubnetCount" align="right"><%= nag.getCoveredSubnetCount() %></td>
	<td id="coveredSubnetPercent" align="right"><%= nag.getCoveredSubnetPercent() %>%</td>
</tr>
<tr>
	<td><a href="displaysubnets.do?statusFlags=4"><epo:message bundleRef="jspResourceBundleParam" key="jsputil_uncovered"/></a></td>
	<td id="uncoveredSubnetCount" align="right"><%= nag.getUncoveredSubnetCount() %></td>
	<td id="uncoveredSubnetPercent" align="right"><%= nag.getUncoveredSubnetPercent() %>%</td>
</tr>
<tr>
	<td><b><epo:message bundleRef="jspResourceBundleParam" key="nag_total"/></b></td>
	<td id="totalSubnetCount" align="right"><b><%= nag.getTotalSubnetCount() %></b></td>
	<td></td>
</tr>
</table>
</body>
</html>
