<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.core.util.LocaleName" %>
<%@ page import="java.util.Iterator" %>
<%@ page import="java.util.Map" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The log-in page (logout.do with showLoginPage=true, and the page the server-error message
	// leads back to). It posts to login.do, whose LoginBean (the core's LoginAction) reads name,
	// password (in clear: hashed=false), LanguageId (a LocaleName language id such as 0409, which
	// becomes the user's language), target and sspi. A failed log-in comes back through logout.do
	// with the session attribute displayErrorMsg set to "visible"; it is shown once.
	boolean failed = "visible".equals(session.getAttribute("displayErrorMsg"));
	session.removeAttribute("displayErrorMsg");
	String name = request.getParameter("name");
	String target = request.getParameter("target");
	String languageId = request.getParameter("LanguageId");
	if (languageId == null)
		languageId = (String) LocaleName.getLanguages().get(LocaleName.DEFAULT_LANGUAGE);
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
</head>
<body onload="document.getElementById('name').focus();">
<h1><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></h1>
<h2><epo:message bundleRef="jspResourceBundleParam" key="login_heading"/></h2>
<% if (failed) { %>
<p id="loginError" style="color:red;"><epo:message bundleRef="jspResourceBundleParam" key="login_failed"/></p>
<% } %>
<form name="theForm" action="login.do" method="post">
<input type="hidden" name="hashed" value="false">
<input type="hidden" name="sspi" value="false">
<input type="hidden" name="target" value="<%= StringEscapeUtils.escapeHtml(target == null ? "" : target) %>">
<table>
<tr>
	<td><label for="name"><epo:message bundleRef="jspResourceBundleParam" key="login_name"/></label></td>
	<td><input type="text" id="name" name="name" value="<%= StringEscapeUtils.escapeHtml(name == null ? "" : name) %>"></td>
</tr>
<tr>
	<td><label for="password"><epo:message bundleRef="jspResourceBundleParam" key="login_password"/></label></td>
	<td><input type="password" id="password" name="password" value=""></td>
</tr>
<tr>
	<td><label for="LanguageId"><epo:message bundleRef="jspResourceBundleParam" key="login_language"/></label></td>
	<td><select id="LanguageId" name="LanguageId">
<%
	for (Iterator it = LocaleName.getLanguages().entrySet().iterator(); it.hasNext(); ) {
		Map.Entry entry = (Map.Entry) it.next();
		String id = (String) entry.getValue();
%>
		<option value="<%= id %>"<%= id.equalsIgnoreCase(languageId) ? " selected" : "" %>><%= com.zenrivio.epo.core.util.resource.Resource.getString("language_" + entry.getKey()) %></option>
<%
	}
%>
	</select></td>
</tr>
<tr>
	<td></td>
	<td><input type="submit" id="loginButton" value="<epo:message bundleRef="jspResourceBundleParam" key="login_button"/>"></td>
</tr>
</table>
</form>
</body>
</html>
