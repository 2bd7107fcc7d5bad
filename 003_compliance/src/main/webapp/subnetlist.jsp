<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.compliance.ui.util.EpoHostList" %>
<%@ page import="com.zenrivio.epo.compliance.ui.util.SessionState" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The subnet list (displaysubnets.do). DisplaySubnetsBean puts into the request: Subnet (the
	// table: a checkbox per subnet named patternSub<address> whose value is the mask, headers calling
	// sortByCol(column), cells calling clickNonCheckboxCell(id, position), the pages' links),
	// index, statusFlags (1 any, 2 the search filter, 3 covered, 4 not covered), lastEpoImport (when
	// the subnets were last imported from ePO), filterDisabled and configureTableId (2). The subnets
	// marked for sensor deployment are in the session (sessionEpoHostList).
	// marksubnets.do, unmarksubnets.do, removesubnets.do and initdeploywizard.do read the checked
	// patternSub<address>=<mask>; initdeploywizard.do takes the marked subnets when none is checked,
	// and returns to searchReturnAction.
	String statusFlags = (String) request.getAttribute("statusFlags");
	EpoHostList marked = (EpoHostList) session.getAttribute(SessionState.SESSION_EPO_HOST_LIST);
	long refreshSeconds = 0;
	try {
		if ("1".equals(request.getAttribute("autoRefreshActivated")))
			refreshSeconds = Long.parseLong((String) request.getAttribute("autoRefreshPeriod")) / 1000;
	} catch (NumberFormatException e) {
		// a period that is not a number leaves the page without refresh
	}
	String[] statusKeys = { "subnetlist_all", "subnetlist_filtered", "jsputil_covered", "jsputil_uncovered" };
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<% if (refreshSeconds > 0) { %>
<meta http-equiv="refresh" content="<%= refreshSeconds %>;url=displaysubnets.do">
<% } %>
<script type="text/javascript">
function doAction(action) { var f = document.theForm; f.action = action; f.submit(); }
function sortByCol(col) { document.theForm.sortColumn.value = col; doAction('displaysubnets.do'); }
function displayMore(index) { document.theForm.index.value = index; doAction('displaysubnets.do'); }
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
	location.href = 'displaysubnetdetails.do?subnetId=' + id + '&subnetDetailsIndex=' + position;
}
</script>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="displaysubnets.do" method="post">
<input type="hidden" name="index" value="">
<input type="hidden" name="sortColumn" value="">
<input type="hidden" name="searchReturnAction" value="displaysubnets.do">

<p>
<label for="statusFlags"><epo:message bundleRef="jspResourceBundleParam" key="machinelist_show"/></label>
<select id="statusFlags" name="statusFlags" onchange="document.theForm.index.value = '1'; doAction('displaysubnets.do')">
<% for (int i = 0; i < statusKeys.length; i++) { String value = String.valueOf(i + 1); %>
	<option value="<%= value %>"<%= value.equals(statusFlags) ? " selected" : "" %>><epo:message bundleRef="jspResourceBundleParam" key="<%= statusKeys[i] %>"/></option>
<% } %>
</select>
<a id="defineFilter" href="displaysearch.do?searchPaginationMgrName=Subnet&amp;searchReturnAction=displaysubnets.do"><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("filterDisabled"))) %></a>
&nbsp; <a id="configureTable" href="displayconfiguretable.do?configureTableId=2"><epo:message bundleRef="jspResourceBundleParam" key="page_configure_table"/></a>
&nbsp; <epo:message bundleRef="jspResourceBundleParam" key="subnetlist_last_import"/> <span id="lastEpoImport"><%= request.getAttribute("lastEpoImport") %></span>
</p>

<%= request.getAttribute("Subnet") %>

<p>
<input type="button" id="deploySensors" value="<epo:message bundleRef="jspResourceBundleParam" key="page_sensor_deploy_wizard"/>" onclick="doAction('initdeploywizard.do')">
<input type="button" id="markSubnets" value="<epo:message bundleRef="jspResourceBundleParam" key="subnetlist_mark"/>" onclick="doAction('marksubnets.do')">
<input type="button" id="unmarkSubnets" value="<epo:message bundleRef="jspResourceBundleParam" key="subnetlist_unmark"/>" onclick="doAction('unmarksubnets.do')">
<input type="button" id="markAllSubnets" value="<epo:message bundleRef="jspResourceBundleParam" key="subnetlist_mark_all"/>" onclick="doAction('markallsubnets.do')">
<input type="button" id="unmarkAllSubnets" value="<epo:message bundleRef="jspResourceBundleParam" key="subnetlist_unmark_all"/>" onclick="doAction('unmarkallsubnets.do')">
<input type="button" id="removeSubnets" value="<epo:message bundleRef="jspResourceBundleParam" key="subnetlist_remove"/>" onclick="doAction('removesubnets.do')">
</p>
</form>

<h4><epo:message bundleRef="jspResourceBundleParam" key="subnetlist_marked"/></h4>
<ul id="markedSubnets">
<%
	if (marked != null) {
		for (int i = 0; i < marked.size(); i++) {
%>
	<li><%= StringEscapeUtils.escapeHtml(marked.getAt(i).getNetworkAddress() + " / " + marked.getAt(i).getSubnetMask()) %></li>
<%
		}
	}
%>
</ul>
</body>
</html>
