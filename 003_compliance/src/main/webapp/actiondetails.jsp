<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// An action's details (displayactiondetails.do, the core's PropertyPageBean through
	// DisplayActionDetailsBean). In the request: actionStatusDetails (the properties; the target
	// machine and subnet link through displaySubAction(action)), actionStatusDetailsPostProps (the
	// action's output), propPageHeader, propPagePrev, propPageNext, machineId and subnetId.
	// removeactions.do reads patAction<id> and removeTarget.
	String actionStatusId = request.getParameter("actionStatusId");
	String machineId = (String) request.getAttribute("machineId");
	String subnetId = (String) request.getAttribute("subnetId");
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
function doAction(action) { var f = document.theForm; f.action = action; f.submit(); }
function displaySubAction(action) {
	if (action == 'displaymachinedetails.do')
		location.href = action + '?machineId=<%= StringEscapeUtils.escapeJavaScript(machineId) %>';
	else
		location.href = action + '?subnetId=<%= StringEscapeUtils.escapeJavaScript(subnetId) %>';
}
function colorRowText(event, color) { }
</script>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="displayactiondetails.do" method="post">
<input type="hidden" name="removeTarget" value="displayactionlist.do">
<% if (actionStatusId != null) { %>
<input type="hidden" name="patAction<%= StringEscapeUtils.escapeHtml(actionStatusId) %>" value="on">
<% } %>

<h3 id="propPageHeader"><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("propPageHeader"))) %></h3>
<p><%= request.getAttribute("propPagePrev") %> &nbsp; <%= request.getAttribute("propPageNext") %></p>

<%= request.getAttribute("actionStatusDetails") %>

<p><%= request.getAttribute("actionStatusDetailsPostProps") %></p>

<p>
<% if (actionStatusId != null) { %>
<input type="button" id="removeAction" value="<epo:message bundleRef="jspResourceBundleParam" key="actiondetails_remove"/>" onclick="doAction('removeactions.do')">
<% } %>
<input type="button" id="closeDetails" value="<epo:message bundleRef="jspResourceBundleParam" key="details_close"/>" onclick="location.href='closedetails.do?closeDetailsClicked=displayactiondetails.do'">
</p>
</form>
</body>
</html>
