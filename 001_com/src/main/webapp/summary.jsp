<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ taglib prefix="alerting" uri="http://zenrivio.com/epo/alerting/tags" %>
<%@ page import="com.zenrivio.epo.common.ui.util.PageState" %>
<%@ page import="com.zenrivio.epo.core.db.EpoBranchNode" %>
<%@ page import="com.zenrivio.epo.core.db.base.DatabaseUtil" %>
<%@ page import="com.zenrivio.epo.notifications.db.AlertingConfig" %>
<%@ page import="com.zenrivio.epo.notifications.server.Server" %>
<%@ page import="java.net.URLEncoder" %>
<%@ page import="java.sql.Connection" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The notification summary (displaysummary.do). The summaryIterator tag counts the logged
	// notifications group by group; its PageState is kept in the session as summaryPageState, and
	// the form below sets it: groupBy (0 product family, 1 event category, 2 priority, 3 rule),
	// timeFilter (milliseconds back from now, 0 any time) and siteFilter (a site's BranchNode id,
	// 0 all sites). Each group links to the notification list with its filter (searchSexpStr).
	PageState pageState = (PageState) session.getAttribute("summaryPageState");
	if (pageState == null) {
		pageState = new PageState();
		session.setAttribute("summaryPageState", pageState);
	}
	try {
		if (request.getParameter("groupBy") != null)
			pageState.setGroupBy(Integer.parseInt(request.getParameter("groupBy")));
		if (request.getParameter("timeFilter") != null)
			pageState.setTimeFilter(Integer.parseInt(request.getParameter("timeFilter")));
		if (request.getParameter("siteFilter") != null)
			pageState.setSiteFilter(Integer.parseInt(request.getParameter("siteFilter")));
	} catch (NumberFormatException e) {
		// a value that is not a number leaves the setting as it was
	}
	int groupBy = pageState.getGroupBy();
	int timeFilter = pageState.getTimeFilter();
	int siteFilter = pageState.getSiteFilter();

	// The sites of the directory, for the site filter.
	EpoBranchNode[] sites = new EpoBranchNode[0];
	Connection epoConnection = null;
	try {
		epoConnection = Server.getEpoDb().getConnection();
		sites = EpoBranchNode.getSiteList(epoConnection);
	} catch (Exception e) {
		log("summary.jsp: the sites could not be read", e);
	} finally {
		DatabaseUtil.close(epoConnection);
	}

	// Automatic refresh as the configuration sets it (autoRefreshActivated 1, period in ms).
	AlertingConfig alertingConfig = Server.getConfiguration();
	long refreshSeconds = 0;
	if (alertingConfig != null && alertingConfig.getAutoRefreshActivated() == 1)
		refreshSeconds = alertingConfig.getAutoRefreshPeriod() / 1000;

	String[] groupKeys = { "summary_group_product", "summary_group_category", "summary_group_priority", "summary_group_rule" };
	int[] times = { 0, 3600000, 86400000, 604800000 };
	String[] timeKeys = { "summary_time_all", "summary_time_hour", "summary_time_day", "summary_time_week" };
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
<% if (refreshSeconds > 0) { %>
<meta http-equiv="refresh" content="<%= refreshSeconds %>;url=displaysummary.do">
<% } %>
</head>
<body>
<%-- The compiled refresh fragment (refresh_jsp at refresh.jsp) reads the same refresh settings. --%>
<jsp:include page="refresh.jsp"/>
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>

<form name="summaryForm" action="displaysummary.do" method="post">
<table>
<tr>
	<td><label for="groupBy"><epo:message bundleRef="resourceBundleParameter" key="summary_group_by"/></label></td>
	<td><select id="groupBy" name="groupBy">
<% for (int i = 0; i < groupKeys.length; i++) { %>
		<option value="<%= i %>"<%= (i == groupBy) ? " selected" : "" %>><epo:message bundleRef="resourceBundleParameter" key="<%= groupKeys[i] %>"/></option>
<% } %>
	</select></td>
	<td><label for="timeFilter"><epo:message bundleRef="resourceBundleParameter" key="summary_time_filter"/></label></td>
	<td><select id="timeFilter" name="timeFilter">
<% for (int i = 0; i < times.length; i++) { %>
		<option value="<%= times[i] %>"<%= (times[i] == timeFilter) ? " selected" : "" %>><epo:message bundleRef="resourceBundleParameter" key="<%= timeKeys[i] %>"/></option>
<% } %>
	</select></td>
	<td><label for="siteFilter"><epo:message bundleRef="resourceBundleParameter" key="summary_site_filter"/></label></td>
	<td><select id="siteFilter" name="siteFilter">
		<option value="0"<%= (siteFilter == 0) ? " selected" : "" %>><epo:message bundleRef="resourceBundleParameter" key="summary_site_all"/></option>
<% for (int i = 0; i < sites.length; i++) { %>
		<option value="<%= sites[i].getAutoId() %>"<%= (sites[i].getAutoId() == siteFilter) ? " selected" : "" %>><%= StringEscapeUtils.escapeHtml(sites[i].getNodeName()) %></option>
<% } %>
	</select></td>
	<td><input type="submit" id="showButton" value="<epo:message bundleRef="resourceBundleParameter" key="summary_show"/>"></td>
</tr>
</table>
</form>

<table id="summaryTable" border="1" cellpadding="3" cellspacing="0">
<tr>
	<th><epo:message bundleRef="resourceBundleParameter" key="summary_column_group"/></th>
	<th><epo:message bundleRef="resourceBundleParameter" key="summary_column_count"/></th>
</tr>
<alerting:summaryIterator pagestate="summaryPageState" connection="<%= Server.getDb().getConnection() %>">
<tr>
	<td><a href="displaynotificationlist.do?searchSexpStr=<%= URLEncoder.encode((String) request.getAttribute("groupbysexp"), "UTF-8") %>"><%= request.getAttribute("name") %></a></td>
	<td align="right"><%= request.getAttribute("count") %></td>
</tr>
</alerting:summaryIterator>
</table>
</body>
</html>
