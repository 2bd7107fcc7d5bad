<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%
	// The action progress (displayactionlist.do). DisplayActionStatusBean puts into the request:
	// actionInfo (the table: checkboxes patAction<id>, headers calling sortByCol(column), cells
	// calling clickNonCheckboxCell(id, position), the pages through displayMore(index)),
	// actionListSummary (agent pushes and sensor installations still running),
	// curEventsFilterSetting (1 all, 2 done, 3 running, 4 failed, 5 agent pushes, 6 sensor
	// installations, 7 external tools, 8 exceptions, 9 dismissed), actionIndex, purgeDisabled
	// (false only for dismissed actions), configureTableId (4) and autoRefresh*.
	// displayactionlist.do reads actionsFilter, actionIndex and sortColumn; removeactions.do the
	// checked patAction<id> and removeTarget; purgedismissed.do purgeDismissedTable and
	// purgeDismissedCol.
	String filter = (String) request.getAttribute("curEventsFilterSetting");
	boolean purgeDisabled = !Boolean.FALSE.equals(request.getAttribute("purgeDisabled"));
	long refreshSeconds = 0;
	try {
		if ("1".equals(request.getAttribute("autoRefreshActivated")))
			refreshSeconds = Long.parseLong((String) request.getAttribute("autoRefreshPeriod")) / 1000;
	} catch (NumberFormatException e) {
		// a period that is not a number leaves the page without refresh
	}
	String[] filterKeys = { "actionlist_all", "actionlist_done", "actionlist_running", "actionlist_failed",
		"actionlist_agent_push", "actionlist_sensor_install", "actionlist_external_tool",
		"actionlist_exception", "eventslist_dismissed" };
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<% if (refreshSeconds > 0) { %>
<meta http-equiv="refresh" content="<%= refreshSeconds %>;url=displayactionlist.do">
<% } %>
<script type="text/javascript">
function doAction(action) { var f = document.theForm; f.action = action; f.submit(); }
function sortByCol(col) { document.theForm.sortColumn.value = col; doAction('displayactionlist.do'); }
function displayMore(index) { document.theForm.actionIndex.value = index; doAction('displayactionlist.do'); }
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
	location.href = 'displayactiondetails.do?actionStatusId=' + id + '&actionIndex=' + position;
}
</script>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="displayactionlist.do" method="post">
<input type="hidden" name="actionIndex" value="">
<input type="hidden" name="sortColumn" value="">
<input type="hidden" name="removeTarget" value="displayactionlist.do">
<input type="hidden" name="purgeDismissedTable" value="ActionStatus">
<input type="hidden" name="purgeDismissedCol" value="Archive">

<p id="actionListSummary"><%= request.getAttribute("actionListSummary") %></p>
<p>
<label for="actionsFilter"><epo:message bundleRef="jspResourceBundleParam" key="machinelist_show"/></label>
<select id="actionsFilter" name="actionsFilter" onchange="document.theForm.actionIndex.value = '1'; doAction('displayactionlist.do')">
<% for (int i = 0; i < filterKeys.length; i++) { String value = String.valueOf(i + 1); %>
	<option value="<%= value %>"<%= value.equals(filter) ? " selected" : "" %>><epo:message bundleRef="jspResourceBundleParam" key="<%= filterKeys[i] %>"/></option>
<% } %>
</select>
&nbsp; <a id="configureTable" href="displayconfiguretable.do?configureTableId=4"><epo:message bundleRef="jspResourceBundleParam" key="page_configure_table"/></a>
</p>

<%= request.getAttribute("actionInfo") %>

<p>
<input type="button" id="removeActions" value="<epo:message bundleRef="jspResourceBundleParam" key="details_remove_selected"/>" onclick="doAction('removeactions.do')">
<input type="button" id="purgeDismissed" value="<epo:message bundleRef="jspResourceBundleParam" key="eventslist_purge"/>"<%= purgeDisabled ? " disabled" : "" %> onclick="doAction('purgedismissed.do')">
</p>
</form>
</body>
</html>
