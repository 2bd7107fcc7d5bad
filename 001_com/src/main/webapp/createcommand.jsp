<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// A new or edited command (createcommand.do; editcommand.do puts the stored command's fields
	// into the request and goes on to createcommand.do). CreateCommandAction puts the input table
	// into the request as toolsCommandTable: the name (toolsCmdDisplayName), the registered
	// executable (the select toolsCmdExeName, whose options carry the names as their texts) and the
	// arguments (toolsCmdArgs) with a list of tokens to insert. savecommand.do reads those and
	// toolsCmdId, the id of the command edited (empty for a new one). Before the form is sent
	// each option of the executable list gets its name as its value.
	String table = (String) request.getAttribute("toolsCommandTable");
	String cmdId = (String) request.getAttribute("toolsCmdId");
	if (cmdId == null)
		cmdId = request.getParameter("toolsCmdId");
	// the executable of the edited command, already a JavaScript string literal's content
	String exeName = (String) request.getAttribute("toolsCmdExeName");
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
<script type="text/javascript">
<%-- the input checks of the table's fields (the compiled inputlib fragment) --%>
<jsp:include page="inputlib.jsp"/>

function parseEvent(e)
{
    return e.which ? e.which : e.keyCode;
}
function getEventSource(e)
{
    return e.target ? e.target : e.srcElement;
}
function stopEvent(e)
{
    if (e.preventDefault)
        e.preventDefault();
    e.returnValue = false;
}
function enable_buttons()
{
}
function insertString(field, select)
{
    field.value = field.value + select.options[select.selectedIndex].value;
}
function setExeValues()
{
    var exes = document.getElementById("toolsCmdExeName");
    for (var i = 0; i < exes.options.length; i++) {
        exes.options[i].value = exes.options[i].text;
    }
}
function selectExe(name)
{
    var exes = document.getElementById("toolsCmdExeName");
    for (var i = 0; i < exes.options.length; i++) {
        if (exes.options[i].text == name)
            exes.selectedIndex = i;
    }
}
</script>
</head>
<body onload="selectExe('<%= (exeName == null) ? "" : exeName %>');">
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>

<form name="commandForm" action="savecommand.do" method="post" onsubmit="setExeValues(); return true;">
<input type="hidden" name="toolsCmdId" value="<%= StringEscapeUtils.escapeHtml(cmdId == null ? "" : cmdId) %>">
<%= (table == null) ? "" : table %>
<p>
<input type="submit" id="saveButton" value="<epo:message bundleRef="resourceBundleParameter" key="common_save"/>">
<a id="cancelLink" href="displaycommands.do"><epo:message bundleRef="resourceBundleParameter" key="common_cancel"/></a>
</p>
</form>
</body>
</html>
