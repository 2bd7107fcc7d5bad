<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%
	// The compliance rules (displaycompliance.do). DisplayComplianceBean puts into the request Host:
	// the table of the rules of MPEComplianceRules (name and description, a checkbox
	// CheckBox_<id> each), or one row saying that there are none.
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
function setAllCheckboxes(on) {
	var e = document.theForm.elements;
	for (var i = 0; i < e.length; i++)
		if (e[i].type == 'checkbox' && !e[i].disabled) e[i].checked = on;
}
function toggleAllCheckboxes(id) { setAllCheckboxes(document.getElementById(id).checked); }
function clickCheckboxCell(event) { }
function colorRowText(event, color) { }
function displayMore(index) { location.href = 'displaycompliance.do?index=' + index; }
function gotoPage(name, perPage, pageCount, current) { }
function validatePosInt(event) { }
function blankInvalidPosNum(event) { }
</script>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<h3><epo:message bundleRef="jspResourceBundleParam" key="compliance_title"/></h3>
<form name="theForm" action="displaycompliance.do" method="post">
<%= request.getAttribute("Host") %>
</form>
</body>
</html>
