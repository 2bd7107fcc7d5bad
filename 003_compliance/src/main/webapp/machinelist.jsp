<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="java.util.Iterator" %>
<%@ page import="java.util.Map" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The machine list (displaymachines.do). DisplayMachinesBean puts into the request: Host (the
	// table: a checkbox per machine named by its status label and id, e.g. Rogue12, headers that
	// call sortByCol(column), cells that call clickNonCheckboxCell(id, position), the pages' links
	// that call displayMore(index) and gotoPage), index and statusFlags (the list's state, kept in
	// the session: 1 any, 2 the search filter, 3 rogue, 4 exception, 5 managed, 6 inactive),
	// actionsListAllActions (the actions to run on the checked machines, keyed by their label, which
	// manualaction.do reads as actionType), filterDisabled (the filter link's text), networkFlags
	// and NetworkAddress (a list of one subnet), configureTableId (1) and autoRefresh*.
	// displaymachines.do reads index, statusFlags, sortColumn (the same column twice turns the
	// order round), subnetId and networkFlags (1: all subnets again).
	String statusFlags = (String) request.getAttribute("statusFlags");
	Map actions = (Map) request.getAttribute("actionsListAllActions");
	String networkAddress = (String) request.getAttribute("NetworkAddress");
	long refreshSeconds = 0;
	try {
		if ("1".equals(request.getAttribute("autoRefreshActivated")))
			refreshSeconds = Long.parseLong((String) request.getAttribute("autoRefreshPeriod")) / 1000;
	} catch (NumberFormatException e) {
		// a period that is not a number leaves the page without refresh
	}
	String[] statusKeys = { "machinelist_all", "machinelist_filtered", "jsputil_machine_rogue",
		"jsputil_machine_exception", "jsputil_machine_managed", "jsputil_machine_inactive" };
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<% if (refreshSeconds > 0) { %>
<meta http-equiv="refresh" content="<%= refreshSeconds %>;url=displaymachines.do">
<% } %>
<script type="text/javascript">
function doAction(action) { var f = document.theForm; f.action = action; f.submit(); }
function sortByCol(col) { document.theForm.sortColumn.value = col; doAction('displaymachines.do'); }
function displayMore(index) { document.theForm.index.value = index; doAction('displaymachines.do'); }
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
	location.href = 'displaymachinedetails.do?machineId=' + id + '&machineDetailsIndex=' + position;
}
function displaySubnet(id, address) { location.href = 'displaysubnetdetails.do?subnetId=' + id; }
function runAction() { document.theForm.returnaction.value = 'displaymachines.do'; doAction('manualaction.do'); }
</script>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="displaymachines.do" method="post">
<input type="hidden" name="index" value="">
<input type="hidden" name="sortColumn" value="">
<input type="hidden" name="returnaction" value="">
<input type="hidden" name="configureTableId" value="1">

<p>
<label for="statusFlags"><epo:message bundleRef="jspResourceBundleParam" key="machinelist_show"/></label>
<select id="statusFlags" name="statusFlags" onchange="document.theForm.index.value = '1'; doAction('displaymachines.do')">
<% for (int i = 0; i < statusKeys.length; i++) { String value = String.valueOf(i + 1); %>
	<option value="<%= value %>"<%= value.equals(statusFlags) ? " selected" : "" %>><epo:message bundleRef="jspResourceBundleParam" key="<%= statusKeys[i] %>"/></option>
<% } %>
</select>
<a id="defineFilter" href="displaysearch.do?searchPaginationMgrName=Host&amp;searchReturnAction=displaymachines.do"><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("filterDisabled"))) %></a>
<% if (networkAddress != null) { %>
&nbsp; <epo:message bundleRef="jspResourceBundleParam" key="machinelist_subnet"/> <%= StringEscapeUtils.escapeHtml(networkAddress) %>
<a id="allSubnets" href="displaymachines.do?networkFlags=1"><epo:message bundleRef="jspResourceBundleParam" key="machinelist_all_subnets"/></a>
<% } %>
&nbsp; <a id="configureTable" href="displayconfiguretable.do?configureTableId=1"><epo:message bundleRef="jspResourceBundleParam" key="page_configure_table"/></a>
</p>

<%= request.getAttribute("Host") %>

<p>
<label for="actionType"><epo:message bundleRef="jspResourceBundleParam" key="machinelist_action"/></label>
<select id="actionType" name="actionType">
<%
	if (actions != null) {
		for (Iterator it = actions.keySet().iterator(); it.hasNext(); ) {
			String label = String.valueOf(it.next());
%>
	<option value="<%= StringEscapeUtils.escapeHtml(label) %>"><%= StringEscapeUtils.escapeHtml(label) %></option>
<%
		}
	}
%>
</select>
<input type="button" id="runAction" value="<epo:message bundleRef="jspResourceBundleParam" key="machinelist_run_action"/>" onclick="runAction()">
&nbsp;
<input type="button" id="pushAgent" value="<epo:message bundleRef="jspResourceBundleParam" key="page_push_agent"/>" onclick="doAction('pushagent.do')">
<input type="button" id="removeSelected" value="<epo:message bundleRef="jspResourceBundleParam" key="machinelist_remove"/>" onclick="doAction('removeselected.do')">
</p>
</form>
</body>
</html>
