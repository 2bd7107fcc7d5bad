<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%
	// A new or edited registered executable (createexe.do, editexe.do; both only from a browser on
	// the server itself). editexe.do puts the executable's name and path into the request as
	// toolsExeName and toolsExePath, both already made safe for HTML. saveexe.do reads
	// toolsExeName, toolsExePath and toolsExeOldName, the name before the edit (empty for a new
	// one): a changed name renames it in the commands that run it. The executables are kept in
	// RegisteredTools.properties.
	String exeName = (String) request.getAttribute("toolsExeName");
	String exePath = (String) request.getAttribute("toolsExePath");
	if (exeName == null)
		exeName = "";
	if (exePath == null)
		exePath = "";
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
</head>
<body>
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>

<form name="exeForm" action="saveexe.do" method="post">
<input type="hidden" name="toolsExeOldName" value="<%= exeName %>">
<table>
<tr>
	<td><label for="toolsExeName"><epo:message bundleRef="resourceBundleParameter" key="commands_name"/></label></td>
	<td><input type="text" id="toolsExeName" name="toolsExeName" size="40" maxlength="255" value="<%= exeName %>"></td>
</tr>
<tr>
	<td><label for="toolsExePath"><epo:message bundleRef="resourceBundleParameter" key="commands_path"/></label></td>
	<td><input type="text" id="toolsExePath" name="toolsExePath" size="60" value="<%= exePath %>"></td>
</tr>
<tr>
	<td></td>
	<td>
		<input type="submit" id="saveButton" value="<epo:message bundleRef="resourceBundleParameter" key="common_save"/>">
		<a id="cancelLink" href="displaycommands.do"><epo:message bundleRef="resourceBundleParameter" key="common_cancel"/></a>
	</td>
</tr>
</table>
</form>
</body>
</html>
