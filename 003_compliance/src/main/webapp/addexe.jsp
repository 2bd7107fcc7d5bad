<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%
	// Adding (displayaddexe.do) or changing (displayeditexe.do) a registered executable, on the
	// server itself only. When changing, DisplayEditExeBean puts into the request exeName and
	// exePath (both already escaped for HTML). addexe.do reads exeName, exePath and exeOldName (the
	// name changed; empty for a new executable).
	String name = (String) request.getAttribute("exeName");
	String path = (String) request.getAttribute("exePath");
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="addexe.do" method="post">
<input type="hidden" name="exeOldName" value="<%= name == null ? "" : name %>">
<table>
<tr>
	<td><label for="exeName"><epo:message bundleRef="jspResourceBundleParam" key="common_name"/></label></td>
	<td><input type="text" id="exeName" name="exeName" size="40" maxlength="255" value="<%= name == null ? "" : name %>"></td>
</tr>
<tr>
	<td><label for="exePath"><epo:message bundleRef="jspResourceBundleParam" key="common_path"/></label></td>
	<td><input type="text" id="exePath" name="exePath" size="60" value="<%= path == null ? "" : path %>"></td>
</tr>
</table>
<p>
<input type="submit" id="saveExe" value="<epo:message bundleRef="jspResourceBundleParam" key="jsputil_save"/>">
<input type="button" id="cancelButton" value="<epo:message bundleRef="jspResourceBundleParam" key="common_cancel"/>" onclick="location.href='displaytools.do'">
</p>
</form>
</body>
</html>
