<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.common.ui.util.PageState" %>
<%@ page import="com.zenrivio.epo.common.ui.util.UIPropStack" %>
<%@ page import="com.zenrivio.epo.core.db.EpoUser" %>
<%@ page import="com.zenrivio.epo.core.db.base.DatabaseObject" %>
<%@ page import="com.zenrivio.epo.core.db.base.DatabaseUtil" %>
<%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %>
<%@ page import="com.zenrivio.epo.notifications.db.AlertingConfig" %>
<%@ page import="com.zenrivio.epo.notifications.db.NotificationLog" %>
<%@ page import="com.zenrivio.epo.notifications.db.QueryUtil" %>
<%@ page import="com.zenrivio.epo.notifications.server.Server" %>
<%@ page import="com.zenrivio.epo.notifications.ui.NotificationListBean" %>
<%@ page import="com.zenrivio.epo.notifications.ui.util.NotificationLogPropDisplay" %>
<%@ page import="java.net.URLEncoder" %>
<%@ page import="java.sql.Connection" %>
<%@ page import="java.sql.ResultSet" %>
<%@ page import="java.sql.Statement" %>
<%@ page import="java.util.Vector" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The notification log (displaynotificationlist.do): the NotificationLog rows, newest first,
	// a page of AlertingConfig.pageCount rows at a time (parameter page, from 1). Its PageState is
	// kept in the session as notificationListPageState; what it shows is set by:
	// - searchSexpStr: a condition (the summary's groups link here with one), as search.do sets
	//   it from the search page (displaysearch.do with searchPageStateName=notificationListPageState
	//   and searchReturnAction=displaynotificationlist.do); the site filter is then -2 (custom);
	// - timeFilter (milliseconds back from now, 0 any time); clearFilter=true drops the condition.
	// The query is the bottom of the session's page stack (UIPropStack), so that
	// displaynotificationdetails.do?notificationLogIndex=N shows the Nth row of this list with
	// links to its neighbours, and closedetails.do comes back here. purgenotifications.do
	// deletes the notifications sent more than purgePeriod milliseconds ago.
	String pageStateName = "notificationListPageState";
	PageState pageState = (PageState) session.getAttribute(pageStateName);
	if (pageState == null) {
		pageState = new PageState();
		pageState.setSortColumn(NotificationLog.COL_TIME_NOTIFICATION_SENT);
		pageState.setSortDirection(QueryUtil.ORDER_DESCENDING);
		session.setAttribute(pageStateName, pageState);
	}
	String drillDown = request.getParameter("searchSexpStr");
	if (drillDown != null && drillDown.length() > 0) {
		pageState.setSearchSexpStr(drillDown);
		pageState.setSiteFilter(PageState.CUSTOM_FILTER);
	}
	if ("true".equals(request.getParameter("clearFilter"))) {
		pageState.setSearchSexpStr(null);
		pageState.setSiteFilter(0);
	}
	try {
		if (request.getParameter("timeFilter") != null)
			pageState.setTimeFilter(Integer.parseInt(request.getParameter("timeFilter")));
		if (request.getParameter("page") != null)
			pageState.setCurrentPage(Integer.parseInt(request.getParameter("page")));
	} catch (NumberFormatException e) {
		// a value that is not a number leaves the setting as it was
	}
	boolean filtered = pageState.getSiteFilter() == PageState.CUSTOM_FILTER;

	EpoUser user = UserUtil.getEpoUser(request);
	AlertingConfig alertingConfig = Server.getConfiguration();
	int pageSize = (alertingConfig != null && alertingConfig.getPageCount() > 0) ? (int) alertingConfig.getPageCount() : 10;
	String query = QueryUtil.makeNotificationLogQuery(pageState, user, alertingConfig, NotificationLog.NUM_COLUMNS);
	String countQuery = "select count(*) from NotificationLog " + QueryUtil.makeNoteLogWhereClause(pageState, user, alertingConfig);
	UIPropStack.initPropStack(NotificationListBean.ACTION_STRING, request, NotificationListBean.class, query, null,
		NotificationLog.class, null, null);

	int total = 0;
	Vector rows = new Vector();
	int pageCount = 1;
	int currentPage = 1;
	Connection connection = null;
	Statement count = null;
	try {
		connection = Server.getDb().getConnection();
		count = connection.createStatement();
		ResultSet rs = count.executeQuery(countQuery);
		if (rs.next())
			total = rs.getInt(1);
		pageCount = Math.max(1, (total + pageSize - 1) / pageSize);
		currentPage = Math.min(Math.max(pageState.getCurrentPage(), 1), pageCount);
		pageState.setCurrentPage(currentPage);
		rows = DatabaseObject.getByQuery(connection, query, NotificationLog.class, (currentPage - 1) * pageSize + 1, pageSize);
	} finally {
		DatabaseUtil.close(count);
		DatabaseUtil.close(connection);
	}

	// status, time sent, type, rule, product families, event categories, computers, details
	int[] columns = { 5, 6, 2, 9, 13, 14, 25, 3 };
	NotificationLogPropDisplay display = new NotificationLogPropDisplay(user);
	String searchLink = "displaysearch.do?searchPageStateName=" + pageStateName
		+ "&searchReturnAction=" + NotificationListBean.ACTION_STRING;
	int[] times = { 0, 3600000, 86400000, 604800000 };
	String[] timeKeys = { "summary_time_all", "summary_time_hour", "summary_time_day", "summary_time_week" };
	long[] purgePeriods = { 0L, 86400000L, 604800000L, 2592000000L };
	String[] purgeKeys = { "notificationlist_purge_all", "notificationlist_purge_day", "notificationlist_purge_week", "notificationlist_purge_month" };
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
</head>
<body>
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>

