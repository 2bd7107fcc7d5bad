<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// An event's details (displayeventdetails.do, the core's PropertyPageBean through
	// DisplayEventDetailsBean). In the request: eventDetailsTable (the properties; the machine and
	// the subnet link through jumpTo(action)), eventDetailsTablePostProps (the event's actions:
	// checkboxes patAction<id>, headers calling sortByCol(column), rows calling
	// clickNonCheckboxCell(id, position), pages through displayMore(index)), propPageHeader,
	// propPagePrev, propPageNext, machineId, subnetId, sensorId and actionIndex.
	// removeactions.do reads the checked patAction<id> and removeTarget (where it returns to);
	// displayeventdetails.do eventLogId, actionIndex and sortColumn.
	String eventLogId = request.getParameter("eventLogId");
	String machineId = (String) request.getAttribute("machineId");
	String subnetId = (String) request.getAttribute("subnetId");
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
function doAction(action) { var f = document.theForm; f.action = action; f.submit(); }
function jumpTo(action) {
	if (action == 'displaymachinedetails.do')
		location.href = action + '?machineId=<%= StringEscapeUtils.escapeJavaScript(machineId) %>';
	else
		location.href = action + '?subnetId=<%= StringEscapeUtils.escapeJavaScript(subnetId) %>';
}
function sortByCol(col) { document.theForm.sortColumn.value = col; doAction('displayeventdetails.do'); }
function displayMore(index) { document.theForm.actionIndex.value = index; doAction('displayeventdetails.do'); }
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
function clickNonCheckboxCell(id, position) { location.href = 'displayactiondetails.do?actionStatusId=' + id; }
</script>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="displayeventdetails.do" method="post">
<input type="hidden" name="eventLogId" value="<%= StringEscapeUtils.escapeHtml(eventLogId == null ? "" : eventLogId) %>">
<input type="hidden" name="actionIndex" value="">
<input type="hidden" name="sortColumn" value="">
<input type="hidden" name="removeTarget" value="displayeventdetails.do">

<h3 id="propPageHeader"><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("propPageHeader"))) %></h3>
<p><%= request.getAttribute("propPagePrev") %> &nbsp; <%= request.getAttribute("propPageNext") %></p>

<%= request.getAttribute("eventDetailsTable") %>

<%= request.getAttribute("eventDetailsTablePostProps") %>

<p>
<input type="button" id="removeActions" value="<epo:message bundleRef="jspResourceBundleParam" key="details_remove_selected"/>" onclick="doAction('removeactions.do')">
<input type="button" id="closeDetails" value="<epo:message bundleRef="jspResourceBundleParam" key="details_close"/>" onclick="location.href='closedetails.do?closeDetailsClicked=displayeventdetails.do'">
</p>
</form>
</body>
</html>
