<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// Adding (displayaddcmdline.do) or changing (displayeditcmdline.do) a command line.
	// DisplayAddCmdLineBean puts into the request cmdTable: the fields cmdDisplayName, cmdExeName
	// (the registered executables) and cmdArgs, with a list of the machine's properties (argsSel)
	// that insertString(cmdArgs, argsSel) adds to the arguments as {Property}. When changing, the
	// request also holds cmdID and cmdExeName (as a script string). addcmd.do reads cmdDisplayName,
	// cmdExeName, cmdArgs and cmdID (empty for a new command line).
	String cmdId = (String) request.getAttribute("cmdID");
	String exeName = (String) request.getAttribute("cmdExeName");
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
function enable_buttons() { }
function validateString(event) { }
function blankInvalidString(event) { }
function limitSize(event, size) { }
function limitSizeOnPaste(event, size) { }
function colorRowText(event, color) { }
function insertString(field, select) { field.value = field.value + select.value; }
function pageLoaded() {
<% if (exeName != null) { %>
	document.getElementById('cmdExeName').value = "<%= exeName %>";
<% } %>
}
</script>
</head>
<body onload="pageLoaded()">
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="addcmd.do" method="post">
<input type="hidden" name="cmdID" value="<%= StringEscapeUtils.escapeHtml(cmdId == null ? "" : cmdId) %>">
<%= request.getAttribute("cmdTable") %>
<p>
<input type="submit" id="saveCmd" value="<epo:message bundleRef="jspResourceBundleParam" key="jsputil_save"/>">
<input type="button" id="cancelButton" value="<epo:message bundleRef="jspResourceBundleParam" key="common_cancel"/>" onclick="location.href='displaytools.do'">
</p>
</form>
</body>
</html>