<form name="filterForm" action="displaynotificationlist.do" method="post">
<table>
<tr>
	<td><label for="timeFilter"><epo:message bundleRef="resourceBundleParameter" key="summary_time_filter"/></label></td>
	<td><select id="timeFilter" name="timeFilter">
<% for (int i = 0; i < times.length; i++) { %>
		<option value="<%= times[i] %>"<%= (times[i] == pageState.getTimeFilter()) ? " selected" : "" %>><epo:message bundleRef="resourceBundleParameter" key="<%= timeKeys[i] %>"/></option>
<% } %>
	</select></td>
	<td><input type="submit" id="showButton" value="<epo:message bundleRef="resourceBundleParameter" key="summary_show"/>"></td>
	<td><a id="searchLink" href="<%= searchLink %>"><epo:message bundleRef="resourceBundleParameter" key="notificationlist_search"/></a></td>
<% if (filtered) { %>
	<td id="customFilter"><epo:message bundleRef="resourceBundleParameter" key="search_custom_filter"/>
		(<a id="clearFilterLink" href="displaynotificationlist.do?clearFilter=true"><epo:message bundleRef="resourceBundleParameter" key="notificationlist_show_all"/></a>)</td>
<% } %>
</tr>
</table>
</form>

<p id="notificationCount"><epo:message bundleRef="resourceBundleParameter" key="notificationlist_count"/> <span id="notificationTotal"><%= total %></span></p>
<table id="notificationTable" border="1" cellpadding="3" cellspacing="0">
<tr>
<% for (int c = 0; c < columns.length; c++) { %>
	<th><%= display.getFullHeader(columns[c]) %></th>
<% } %>
</tr>
<%
	for (int r = 0; r < rows.size(); r++) {
		NotificationLog log = (NotificationLog) rows.get(r);
		display.setDbo(log);
		int index = (currentPage - 1) * pageSize + r + 1;
%>
<tr id="notification<%= log.getId() %>">
<% for (int c = 0; c < columns.length; c++) { %>
	<td><% if (c == 1) { %><a href="displaynotificationdetails.do?notificationLogIndex=<%= index %>"><%= display.getFullProperty(columns[c]) %></a><% } else { %><%= display.getFullProperty(columns[c]) %><% } %></td>
<% } %>
</tr>
<% } %>
</table>
<% if (pageCount > 1) { %>
<p id="pages">
<% if (currentPage > 1) { %><a id="previousPage" href="displaynotificationlist.do?page=<%= currentPage - 1 %>"><epo:message bundleRef="resourceBundleParameter" key="notificationlist_previous_page"/></a><% } %>
<%= currentPage %> / <%= pageCount %>
<% if (currentPage < pageCount) { %><a id="nextPage" href="displaynotificationlist.do?page=<%= currentPage + 1 %>"><epo:message bundleRef="resourceBundleParameter" key="notificationlist_next_page"/></a><% } %>
</p>
<% } %>

<form name="purgeForm" action="purgenotifications.do" method="post">
<table>
<tr>
	<td><label for="purgePeriod"><epo:message bundleRef="resourceBundleParameter" key="notificationlist_purge_period"/></label></td>
	<td><select id="purgePeriod" name="purgePeriod">
<% for (int i = 0; i < purgePeriods.length; i++) { %>
		<option value="<%= purgePeriods[i] %>"><epo:message bundleRef="resourceBundleParameter" key="<%= purgeKeys[i] %>"/></option>
<% } %>
	</select></td>
	<td><input type="submit" id="purgeButton" value="<epo:message bundleRef="resourceBundleParameter" key="notificationlist_purge"/>"></td>
</tr>
</table>
</form>
</body>
</html>
