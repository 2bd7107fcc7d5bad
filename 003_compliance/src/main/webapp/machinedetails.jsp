<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="java.util.Iterator" %>
<%@ page import="java.util.Map" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// A machine's details (displaymachinedetails.do, the core's PropertyPageBean through
	// DisplayMachineDetailsBean). In the request: machineDetails (the property table, whose comment
	// row holds the text box machineComment and a button calling updateMachineComments(id)),
	// machineDetailsPostProps (the machine's events and actions: checkboxes patAction<row>, headers
	// calling sortByCol(column), rows calling clickNonCheckboxCell(actionStatusId, row)),
	// propPageHeader, propPagePrev and propPageNext (links to the neighbours in the list), machineId,
	// machineStatusAndId (the machine's checkbox name in the list, e.g. Rogue12, which
	// manualaction.do and removeselected.do read) and actionsListAllActions.
	// updatemachinecomment.do reads machineId and machineComment; removemachineEA.do machineId and
	// the checked patAction<row>; closedetails.do closeDetailsClicked (this page's action).
	String machineId = (String) request.getAttribute("machineId");
	String statusAndId = (String) request.getAttribute("machineStatusAndId");
	Map actions = (Map) request.getAttribute("actionsListAllActions");
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
function doAction(action) { var f = document.theForm; f.action = action; f.submit(); }
function updateMachineComments(id) { doAction('updatemachinecomment.do'); }
function sortByCol(col) { document.theForm.sortColumn.value = col; doAction('displaymachinedetails.do'); }
function setAllCheckboxes(on) {
	var e = document.theForm.elements;
	for (var i = 0; i < e.length; i++)
		if (e[i].type == 'checkbox' && !e[i].disabled) e[i].checked = on;
}
function toggleAllCheckboxes(id) { setAllCheckboxes(document.getElementById(id).checked); }
function clickCheckboxCell(event) { }
function colorRowText(event, color) { }
function validateString(event) { }
function blankInvalidString(event) { }
function clickNonCheckboxCell(id, row) { location.href = 'displayactiondetails.do?actionStatusId=' + id; }
function runAction() { document.theForm.returnaction.value = 'displaymachinedetails.do'; doAction('manualaction.do'); }
</script>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="displaymachinedetails.do" method="post">
<input type="hidden" name="machineId" value="<%= StringEscapeUtils.escapeHtml(machineId) %>">
<input type="hidden" name="<%= StringEscapeUtils.escapeHtml(statusAndId) %>" value="on">
<input type="hidden" name="sortColumn" value="">
<input type="hidden" name="returnaction" value="">

<h3 id="propPageHeader"><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("propPageHeader"))) %></h3>
<p><%= request.getAttribute("propPagePrev") %> &nbsp; <%= request.getAttribute("propPageNext") %></p>

<%= request.getAttribute("machineDetails") %>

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
<input type="button" id="removeMachine" value="<epo:message bundleRef="jspResourceBundleParam" key="machinelist_remove"/>" onclick="doAction('removeselected.do')">
</p>

<%= request.getAttribute("machineDetailsPostProps") %>

<p>
<input type="button" id="removeEventsAndActions" value="<epo:message bundleRef="jspResourceBundleParam" key="details_remove_selected"/>" onclick="doAction('removemachineEA.do')">
<input type="button" id="closeDetails" value="<epo:message bundleRef="jspResourceBundleParam" key="details_close"/>" onclick="location.href='closedetails.do?closeDetailsClicked=displaymachinedetails.do'">
</p>
</form>
</body>
</html>
