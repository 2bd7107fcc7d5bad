<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%
	// The event list (displayevents.do). DisplayEventsListBean puts into the request: eventInfo (the
	// table: checkboxes patEvent<id>, headers calling sortByCol(column), cells calling
	// clickNonCheckboxCell(id, position), the pages' links calling displayMore(index)),
	// curEventsFilterSetting (1 all, 2 new rogue machines, 3 user requests, 4 uncovered subnets,
	// 5 failed agent pushes, 6 failed sensor pushes, 7 dismissed), eventIndex, purgeDisabled (false
	// only for dismissed events), configureTableId (3) and autoRefresh*.
	// displayevents.do reads eventsFilter, eventIndex and sortColumn; removeevents.do the checked
	// patEvent<id> (they become dismissed); purgedismissed.do purgeDismissedTable and
	// purgeDismissedCol (the dismissed rows are deleted).
	String filter = (String) request.getAttribute("curEventsFilterSetting");
	boolean purgeDisabled = !Boolean.FALSE.equals(request.getAttribute("purgeDisabled"));
	long refreshSeconds = 0;
	try {
		if ("1".equals(request.getAttribute("autoRefreshActivated")))
			refreshSeconds = Long.parseLong((String) request.getAttribute("autoRefreshPeriod")) / 1000;
	} catch (NumberFormatException e) {
		// a period that is not a number leaves the page without refresh
	}
	String[] filterKeys = { "eventtypes_any", "eventtypes_new_rogue_host", "eventtypes_user_request",
		"eventtypes_subnet_uncovered", "eventtypes_agent_push_failed", "eventtypes_sensor_push_failed",
		"eventslist_dismissed" };
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<% if (refreshSeconds > 0) { %>
<meta http-equiv="refresh" content="<%= refreshSeconds %>;url=displayevents.do">
<% } %>
<script type="text/javascript">
function doAction(action) { var f = document.theForm; f.action = action; f.submit(); }
function sortByCol(col) { document.theForm.sortColumn.value = col; doAction('displayevents.do'); }
function displayMore(index) { document.theForm.eventIndex.value = index; doAction('displayevents.do'); }
function gotoPage(name, perPage, pageCount, current) {
	var page = parseInt(document.getElementById(name).value, 10);
	if (isNaN(page) || page < 1) page = 1;
	if (page > pageCount) page = pageCount;
	displayMore((page - 1) * perPage + 1);
}
function setAllCheckboxes(on) {
	var e = document.theForm.elements;
	for (var i = 0; i < e.length; i++)
		if (e[i].type == 'checkbox' && !e[i].disabled) e[i].checked = on;
}
function toggleAllCheckboxes(id) { setAllCheckboxes(document.getElementById(id).checked); }
function clickCheckboxCell(event) { }
function colorRowText(event, color) { }
function validatePosInt(event) { }
function blankInvalidPosNum(event) { }
function clickNonCheckboxCell(id, position) {
	location.href = 'displayeventdetails.do?eventLogId=' + id + '&eventIndex=' + position;
}
</script>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="displayevents.do" method="post">
<input type="hidden" name="eventIndex" value="">
<input type="hidden" name="sortColumn" value="">
<input type="hidden" name="purgeDismissedTable" value="EventLog">
<input type="hidden" name="purgeDismissedCol" value="Archive">

<p>
<label for="eventsFilter"><epo:message bundleRef="jspResourceBundleParam" key="machinelist_show"/></label>
<select id="eventsFilter" name="eventsFilter" onchange="document.theForm.eventIndex.value = '1'; doAction('displayevents.do')">
<% for (int i = 0; i < filterKeys.length; i++) { String value = String.valueOf(i + 1); %>
	<option value="<%= value %>"<%= value.equals(filter) ? " selected" : "" %>><epo:message bundleRef="jspResourceBundleParam" key="<%= filterKeys[i] %>"/></option>
<% } %>
</select>
&nbsp; <a id="configureTable" href="displayconfiguretable.do?configureTableId=3"><epo:message bundleRef="jspResourceBundleParam" key="page_configure_table"/></a>
</p>

<%= request.getAttribute("eventInfo") %>

<p>
<input type="button" id="removeEvents" value="<epo:message bundleRef="jspResourceBundleParam" key="details_remove_selected"/>" onclick="doAction('removeevents.do')">
<input type="button" id="purgeDismissed" value="<epo:message bundleRef="jspResourceBundleParam" key="eventslist_purge"/>"<%= purgeDisabled ? " disabled" : "" %> onclick="doAction('purgedismissed.do')">
</p>
</form>
</body>
</html>
