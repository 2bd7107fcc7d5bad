<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %>
<%@ page import="com.zenrivio.epo.core.ui.LoginAction" %>
<%@ page import="com.zenrivio.epo.core.util.LocaleName" %>
<%@ page import="com.zenrivio.epo.webui.util.Resource" %>
<%@ page import="java.util.Iterator" %>
<%@ page import="java.util.Map" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The log-in form of the console. It posts to login.do, whose core LoginAction reads name,
	// password, LanguageId, hashed, target and sspi. A failed log-in comes back here with the
	// error in the request attribute LoginActionDisplayErrorMsg; target (the page to show after
	// the log-in) is passed on when this page was called with one.
	String language = UserUtil.getLanguageForUser(request);
	String errorMsg = (String) request.getAttribute(LoginAction.DISPLAY_ERROR_MESSAGE);
	String name = request.getParameter("name");
	String target = request.getParameter("target");
	String languageId = request.getParameter("LanguageId");
	if (languageId == null)
		languageId = (String) LocaleName.getLanguages().get(LocaleName.DEFAULT_LANGUAGE);
%>
<html>
<head>
<title><%= Resource.getString("sessionstate_epo_title_and_version", language) %></title>
</head>
<body onload="document.getElementById('name').focus();">
<h2><%= Resource.getString("login_heading", language) %></h2>
<% if (errorMsg != null) { %>
<p id="loginError" style="color:red;"><%= StringEscapeUtils.escapeHtml(errorMsg) %></p>
<% } %>
<form name="theForm" action="login.do" method="post">
<input type="hidden" name="hashed" value="false">
<input type="hidden" name="sspi" value="false">
<input type="hidden" name="target" value="<%= StringEscapeUtils.escapeHtml(target == null ? "" : target) %>">
<table>
<tr>
	<td><label for="name"><%= Resource.getString("login_name", language) %></label></td>
	<td><input type="text" id="name" name="name" value="<%= StringEscapeUtils.escapeHtml(name == null ? "" : name) %>"></td>
</tr>
<tr>
	<td><label for="password"><%= Resource.getString("login_password", language) %></label></td>
	<td><input type="password" id="password" name="password" value=""></td>
</tr>
<tr>
	<td><label for="LanguageId"><%= Resource.getString("login_language", language) %></label></td>
	<td><select id="LanguageId" name="LanguageId">
<%
	for (Iterator it = LocaleName.getLanguages().entrySet().iterator(); it.hasNext(); ) {
		Map.Entry entry = (Map.Entry) it.next();
		String id = (String) entry.getValue();
%>
		<option value="<%= id %>"<%= id.equalsIgnoreCase(languageId) ? " selected" : "" %>><%= Resource.getString("language_" + entry.getKey(), language) %></option>
<%
	}
%>
	</select></td>
</tr>
<tr>
	<td></td>
	<td><input type="submit" id="loginButton" value="<%= Resource.getString("login_button", language) %>"></td>
</tr>
</table>
</form>
</body>
</html>
