<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// A subnet's details (displaysubnetdetails.do, the core's PropertyPageBean through
	// DisplaySubnetDetailsBean). In the request: subnetDetails (the property table, whose name row
	// holds the text box subnetName and a button calling updateSubnetName(id)),
	// subnetDetailsPostProps (the subnet's sensors), propPageHeader, propPagePrev, propPageNext,
	// subnetId, NetworkAddress and NetworkMask.
	// updatesubnetname.do reads subnetId and subnetName; marksubnet.do NetworkAddress, NetworkMask
	// (then the deployment wizard, returning to searchReturnAction); removesubnets.do
	// patternSub<address>=<mask>; displaymachines.do subnetId, networkFlags (2: one subnet) and
	// NetworkAddress.
	String subnetId = (String) request.getAttribute("subnetId");
	String address = (String) request.getAttribute("NetworkAddress");
	String mask = (String) request.getAttribute("NetworkMask");
	String machinesLink = "displaymachines.do?networkFlags=2&subnetId=" + subnetId + "&NetworkAddress="
		+ java.net.URLEncoder.encode(String.valueOf(address), "UTF-8") + "&statusFlags=1&index=1";
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
function doAction(action) { var f = document.theForm; f.action = action; f.submit(); }
function updateSubnetName(id) { doAction('updatesubnetname.do'); }
function validateString(event) { }
function blankInvalidString(event) { }
function colorRowText(event, color) { }
function removeSubnet() {
	var f = document.theForm;
	f.elements['patternSub<%= StringEscapeUtils.escapeJavaScript(address) %>'].disabled = false;
	doAction('removesubnets.do');
}
</script>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="displaysubnetdetails.do" method="post">
<input type="hidden" name="subnetId" value="<%= StringEscapeUtils.escapeHtml(subnetId) %>">
<input type="hidden" name="NetworkAddress" value="<%= StringEscapeUtils.escapeHtml(address) %>">
<input type="hidden" name="NetworkMask" value="<%= StringEscapeUtils.escapeHtml(mask) %>">
<input type="hidden" name="searchReturnAction" value="displaysubnets.do">
<input type="hidden" name="patternSub<%= StringEscapeUtils.escapeHtml(address) %>" value="<%= StringEscapeUtils.escapeHtml(mask) %>" disabled>

<h3 id="propPageHeader"><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("propPageHeader"))) %></h3>
<p><%= request.getAttribute("propPagePrev") %> &nbsp; <%= request.getAttribute("propPageNext") %></p>

<%= request.getAttribute("subnetDetails") %>

<%= request.getAttribute("subnetDetailsPostProps") %>

<p>
<a id="subnetMachines" href="<%= StringEscapeUtils.escapeHtml(machinesLink) %>"><epo:message bundleRef="jspResourceBundleParam" key="subnetdetails_machines"/></a>
</p>
<p>
<input type="button" id="deploySensor" value="<epo:message bundleRef="jspResourceBundleParam" key="page_sensor_deploy_wizard"/>" onclick="doAction('marksubnet.do')">
<input type="button" id="removeSubnet" value="<epo:message bundleRef="jspResourceBundleParam" key="subnetlist_remove"/>" onclick="removeSubnet()">
<input type="button" id="closeDetails" value="<epo:message bundleRef="jspResourceBundleParam" key="details_close"/>" onclick="location.href='closedetails.do?closeDetailsClicked=displaysubnetdetails.do'">
</p>
</form>
</body>
</html>
