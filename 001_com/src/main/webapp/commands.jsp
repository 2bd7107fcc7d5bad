<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%
	// The commands of external-command notifications and the registered executables they run
	// (displaycommands.do). DisplayCommandsAction puts four pieces of HTML into the request: the
	// toolbar and table of the commands (toolsCommandToolbar, toolsCommandTable: doAction to
	// createcommand.do, editCmd(id), deleteCmd(id)) and those of the registered executables
	// (toolsExeToolbar, toolsExeTable: doAction to createexe.do, editExe(event), deleteExe(event),
	// offered only to a browser on the server itself). The actions read toolsCmdId (editcommand.do,
	// deletecommand.do) and toolsExeName (editexe.do, deleteexe.do); the executable's name is the
	// first cell of its row.
	String cmdToolbar = (String) request.getAttribute("toolsCommandToolbar");
	String cmdTable = (String) request.getAttribute("toolsCommandTable");
	String exeToolbar = (String) request.getAttribute("toolsExeToolbar");
	String exeTable = (String) request.getAttribute("toolsExeTable");
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
<script type="text/javascript">
function colorRowText(e, color)
{
    var node = e.target ? e.target : e.srcElement;
    while (node != null && node.nodeName.toUpperCase() != "TR")
        node = node.parentNode;
    if (node != null)
        node.style.color = color;
}
function doAction(action)
{
    document.commandForm.action = action;
    document.commandForm.submit();
}
function editCmd(id)
{
    document.commandForm.toolsCmdId.value = id;
    doAction("editcommand.do");
}
function deleteCmd(id)
{
    if (confirm(document.getElementById("confirmDeleteCmd").innerHTML)) {
        document.commandForm.toolsCmdId.value = id;
        doAction("deletecommand.do");
    }
}
function exeNameOf(e)
{
    var node = e.target ? e.target : e.srcElement;
    while (node != null && node.nodeName.toUpperCase() != "TR")
        node = node.parentNode;
    var cell = node.getElementsByTagName("td")[0];
    return cell.textContent ? cell.textContent : cell.innerText;
}
function editExe(e)
{
    document.commandForm.toolsExeName.value = exeNameOf(e);
    doAction("editexe.do");
}
function deleteExe(e)
{
    if (confirm(document.getElementById("confirmDeleteExe").innerHTML)) {
        document.commandForm.toolsExeName.value = exeNameOf(e);
        doAction("deleteexe.do");
    }
}
</script>
</head>
<body>
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>

<h3><epo:message bundleRef="resourceBundleParameter" key="commands_command_lines"/></h3>
<%= (cmdToolbar == null) ? "" : cmdToolbar %>
<div id="commandList">
<%= (cmdTable == null) ? "" : cmdTable %>
</div>

<h3><epo:message bundleRef="resourceBundleParameter" key="commands_registered_exes"/></h3>
<%= (exeToolbar == null) ? "" : exeToolbar %>
<div id="exeList">
<%= (exeTable == null) ? "" : exeTable %>
</div>

<form name="commandForm" action="displaycommands.do" method="post">
<input type="hidden" name="toolsCmdId" value="">
<input type="hidden" name="toolsExeName" value="">
</form>
<span id="confirmDeleteCmd" style="display:none"><epo:message bundleRef="resourceBundleParameter" key="commands_confirm_delete_command"/></span>
<span id="confirmDeleteExe" style="display:none"><epo:message bundleRef="resourceBundleParameter" key="commands_confirm_delete_exe"/></span>
</body>
</html>
