<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%
	// The external tools (displaytools.do). DisplayToolsBean puts into the request toolsCmdToolbar
	// and toolsCmdTable (the command lines: rows calling editCmd(id) and deleteCmd(id), a test
	// button per command line whose id is the command line's id, calling testCmdLine(event)), and
	// toolsToolbar and toolsTable (the registered executables, changed and deleted only on the
	// server itself: rows calling editExe(event) and deleteExe(event), the name in the first cell).
	// displayeditcmdline.do, deletecmd.do and runcmdline.do read cmdID; displayeditexe.do exeName;
	// deleteexe.do toolsDeleteExeName.
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
function doAction(action) { location.href = action; }
function editCmd(id) { location.href = 'displayeditcmdline.do?cmdID=' + id; }
function deleteCmd(id) { location.href = 'deletecmd.do?cmdID=' + id; }
function testCmdLine(event) { location.href = 'runcmdline.do?cmdID=' + event.target.id; }
function exeName(event) {
	var row = event.target;
	while (row && row.tagName != 'TR') row = row.parentNode;
	return encodeURIComponent(row.cells[0].textContent);
}
function editExe(event) { location.href = 'displayeditexe.do?exeName=' + exeName(event); }
function deleteExe(event) { location.href = 'deleteexe.do?toolsDeleteExeName=' + exeName(event); }
function colorRowText(event, color) { }
</script>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<h4><epo:message bundleRef="jspResourceBundleParam" key="tools_command_lines"/></h4>
<%= request.getAttribute("toolsCmdToolbar") %>
<%= request.getAttribute("toolsCmdTable") %>

<h4><epo:message bundleRef="jspResourceBundleParam" key="common_registered_executables"/></h4>
<%= request.getAttribute("toolsToolbar") %>
<%= request.getAttribute("toolsTable") %>
</body>
</html>
